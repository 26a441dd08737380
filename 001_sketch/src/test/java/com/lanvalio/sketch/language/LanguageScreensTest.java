package com.lanvalio.sketch.language;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.util.NumberFormatter;
import app.common.util.PathUtil;
import app.core.util.ClickGuard;
import app.shared.util.ContentDecoder;

import com.lanvalio.sketch.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LanguageScreensTest {
    /**
     * A strings.xml template whose xmlversion and xmllanguagecode values xml() fills in. The
     * upload and modify screens read those two values from the local file.
     */
    private static final String XML = "<resources>\n<string name=\"xmlversion\">%s</string>\n"
            + "<string name=\"xmllanguagecode\">%s</string>\n<string name=\"app_name\">Hallo</string>\n</resources>\n";
    private StandInServer server;
    private Application app;
    private ConnectivityManager connectivity;
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that online(true) can restore the original network after online(false) has
        // cleared it.
        network = connectivity.getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private void online(boolean up) {
        // The screens treat a null active network as being offline.
        shadowOf(connectivity).setActiveNetworkInfo(up ? network : null);
    }

    /** A stored language of a user, as an upload by that user's login leaves it. */
    private Map<String, Object> language(String login, int userId, String code, String version, byte[] file) {
        Map<String, Object> row = new HashMap<>();
        row.put("login_id", login);
        row.put("user_id", userId);
        // Longer than ten characters, so the list truncates it: it shows the first ten characters,
        // averyveryv, followed by two dots.
        row.put("user_alias", "averyveryverylongalias");
        row.put("language_code", code);
        row.put("version", version);
        row.put("description", "first");
        // The list formats this with NumberFormatter, so the assertion compares against that same
        // call rather than a fixed string.
        row.put("like_cnt", 1500);
        row.put("comment_cnt", 3);
        // Starts at zero, so a download can be seen raising it to 1.
        row.put("down_cnt", 0);
        row.put("file", file);
        // The size always matches the bytes given.
        row.put("file_size", file.length);
        server.table("language").add(row);
        return row;
    }

    private static byte[] xml(String version, String code) {
        return String.format(XML, version, code).getBytes(StandardCharsets.UTF_8);
    }

    private static void writeStringsXml(String version, String code) throws Exception {
        File file = new File(PathUtil.stringsXmlPath);
        // The parent folder may not exist yet under the fresh temporary root.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml(version, code));
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestServer.idle();
        return activity;
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A RecyclerView binds view holders only after measure and layout. This 1080 by 1920 pass
        // makes the first rows exist so they can be looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Returns null when nothing is bound at that position, for example after a delete has
        // emptied the list.
        return list.findViewHolderForAdapterPosition(position);
    }

    private static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** The view of the latest dialog with this text, or null. */
    private static TextView dialogText(String text) {
        // Searches the latest dialog's whole view tree, so it finds message text and button labels
        // alike.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Depth-first, in child order. It returns the first TextView whose text matches exactly, not a
     * partial match.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the next tap through the double-tap guard. */
    private static void idleClock() {
        // The modify tests call this before every upload tap, because several taps happen inside a
        // single test.
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClick", 0L);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private MySharedLanguageActivity mine() {
        // Storage is granted first, so the screen loads its list when created instead of asking
        // for permission.
        TestServer.grantStorage();
        return start(MySharedLanguageActivity.class, new Intent(app, MySharedLanguageActivity.class));
    }

    private static MySharedLanguageButtonLayout buttons(MySharedLanguageActivity activity, int position) {
        // Tapping the expand button adds the options, and their first child is the layout holding
        // the modify, download and delete buttons.
        MySharedLanguageActivity.LanguageViewHolder holder = (MySharedLanguageActivity.LanguageViewHolder) row(activity.recyclerView, position);
        holder.expandButton.performClick();
        return (MySharedLanguageButtonLayout) holder.optionContainer.getChildAt(0);
    }

    @Test
    public void showAllListsAUsersLanguagesAndOpensOne() {
        TestServer.grantStorage();
        // Two languages belong to user 7 and one to the signed-in user. Only user 7's two rows may
        // be listed.
        language("bob", 7, "de", "1.0", new byte[1]);
        language("bob", 7, "en", "2.0", new byte[1]);
        language("tester", 1, "fr", "1.0", new byte[1]);
        // user_id chooses which rows are listed and user_alias builds the title.
        LanguageShowAllActivity activity = start(LanguageShowAllActivity.class,
                new Intent(app, LanguageShowAllActivity.class).putExtra("user_id", 7).putExtra("user_alias", "bob"));
        assertEquals("bob's languages", activity.getSupportActionBar().getTitle());
        assertEquals(2, rows(activity.languageList));
        LanguageShowAllActivity.LanguageViewHolder de = (LanguageShowAllActivity.LanguageViewHolder) row(activity.languageList, 0);
        assertEquals("DE", de.languageCodeText.getText().toString());
        // The code is shown in upper case. A code's name can include its native form, as
        // German(Deutsch) does, or stand alone, as English does.
        assertEquals("German(Deutsch)", de.languageNameText.getText().toString());
        assertEquals("averyveryv..", de.uploaderText.getText().toString());
        assertEquals(NumberFormatter.format(1500), de.likeCountText.getText().toString());
        assertEquals("English", ((LanguageShowAllActivity.LanguageViewHolder) row(activity.languageList, 1)).languageNameText.getText().toString());

        de.itemLayout.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(LanguageDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the row's user id.
        assertEquals(7, detail.getIntExtra("user_id", 0));
        LanguageDetailActivity screen = start(LanguageDetailActivity.class, detail);
        assertEquals("German", screen.getSupportActionBar().getTitle());
        // The detail text starts with the code and version, then the full, untruncated alias and
        // the description.
        assertTrue(screen.detailText.getText().toString().startsWith("DE  Ver 1.0\naveryveryverylongalias\nfirst"));
    }

    @Test
    public void showAllNoDataNoNetworkAndRefresh() {
        TestServer.grantStorage();
        LanguageShowAllActivity activity = start(LanguageShowAllActivity.class,
                new Intent(app, LanguageShowAllActivity.class).putExtra("user_id", 7).putExtra("user_alias", "bob"));
        // User 7 has no rows yet, so the no-data label shows.
        assertEquals(View.VISIBLE, activity.nodataText.getVisibility());

        online(false);
        // Try again while offline shows the no-connection layout and hides the list.
        activity.tryAgainButton.performClick();
        assertEquals(View.VISIBLE, activity.noConnectionLayout.getVisibility());
        assertEquals(View.GONE, activity.languageList.getVisibility());

        online(true);
        language("bob", 7, "de", "1.0", new byte[1]);
        // The spinner is switched on by hand and the registered listener is fetched by reflection
        // and called, which imitates a real swipe.
        activity.swipeRefreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(activity.swipeRefreshLayout, "mListener")).onRefresh();
        TestServer.idle();
        // After the reload the spinner is off, both empty-state views are hidden and the new row
        // is listed.
        assertFalse(activity.swipeRefreshLayout.isRefreshing());
        assertEquals(View.GONE, activity.noConnectionLayout.getVisibility());
        assertEquals(View.GONE, activity.nodataText.getVisibility());
        assertEquals(1, rows(activity.languageList));

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void mySharedListsMineWithVersionsAndOpensOne() {
        language("tester", 1, "de", "1.0", new byte[1]);
        // The other user's row differs in both login and user id, so it is not listed.
        language("bob", 7, "en", "2.0", new byte[1]);
        MySharedLanguageActivity activity = mine();
        assertEquals("My shared languages", activity.getSupportActionBar().getTitle());
        assertEquals(1, rows(activity.recyclerView));
        MySharedLanguageActivity.LanguageViewHolder holder = (MySharedLanguageActivity.LanguageViewHolder) row(activity.recyclerView, 0);
        assertEquals("Ver 1.0", holder.versionView.getText().toString());
        // The options start collapsed, and the expand button opens them.
        assertEquals(View.GONE, holder.optionLayout.getVisibility());
        holder.expandButton.performClick();
        assertEquals(View.VISIBLE, holder.optionLayout.getVisibility());

        holder.itemLayout.performClick();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LanguageDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        // Opening a row asks for a result with request code 406 and passes along the row's
        // language code.
        assertEquals(406, detail.requestCode);
        assertEquals("de", detail.intent.getStringExtra("language_code"));
    }

    @Test
    public void mySharedAsksForStorageThenLoads() throws Exception {
        // Without storage permission the screen asks for it instead of loading, so the loading
        // layout stays hidden.
        MySharedLanguageActivity activity = start(MySharedLanguageActivity.class, new Intent(app, MySharedLanguageActivity.class));
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Code 403 is the list's own storage request. Denying both permissions brings up a
        // snackbar whose action opens this app's details page in Settings.
        activity.onRequestPermissionsResult(403, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.snackbar.isShownOrQueued());
        activity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        TestServer.grantStorage();
        online(false);
        // Granting 403 while offline goes straight to the no-connection layout.
        activity.onRequestPermissionsResult(403, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, activity.noConnectionLayout.getVisibility());
        online(true);
        // Back online, try again loads an empty list and shows the no-data label.
        activity.tryAgainButton.performClick();
        TestServer.idle();
        assertEquals(View.VISIBLE, activity.noDataText.getVisibility());

        // a storage grant asked for by the upload button carries on with the upload
        writeStringsXml("1.0", "de");
        // Code 404 is the upload button's request. Its grant carries on with the upload check,
        // which here finds the file and shows a dialog naming its path.
        activity.onRequestPermissionsResult(404, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(dialogText(PathUtil.stringsXmlPath) != null);
    }

    @Test
    public void uploadSendsTheLocalStringsXmlAndReloads() throws Exception {
        MySharedLanguageActivity activity = mine();
        activity.fab.performClick();
        // No local file yet, so the not-found dialog appears.
        assertTrue(dialogText("strings.xml file was not found at the below path. Please double check.") != null);
        new File(PathUtil.stringsXmlPath).getParentFile().mkdirs();
        activity.fab.performClick();
        // A folder that exists but holds no file still counts as missing.
        assertTrue("a folder without the file is no file", dialogText("strings.xml file was not found at the below path. Please double check.") != null);

        writeStringsXml("1.0", "de");
        activity.fab.performClick();
        // With the file in place a confirm dialog appears. Continue closes it and opens the upload
        // screen for a result, using the same code 404 as the storage request.
        Dialog confirm = ShadowDialog.getLatestDialog();
        dialogText("Continue").performClick();
        assertFalse(confirm.isShowing());
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LanguageUploadActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(404, next.requestCode);

        LanguageUploadActivity upload = start(LanguageUploadActivity.class, next.intent);
        // The upload screen reads the local file: the code de gives the name Deutsch, and the
        // version is 1.0.
        assertEquals("Deutsch", upload.languageNameText.getText().toString());
        assertEquals("1.0", upload.versionInput.getText().toString());
        // An empty description blocks the upload: focus moves to the field and nothing is stored.
        upload.uploadButton.performClick();
        TestServer.idle();
        assertTrue(upload.descriptionInput.hasFocus());
        assertTrue(server.table("language").isEmpty());

        upload.descriptionInput.setText("German texts");
        upload.uploadButton.performClick();
        TestServer.idle();
        assertTrue(upload.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        assertEquals("Upload complete.", ShadowToast.getTextOfLatestToast());
        // The stored row belongs to user 1 and carries the signed-in user's alias.
        Map<String, Object> stored = server.find("language", "user_id", 1, "language_code", "de").get(0);
        assertEquals("German texts", stored.get("description"));
        assertEquals("tester", stored.get("user_alias"));
        // The stored bytes are not the plain XML text, so the upload changes the file before
        // sending it.
        assertNotEquals(new String(xml("1.0", "de"), StandardCharsets.UTF_8), new String((byte[]) stored.get("file"), StandardCharsets.UTF_8));

        // Returning OK to the list makes it reload, now with the new row.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, null);
        TestServer.idle();
        assertEquals(1, rows(activity.recyclerView));
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Uploading the same language a second time is refused. The screen stays open and shows a
        // failure toast.
        LanguageUploadActivity again = start(LanguageUploadActivity.class, next.intent);
        again.descriptionInput.setText("twice");
        again.uploadButton.performClick();
        TestServer.idle();
        assertFalse(again.isFinishing());
        assertEquals("Failed to upload the language to the server.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modifyChecksTheLocalFileBeforeOpening() {
        language("tester", 1, "de", "1.0", new byte[1]);
        MySharedLanguageActivity activity = mine();
        // A copy of the server row, used as the list item being modified.
        HashMap<String, Object> item = new HashMap<>(server.find("language").get(0));
        // Each case gives a version, a locale code and the expected dialog. In the fourth case the
        // 12-character padded version passes the 10-character limit, so the version is trimmed
        // before the length check. In the last case, DE does not match de, so the comparison is
        // case-sensitive.
        String[][] cases = {
            {"", "", "No version and no locale code were found in strings.xml."},
            {"", "de", "The version is missing in strings.xml."},
            {"12345678901", "de", "The version in strings.xml may have at most 10 characters."},
            {" 1234567890 ", "", "The locale code is missing in strings.xml."},
            {"1.1", "DE", "The locale code in strings.xml does not match this language."},
        };
        for (String[] c : cases) {
            // Called directly with the values a local file would give, so no file needs writing
            // for these checks.
            activity.startModifyActivity(item, c[0], c[1]);
            assertTrue(c[2], dialogText(c[2]) != null);
            // OK only closes the dialog, and no modify screen starts.
            dialogText("OK").performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void modifySendsTheEditAndReturnsOk() throws Exception {
        language("tester", 1, "de", "1.0", xml("1.0", "de"));
        // The server copy is version 1.0 and the local file is 1.1, and the modify screen uses the
        // local version.
        writeStringsXml("1.1", "de");
        MySharedLanguageActivity activity = mine();
        // Modify asks for confirmation first. Continue opens the modify screen with the local
        // file's version as an extra.
        buttons(activity, 0).modifyButton.performClick();
        dialogText("Continue").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LanguageModifyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1.1", intent.getStringExtra("xmlversion"));

        LanguageModifyActivity modify = start(LanguageModifyActivity.class, intent);
        assertEquals("Modify language", modify.getSupportActionBar().getTitle());
        // The name comes from the code, the version from the extra and the description from the
        // server row.
        assertEquals("Deutsch", modify.languageNameText.getText().toString());
        assertEquals("1.1", modify.versionInput.getText().toString());
        assertEquals("first", modify.descriptionInput.getText().toString());
        modify.descriptionInput.setText("second");
        idleClock();
        modify.uploadButton.performClick();
        TestServer.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        assertTrue(modify.isFinishing());
        assertEquals("Changes saved.", ShadowToast.getTextOfLatestToast());
        Map<String, Object> stored = server.find("language").get(0);
        assertEquals("1.1", stored.get("version"));
        assertEquals("second", stored.get("description"));
        // The stored bytes equal ContentDecoder.decode applied to the new local XML. The download
        // test stores bytes the same way and gets the plain XML back.
        assertArrayEquals(new ContentDecoder().decode(xml("1.1", "de")), (byte[]) stored.get("file"));
        // The new version is also saved in the app's language preferences.
        assertEquals("1.1", app.getSharedPreferences("language", 0).getString("L01I3", null));
    }

    @Test
    public void modifyWithoutLocalFileOrDescriptionKeepsTheScreen() {
        language("tester", 1, "de", "1.0", new byte[1]);
        // The intent is built directly and no local strings.xml is written in this test.
        Intent intent = new Intent(app, LanguageModifyActivity.class).putExtra("user_id", 1).putExtra("language_code", "de")
                .putExtra("xmlversion", "1.1").putExtra("xmllanguagecode", "de");
        LanguageModifyActivity modify = start(LanguageModifyActivity.class, intent);
        idleClock();
        modify.uploadButton.performClick();
        TestServer.idle();
        // Without the local file the update fails with a toast.
        assertEquals("no local file", "Failed to update the language on the server.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // An empty description stops the update before any request, so focus moves to the field
        // and no toast appears.
        modify.descriptionInput.setText("");
        idleClock();
        modify.uploadButton.performClick();
        TestServer.idle();
        assertTrue(modify.descriptionInput.hasFocus());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void modifyOfAnotherUsersLanguageIsDenied() throws Exception {
        writeStringsXml("1.1", "de");
        // This row has the signed-in user's id but a different login, so the server refuses the
        // change and the screen stays open.
        language("bob", 1, "de", "1.0", new byte[1]);
        Intent intent = new Intent(app, LanguageModifyActivity.class).putExtra("user_id", 1).putExtra("language_code", "de")
                .putExtra("xmlversion", "1.1").putExtra("xmllanguagecode", "de");
        LanguageModifyActivity modify = start(LanguageModifyActivity.class, intent);
        idleClock();
        modify.uploadButton.performClick();
        TestServer.idle();
        assertEquals("Access denied.", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());

        // With the row gone, modify fails, and a freshly opened screen cannot load its data, shows
        // a toast and finishes.
        server.table("language").clear();
        idleClock();
        modify.uploadButton.performClick();
        TestServer.idle();
        assertEquals("Failed to update the language on the server.", ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
        LanguageModifyActivity gone = start(LanguageModifyActivity.class, intent);
        assertEquals("Failed to load the data.", ShadowToast.getTextOfLatestToast());
        assertTrue(gone.isFinishing());
    }

    @Test
    public void downloadWritesTheDecodedFile() throws Exception {
        byte[] plain = xml("1.0", "de");
        // The server holds the decoded form of plain. Downloading must write plain back, byte for
        // byte.
        language("tester", 1, "de", "1.0", new ContentDecoder().decode(plain));
        language("tester", 1, "fr", "1.0", new byte[1]);
        MySharedLanguageActivity activity = mine();
        buttons(activity, 0).downloadButton.performClick();
        TestServer.idle();
        // Downloads are written to the download folder as strings_<code>_myshared.xml.
        String path = PathUtil.getLanguageDownloadDir() + File.separator + "strings_de_myshared.xml";
        assertArrayEquals(plain, Files.readAllBytes(new File(path).toPath()));
        // The progress dialog is searched for among all shown dialogs, because the path dialog
        // shown afterwards becomes the latest one.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertTrue(dialogText("localization/download/strings_de_myshared.xml") != null);
        dialogText("OK").performClick();
        // The server counts the download, raising down_cnt from 0 to 1.
        assertEquals(1, server.find("language", "language_code", "de").get(0).get("down_cnt"));

        // The fr row is removed after the list has loaded, so its download fails and no file is
        // written.
        server.table("language").remove(server.find("language", "language_code", "fr").get(0));
        buttons(activity, 1).downloadButton.performClick();
        TestServer.idle();
        assertEquals("Failed to download from the server.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(PathUtil.getLanguageDownloadDir(), "strings_fr_myshared.xml").exists());
    }

    @Test
    public void deleteRemovesMineAndReloads() {
        Map<String, Object> row = language("tester", 1, "de", "1.0", new byte[1]);
        // The row keeps user 1, so it is listed as the user's own, but its login is someone
        // else's, so the server refuses the delete and the row remains.
        row.put("login_id", "bob");
        MySharedLanguageActivity activity = mine();
        buttons(activity, 0).deleteButton.performClick();
        TestServer.idle();
        assertEquals("Failed to delete the language from the server.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.table("language").size());

        // With the login restored the delete succeeds. The list reloads empty and the no-data
        // label shows.
        row.put("login_id", "tester");
        buttons(activity, 0).deleteButton.performClick();
        TestServer.idle();
        assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("language").isEmpty());
        assertEquals(0, rows(activity.recyclerView));
        assertEquals(null, row(activity.recyclerView, 0));
        assertEquals(View.VISIBLE, activity.noDataText.getVisibility());
    }

    @Test
    public void showAllFailedLoadStopsLoading() {
        TestServer.grantStorage();
        // Makes the server throw on this request, so the load fails.
        server.on("loadUserLanguages", request -> { throw new IllegalStateException("down"); });
        LanguageShowAllActivity activity = start(LanguageShowAllActivity.class,
                new Intent(app, LanguageShowAllActivity.class).putExtra("user_id", 7).putExtra("user_alias", "bob"));
        // The loading layout must be hidden again even when the load fails.
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertEquals("Failed to load the data.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mySharedFailedLoadStopsLoading() {
        server.on("fetchLanguageList", request -> { throw new IllegalStateException("down"); });
        MySharedLanguageActivity activity = mine();
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertEquals("Failed to load the data.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mySharedReloadToEmptyNotifiesTheAdapter() {
        language("tester", 1, "de", "1.0", new byte[1]);
        MySharedLanguageActivity activity = mine();
        boolean[] changed = {false};
        // Records whether the adapter reports a full data-set change.
        activity.recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        // A reload that comes back empty must still notify the adapter, otherwise the old row
        // would stay on screen.
        server.table("language").clear();
        activity.tryAgainButton.performClick();
        TestServer.idle();
        assertTrue(changed[0]);
    }
}
