/*
 * Robolectric tests of the publish screens that come before and after the final step. They cover
 * the project list in PublishActivity, the upload-or-not choice with its agreement dialog, the
 * listing preview, PublishCompleteActivity's backup and registration, and the mail confirmation.
 * Projects are written straight to disk as JSON files. open() builds an activity with string
 * extras and then idles the StandInServer, so that loads, uploads and registrations have finished
 * before any assertion. Dialog contents are read with texts() and driven with clickButton().
 */
package com.lanvalio.sketch.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.PathUtil;

import com.lanvalio.sketch.TestServer;
import com.lanvalio.sketch.publish.publishsteps.PublishCheckUploadApk;
import com.lanvalio.sketch.publish.publishsteps.PublishCompleteActivity;
import com.lanvalio.sketch.publish.publishsteps.PublishPreviewDetailActivity;
import com.lanvalio.sketch.publish.publishsteps.PublishSelectProject;
import com.sketchware.tn.R;

import core.common.util.PermissionHelper;
import core.shared.util.ProjectDataLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sketch.common.util.UserSession;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PublishStepsTest {
    /**
     * Started in each setUp; tests read its uploaded_file and published_project tables and add
     * rows to them.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.grantStorage();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** Writes a project's map as the app keeps it: JSON in the file "project" of its folder. */
    private static void project(String scId, String json) throws Exception {
        File dir = new File(PathUtil.getProjectDir(scId));
        dir.mkdirs();
        Files.write(new File(dir, "project").toPath(), ("{\"sc_id\":\"" + scId + "\"," + json + "}").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Missing parent folders are created before the text is written as UTF-8.
     */
    private static void file(String path, String text) throws Exception {
        new File(path).getParentFile().mkdirs();
        Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Extras are taken as key/value pairs; a trailing key without a value is dropped because the
     * loop needs i + 1 < length.
     */
    private static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling after setup lets anything the activity started in onCreate, such as a backup,
        // finish first.
        TestServer.idle();
        return activity;
    }

    /** The texts shown in a view tree, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only TextViews that are themselves VISIBLE count, so a hidden guide or an empty label in
        // a gone view is left out.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Only a Button among the matches is clicked, so a message TextView holding the same word is
     * skipped; when no Button matches, an AssertionError names the missing text.
     */
    private static void clickButton(Dialog dialog, String text) {
        ArrayList<View> buttons = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(buttons, text, View.FIND_VIEWS_WITH_TEXT);
        for (View button : buttons) {
            if (button instanceof Button) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The host is returned after idling, once the picked project has moved it to the next step.
     */
    private PublishActivity openHostAndPick(int row) {
        PublishActivity host = open(PublishActivity.class);
        RecyclerView list = host.findViewById(R.id.list_projects);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.layout_project).performClick();
        TestServer.idle();
        return host;
    }

    @Test
    public void selectProjectListsUnpublishedNewestFirstWritesDefaultsAndTapMovesOn() throws Exception {
        // Project 9 lacks the version fields, project 10 sets them, project 11 has no proj_type,
        // and project 12 has proj_type 1.
        project("9", "\"my_ws_name\":\"Nine\",\"my_app_name\":\"App9\",\"my_sc_pkg_name\":\"com.nine\",\"proj_type\":0");
        project("10", "\"my_ws_name\":\"Ten\",\"my_sc_pkg_name\":\"com.ten\",\"sc_ver_code\":\"4\",\"sc_ver_name\":\"2.0\",\"sketchware_ver\":80,\"proj_type\":0");
        project("11", "\"my_ws_name\":\"Eleven\",\"my_sc_pkg_name\":\"com.eleven\",\"sc_ver_code\":\"2\",\"sketchware_ver\":70");
        project("12", "\"my_ws_name\":\"Published\",\"my_sc_pkg_name\":\"com.twelve\",\"proj_type\":1");
        PublishActivity host = open(PublishActivity.class);

        RecyclerView list = host.findViewById(R.id.list_projects);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(texts(list.findViewHolderForAdapterPosition(i).itemView).toString());
        }
        // Each row shows workspace name, app name (empty when absent) and package; project 12,
        // already published, is not listed.
        assertEquals("[[Nine, App9, com.nine], [Eleven, , com.eleven], [Ten, , com.ten]]", rows.toString());
        assertEquals(View.GONE, host.findViewById(R.id.tv_guide).getVisibility());
        // Opening the list wrote defaults into project 9: version code "1", name "1.0" and 61.
        // Numbers read back from JSON come out as Double, hence 61.0.
        Map<String, Object> nine = ProjectDataLoader.getProjectMap("9");
        assertEquals("1", nine.get("sc_ver_code"));
        assertEquals("1.0", nine.get("sc_ver_name"));
        assertEquals(61.0, nine.get("sketchware_ver"));
        // Values a project already has are kept rather than overwritten by the defaults.
        assertEquals("4", ProjectDataLoader.getProjectMap("10").get("sc_ver_code"));
        assertEquals(80.0, ProjectDataLoader.getProjectMap("10").get("sketchware_ver"));

        // Row 1 is Eleven, so the host takes sc_id 11 and shows the upload step with next visible.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_project).performClick();
        TestServer.idle();
        assertEquals("11", host.scId);
        assertTrue(((ViewGroup) host.findViewById(R.id.layout_step)).getChildAt(0) instanceof PublishCheckUploadApk);
        assertEquals(View.VISIBLE, host.findViewById(R.id.btn_next).getVisibility());
    }

    @Test
    public void selectProjectWithoutProjectsShowsTheGuide() {
        // With no project on disk, the list shows the guide text and hides next.
        PublishActivity host = open(PublishActivity.class);
        assertTrue(((ViewGroup) host.findViewById(R.id.layout_step)).getChildAt(0) instanceof PublishSelectProject);
        assertEquals(View.VISIBLE, host.findViewById(R.id.tv_guide).getVisibility());
        assertEquals("There are no projects to publish.", text(host, R.id.tv_guide));
        assertEquals(View.GONE, host.findViewById(R.id.btn_next).getVisibility());
    }

    @Test
    public void checkUploadApkAsksForTheAgreementBeforeMovingOn() throws Exception {
        project("3", "\"my_ws_name\":\"Three\",\"my_sc_pkg_name\":\"com.three\",\"sc_ver_code\":\"1\",\"sketchware_ver\":61");
        PublishActivity host = openHostAndPick(0);
        // The upload radio is checked by default.
        assertEquals(R.id.radio_upload, host.checkUploadApk.getCheckedUploadApkRadioBtnId());

        // With upload chosen, next shows the agreement first; Cancel starts nothing, and OK starts
        // the final step with the project's sc_id.
        host.findViewById(R.id.btn_next).performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(texts(agreement.getWindow().getDecorView()).contains("Upload the APK"));
        clickButton(agreement, "Cancel");
        assertFalse(agreement.isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());

        host.findViewById(R.id.btn_next).performClick();
        clickButton(ShadowDialog.getLatestDialog(), "OK");
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(OneFinalStepActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("sc_id"));
    }

    @Test
    public void checkUploadApkNotUploadingMovesOnWithoutTheAgreement() throws Exception {
        project("3", "\"my_ws_name\":\"Three\",\"my_sc_pkg_name\":\"com.three\",\"sc_ver_code\":\"1\",\"sketchware_ver\":61");
        PublishActivity host = openHostAndPick(0);
        // The latest dialog is remembered to prove that not uploading shows no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        host.findViewById(R.id.radio_not_upload).performClick();
        host.findViewById(R.id.btn_next).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals("3", shadowOf(host).getNextStartedActivity().getStringExtra("sc_id"));
    }

    @Test
    public void previewDetailShowsTheListingTextAndCloses() {
        // Each extra fills one text view; when release_note is missing, the note reads "No release
        // note".
        PublishPreviewDetailActivity preview = open(PublishPreviewDetailActivity.class,
                "title", "Clock", "short_desc", "A clock", "full_desc", "A clock with alarms", "release_note", "First release");
        assertEquals("Clock", text(preview, R.id.tv_toptitle));
        assertEquals("A clock", text(preview, R.id.tv_short_desc));
        assertEquals("A clock with alarms", text(preview, R.id.tv_full_desc));
        assertEquals("First release", text(preview, R.id.tv_release_note));
        preview.findViewById(R.id.img_closebtn).performClick();
        assertTrue(preview.isFinishing());

        PublishPreviewDetailActivity noNote = open(PublishPreviewDetailActivity.class, "title", "Clock");
        assertEquals("No release note", text(noNote, R.id.tv_release_note));
    }

    @Test
    public void previewDetailClosesWithoutStoragePermission() {
        // Without storage permission the preview finishes as soon as it is created.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PermissionHelper.STORAGE);
        assertTrue(open(PublishPreviewDetailActivity.class, "title", "Clock").isFinishing());
    }

    /**
     * Projects 5 and 6 share the package com.clock and 6 is already published; 7 is published
     * under another package. Only 5 gets an icon, a logic file and an image.
     */
    private void publishedProjects() throws Exception {
        project("5", "\"my_app_name\":\"Clock\",\"my_sc_pkg_name\":\"com.clock\",\"sc_ver_code\":\"3\",\"sc_ver_name\":\"1.2\",\"proj_type\":0");
        project("6", "\"my_app_name\":\"Clock old\",\"my_sc_pkg_name\":\"com.clock\",\"proj_type\":1");
        project("7", "\"my_app_name\":\"Other\",\"my_sc_pkg_name\":\"com.other\",\"proj_type\":1");
        file(PathUtil.getIconsPath() + "/5/icon.png", "png");
        file(PathUtil.getProjectDataPath("5") + "/logic", "logic data");
        file(PathUtil.getImagesPath() + "/5/face.png", "face");
    }

    /**
     * proj_type is read through Number because JSON numbers come back as Double.
     */
    private static int projType(String scId) {
        return ((Number) ProjectDataLoader.getProjectMap(scId).get("proj_type")).intValue();
    }

    @Test
    public void publishCompleteBacksUpRegistersAndMarksThisProjectPublished() throws Exception {
        publishedProjects();
        // The stored bytes are read before the activity opens, so the upload is compared with the
        // file as it was on disk.
        byte[] stored = Files.readAllBytes(new File(PathUtil.getProjectDir("5"), "project").toPath());
        PublishCompleteActivity complete = open(PublishCompleteActivity.class,
                "sc_id", "5", "track", "production", "version_code", "3", "published_dt", "2026-12-16");
        assertEquals("production", text(complete, R.id.tv_track));
        assertEquals("3", text(complete, R.id.tv_version));
        assertEquals("2026-12-16", text(complete, R.id.tv_update_dt));

        List<String> names = new ArrayList<>();
        // Six uploads, in order: the project map, the icon, then zips of the data, images, sounds
        // and fonts.
        for (Map<String, Object> upload : server.find("uploaded_file", "login_id", "tester")) {
            names.add(upload.get("file_name") + " " + upload.get("content_type"));
        }
        assertEquals("[project text/plain; charset=utf-8, icon.png image/png, data.zip application/zip, "
                + "res_image.zip application/zip, res_sound.zip application/zip, res_font.zip application/zip]", names.toString());
        Map<String, Object> project = server.find("uploaded_file", "file_name", "project").get(0);
        assertArrayEquals(stored, (byte[]) project.get("file"));
        ZipInputStream data = new ZipInputStream(new ByteArrayInputStream((byte[]) server.find("uploaded_file", "file_name", "data.zip").get(0).get("file")));
        // data.zip holds the project's data files, first of all logic.
        assertEquals("logic", data.getNextEntry().getName());
        // Project 5 has no sounds, so res_sound.zip is uploaded with zero bytes.
        assertEquals(0, ((byte[]) server.find("uploaded_file", "file_name", "res_sound.zip").get(0).get("file")).length);

        Map<String, Object> published = server.find("published_project", "package_name", "com.clock").get(0);
        // The record takes version code 3, version name 1.2 and app name Clock from the project;
        // publish_id is 0 when none is given.
        assertEquals("tester 3 1.2 Clock 0", published.get("login_id") + " " + published.get("ver_code") + " "
                + published.get("ver_name") + " " + published.get("app_name") + " " + published.get("publish_id"));
        // Project 5 becomes published, 6 (same package) goes back to 0, and 7 (another package) is
        // untouched.
        assertEquals(1, projType("5"));
        assertEquals(0, projType("6"));
        assertEquals(1, projType("7"));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Backup complete"));

        // Accept ends the screen with RESULT_OK.
        complete.findViewById(R.id.btn_accept).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(complete).getResultCode());
        assertTrue(complete.isFinishing());
    }

    @Test
    public void publishCompleteRegistersThePublishIdItIsGiven() throws Exception {
        publishedProjects();
        // publish_id is passed as an int extra, which open() cannot do, and it is stored on the
        // server as the string "42".
        Robolectric.buildActivity(PublishCompleteActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PublishCompleteActivity.class).putExtra("sc_id", "5").putExtra("publish_id", 42)).setup();
        TestServer.idle();
        assertEquals("42", server.find("published_project", "package_name", "com.clock").get(0).get("publish_id"));
    }

    @Test
    public void publishCompleteBacksUpAProjectWithTheDefaultIcon() throws Exception {
        // Project 8 has no icon file, so icon.png is uploaded empty and the project is still
        // marked published.
        project("8", "\"my_app_name\":\"Plain\",\"my_sc_pkg_name\":\"com.plain\",\"proj_type\":0");
        open(PublishCompleteActivity.class, "sc_id", "8");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Backup complete"));
        assertEquals(0, ((byte[]) server.find("uploaded_file", "file_name", "icon.png").get(0).get("file")).length);
        assertEquals(1, projType("8"));
    }

    @Test
    public void publishCompleteRefusedRegistrationLeavesTheProjects() throws Exception {
        publishedProjects();
        // A row for the same package under another login makes the server refuse registration, so
        // both projects keep their old proj_type.
        HashMap<String, Object> other = new HashMap<>();
        other.put("login_id", "someone");
        other.put("package_name", "com.clock");
        server.table("published_project").add(other);

        open(PublishCompleteActivity.class, "sc_id", "5");
        List<String> shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Backup failed") && shown.contains("Failed to save to the server."));
        assertEquals(0, projType("5"));
        assertEquals(1, projType("6"));
    }

    @Test
    public void publishCompleteShowsTheErrorOfAFailedUpload() throws Exception {
        publishedProjects();
        // Signing in with empty values makes the first upload fail; the dialog shows its "no
        // session" error and nothing is registered.
        UserSession.getInstance().signIn("", "", 0, "", "", 0);
        open(PublishCompleteActivity.class, "sc_id", "5");
        List<String> shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Backup failed") && shown.toString().contains("no session"));
        assertTrue(server.table("published_project").isEmpty());
        assertEquals(0, projType("5"));
    }

    @Test
    public void mailCompleteOkCloses() {
        // The mail confirmation shows its title, and OK finishes it.
        PublishMailCompleteActivity mail = open(PublishMailCompleteActivity.class);
        assertEquals("Mail sent", text(mail, R.id.tv_title));
        ((Button) mail.findViewById(R.id.btn_ok)).performClick();
        assertTrue(mail.isFinishing());
    }
}
