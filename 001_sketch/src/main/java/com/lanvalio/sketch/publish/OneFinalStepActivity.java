/*
 * Builds a release APK for the project named by the "sc_id" extra, signs it and hands it on for
 * export. onCreate loads the project map into projectInfo and fills the screen. startBuild runs
 * BuildTask in the background. BuildTask generates the sources, runs the build stages, gets or
 * creates the server keystore, signs the APK and, when uploadApk is true, uploads it. Its
 * callbacks always call projectInfo.finishBuild and then switch to the export layout or show an
 * error dialog. The activity and the task share projectInfo, scId and uploadApk; onSuccess sets
 * apkReady.
 */
package com.lanvalio.sketch.publish;

import app.common.util.BuildException;
import app.common.util.CryptoHelper;
import app.common.util.ApkBuilder;
import app.common.util.NumberFormatter;
import app.common.util.NetworkUtil;
import app.common.util.BaseAsyncTask;
import app.common.util.FileDownloader;
import app.common.util.FileUploader;
import app.common.util.SignButtonListener;
import app.common.util.DocsButtonListener;
import app.core.util.AlertDialogBuilder;
import app.core.util.DialogCancelListener;
import app.common.util.ToastUtil;
import app.common.util.ChromeOkListener;
import app.common.util.ResourceCompiler;
import app.common.util.ProjectFileWriter;
import app.common.util.ProjectCleaner;
import app.common.util.KeystoreHelper;
import app.common.util.AssetCopier;
import core.shared.util.ProjectDataLoader;
import app.common.util.FileBytesReader;
import app.common.util.StringUtil;
import app.common.util.ApiClient;
import app.common.util.PathUtil;
import app.common.util.StringResolver;
import app.common.util.ProjectUtil;
import app.core.util.MapUtil;
import app.common.util.ProjectInfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lanvalio.sketch.beans.UploadFileBean;
import com.lanvalio.sketch.lib.base.BaseAppCompatActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.common.net.MediaType;
import com.sketchware.tn.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Final publish screen. It builds a release APK, signs it with the per-package keystore kept on
 * the server, uploads the APK unless the extra "upload_apk" is false, and then switches the layout
 * to export and share.
 */
public class OneFinalStepActivity extends BaseAppCompatActivity {

    /**
     * False until BuildTask.onSuccess confirms a release APK on disk; nothing in this class resets
     * it.
     */
    public boolean apkReady = false;
    /**
     * Project id from the "sc_id" extra. It keys the project map lookup and every per-project path
     * (icons, images, sounds, fonts).
     */
    public String scId;
    /** The publish steps' choice; without the extra the APK is uploaded. */
    public boolean uploadApk;
    /**
     * Shared with BuildTask, which writes the build output through it and reads releaseApkPath and
     * packageName from it.
     */
    public ProjectInfo projectInfo;

    public TextView titleText;
    public TextView titleDescText;
    public TextView publishDescText;
    public TextView apkDescText;
    public TextView signTitleText;
    public TextView appNameText;
    public TextView exportTitleText;
    public TextView apkPathText;
    public ImageView exportApkImage;
    public LinearLayout signApkLayout;
    public LinearLayout exportApkLayout;
    public Button docsButton;
    public Button signButton;
    /**
     * Read from the project map in onCreate; it stays -1 until then.
     */
    public int sketchwareVersion = -1;
    public ArrayList<String> logList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() only schedules the close, so the layout setup below still runs on this pass.
        if (!hasPermissions()) {
            finish();
        }
        setContentView(R.layout.publish_one_final_step);
        scId = getIntent().getStringExtra("sc_id");
        // The default of true means that starting this screen without the extra uploads the APK.
        uploadApk = getIntent().getBooleanExtra("upload_apk", true);

        HashMap<String, Object> projectMap = ProjectDataLoader.getProjectMap(scId);
        sketchwareVersion = MapUtil.getInt(projectMap, "sketchware_ver");

        projectInfo = new ProjectInfo(getApplicationContext(), PathUtil.getProjectDataPath(scId), projectMap);

        titleText = findViewById(R.id.tv_title);
        titleText.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.publish_one_final_step_title));

        titleDescText = findViewById(R.id.tv_title_desc);
        titleDescText.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.publish_one_final_step_title_desc));

        publishDescText = findViewById(R.id.tv_desc_publish);
        publishDescText.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.publish_one_final_step_desc_apk));

        apkDescText = findViewById(R.id.tv_desc_apk);
        apkDescText.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.publish_one_final_step_desc_generate_apk_file));

        signTitleText = findViewById(R.id.tv_title_sign);
        signTitleText.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.publish_one_final_step_title_sign_apk_file));

        exportTitleText = findViewById(R.id.tv_title_export);
        exportTitleText.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.sign_apk_title_export_apk_file));

        TextView txtTitleApkPath = findViewById(R.id.tv_title_apk_path);
        txtTitleApkPath.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.sign_apk_title_apk_file_save_path));

        appNameText = findViewById(R.id.tv_app_name);
        appNameText.setText(projectInfo.appName);

        apkPathText = findViewById(R.id.tv_apk_path);
        // Shows where the export goes, for example appName "Demo" gives exportDirPath +
        // "/Demo_release.apk".
        apkPathText.setText(PathUtil.exportDirPath + File.separator + projectInfo.appName + "_release.apk");

        signApkLayout = findViewById(R.id.layout_sign_apk);
        exportApkLayout = findViewById(R.id.layout_export_apk);

        exportApkImage = findViewById(R.id.img_export_apk);

        // The project map is read again here. Without the "custom_icon" flag, the bundled default
        // icon is shown.
        if (MapUtil.getBoolean(ProjectDataLoader.getProjectMap(scId), "custom_icon")) {
            Uri iconUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On Android N and above the icon is loaded through a content URI. The authority
                // "<package>.provider" must match a FileProvider declared for this app. Older
                // versions use a plain file URI.
                iconUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getApplicationContext().getPackageName() + ".provider", new File(PathUtil.getIconsPath() + File.separator + scId, "icon.png"));
            } else {
                iconUri = Uri.fromFile(new File(PathUtil.getIconsPath() + File.separator + scId, "icon.png"));
            }
            exportApkImage.setImageURI(iconUri);
        } else {
            exportApkImage.setImageResource(R.drawable.android_icon);
        }

        signButton = findViewById(R.id.btn_sign);
        signButton.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.publish_one_final_step_understand_button_name));
        signButton.setOnClickListener(new SignButtonListener(this));
        docsButton = findViewById(R.id.btn_docs);
        docsButton.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.publish_one_final_step_button_title_move_to_guide));
        docsButton.setOnClickListener(new DocsButtonListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecked on every resume, so a permission taken away while the screen was in the
        // background closes it.
        if (!hasPermissions()) finish();
        // Sends an analytics screen view each time the screen comes to the front, not only on
        // first creation.
        tracker.setScreenName(OneFinalStepActivity.class.getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public final void startBuild() {
        // The build talks to the server for the keystore and the upload, so it is not started
        // without a network. The user gets a toast instead.
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            new BuildTask(getApplicationContext()).execute();
        } else {
            ToastUtil.makeToast(
                    context, StringResolver.getInstance().getString(getApplicationContext(), R.string.common_message_check_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Subject and body come from projectInfo. The body is four "label : value" lines joined by
     * CRLF, with no line break after the version name.
     */
    public final void shareApk() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_SUBJECT, StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_export_title_email_subject, projectInfo.appName));

        String body = "";
        body += StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_project_information_app_name) + " : " + projectInfo.appName + "\r\n";
        body += StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_project_information_package) + " : " + projectInfo.packageName + "\r\n";
        body += StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_project_information_version_code) + " : " + projectInfo.versionCode + "\r\n";
        body += StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_project_information_version_name) + " : " + projectInfo.versionName;

        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", new File(projectInfo.releaseApkPath)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + projectInfo.releaseApkPath));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(Intent.createChooser(intent, StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_export_chooser_title_email)));

        // Records a share event even if the user then dismisses the chooser.
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory("export");
        eventBuilder.setAction("send");
        eventBuilder.setLabel("release_apk");
        tracker.send(eventBuilder.build());
    }

    /**
     * Swaps the sign section for the export section. The same sign button keeps its listener and
     * only gets the "share" label.
     */
    public final void showExportLayout() {
        signApkLayout.setVisibility(View.GONE);
        exportApkLayout.setVisibility(View.VISIBLE);
        docsButton.setVisibility(View.VISIBLE);
        apkDescText.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.sign_apk_desc_export_apk_file));
        signButton.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.myprojects_export_button_share));
    }

    /**
     * Shows a browser compatibility notice with an OK listener and a Cancel listener. Both are
     * given this activity and the dialog.
     */
    public final void showChromeCompatibleDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setIcon(R.drawable.chrome_96);
        dialog.setTitle(StringResolver.getInstance().getString(getApplicationContext(), R.string.title_compatible_chrome_browser));
        dialog.setMessage(StringResolver.getInstance().getString(getApplicationContext(), R.string.message_compatible_chrome_brower));
        dialog.setPositiveButton(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_ok), new ChromeOkListener(this, dialog));
        dialog.setNegativeButton(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_cancel), new DialogCancelListener(this, dialog));
        dialog.show();
    }

    /**
     * Shows the given message under a generic error title. OK only dismisses through
     * DialogCancelListener.
     */
    public final void showErrorDialog(String message) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setIcon(R.drawable.break_warning_96_red);
        dialog.setTitle(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_error_an_error_occurred));
        dialog.setMessage(message);
        dialog.setPositiveButton(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_ok), new DialogCancelListener(this, dialog));
        dialog.show();
    }

    /**
     * Runs the whole build in the background. It also acts as the progress dialog's cancel
     * listener, which is how the user's cancel reaches doWork.
     */
    class BuildTask extends BaseAsyncTask implements DialogInterface.OnCancelListener {

        /**
         * Created partway through doWork and set to null in onCancelled.
         */
        public ApkBuilder builder;
        /**
         * Set by onCancel. doWork reads it between stages, so a cancel takes effect only at the
         * next check and never mid-stage.
         */
        public boolean cancelled = false;
        public FileDownloader keystoreDownloader = new FileDownloader();
        public ApiClient apiClient = new ApiClient();
        /**
         * The same instance loads the downloaded keystore in downloadKeystore and is then passed
         * to signApk, so the two must run in that order.
         */
        public KeystoreHelper keystoreHelper = new KeystoreHelper();
        /**
         * Stays "fail" unless the upload runs and returns. With uploadApk true and a reply other
         * than "success", onSuccess shows the error dialog even though the APK was built.
         */
        public String resultStatus = "fail";
        public String errorMessage = null;
        /**
         * Used for the work directory checks and to read the whole signed APK into memory for the
         * upload.
         */
        public FileBytesReader fileHelper = new FileBytesReader();

        /**
         * Shows progress with this task as the cancel listener, and clears the cancelling flag so
         * a new build is not blocked by an earlier cancel.
         */
        public BuildTask(Context context) {
            super(context);
            OneFinalStepActivity.this.showProgress(this);
            progressHelper.setCancelling(false);
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Only the first value is shown; every publishProgress call here passes a single
            // string.
            OneFinalStepActivity.this.setProgressMessage(values[0]);
        }

        @Override
        public void doWork() {
            try {
                if (cancelled) { cancel(true); return; }

                try {
                    publishProgress(StringResolver.getInstance().getString(getApplicationContext(), R.string.design_run_title_ready_to_build));
                    // Creates the work directory on first use, before any helper writes under it.
                    if (!fileHelper.exists(PathUtil.getWorkPath())) {
                        fileHelper.mkdirs(PathUtil.getWorkPath());
                    }
                    ProjectFileWriter fileGenerator = new ProjectFileWriter(scId);
                    AssetCopier assetProcessor = new AssetCopier(scId,
                            PathUtil.getImagesPath() + File.separator + scId,
                            PathUtil.getSoundsPath() + File.separator + scId,
                            PathUtil.getFontsPath() + File.separator + scId);
                    ResourceCompiler resourceAnalyzer = new ResourceCompiler(scId);
                    ProjectCleaner projectCleaner = new ProjectCleaner(scId);
                    // Each helper loads its project data here. generateSourceFiles later receives
                    // the helpers and depends on this being done first.
                    fileGenerator.loadData();
                    assetProcessor.loadData();
                    resourceAnalyzer.loadData();
                    resourceAnalyzer.loadExtraData();
                    projectCleaner.loadData();
                    if (cancelled) { cancel(true); return; }

                    // The build directories are prepared and reset before assets and resources are
                    // copied in, so nothing from an earlier build is kept.
                    projectInfo.prepareBuildDirectories();
                    projectInfo.resetBuildFiles();
                    projectInfo.copyBuildAssets(context);
                    if (cancelled) { cancel(true); return; }

                    projectInfo.extractBuildResources(context, PathUtil.getResourcePath("600"));
                    if (cancelled) { cancel(true); return; }

                    // A custom icon is applied only when the project has resources and the
                    // "custom_icon" flag is set in the project map.
                    if (ProjectUtil.hasProjectResources(scId)) {
                        if (MapUtil.getBoolean(ProjectDataLoader.getProjectMap(scId), "custom_icon")) {
                            projectInfo.setCustomIcon(PathUtil.getIconsPath() + File.separator + scId + File.separator + "icon.png");
                        }
                    }

                    projectInfo.createResourceDirectories();
                    // Images go into drawable-xhdpi, sounds into raw and fonts into assets/fonts,
                    // all under the build tree just created.
                    if (ProjectUtil.hasProjectResources(scId)) {
                        assetProcessor.copyImages(projectInfo.resDirectoryPath + File.separator + "drawable-xhdpi");
                        assetProcessor.copySounds(projectInfo.resDirectoryPath + File.separator + "raw");
                        assetProcessor.copyFonts(projectInfo.assetsDirectoryPath + File.separator + "fonts");
                    }

                    projectInfo.generateSourceFiles(fileGenerator, resourceAnalyzer, projectCleaner, true);
                    if (cancelled) { cancel(true); return; }

                    // The builder stages run strictly in this order. A cancellation check follows
                    // each one, so an abort leaves the build at a stage boundary.
                    builder = new ApkBuilder(context, projectInfo);
                    builder.initBuild();
                    builder.prepareBuild();
                    if (cancelled) { cancel(true); return; }

                    // These progress messages are fixed text and are not looked up through
                    // StringResolver like the first one.
                    publishProgress("Aapt is running...");
                    builder.runAapt();
                    if (cancelled) { cancel(true); return; }

                    publishProgress("Java is compiling...");
                    builder.compileJava();
                    if (cancelled) { cancel(true); return; }

                    publishProgress("Dx is running...");
                    builder.runDx();
                    if (cancelled) { cancel(true); return; }
                    builder.finishDexing();

                    if (cancelled) { cancel(true); return; }

                    publishProgress("Apk building...");
                    builder.buildApk();
                    if (cancelled) { cancel(true); return; }

                    // Null and empty both mean the server has no keystore for this package. It
                    // then creates and registers one, and fetches once more only if the
                    // registration returned "success".
                    HashMap<String, Object> result = fetchKeystoreInfo();

                    if (result == null || result.isEmpty()) {
                        if (createAndRegisterKeystore()) {
                            result = fetchKeystoreInfo();
                        }
                    }
                    // If the keystore still cannot be obtained, signing is skipped. resetBuildFiles
                    // removed the last release APK, so reading it for the upload fails the build;
                    // without the upload, no release APK is ready.
                    if (result != null && !result.isEmpty()) {
                        // The password in the map is stored encrypted. downloadKeystore decrypts
                        // it and loads the keystore into keystoreHelper before signApk uses that
                        // helper.
                        downloadKeystore(MapUtil.getString(result, "password"));
                        builder.signApk(keystoreHelper, MapUtil.getString(result, "password"));
                    }

                    // With "do not upload" chosen, the signed APK is only kept to export and share.
                    if (uploadApk) {
                        // The upload file name is the package name plus ".apk", for example
                        // "com.example.app.apk".
                        UploadFileBean fileBean = new UploadFileBean(MediaType.APPLICATION_BINARY, projectInfo.packageName + ".apk", projectInfo.releaseApkPath);

                        FileUploader apkUploader = new FileUploader(null);

                        HashMap<String, Object> parameters = new HashMap<>();
                        parameters.put("login_id", userSession.getLoginId());
                        parameters.put("session_id", userSession.getSessionId());
                        // The "email" parameter carries the login id, the same value as
                        // "login_id".
                        parameters.put("email", userSession.getLoginId());
                        parameters.put("package_name", projectInfo.packageName);
                        // The whole APK is read into a byte array. Running out of memory here or
                        // anywhere above becomes a BuildException with the localized "not enough
                        // memory" message.
                        resultStatus = apkUploader.uploadFile(parameters, fileBean, fileHelper.readBytes(projectInfo.releaseApkPath));
                    }

                    publishProgress("Release Apk ready.");
                } catch (OutOfMemoryError e) {
                    throw new BuildException(StringResolver.getInstance().getString(context, R.string.common_message_not_enough_memory));
                } catch (Exception e) {
                    // Other exceptions pass through unchanged to the outer catch.
                    throw e;
                }
            } catch (Throwable thrown) {
                // doWork declares no checked exceptions. The generic rethrow lets any Throwable,
                // checked or not, leave unchanged for the base task to handle.
                throw rethrow(thrown);
            }
        }

        /**
         * Creates a keystore locally and registers it on the server. It returns true only when
         * registerKeystore replies "success"; any exception is printed and gives false.
         */
        public final boolean createAndRegisterKeystore() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("CN=").append(OneFinalStepActivity.this.userSession.getUserName());
            buffer.append("OU=").append("sketchware.user.app");
            buffer.append("O=").append("sketchware.user.app");
            buffer.append("L=").append("");
            buffer.append("ST=").append("");
            buffer.append("C=").append(StringUtil.countryCode);

            // A new random password for each created keystore. It leaves the device only in the
            // encrypted form sent to the server at registration.
            String password = NumberFormatter.createRandomString();

            try {
                // The package name and the random password are passed along with the
                // distinguished-name string built above.
                byte[] data = keystoreHelper.createKeystore(buffer.toString(), 25, projectInfo.packageName, password);
                HashMap<String, Object> parameters = new HashMap<>();
                parameters.put("login_id", OneFinalStepActivity.this.userSession.getLoginId());
                parameters.put("session_id", OneFinalStepActivity.this.userSession.getSessionId());
                parameters.put("package_name", projectInfo.packageName);
                parameters.put("password", new CryptoHelper().encrypt(password));

                String result = apiClient.registerKeystore(parameters, data);

                if ("success".equals(result)) {
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Asks the server for this package's keystore details. The result may be null or empty,
         * and doWork treats both as "no keystore yet".
         */
        public final HashMap<String, Object> fetchKeystoreInfo() {
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("login_id", OneFinalStepActivity.this.userSession.getLoginId());
            parameters.put("session_id", OneFinalStepActivity.this.userSession.getSessionId());
            parameters.put("package_name", projectInfo.packageName);
            return apiClient.getKeystoreInfo(parameters);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // The cancelling flag makes a repeated cancel a no-op, so the progress dialog is
            // re-shown only once.
            if (!OneFinalStepActivity.this.progressHelper.isCancelling()) {
                OneFinalStepActivity.this.progressHelper.setCancelling(true);
                // Shows the progress dialog again after the cancel dismissed it, so "Canceling
                // process..." stays visible until doWork reaches its next check.
                OneFinalStepActivity.this.showProgress(this);
                publishProgress("Canceling process...");
                cancelled = true;
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            // Drops the builder and, as in onSuccess and onFailure, calls finishBuild so every
            // outcome ends the build the same way.
            builder = null;
            projectInfo.finishBuild();
            OneFinalStepActivity.this.hideProgress();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onSuccess() {
            projectInfo.finishBuild();
            // The export layout is shown only when the release APK exists on disk and, when it was
            // to be uploaded, the server took it; otherwise the error dialog is shown.
            if (projectInfo.isReleaseApkReady() && (!uploadApk || "success".equals(resultStatus))) {
                OneFinalStepActivity.this.hideProgress();
                OneFinalStepActivity.this.apkReady = true;
                OneFinalStepActivity.this.showExportLayout();
            } else {
                OneFinalStepActivity.this.hideProgress();
                OneFinalStepActivity.this.showErrorDialog(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_error_failed_save_server));
            }
        }

        @Override
        public void onFailure(String errorMessage) {
            // The failure message, including the localized out-of-memory text, is shown as it is
            // in the error dialog.
            projectInfo.finishBuild();
            OneFinalStepActivity.this.hideProgress();
            OneFinalStepActivity.this.showErrorDialog(errorMessage);
        }

        /**
         * The password argument is the encrypted value from the keystore info map. It is decrypted
         * here, and the keystore is then streamed from the server into keystoreHelper.
         */
        public final void downloadKeystore(String password) throws Exception {
            String decryptedPassword = new CryptoHelper().decrypt(password);
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("login_id", OneFinalStepActivity.this.userSession.getLoginId());
            parameters.put("session_id", OneFinalStepActivity.this.userSession.getSessionId());
            parameters.put("package_name", projectInfo.packageName);
            InputStream keystoreStream = keystoreDownloader.downloadKeystore(parameters);
            this.keystoreHelper.loadKeystore(keystoreStream, decryptedPassword);
        }

        // Rethrows any throwable, checked or not, without declaring it
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
