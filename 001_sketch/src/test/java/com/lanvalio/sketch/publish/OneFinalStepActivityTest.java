/*
 * Robolectric tests of the final publish step, which builds, signs, optionally uploads and shares
 * the release APK of project 601. Each test first writes the project under a files-dir root, then
 * opens OneFinalStepActivity with sc_id 601. build() also taps sign and calls TestServer.idle so
 * background work and server calls finish before any assertion. Results are checked through the
 * activity's views, the export APK on disk and the StandInServer's keystore and uploaded_file
 * tables. setUp must run before project(), since it fixes the path root and clears the
 * FileProvider cache that later URIs resolve against.
 */
package com.lanvalio.sketch.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.common.util.CryptoHelper;
import app.common.util.KeystoreHelper;
import app.common.util.PathUtil;

import com.android.apksig.ApkVerifier;
import com.lanvalio.sketch.TestServer;
import com.sketchware.tn.R;

import core.shared.util.ProjectDataLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/**
 * ShadowIconView is registered for every test here, so each ImageView records the URI it is given
 * instead of decoding it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OneFinalStepActivityTest.ShadowIconView.class)
public class OneFinalStepActivityTest {
    /** Robolectric can't decode an image from a content URI: image views keep the URI they get. */
    @Implements(ImageView.class)
    public static class ShadowIconView extends ShadowView {
        /**
         * Stays null until setImageURI is called; the icon test reads it back through
         * Shadow.extract.
         */
        Uri uri;

        /**
         * Replaces the framework method entirely, so no image is loaded; the shadow only records
         * the URI.
         */
        @Implementation
        protected void setImageURI(Uri uri) {
            this.uri = uri;
        }
    }

    /**
     * Started fresh in each setUp; tests read its tables and override its handlers with on().
     */
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server starts before the root is set, so the session it sets up is in place when
        // activities open.
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        TestServer.grantStorage();
        // under the app's files, which its FileProvider serves; it keeps each test's folders otherwise
        PathUtil.setRoot(new File(app.getFilesDir(), "sketch").getPath());
        // sCache is a private static map, so it is reached by reflection and read with get(null);
        // clearing it makes FileProvider rebuild its roots from the current files directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Stopping the server here lets the next test's start() begin with empty tables.
        TestServer.stop();
    }

    /** Project 601 stored as the app keeps it: its map, its data files, one image and its icon. */
    private static void project(String logic, boolean customIcon) throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("sc_id", "601");
        map.put("my_sc_pkg_name", "com.example.demo");
        map.put("my_app_name", "Demo");
        map.put("sc_ver_code", "3");
        map.put("sc_ver_name", "1.2");
        map.put("sketchware_ver", 61);
        map.put("custom_icon", customIcon);
        // The map is stored before the data files, which go under the project's data path.
        ProjectDataLoader.updateProject("601", map);
        File data = new File(PathUtil.getProjectDataPath("601"));
        data.mkdirs();
        // Two screens are listed but only main has views; the built APK still holds a layout for
        // second.
        write(new File(data, "file"), "[\"main\", \"second\"]");
        // The text holds an ampersand and an apostrophe, and the image name has a space and
        // capitals; the APK stores that image as res/drawable-xhdpi-v4/my_photo.png.
        write(new File(data, "view"), "{\"main\": [{\"id\": \"title\", \"type\": \"TextView\", \"text\": \"Tom & Jerry's\"},"
                + " {\"id\": \"photo\", \"type\": \"ImageView\", \"image\": \"My Photo.png\"}]}");
        write(new File(data, "logic"), "{\"main\": \"" + logic + "\"}");
        write(new File(data, "resource"), "{\"images\": [\"My Photo.png\"]}");
        write(new File(data, "library"), "{\"colorPrimary\": \"#3F51B5\"}");
        // This path is relative, so the tests must run with the module directory as the working
        // directory.
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/chrome_96.png").toPath());
        // The same PNG bytes serve as the project image and as its custom icon.
        write(new File(PathUtil.getImagesPath() + "/601/My Photo.png"), png);
        write(new File(PathUtil.getIconsPath() + "/601/icon.png"), png);
    }

    /**
     * content must be a byte[] or a String, which is written as UTF-8; any other type fails the
     * cast. Missing parent folders are created first.
     */
    private static void write(File file, Object content) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content instanceof byte[] ? (byte[]) content : ((String) content).getBytes("UTF-8"));
    }

    private OneFinalStepActivity open() {
        // Only sc_id is put, so upload_apk keeps the activity's default, which the tests show
        // uploads the APK.
        Intent intent = new Intent(app, OneFinalStepActivity.class).putExtra("sc_id", "601");
        return Robolectric.buildActivity(OneFinalStepActivity.class, intent).setup().get();
    }

    private OneFinalStepActivity build() {
        OneFinalStepActivity activity = open();
        // performClick only starts the work; idle() lets it run to the end.
        activity.findViewById(R.id.btn_sign).performClick();
        TestServer.idle();
        return activity;
    }

    /**
     * Collects text depth-first and includes hidden TextViews as well.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * apksig checks every signature scheme in the file and reports the signer certificates.
     */
    private static ApkVerifier.Result verify(File apk) throws Exception {
        return new ApkVerifier.Builder(apk).build().verify();
    }

    @Test
    public void opensWithAppNameExportPathAndIcon() throws Exception {
        // With custom_icon false, the icon comes from the android_icon drawable.
        project("", false);
        OneFinalStepActivity activity = open();
        assertEquals("Demo", ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());
        // The file name is the app name plus "_release.apk": Demo gives Demo_release.apk in
        // exportDirPath.
        assertEquals(PathUtil.exportDirPath + "/Demo_release.apk", ((TextView) activity.findViewById(R.id.tv_apk_path)).getText().toString());
        ImageView icon = activity.findViewById(R.id.img_export_apk);
        assertEquals(R.drawable.android_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The project is rewritten with custom_icon true, and a new activity is opened to pick it
        // up; its icon arrives as a content URI from the app's FileProvider.
        project("", true);
        ShadowIconView custom = Shadow.extract(open().findViewById(R.id.img_export_apk));
        assertEquals("com.sketchware.tn.provider", custom.uri.getAuthority());
        assertTrue(custom.uri.getPath().endsWith("/resources/icons/601/icon.png"));
    }

    @Test
    public void signBuildsSignsAndUploadsTheReleaseApk() throws Exception {
        project("title.setText(\\\"Hi\\\");", true);
        OneFinalStepActivity activity = build();
        // The progress dialog is still the latest dialog: it is dismissed after showing its final
        // message.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        assertEquals("Release Apk ready.", shadowOf(progress).getMessage().toString());

        File apk = new File(PathUtil.exportDirPath, "Demo_release.apk");
        // Checks that the build reached every stage: code, compiled resources, the second layout
        // and the renamed image.
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("classes.dex"));
            assertNotNull(zip.getEntry("resources.arsc"));
            assertNotNull(zip.getEntry("res/layout/second.xml"));
            assertNotNull(zip.getEntry("res/drawable-xhdpi-v4/my_photo.png"));
        }
        ApkVerifier.Result result = verify(apk);
        // The error list is the failure message, so a failing run shows why verification failed.
        assertTrue(result.getAllErrors().toString(), result.isVerified());
        assertTrue(result.isVerifiedUsingV2Scheme());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_export_apk).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_sign_apk).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_docs).getVisibility());
        // The build's bin directory is deleted once the APK is exported.
        assertFalse(new File(activity.projectInfo.binDirectoryPath).exists());

        // the server keeps the keystore with the password encrypted; decrypted, it opens the keystore
        Map<String, Object> keystore = server.find("keystore", "login_id", "tester", "package_name", "com.example.demo").get(0);
        KeystoreHelper helper = new KeystoreHelper();
        // The stored password is encrypted; decrypting it with CryptoHelper opens the keystore
        // bytes.
        helper.loadKeystore(new ByteArrayInputStream((byte[]) keystore.get("file")), new CryptoHelper().decrypt((String) keystore.get("password")));
        // The APK's signer equals the server keystore's first certificate, so signing used that
        // keystore.
        assertEquals(result.getSignerCertificates().get(0), helper.certificates.get(0));
        // The upload is named after the package plus ".apk" and holds exactly the exported bytes.
        Map<String, Object> upload = server.find("uploaded_file", "package_name", "com.example.demo").get(0);
        assertEquals("com.example.demo.apk", upload.get("file_name"));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(apk.toPath()), (byte[]) upload.get("file")));
    }

    @Test
    public void aSecondBuildNotToUploadSignsWithTheKeystoreOnTheServerAndUploadsNothing() throws Exception {
        // The first build registers a keystore and uploads once; the second run must reuse both.
        project("", false);
        build();
        File apk = new File(PathUtil.exportDirPath, "Demo_release.apk");
        Object first = verify(apk).getSignerCertificates().get(0);
        // this time the publish steps say "do not upload"; recreated, the step shows that choice again
        ActivityController<PublishActivity> host = Robolectric.buildActivity(PublishActivity.class).setup();
        ((RecyclerView) host.get().findViewById(R.id.list_projects)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.layout_project).performClick();
        host.get().findViewById(R.id.radio_not_upload).performClick();
        // recreate() rebuilds the activity, which checks that the radio choice survives a
        // configuration change.
        host.recreate();
        assertTrue(((RadioButton) host.get().findViewById(R.id.radio_not_upload)).isChecked());
        host.get().findViewById(R.id.btn_next).performClick();
        OneFinalStepActivity activity = Robolectric.buildActivity(OneFinalStepActivity.class,
                shadowOf(host.get()).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.btn_sign).performClick();
        TestServer.idle();
        // Same signer and still one keystore row and one upload, so the second build reused the
        // server keystore and uploaded nothing.
        assertEquals(first, verify(apk).getSignerCertificates().get(0));
        assertEquals(1, server.table("keystore").size());
        assertEquals(1, server.table("uploaded_file").size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_export_apk).getVisibility());
    }

    @Test
    public void offlineSignOnlyToasts() throws Exception {
        project("", false);
        OneFinalStepActivity activity = open();
        // A null active network makes the activity see no connection, so signing stops at the
        // toast and no keystore is registered.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btn_sign).performClick();
        TestServer.idle();
        assertEquals(activity.getString(R.string.common_message_check_network), ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("keystore").isEmpty());
    }

    @Test
    public void afterTheBuildSignSharesAndDocsOpensTheGuide() throws Exception {
        project("", false);
        OneFinalStepActivity activity = build();
        // After a finished build the same button shares the APK instead of building again.
        activity.findViewById(R.id.btn_sign).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.sketchware.tn.provider", stream.getAuthority());
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.example.demo"));
        // the shared file is the signed APK
        assertEquals(Files.size(new File(PathUtil.exportDirPath, "Demo_release.apk").toPath()),
                app.getContentResolver().openInputStream(stream).readAllBytes().length);

        // The docs button opens a guide dialog whose text mentions the compatible browser.
        activity.findViewById(R.id.btn_docs).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.message_compatible_chrome_brower)));
        // The dialog's content view holds one layout; its last child is the button row, and the
        // row's second child is the button that opens the guide.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup row = (ViewGroup) ((ViewGroup) buttons).getChildAt(((ViewGroup) buttons).getChildCount() - 1);
        // The click both dismisses the dialog and starts an ACTION_VIEW intent.
        row.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aFailingStageShowsTheErrorDialog() throws Exception {
        // The call compiles to an error, so the build stops at Java compilation; the error dialog
        // names MainActivity.java and the symbol.
        project("undefinedCall();", false);
        OneFinalStepActivity activity = build();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String texts = texts(dialog.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains("MainActivity.java") && texts.contains("undefinedCall"));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_export_apk).getVisibility());
        assertTrue(server.table("uploaded_file").isEmpty());
    }

    @Test
    public void aRefusedUploadOrNoKeystoreShowsTheErrorInsteadOfTheExport() throws Exception {
        project("", false);
        // Every upload request now answers "fail", so the build ends in the error dialog instead
        // of the export view.
        server.on("uploadFile", request -> "fail");
        OneFinalStepActivity activity = build();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_export_apk).getVisibility());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Failed to save to the server."));

        // not to be uploaded, and no keystore to sign with: no release APK
        server.table("keystore").clear();
        // With the table emptied and registration refused, there is no keystore to sign with.
        server.on("registerKeystore", request -> "fail");
        // upload_apk is a boolean extra; false skips the upload.
        activity = Robolectric.buildActivity(OneFinalStepActivity.class, new Intent(app, OneFinalStepActivity.class)
                .putExtra("sc_id", "601").putExtra("upload_apk", false)).setup().get();
        activity.findViewById(R.id.btn_sign).performClick();
        // The progress dialog is captured before idle, because the error dialog becomes the latest
        // one afterwards.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestServer.idle();
        assertFalse(progress.isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Failed to save to the server."));
    }

    @Test
    public void cancelStopsAtTheNextCheckAndClosesTheBuild() throws Exception {
        project("", false);
        OneFinalStepActivity activity = open();
        // A file left in the bin directory shows whether cancelling cleans up the build.
        File stale = new File(activity.projectInfo.binDirectoryPath, "classes.dex");
        write(stale, "from an earlier build");
        activity.findViewById(R.id.btn_sign).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Cancelling before idle lets the background work see the cancel at its next check.
        progress.cancel();
        TestServer.idle();
        assertFalse(progress.isShowing());
        assertFalse(stale.exists());
        // apkReady stays false, so a later tap on sign would build again rather than share.
        assertFalse(activity.apkReady);
        assertFalse(new File(PathUtil.exportDirPath, "Demo_release.apk").exists());
        assertTrue(server.table("keystore").isEmpty());
        assertTrue(server.table("uploaded_file").isEmpty());
    }
}
