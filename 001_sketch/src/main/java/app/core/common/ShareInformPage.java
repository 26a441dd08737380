/*
 * Lets an information page fill a share bean by implementing only applyToBean, to which fillData
 * forwards.
 */
package app.core.common;

import app.core.util.ShareContentInterface;

import com.lanvalio.sketch.beans.ShareCollectionBean;

public interface ShareInformPage extends ShareContentInterface {
    void applyToBean(ShareCollectionBean bean);

    @Override
    default void fillData(ShareCollectionBean bean) {
        applyToBean(bean);
    }
}
