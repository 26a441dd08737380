/*
 * Shows the signed-in user's shared language files as a list fetched from a server, and drives the
 * upload, modify, detail, download and delete actions on them. onCreate builds the views in
 * initViews before onPostCreate calls loadData, because loadData and every task write to those
 * view fields. LoadLanguagesTask fills the shared items list that LanguageAdapter reads on each
 * bind. DownloadTask saves a file under a per-language name and hands it to extractLanguageFile,
 * which decodes it in place, and DeleteLanguageTask posts a delete request and reloads the list on
 * success. Child screens that return RESULT_OK set needsReload, which onBackPressed passes back to
 * the caller.
 */
package com.lanvalio.sketch.language;

import app.common.util.NumberFormatter;
import app.common.util.NetworkUtil;
import app.shared.util.ContentDecoder;
import app.common.util.BaseAsyncTask;
import app.common.util.FileDownloader;
import app.shared.util.NavigationClickListener;
import sketch.common.util.MySharedLanguageRefreshListener;
import app.core.util.SettingsClickListener;
import sketch.common.util.ConfirmUploadListener;
import app.core.util.AlertDialogBuilder;
import app.common.util.ToastUtil;
import app.core.util.DialogCancelListener;
import sketch.common.util.ProgressCancelListener;
import sketch.common.util.ShowProgressRunnable;
import sketch.common.util.MySharedLanguageItemClickListener;
import sketch.common.util.MySharedLanguageButtonListener;
import sketch.common.util.ExpandClickListener;
import app.common.util.FileBytesReader;
import app.common.util.StringUtil;
import app.common.util.ApiClient;
import core.shared.util.ViewInflater;
import app.common.util.PathUtil;
import app.common.util.StringResolver;
import core.shared.util.TaskHelper.ProgressListener;
import app.core.util.MapUtil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.lanvalio.sketch.lib.base.BasePermissionAppCompatActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.sketchware.tn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MySharedLanguageActivity extends BasePermissionAppCompatActivity implements View.OnClickListener {

    /**
     * Serves as two kinds of code: the activity request code for the upload and modify screens,
     * and the permission request code passed to checkPermission from the FAB, which
     * onPermissionResult matches. The literal 403 plays the same permission role for loading the
     * list.
     */
    private static final int REQUEST_MODIFY = 404;
    /**
     * Request code for the detail screen; onActivityResult treats its RESULT_OK exactly like
     * REQUEST_MODIFY.
     */
    private static final int REQUEST_DETAIL = 406;

    public CoordinatorLayout coordinatorLayout;
    /**
     * Kept in a field so dismissSnackbar can hide the permission message once a permission result
     * arrives.
     */
    public Snackbar snackbar;

    public Toolbar toolbar;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LinearLayout noConnectionLayout;
    public Button tryAgainButton;
    public FloatingActionButton fab;
    public LinearLayout loadingLayout;
    public LottieAnimationView animationView;
    public RecyclerView recyclerView;
    public TextView noDataText;
    /**
     * Rows bound by LanguageAdapter, each cast to a HashMap on bind, so only maps may be added.
     * LoadLanguagesTask swaps in a new list before refilling, and the adapter sees the swap
     * because it reads this field on every call.
     */
    public List<Object> items = new ArrayList<Object>();

    /**
     * Becomes true once any child screen returns RESULT_OK and never resets while this activity
     * lives, so one change is enough for onBackPressed to report RESULT_OK.
     */
    public boolean needsReload = false;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child screens leave the list as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Both request codes fall through to the same reload.
            case REQUEST_MODIFY:
            case REQUEST_DETAIL:
                needsReload = true;
                loadData();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With no successful child result, finish leaves the default result, which Android reports
        // as RESULT_CANCELED.
        if (needsReload) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.language_shared_fab:
                // If the permission is not granted this returns. onPermissionResult with the same
                // code later reloads and calls fab.performClick, which runs this branch again with
                // the permission in place.
                if (!checkPermission(REQUEST_MODIFY)) {
                    return;
                }

                FileBytesReader fileBytesReader = new FileBytesReader();
                // Upload is offered only when strings.xml exists at the fixed path. Position 0 and
                // a null item are passed because an upload started here is not tied to any list
                // row.
                if (fileBytesReader.exists(PathUtil.stringsXmlPath)) {
                    showUploadConfirmDialog(0, null);
                } else {
                    showMissingFileDialog();
                }
                return;
            case R.id.try_again_btn:
                // Reruns the whole loadData, including its permission and network checks, not just
                // the request.
                loadData();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_myshared);
        initViews();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loading waits until onPostCreate so the views assigned in initViews exist.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A screen-view hit is sent on every resume, including each return from a child screen.
        tracker.setScreenName(MySharedLanguageActivity.class.getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Nothing on screen changes if permission 403 is missing; onPermissionResult(403) calls this
     * again once it is granted. Online, it hides the no-connection panel, list and empty text and
     * plays the loading animation, and LoadLanguagesTask.onSuccess later reveals the list.
     * Offline, only the no-connection panel is shown.
     */
    public final void loadData() {
        if (checkPermission(403)) {
            if (NetworkUtil.isNetworkAvailable(this.getApplicationContext())) {
                this.noConnectionLayout.setVisibility(View.GONE);
                this.loadingLayout.setVisibility(View.VISIBLE);
                this.animationView.playAnimation();
                this.recyclerView.setVisibility(View.GONE);
                this.noDataText.setVisibility(View.GONE);
                new LoadLanguagesTask(getApplicationContext()).execute();
            } else {
                this.noConnectionLayout.setVisibility(View.VISIBLE);
                this.loadingLayout.setVisibility(View.GONE);
                this.animationView.cancelAnimation();
                this.recyclerView.setVisibility(View.GONE);
                this.noDataText.setVisibility(View.GONE);
            }
        }
    }

    public void showPermissionSnackbar() {
        // The message stays until dismissed, and its action opens settings through
        // SettingsClickListener.
        snackbar = Snackbar.make(coordinatorLayout,
                StringResolver.getInstance().getString(getApplicationContext(), R.string.common_message_permission_denied),
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_settings), new SettingsClickListener(this));
        // Half-transparent background.
        snackbar.getView().setAlpha(0.5f);
        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * A titled warning dialog with one OK button; startModifyActivity uses it for each failed
     * validation.
     */
    public final void showMessageDialog(String msg) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setTitle(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_modify));
        dialog.setIcon(R.drawable.break_warning_96_red);
        dialog.setMessage(msg);
        dialog.setPositiveButton(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_ok), new DialogCancelListener(this, dialog));
        dialog.show();
    }

    public final void showDownloadCompleteDialog(String filePath) {
        // Drops the leading path prefix so the dialog shows a shorter path. filePath must start
        // with that prefix and be at least as long, or substring throws. For example, a
        // 10-character prefix removes the first 10 characters.
        String languageFile = filePath.substring(PathUtil.getPathPrefix().length());
        String message = StringResolver.getInstance().getString(getApplicationContext(), R.string.language_message_complete_download);
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setTitle(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_information));
        dialog.setIcon(R.drawable.color_about_96);
        View popupView = ViewInflater.inflate(getApplicationContext(), R.layout.language_popup_update);
        TextView messageText = popupView.findViewById(R.id.tv_nofile_desc);
        ImageView imageView = popupView.findViewById(R.id.img_file_icon);
        TextView fileNameText = popupView.findViewById(R.id.tv_file_name);
        messageText.setText(message);
        imageView.setImageResource(R.drawable.file_48_blue);
        fileNameText.setText(languageFile);
        dialog.setView(popupView);
        dialog.setPositiveButton(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_ok), new DialogCancelListener(this, dialog));
        dialog.show();
    }

    @Override
    public void onPermissionResult(int permsCode) {
        // The denial snackbar is hidden before any result is handled.
        dismissSnackbar();
        switch (permsCode) {
            case REQUEST_MODIFY:
                loadData();
                // Replays the FAB click so the upload check that asked for this permission
                // continues without a second tap.
                fab.performClick();
                break;
            case 403:
                loadData();
                break;
        }
    }

    @Override
    public void openAppSettings(int reqCode) {
        // Opens the system details page for this app. The request code comes back through
        // onActivityResult, which reloads only for 404 or 406 with RESULT_OK.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
        intent.setData(uri);
        startActivityForResult(intent, reqCode);
    }

    @Override
    public void onPermissionDenied() {
        showPermissionSnackbar();
    }

    @Override
    public void onPermissionNeverAskAgain() {
        showPermissionSnackbar();
    }

    public void dismissSnackbar() {
        // snackbar is null until a permission has first been denied.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    /**
     * Must run after setContentView and before loadData, since it assigns every view field the
     * rest of the activity uses.
     */
    public final void initViews() {
        coordinatorLayout = findViewById(R.id.language_shared_layout);

        toolbar = findViewById(R.id.language_shared_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set on the previous line.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The shared toolbar layout's logo is hidden so the title shows instead.
        findViewById(R.id.layout_main_logo).setVisibility(View.GONE);
        getSupportActionBar().setTitle(StringResolver.getInstance().getString(getApplicationContext(), R.string.language_actionbar_title_my_shared_language));
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));

        noConnectionLayout = findViewById(R.id.no_connection);
        TextView textView = findViewById(R.id.tv_check_network);
        textView.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_message_check_network));
        tryAgainButton = findViewById(R.id.try_again_btn);
        tryAgainButton.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_try_again));
        // Clicks from the try-again button and the FAB both reach onClick, which tells them apart
        // by view id.
        tryAgainButton.setOnClickListener(this);

        swipeRefreshLayout = findViewById(R.id.language_shared_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_bg);
        // Pull-to-refresh is handled by a listener that receives this activity.
        swipeRefreshLayout.setOnRefreshListener(new MySharedLanguageRefreshListener(this));
        fab = findViewById(R.id.language_shared_fab);
        fab.setOnClickListener(this);

        recyclerView = findViewById(R.id.language_shared_recyclerview);
        // Row size does not depend on the adapter's contents, so RecyclerView skips re-measuring
        // itself when rows change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is set once here and never replaced; LoadLanguagesTask only notifies it.
        recyclerView.setAdapter(new LanguageAdapter());

        loadingLayout = findViewById(R.id.loading_3balls);
        // The loading panel stays hidden until loadData shows it.
        loadingLayout.setVisibility(View.GONE);
        animationView = findViewById(R.id.animation_view);
        noDataText = findViewById(R.id.language_shared_nodata);
        noDataText.setText(StringResolver.getInstance().getString(this, R.string.language_description_no_language_shared));
    }

    public final void showMissingFileDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setIcon(R.drawable.break_warning_96_red);
        dialog.setTitle(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_warning));
        View popupView = ViewInflater.inflate(getApplicationContext(), R.layout.language_popup_update);
        TextView messageText = popupView.findViewById(R.id.tv_nofile_desc);
        ImageView imageView = popupView.findViewById(R.id.img_file_icon);
        TextView fileNameText = popupView.findViewById(R.id.tv_file_name);
        // Unlike the other dialogs, this message is a fixed English string rather than a resolved
        // resource.
        messageText.setText("strings.xml file was not found at the below path. Please double check.");
        imageView.setImageResource(R.drawable.color_delete_96);
        fileNameText.setText(PathUtil.stringsXmlPath);
        dialog.setView(popupView);
        dialog.setPositiveButton(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_ok), new DialogCancelListener(this, dialog));
        dialog.show();
    }

    /**
     * Decodes a downloaded language file in place, then shows its path. A missing file and any
     * exception both end in the same download-failure toast.
     */
    public final void extractLanguageFile(String filePath) {
        FileBytesReader fileBytesReader = new FileBytesReader();
        ContentDecoder contentDecoder = new ContentDecoder();
        if (!new File(filePath).exists()) {
            ToastUtil.makeErrorToast(getBaseContext(),
                    StringResolver.getInstance().getString(getApplicationContext(), R.string.common_error_failed_download_from_server), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        try {
            // The downloaded file is decoded and overwritten in place under the same name. Any
            // exception while reading, decoding or writing skips the completion dialog and shows
            // the download error instead.
            fileBytesReader.writeBytes(filePath, contentDecoder.decode(fileBytesReader.readBytes(filePath)));
            showDownloadCompleteDialog(filePath);
        } catch (Exception e) {
            ToastUtil.makeErrorToast(getBaseContext(),
                    StringResolver.getInstance().getString(getApplicationContext(), R.string.common_error_failed_download_from_server), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Carries the XML version and locale code to the upload screen. REQUEST_MODIFY makes a
     * successful upload reload the list and set needsReload.
     */
    public final void startUploadActivity(String version, String localeCode) {
        Intent intent = new Intent(getApplicationContext(), LanguageUploadActivity.class);
        intent.putExtra("xmlversion", version);
        intent.putExtra("xmllanguagecode", localeCode);
        startActivityForResult(intent, REQUEST_MODIFY);
    }

    /**
     * position and item go unchanged to ConfirmUploadListener, which runs on Continue; the FAB
     * passes 0 and null.
     */
    public final void showUploadConfirmDialog(int position, HashMap<String, Object> item) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setIcon(R.drawable.color_about_96);
        dialog.setTitle("Upload");
        View popupView = ViewInflater.inflate(getApplicationContext(), R.layout.language_popup_update);
        TextView messageText = popupView.findViewById(R.id.tv_nofile_desc);
        ImageView imageView = popupView.findViewById(R.id.img_file_icon);
        TextView fileNameText = popupView.findViewById(R.id.tv_file_name);
        messageText.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.language_message_confirm_strings_xml_upload));
        imageView.setImageResource(R.drawable.file_48_blue);
        fileNameText.setText(PathUtil.stringsXmlPath);
        dialog.setView(popupView);
        dialog.setPositiveButton(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_continue), new ConfirmUploadListener(this, position, item, dialog));
        dialog.setNegativeButton(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_cancel), new DialogCancelListener(this, dialog));
        dialog.show();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own message: both
     * empty, version empty, trimmed version longer than 10, locale empty, locale not matching the
     * row. Example: a 12-character version fails the third check, and the message is formatted
     * with 10.
     */
    public final void startModifyActivity(HashMap<String, Object> item, String version, String localeCode) {
        if (version.isEmpty() && localeCode.isEmpty()) {
            showMessageDialog(
                    StringResolver.getInstance().getString(getApplicationContext(), R.string.language_message_version_locale_not_found));
            return;
        }
        if (version.isEmpty()) {
            showMessageDialog(
                    StringResolver.getInstance().getString(getApplicationContext(), R.string.language_message_missing_version_information));
            return;
        }
        // Only the length check trims, so "  1.0  " counts as 3 characters and passes.
        if (version.trim().length() > 10) {
            showMessageDialog(
                    StringResolver.getInstance().getString(getApplicationContext(), R.string.language_invalid_rule_strings_xml_length, 10));
            return;
        }
        if (localeCode.isEmpty()) {
            showMessageDialog(
                    StringResolver.getInstance().getString(getApplicationContext(), R.string.language_message_missing_locale_code));
            return;
        }
        // Exact, case-sensitive comparison with the row's language_code, so "ko" against a row of
        // "KO" is rejected.
        if (!localeCode.equals(MapUtil.getString(item, "language_code"))) {
            showMessageDialog(
                    StringResolver.getInstance().getString(getApplicationContext(), R.string.language_message_not_match_locale_code));
            return;
        }
        Intent intent = new Intent(getApplicationContext(), LanguageModifyActivity.class);
        // The row's user_id and language_code identify the shared file on the modify screen, next
        // to the values read from the local XML.
        intent.putExtra("user_id", MapUtil.getInt(item, "user_id"));
        intent.putExtra("language_code", MapUtil.getString(item, "language_code"));
        intent.putExtra("xmlversion", version);
        intent.putExtra("xmllanguagecode", localeCode);
        startActivityForResult(intent, REQUEST_MODIFY);
    }

    public final void openDetailScreen(HashMap<String, Object> item) {
        Intent intent = new Intent(getApplicationContext(), LanguageDetailActivity.class);
        intent.putExtra("user_id", MapUtil.getInt(item, "user_id"));
        intent.putExtra("language_code", MapUtil.getString(item, "language_code"));
        // REQUEST_DETAIL makes a RESULT_OK from the detail screen reload the list.
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    /**
     * Each holder adds its own button layout to the option container. Its listeners receive the
     * holder and the activity, so a click can read the holder's itemData for whatever row is bound
     * at that moment.
     */
    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public TextView languageCodeView;
        public TextView languageView;
        public TextView uploaderView;
        public TextView likeCountView;
        public TextView commentCountView;
        public TextView downloadCountView;
        public TextView versionView;
        public LinearLayout optionLayout;
        public LinearLayout optionContainer;
        public ImageView expandButton;
        /**
         * Replaced on every bind, so recycled holders always point listeners at the currently
         * shown row.
         */
        public HashMap<String, Object> itemData;

        public LanguageViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.language_item);
            languageCodeView = view.findViewById(R.id.language_item_languagecode);
            languageView = view.findViewById(R.id.language_item_language);
            uploaderView = view.findViewById(R.id.language_item_uploader);
            likeCountView = view.findViewById(R.id.language_item_likecnt);
            commentCountView = view.findViewById(R.id.language_item_commentcnt);
            downloadCountView = view.findViewById(R.id.language_item_downcnt);
            versionView = view.findViewById(R.id.language_item_version);
            optionLayout = view.findViewById(R.id.language_item_optionlayout);
            optionContainer = view.findViewById(R.id.language_item_option);

            MySharedLanguageButtonLayout buttonLayout = new MySharedLanguageButtonLayout(getApplicationContext());
            optionContainer.addView(buttonLayout);
            itemLayout.setOnClickListener(new MySharedLanguageItemClickListener(this, MySharedLanguageActivity.this));
            buttonLayout.setButtonOnClickListener(new MySharedLanguageButtonListener(this, MySharedLanguageActivity.this, buttonLayout));
            expandButton = view.findViewById(R.id.language_item_expandbtn);
            // The expand button is shown on every row; ExpandClickListener gets the button layout
            // it can show or hide.
            expandButton.setVisibility(View.VISIBLE);
            expandButton.setOnClickListener(new ExpandClickListener(this, MySharedLanguageActivity.this, buttonLayout));
        }
    }

    class LanguageAdapter
            extends RecyclerView.Adapter<LanguageViewHolder> {

        public LanguageAdapter() {
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder holder, int position) {
            // Raw cast; an element that is not a HashMap throws ClassCastException here.
            HashMap<String, Object> item = (HashMap) items.get(position);
            String localeCode = MapUtil.getString(item, "language_code");
            Locale locale = new Locale(localeCode);
            // Locale.ROOT keeps the uppercase result the same whatever the device language is.
            holder.languageCodeView.setText(localeCode.toUpperCase(Locale.ROOT));

            String languageToEnglish = locale.getDisplayLanguage(Locale.US);
            String languageToNative = locale.getDisplayLanguage(locale);
            // A Locale built from "ko" gives "Korean" in English and "한국어" in its own language, so
            // the row reads "Korean(한국어)". For "en" both names are "English" and it is shown once.
            if (!StringUtil.isEqual(languageToEnglish, languageToNative)) {
                holder.languageView.setText(languageToEnglish + "(" + languageToNative + ")");
            } else {
                holder.languageView.setText(languageToEnglish);
            }

            String nickName = MapUtil.getString(item, "user_alias");
            // Aliases over 10 characters keep their first 10 plus "..": "abcdefghijkl" becomes
            // "abcdefghij..". A 10-character alias is shown unchanged.
            if (nickName.length() > 10) {
                nickName = nickName.substring(0, 10) + "..";
            }
            holder.uploaderView.setText(nickName);

            // Missing like and comment counts show as 0, while the download count is read with
            // getInt and no explicit default.
            int likeCount = MapUtil.getIntOrDefault(item, "like_cnt", 0);
            holder.likeCountView.setText(NumberFormatter.format(likeCount));

            int commentCount = MapUtil.getIntOrDefault(item, "comment_cnt", 0);
            holder.commentCountView.setText(NumberFormatter.format(commentCount));

            int downloadCount = MapUtil.getInt(item, "down_cnt");
            holder.downloadCountView.setText(NumberFormatter.format(downloadCount));

            // The version string is shown after a "Ver " label.
            holder.versionView.setText("Ver " + MapUtil.getString(item, "version"));
            holder.itemData = item;
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.language_item, parent, false);
            return new LanguageViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // Returns 0 if items is null.
            if (items != null) {
                return items.size();
            }
            return 0;
        }
    }

    class LoadLanguagesTask
            extends BaseAsyncTask {

        /**
         * Filled by doWork from the server response and read by onSuccess; null or empty leads to
         * the no-data text.
         */
        public List<Object> languageList;

        public LoadLanguagesTask(Context context) {
            super(context);
            MySharedLanguageActivity.this.addTask(this);
        }

        @Override
        public void onSuccess() {
            // Clears old rows by replacing the list and notifying before refilling, so reloads
            // after a delete or child screen do not duplicate rows. An empty list skips this.
            if (items.size() > 0) {
                items = new ArrayList<>();
                recyclerView.removeAllViews();
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            // Only the first load after loadData hides the list, so this branch also ends the
            // loading animation. A reload started by DeleteLanguageTask finds the list visible and
            // skips it.
            if (recyclerView.getVisibility() == View.GONE) {
                loadingLayout.setVisibility(View.GONE);
                animationView.cancelAnimation();
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (languageList != null && languageList.size() > 0) {
                for (int i = 0; i < languageList.size(); i++) {
                    // Rows are added and the adapter notified one at a time; hiding the empty text
                    // inside the loop has the same result as hiding it once.
                    noDataText.setVisibility(View.GONE);
                    HashMap<String, Object> item = (HashMap) languageList.get(i);
                    items.add(item);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            } else {
                noDataText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            // Stops the loading panel but leaves the list hidden after a loadData start, so the
            // toast is the only feedback.
            loadingLayout.setVisibility(View.GONE);
            animationView.cancelAnimation();
            ToastUtil.makeErrorToast(getBaseContext(),
                    StringResolver.getInstance().getString(context, R.string.common_error_failed_load_data),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void doWork() {
            ApiClient apiClient = new ApiClient();
            HashMap<String, Object> param = new HashMap<>();
            // Only the current session's user id is sent, so the server returns that user's shared
            // files.
            param.put("user_id", MySharedLanguageActivity.this.userSession.getUserId());
            languageList = apiClient.fetchLanguageList(param);
        }
    }

    public class DownloadTask
            extends BaseAsyncTask
            implements ProgressListener {

        /**
         * Fixed per language, so repeat downloads of one code overwrite the same file: code "ko"
         * gives the download directory, a separator, then "strings_ko_myshared.xml".
         */
        public String filePath;
        public String languageCode;
        public ProgressDialog progressDialog;
        /**
         * Set by doWork from the downloader, separately from whether the task itself reaches
         * onSuccess.
         */
        public boolean downloadSucceeded;

        public DownloadTask(Context context, String languageCode) {
            super(context);
            MySharedLanguageActivity.this.addTask(this);
            this.languageCode = languageCode;
            this.filePath = PathUtil.getLanguageDownloadDir()
                    + File.separator + "strings_"
                    + languageCode + "_myshared.xml";
        }

        @Override
        public void onProgress(long downloadedBytes, long totalBytes) {
            // Long arithmetic before the int cast keeps the product from overflowing for large
            // files: 512 of 2048 bytes gives 51200/2048 = 25. A totalBytes of 0 makes the long
            // division throw ArithmeticException.
            publishProgress(String.valueOf((int) ((downloadedBytes * 100) / totalBytes)));
        }

        public final void dismissProgressDialog() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MySharedLanguageActivity.this);
            progressDialog.setMessage(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_message_downloading));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setOnCancelListener(new ProgressCancelListener(this));
        }

        @Override
        public void onProgressUpdate(String... progress) {
            // Switches to a 0–100 bar on the first update; the value is the percentage string
            // built in onProgress, parsed back to an int.
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        public void onSuccess() {
            dismissProgressDialog();
            // Reaching onSuccess only means doWork did not fail; extraction happens only when the
            // downloader reported success.
            if (downloadSucceeded) {
                extractLanguageFile(filePath);
            } else {
                ToastUtil.makeErrorToast(getBaseContext(),
                        StringResolver.getInstance().getString(context, R.string.common_error_failed_download_from_server),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            dismissProgressDialog();
            ToastUtil.makeErrorToast(getBaseContext(),
                    StringResolver.getInstance().getString(context, R.string.common_error_failed_download_from_server),
                    Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void doWork() {
            // ShowProgressRunnable is posted to the UI thread before the download starts.
            runOnUiThread(new ShowProgressRunnable(this));
            FileDownloader fileDownloader = new FileDownloader(this);
            HashMap<String, Object> param = new HashMap<>();
            param.put("user_id", MySharedLanguageActivity.this.userSession.getUserId());
            param.put("language_code", languageCode);
            // The file is requested for the current user and this language and written to
            // filePath; the boolean result decides what onSuccess does.
            downloadSucceeded = fileDownloader.download(param, filePath);
        }
    }

    public class DeleteLanguageTask
            extends BaseAsyncTask {

        /**
         * The row being deleted; doWork reads its user_id and language_code.
         */
        public HashMap<String, Object> requestParams;
        /**
         * Raw server reply; onSuccess looks for a marker in it to decide success.
         */
        public String responseText;

        public DeleteLanguageTask(Context context, HashMap<String, Object> requestParams) {
            super(context);
            this.requestParams = requestParams;
            MySharedLanguageActivity.this.addTask(this);
            // The constructor shows the progress dialog, and both outcomes hide it.
            showProgress();
        }

        @Override
        public void onSuccess() {
            hideProgress();
            // Success means the reply contains "delete_success"; a null reply or one without the
            // marker shows the delete-failure toast.
            if (responseText != null && responseText.indexOf("delete_success") >= 0) {
                if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    // Reloads through a new LoadLanguagesTask rather than loadData, so no
                    // permission check runs and the loading panel stays hidden; the visible list
                    // is refreshed in place.
                    new LoadLanguagesTask(getApplicationContext()).execute();
                    ToastUtil.makeToast(getBaseContext(),
                            StringResolver.getInstance().getString(context, R.string.common_message_complete_delete),
                            Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtil.makeToast(getBaseContext(),
                            StringResolver.getInstance().getString(context, R.string.common_message_check_network),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                ToastUtil.makeErrorToast(getBaseContext(),
                        StringResolver.getInstance().getString(context, R.string.language_error_failed_delete_from_server),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            hideProgress();
            ToastUtil.makeErrorToast(getBaseContext(),
                    StringResolver.getInstance().getString(context, R.string.language_error_failed_delete_from_server),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void doWork() {
            ApiClient apiClient = new ApiClient();
            HashMap<String, Object> param = new HashMap<String, Object>();
            // The owner id comes from the row, while login and session ids come from the current
            // session, so the request carries both the target and the caller's credentials.
            param.put("user_id", MapUtil.getInt(requestParams, "user_id"));
            param.put("login_id", MySharedLanguageActivity.this.userSession.getLoginId());
            param.put("session_id", MySharedLanguageActivity.this.userSession.getSessionId());
            param.put("language_code", MapUtil.getString(requestParams, "language_code"));
            responseText = apiClient.postRequest(param);
        }
    }
}
