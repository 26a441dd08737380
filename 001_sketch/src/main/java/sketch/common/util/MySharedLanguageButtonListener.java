/*
 * One listener serves a row's three action buttons, and the tapped view is compared by identity
 * with each button. Download starts a DownloadTask with the row's language_code. Modify opens the
 * upload confirmation dialog for the row's position and data. Delete starts a DeleteLanguageTask
 * with the row's data. A view that is none of the three is ignored.
 */
package sketch.common.util;

import android.view.View;

import com.lanvalio.sketch.language.MySharedLanguageActivity;
import com.lanvalio.sketch.language.MySharedLanguageButtonLayout;

import app.core.util.MapUtil;

/** The action buttons of a row of my shared languages: download, modify or delete that language. */
public class MySharedLanguageButtonListener implements View.OnClickListener {
    private final MySharedLanguageActivity.LanguageViewHolder holder;
    private final MySharedLanguageActivity activity;
    private final MySharedLanguageButtonLayout buttonLayout;

    public MySharedLanguageButtonListener(MySharedLanguageActivity.LanguageViewHolder holder, MySharedLanguageActivity activity,
            MySharedLanguageButtonLayout buttonLayout) {
        this.holder = holder;
        this.activity = activity;
        this.buttonLayout = buttonLayout;
    }

    @Override
    public void onClick(View v) {
        if (v == buttonLayout.downloadButton) {
            // Given only the language code, while delete below is given the whole row map. Both
            // tasks get the application context and not the activity.
            activity.new DownloadTask(activity.getApplicationContext(), MapUtil.getString(holder.itemData, "language_code")).execute();
        } else if (v == buttonLayout.modifyButton) {
            // The position is read at tap time, so it matches the row's current place in the list.
            activity.showUploadConfirmDialog(holder.getAdapterPosition(), holder.itemData);
        } else if (v == buttonLayout.deleteButton) {
            activity.new DeleteLanguageTask(activity.getApplicationContext(), holder.itemData).execute();
        }
    }
}
