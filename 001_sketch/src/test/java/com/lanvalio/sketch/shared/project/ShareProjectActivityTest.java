/*
 * Robolectric tests for the screen that shares a whole project to the StandInServer. It is opened
 * with share_type 0 for a new share, 1 to upload a local project over one of the user's entries,
 * or 2 to edit an existing entry. storeProject writes a project to disk as the app keeps it and
 * storeShared puts an entry on the server; the helpers open the activity, press dialog buttons by
 * label, relay results of started screens and pick screenshots as generated PNG files. A new share
 * must pass a terms dialog and a consent screen before the form binds. The tests then check what
 * reaches the server row: fields, flag strings, the icon, the packed dat and a zip of the
 * project's files.
 */
package com.lanvalio.sketch.shared.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.common.util.FileBytesReader;
import app.common.util.PathUtil;
import app.core.util.PagingHelper;

import com.google.android.material.textfield.TextInputLayout;
import com.lanvalio.sketch.TestServer;
import com.sketchware.tn.R;

import core.shared.util.ProjectDataLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.billing.PurchaseActivity;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShareProjectActivityTest {
    private StandInServer server;
    /**
     * Reads, writes and encodes test files; decode turns an uploaded dat column back into text for
     * comparison.
     */
    private final FileBytesReader files = new FileBytesReader();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.grantStorage();
    }

    @After
    public void tearDown() {
        TestServer.stop();
        // granted is static, so it is cleared after each test to keep one purchase outcome out of
        // the next test.
        PurchaseActivity.granted = null;
    }

    /** A project as the app keeps it: its map, its data files (encoded from version 69 on) and its own files. */
    private void storeProject(String scId, String pkg, int version) throws Exception {
        // sketchware_ver decides how the data files are written: at 69 and above encoded, below as
        // plain bytes, so storeProject("603", ..., 60) leaves plain text on disk.
        HashMap<String, Object> project = new HashMap<>();
        project.put("sc_id", scId);
        project.put("my_sc_pkg_name", pkg);
        project.put("my_ws_name", "Clock" + scId);
        project.put("my_app_name", "App " + scId);
        project.put("sc_ver_code", "3");
        project.put("sc_ver_name", "1.2");
        project.put("sketchware_ver", version);
        project.put("custom_icon", false);
        ProjectDataLoader.updateProject(scId, project);
        // Five data files, one per section of the uploaded dat, each holding "<name> of <scId>",
        // the text the dat assertions search for.
        for (String name : new String[]{"file", "resource", "library", "view", "logic"}) {
            String text = name + " of " + scId;
            files.writeBytes(PathUtil.getProjectDataPath(scId) + "/" + name, version >= 69 ? files.encode(text) : text.getBytes());
        }
        // One source file and one asset are expected in the uploaded zip; the empty directory
        // under the custom files path is expected to be left out.
        files.writeFile(PathUtil.getProjectFilesPath() + "/" + scId + "/Main.java", "class Main {}");
        files.writeFile(PathUtil.getAssetFilesPath() + "/" + scId + "/a.txt", "asset");
        files.mkdirs(PathUtil.getCustomFilesPath() + "/" + scId + "/skipped");
    }

    /** A shared entry on the server, of the user "tester" unless owner says otherwise. */
    private HashMap<String, Object> storeShared(int id, String owner) {
        // The returned map is the client copy, passed as shared_data or in shared_list; only the
        // server copy gets the owner and the screenshot bytes named by its "1100000000" flags.
        HashMap<String, Object> row = new HashMap<>();
        row.put("shared_id", id);
        row.put("title", "Old title");
        row.put("content", "Old text");
        row.put("proj_share_yn", "N");
        row.put("allow_comment", "Y");
        row.put("images_seq", "1100000000");
        row.put("app_name", "Shared app");
        row.put("pkg_name", "com.my.clock");
        row.put("apk_name", "Shared");
        row.put("sc_ver_code", "1");
        row.put("sc_ver_name", "1.0");
        Map<String, Object> stored = new HashMap<>(row);
        stored.put("login_id", owner);
        stored.put("screen1.png", new byte[]{1});
        stored.put("screen2.png", new byte[]{2});
        server.table("shared_project").add(stored);
        return row;
    }

    private ShareProjectActivity open(int shareType, Object... extras) {
        // Extras come as key and value pairs; an odd count throws ArrayIndexOutOfBoundsException,
        // and a value that isn't Serializable fails the cast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareProjectActivity.class).putExtra("share_type", shareType);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra((String) extras[i], (java.io.Serializable) extras[i + 1]);
        }
        // setup runs the activity through create, start, resume and visible, and idle lets the
        // server calls it started finish.
        ShareProjectActivity activity = Robolectric.buildActivity(ShareProjectActivity.class, intent).setup().get();
        TestServer.idle();
        return activity;
    }

    /**
     * Searches the view tree depth first for a visible Button whose text equals the label; the
     * first match is clicked and ends the search, and false means no match anywhere.
     */
    private static boolean press(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString()) && view.getVisibility() == View.VISIBLE) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (press(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static void pressInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The label doubles as the failure message, so a missing button names itself.
        assertTrue(text, dialog.isShowing() && press(dialog.getWindow().getDecorView(), text));
        TestServer.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void save(Activity activity) {
        activity.findViewById(R.id.btn_save).performClick();
        TestServer.idle();
    }

    /** Runs a started screen as the user would and hands its result back. */
    private static void answer(Activity activity, ShadowActivity.IntentForResult started, Activity screen) {
        // The started screen's own result code and data are delivered, so the outcome depends on
        // what the test did on that screen.
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TestServer.idle();
    }

    /** Taps a row's view of the screenshot list. */
    private static void tapRow(ShareProjectActivity activity, int position, int id) {
        // Clicks a child view of the row rather than the row, so the image and delete views can
        // act differently.
        activity.screenList.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        TestServer.idle();
    }

    private void pickImage(ShareProjectActivity activity, int width) throws Exception {
        // The last row is the one tapped to add a screenshot, and it must start a picker for a
        // result with request code 207.
        tapRow(activity, activity.screenAdapter.getItemCount() - 1, R.id.img_screen);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(207, picker.requestCode);
        // A real PNG of the given width and 40 pixels high goes under PathUtil.root and is
        // returned as a file Uri, so widths tell the picked images apart later.
        File png = new File(PathUtil.root, "pick" + width + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        TestServer.idle();
    }

    private ShareProjectActivity openNewShareAndConsent() throws Exception {
        // Project 601 at version 70 has encoded data; agreeing to the terms must start the consent
        // screen for a result with request code 225.
        storeProject("601", "com.my.clock", 70);
        ShareProjectActivity activity = open(0, "sc_id", "601");
        pressInDialog("Agree");
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(225, consent.requestCode);
        ShareConsentActivity screen = Robolectric.buildActivity(ShareConsentActivity.class, consent.intent).setup().get();
        // Agreeing on the consent screen and relaying its result must leave the share screen open.
        screen.findViewById(R.id.btn_agree).performClick();
        answer(activity, consent, screen);
        assertFalse(activity.isFinishing());
        return activity;
    }

    @Test
    public void newShareSendsTheProjectFromDisk() throws Exception {
        ShareProjectActivity activity = openNewShareAndConsent();
        // The form shows the project's app name, its my_ws_name with .apk appended, and its
        // package.
        assertEquals("App 601", text(activity, R.id.tv_app_name));
        assertEquals("Clock601.apk", text(activity, R.id.tv_ws_name));
        assertEquals("com.my.clock", text(activity, R.id.tv_pkg_name));

        type(activity, R.id.et_title, "Clock");
        type(activity, R.id.et_desc, "A clock app");
        activity.allowCommentCheck.setChecked(false);
        pickImage(activity, 30);
        pickImage(activity, 50);
        // Two picks give three rows: the two images plus the last row that pickImage taps to add.
        assertEquals(3, activity.screenAdapter.getItemCount());
        // Tapping an image activates it; tapping a second image swaps the two and clears row 0's
        // activation, so row 0 then holds the 50-wide image.
        tapRow(activity, 0, R.id.img_screen);
        assertTrue(activity.screenList.findViewHolderForAdapterPosition(0).itemView.isActivated());
        tapRow(activity, 1, R.id.img_screen);
        assertFalse(activity.screenList.findViewHolderForAdapterPosition(0).itemView.isActivated());
        assertEquals(50, activity.screenBitmaps.get(0).getWidth());
        // Deleting row 1 removes the 30-wide image, leaving the single 50-wide one.
        tapRow(activity, 1, R.id.img_delete);
        assertEquals(1, activity.screenBitmaps.size());
        assertEquals(50, activity.screenBitmaps.get(0).getWidth());
        save(activity);

        assertEquals("The project was shared.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Map<String, Object> row = server.find("shared_project", "login_id", "tester").get(0);
        assertEquals("Clock", row.get("title"));
        assertEquals("A clock app", row.get("content"));
        assertEquals("Y", row.get("proj_share_yn"));
        assertEquals("N", row.get("allow_comment"));
        assertEquals("App 601", row.get("app_name"));
        assertEquals("Clock601", row.get("apk_name"));
        assertEquals("601", row.get("sc_id"));
        // One screenshot was uploaded, so only the first of the ten flags is set.
        assertEquals("1000000000", row.get("images_seq"));
        // 0x89 is the first byte of the PNG signature, so the icon is sent as a PNG.
        assertEquals((byte) 0x89, ((byte[]) row.get("icon"))[0]);
        // dat decodes to a #project section, then the #file, #resource, #library, #view and #logic
        // sections in that order, each holding the text storeProject wrote.
        String dat = files.decode((byte[]) row.get("dat"));
        assertTrue(dat, dat.startsWith("#project\n{"));
        assertTrue(dat, dat.endsWith("\n#file\nfile of 601\n#resource\nresource of 601\n#library\nlibrary of 601\n#view\nview of 601\n#logic\nlogic of 601\n"));
        List<String> names = new ArrayList<>();
        // The zip holds bare file names; sorted, they must be exactly Main.java and a.txt.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream((byte[]) row.get("zip")))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        names.sort(null);
        assertEquals(List.of("Main.java", "a.txt"), names);
    }

    @Test
    public void declinedTermsOrConsentCloseTheScreen() throws Exception {
        storeProject("601", "com.my.clock", 70);
        ShareProjectActivity activity = open(0, "sc_id", "601");
        // Cancelling the terms dialog, or cancelling on the consent screen, must finish the share
        // screen.
        pressInDialog("Cancel");
        assertTrue(activity.isFinishing());

        activity = open(0, "sc_id", "601");
        pressInDialog("Agree");
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        ShareConsentActivity screen = Robolectric.buildActivity(ShareConsentActivity.class, consent.intent).setup().get();
        screen.findViewById(R.id.btn_cancel).performClick();
        answer(activity, consent, screen);
        assertTrue(activity.isFinishing());

        // the back key does nothing; the cancel button and the toolbar's up arrow leave
        activity = openNewShareAndConsent();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
        activity = openNewShareAndConsent();
        // The up arrow is found as the ImageButton among the toolbar's children and clicked.
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                activity.toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tenSharesNeedPremiumOrAPurchase() throws Exception {
        storeProject("601", "com.my.clock", 70);
        // Ten shares by tester trigger the purchase dialog; the eleventh row belongs to other and
        // is not counted. Until the limit is passed the form stays unbound, so the app name is
        // empty.
        for (int i = 1; i <= 10; i++) {
            storeShared(i, "tester");
        }
        storeShared(11, "other");
        ShareProjectActivity activity = open(0, "sc_id", "601");
        assertEquals("", text(activity, R.id.tv_app_name));
        pressInDialog("Purchase");
        ShadowActivity.IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(505, purchase.requestCode);
        // With granted null, the purchase screen's result does not unlock sharing and the share
        // screen finishes.
        answer(activity, purchase, Robolectric.buildActivity(PurchaseActivity.class, purchase.intent).setup().get());
        assertTrue("unpaid", activity.isFinishing());

        // A granted purchase binds the form and then shows the terms dialog.
        PurchaseActivity.granted = "one_time";
        activity = open(0, "sc_id", "601");
        pressInDialog("Purchase");
        purchase = shadowOf(activity).getNextStartedActivityForResult();
        answer(activity, purchase, Robolectric.buildActivity(PurchaseActivity.class, purchase.intent).setup().get());
        assertFalse(activity.isFinishing());
        assertEquals("App 601", text(activity, R.id.tv_app_name));
        pressInDialog("Agree");

        // With premium set, no purchase dialog appears and the terms dialog comes straight away.
        PagingHelper.getInstance().premium = true;
        activity = open(0, "sc_id", "601");
        assertEquals("App 601", text(activity, R.id.tv_app_name));
        pressInDialog("Agree");
    }

    @Test
    public void editUpdatesTheSharedInfoAndScreenshots() {
        HashMap<String, Object> shared = storeShared(5, "tester");
        // share_type 2 edits an existing entry: proj_share_yn N checks the only-me radio,
        // allow_comment Y checks the comment box, and with no local projects the project spinner
        // has one entry.
        ShareProjectActivity activity = open(2, "shared_data", shared);
        assertEquals("Old title", text(activity, R.id.et_title));
        assertTrue(activity.onlyMeRadio.isChecked());
        assertTrue(activity.allowCommentCheck.isChecked());
        assertEquals("Shared app", text(activity, R.id.tv_app_name));
        assertEquals(List.of("screen1.png", "screen2.png"), activity.screenNames);
        assertEquals(1, activity.myProjectSpinner.getCount());

        // Deleting screen1 records its flag string in removeScreenIdx; the saved images_seq clears
        // that flag, turning "1100000000" into "0100000000", and the server loses screen1.png.
        tapRow(activity, 0, R.id.img_delete);
        assertEquals("1000000000", activity.removeScreenIdx);
        type(activity, R.id.et_title, "New title");
        activity.publicRadio.setChecked(true);
        save(activity);

        assertEquals("The project was shared.", ShadowToast.getTextOfLatestToast());
        Map<String, Object> row = server.find("shared_project", "shared_id", 5).get(0);
        assertEquals("New title", row.get("title"));
        assertEquals("Y", row.get("proj_share_yn"));
        assertEquals("0100000000", row.get("images_seq"));
        assertNull(row.get("screen1.png"));
        // No local project was chosen, so no dat is uploaded.
        assertNull(row.get("dat"));
    }

    @Test
    public void aLocalProjectIsUploadedOverASharedEntry() throws Exception {
        // Project 602 shares the entry's package com.my.clock and 603 does not; the spinner holds
        // two entries, and entry 1 binds 602.
        storeProject("602", "com.my.clock", 70);
        storeProject("603", "com.other", 60);
        HashMap<String, Object> shared = storeShared(5, "tester");
        ShareProjectActivity activity = open(2, "shared_data", shared);
        assertEquals(2, activity.myProjectSpinner.getCount());
        activity.myProjectSpinner.setSelection(1);
        TestServer.idle();
        assertEquals("App 602", text(activity, R.id.tv_app_name));
        save(activity);
        Map<String, Object> row = server.find("shared_project", "shared_id", 5).get(0);
        assertEquals("App 602", row.get("app_name"));
        // Saving an edit with a chosen project uploads that project's data into entry 5.
        assertTrue(files.decode((byte[]) row.get("dat")).contains("\n#logic\nlogic of 602\n"));

        ArrayList<HashMap<String, Object>> list = new ArrayList<>(List.of(storeShared(6, "tester"), shared));
        // share_type 1 starts from local project 603 and a list of entries; index 1 selects entry
        // 5, whose title fills the form. 603 was stored as plain bytes at version 60, yet its
        // uploaded dat still decodes with decode, and entry 6 receives no data.
        activity = open(1, "sc_id", "603", "shared_list", list);
        activity.sharedProjectSpinner.setSelection(1);
        TestServer.idle();
        assertEquals("Old title", text(activity, R.id.et_title));
        save(activity);
        assertTrue(activity.isFinishing());
        row = server.find("shared_project", "shared_id", 5).get(0);
        assertEquals("com.other", row.get("pkg_name"));
        assertEquals("Old title", row.get("title"));
        assertTrue(files.decode((byte[]) row.get("dat")).contains("\n#logic\nlogic of 603\n"));
        assertNull(server.find("shared_project", "shared_id", 6).get(0).get("dat"));
    }

    @Test
    public void inputNetworkAndServerErrorsKeepTheForm() throws Exception {
        // An empty title, a 51-character title and a blank description are rejected with field
        // errors; a valid title clears its error, and nothing reaches the server.
        ShareProjectActivity activity = openNewShareAndConsent();
        type(activity, R.id.et_desc, "Text");
        save(activity);
        assertEquals("Enter 1 to 50 characters.", ((TextInputLayout) activity.findViewById(R.id.ti_title)).getError().toString());
        type(activity, R.id.et_title, "x".repeat(51));
        save(activity);
        type(activity, R.id.et_title, "Clock");
        type(activity, R.id.et_desc, "  ");
        save(activity);
        assertEquals("Enter 1 to 1024 characters.", ((TextInputLayout) activity.findViewById(R.id.ti_desc)).getError().toString());
        assertNull(((TextInputLayout) activity.findViewById(R.id.ti_title)).getError());
        assertTrue(server.table("shared_project").isEmpty());

        type(activity, R.id.et_desc, "Text");
        // Clearing the active network makes save show the network toast; the original network is
        // restored afterwards.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        save(activity);
        assertEquals("Please check your network connection.", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // With the server stopped, save shows the failure toast and keeps the form. A new share
        // opened then can't count the user's shares, so its form stays unbound.
        server.stop();
        save(activity);
        assertEquals("Failed to save to the server.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity = open(0, "sc_id", "601");
        assertEquals("failed count: form left unbound", "", text(activity, R.id.tv_app_name));

        // A fresh server is started because the stopped one stays down; editing another user's
        // entry is refused and the stored title is unchanged.
        server = TestServer.start();
        TestServer.grantStorage();
        activity = open(2, "shared_data", storeShared(7, "other"));
        save(activity);
        assertEquals("Access denied.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("Old title", server.find("shared_project", "shared_id", 7).get(0).get("title"));
    }
}
