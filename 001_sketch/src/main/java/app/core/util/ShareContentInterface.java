/*
 * Contract for share wizard pages: report validity, take an activity result Intent, and copy their
 * input into a shared ShareCollectionBean.
 */
package app.core.util;

import android.content.Intent;

import com.lanvalio.sketch.beans.ShareCollectionBean;

/** A page of the share wizard. */
public interface ShareContentInterface {
    boolean isValid();

    void setRequestResult(Intent intent);

    void fillData(ShareCollectionBean bean);
}
