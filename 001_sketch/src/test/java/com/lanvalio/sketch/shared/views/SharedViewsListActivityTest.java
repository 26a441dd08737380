/*
 * Drives SharedViewsListActivity on a simulated Android framework against a StandInServer that
 * TestServer starts before each test and stops after it. Each test shares views through ApiClient,
 * opens the activity and asserts on its package-visible fields, such as items, adPosition,
 * rowStart, searchQuery and the layouts. After any step that starts server work, the test calls
 * TestServer.idle() so that the work finishes before the assertions read the activity. The helpers
 * are public and static, so they can be called without a test instance.
 */
package com.lanvalio.sketch.shared.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.ApiClient;
import app.common.util.SharedViewsRefreshListener;
import app.core.util.MapUtil;
import app.core.util.PagingHelper;

import com.google.android.material.snackbar.Snackbar;
import com.lanvalio.sketch.TestServer;
import com.lanvalio.sketch.shared.ShareMoreBlockActivityTest;
import com.lanvalio.sketch.shared.SharedCollectionBookmarkListActivity;
import com.lanvalio.sketch.shared.SharedCollectionListActivity;
import com.sketchware.tn.R;

import core.common.util.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import sketch.common.util.UserSession;
import stubs.server.StandInServer;

/**
 * Runs on the Robolectric runner, so activities are built and driven on the JVM without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedViewsListActivityTest {
    /**
     * Kept so that setCount can edit the server's stored rows directly.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test expects to start with no shared views; pullToRefreshNoDataAndNoNetwork, for
        // one, expects the no-data layout on the first open.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** Shares a view through the server's call as user login (id userId). */
    public static void share(String login, int userId, String name, String tags) {
        // The session id is derived from the login and the description from the name, so sharing
        // "Calendar" as bob sends session "s-bob" and description "about Calendar".
        HashMap<String, Object> params = new HashMap<>();
        params.put("login_id", login);
        params.put("session_id", "s-" + login);
        params.put("user_id", userId);
        params.put("user_alias", login);
        params.put("view_name", name);
        params.put("short_desc", "about " + name);
        params.put("tags", tags);
        // Requiring "success" here makes a failed share fail the test at once, not later in a list
        // assertion.
        assertEquals("success", new ApiClient().shareView(params));
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, and the idle call
        // lets its first load finish before it is returned.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestServer.idle();
        return activity;
    }

    private SharedViewsListActivity open(int showType) {
        // The extras name bob (user 2), whose views show type 2 lists as "Views shared by bob";
        // show type 1 lists the signed-in user's views, which the tests expect to be tester's;
        // show type 0 is the public list.
        Intent intent = new Intent().putExtra("show_type", showType).putExtra("user_id", 2).putExtra("user_alias", "bob");
        return open(SharedViewsListActivity.class, intent);
    }

    public static List<String> names(SharedCollectionListActivity activity, String key) {
        List<String> names = new ArrayList<>();
        // Reads one key from each item in display order, and the cast assumes every item is a map.
        for (Object item : activity.items) {
            names.add(MapUtil.getString((Map<String, Object>) item, key));
        }
        return names;
    }

    public static void tapRow(SharedCollectionListActivity activity, int position) {
        // This returns null for a row that is not laid out, so the position must be on screen; the
        // click goes to the row's cv_item view.
        RecyclerView.ViewHolder holder = activity.recyclerView.findViewHolderForAdapterPosition(position);
        holder.itemView.findViewById(R.id.cv_item).performClick();
        TestServer.idle();
    }

    private void setCount(String name, String key, int count) {
        // Changes the first stored row with that name, so the name must already be shared or
        // get(0) throws; it must also run before the list is opened for the first load to see it.
        server.find("shared_view", "view_name", name).get(0).put(key, count);
    }

    @Test
    public void publicListShowsTheSharedViewsAndSortsThem() {
        share("tester", 1, "Login form", "");
        share("bob", 2, "Clock face", "");
        share("bob", 2, "Calendar", "");
        // Login form gets the most likes and Clock face the most downloads, so each sort button
        // below brings a different row to the top.
        setCount("Login form", "like_cnt", 9);
        setCount("Clock face", "down_cnt", 5);
        SharedViewsListActivity activity = open(0);
        assertEquals("Shared views", activity.getSupportActionBar().getTitle());
        // The default order is newest first: Calendar was shared last and Login form first.
        assertEquals(List.of("Calendar", "Clock face", "Login form"), names(activity, "view_name"));
        assertEquals(View.VISIBLE, activity.listLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.fab.getVisibility());
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        assertEquals(3, activity.recyclerView.getAdapter().getItemCount());

        // The like sort puts Login form (9 likes) first, and the download sort then puts Clock
        // face (5 downloads) first.
        activity.findViewById(R.id.layout_like_btn).performClick();
        TestServer.idle();
        assertEquals("Login form", names(activity, "view_name").get(0));
        activity.findViewById(R.id.layout_down_btn).performClick();
        TestServer.idle();
        assertEquals("Clock face", names(activity, "view_name").get(0));
    }

    @Test
    public void myAndAnotherUsersListsShowTheirOwnViews() {
        share("tester", 1, "Mine", "");
        share("bob", 2, "Bobs", "");
        // Only tester's view appears in the own list, and the share button is hidden there.
        SharedViewsListActivity mine = open(1);
        assertEquals("My shared views", mine.getSupportActionBar().getTitle());
        assertEquals(List.of("Mine"), names(mine, "view_name"));
        assertEquals(View.GONE, mine.fab.getVisibility());
        SharedViewsListActivity bobs = open(2);
        assertEquals("Views shared by bob", bobs.getSupportActionBar().getTitle());
        assertEquals(List.of("Bobs"), names(bobs, "view_name"));
    }

    @Test
    public void scrollingAppendsTheNextPageWithoutDuplicates() {
        // adFree is set on the PagingHelper singleton so that this test takes the path without the
        // ad loader.
        PagingHelper.getInstance().adFree = true;
        for (int i = 1; i <= 25; i++) {
            share("bob", 2, "View " + i, "");
        }
        SharedViewsListActivity activity = open(0);
        // The first page holds 20 rows, View 25 down to View 6.
        assertEquals(20, activity.items.size());
        // a view shared meanwhile moves the rows down by one, so the next page repeats "View 6"
        share("bob", 2, "View 26", "");
        // Scrolling far past the end loads the next page. With 26 views the rows after the first
        // 20 are View 6 to View 1, so the repeated View 6 is dropped, five rows are appended and
        // View 26 never appears.
        activity.recyclerView.scrollBy(0, 100000);
        TestServer.idle();
        List<String> names = names(activity, "view_name");
        assertEquals(25, names.size());
        assertEquals("View 1", names.get(24));
        assertEquals(names.indexOf("View 6"), names.lastIndexOf("View 6"));
        // rowStart moves on by the appended count, 20 + 5 = 25, not by the six rows received.
        assertEquals(5, activity.appendedCount);
        assertEquals(25, activity.rowStart);
        assertEquals(25, activity.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void moreThanSevenRowsGoThroughTheAdLoaderUnlessAdFree() {
        // Nine rows are more than seven, so without adFree the activity reports the ad at position
        // 7, yet it still shows all nine rows and ends not loading.
        for (int i = 1; i <= 9; i++) {
            share("bob", 2, "View " + i, "");
        }
        SharedViewsListActivity activity = open(0);
        assertEquals(7, activity.adPosition);
        assertEquals(9, activity.items.size());
        assertEquals(View.VISIBLE, activity.listLayout.getVisibility());
        assertFalse(activity.isLoading);

        // Set after the first activity has loaded and left set for the rest of this test; with it
        // the ad position stays 0.
        PagingHelper.getInstance().adFree = true;
        SharedViewsListActivity adFree = open(0);
        assertEquals(0, adFree.adPosition);
        assertEquals(9, adFree.items.size());
    }

    @Test
    public void searchesByTextAndByTagAndClosesTheSearch() {
        share("bob", 2, "Login form", "auth");
        share("bob", 2, "Clock face", "time, auth");
        share("bob", 2, "Calendar", "time");
        SharedViewsListActivity activity = open(0);
        // A plain query matches names regardless of case, so "clock" finds only Clock face.
        activity.searchView.setQuery("clock", true);
        TestServer.idle();
        assertEquals(List.of("Clock face"), names(activity, "view_name"));
        // A leading # switches to tag search (searchType 1); "time" matches Calendar and Clock
        // face, the latter through its comma-separated tags.
        activity.searchView.setQuery("#time", true);
        TestServer.idle();
        assertEquals(1, activity.searchType);
        assertEquals(List.of("Calendar", "Clock face"), names(activity, "view_name"));
        // After the query is cleared and the view is iconified twice, the activity must have
        // dropped searchQuery and reloaded all three views.
        activity.searchView.setQuery("", false);
        activity.searchView.setIconified(true);
        activity.searchView.setIconified(true);
        TestServer.idle();
        assertNull(activity.searchQuery);
        assertEquals(3, activity.items.size());
    }

    @Test
    public void pullToRefreshNoDataAndNoNetwork() {
        SharedViewsListActivity activity = open(0);
        // With no rows, the no-data layout shows along with its text.
        assertEquals(View.VISIBLE, activity.noDataLayout.getVisibility());
        assertEquals("No shared views yet.", activity.noDataText.getText().toString());

        share("bob", 2, "Late view", "");
        // The refresh listener reloads from the server, which picks up the view shared after the
        // activity opened.
        new SharedViewsRefreshListener(activity).onRefresh();
        TestServer.idle();
        assertEquals(List.of("Late view"), names(activity, "view_name"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the next activity find no connection, so it shows the
        // network error layout and loads nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SharedViewsListActivity offline = open(0);
        assertEquals(View.VISIBLE, offline.networkErrorLayout.getVisibility());
        assertTrue(offline.items.isEmpty());
    }

    @Test
    public void fabSharesAViewAndTheListReloads() {
        // Without granted storage, the share button asks for permission instead, as
        // deniedStorageShowsASnackbarThatOpensTheSettings checks.
        TestServer.grantStorage();
        SharedViewsListActivity activity = open(0);
        activity.fab.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShareViewActivity.class.getName(), started.intent.getComponent().getClassName());
        // The list starts the form for a result under 453, and that same intent later hands the
        // result back.
        assertEquals(453, started.requestCode);

        // The form is opened with the exact intent that the list started.
        ShareViewActivity form = open(ShareViewActivity.class, started.intent);
        ((EditText) form.findViewById(R.id.ed_view_name)).setText("Profile card");
        ((EditText) form.findViewById(R.id.ed_tags)).setText("Card, profile");
        form.findViewById(R.id.btn_share).performClick();
        TestServer.idle();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // RESULT_OK handed back makes the list reload and show the new view; when the list
        // finishes, it reports RESULT_OK to its own caller.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        TestServer.idle();
        assertEquals(List.of("Profile card"), names(activity, "view_name"));
        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void signedOutFabAsksToSignIn() {
        TestServer.grantStorage();
        // After this sign-in call the test expects the signed-out path: the button starts nothing
        // and shows the sign-in message in the coordinator layout.
        UserSession.getInstance().signIn("", "", 0, "", "", 0);
        SharedViewsListActivity activity = open(0);
        activity.fab.performClick();
        TestServer.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(ShareMoreBlockActivityTest.find(activity.findViewById(R.id.layout_coordinator), "Please sign in first."));
    }

    @Test
    public void deniedStorageShowsASnackbarThatOpensTheSettings() {
        SharedViewsListActivity activity = open(0);
        activity.fab.performClick();
        // Without granted storage, the click requests permission under 453.
        assertEquals(453, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Takes off the queue whatever activity the click started, so that the next read returns
        // the settings intent that the snackbar action starts.
        shadowOf(activity).getNextStartedActivity();
        // Denying both storage permissions makes the activity show its snackbar, and its action
        // opens the app's details page in the settings.
        activity.onRequestPermissionsResult(453, PermissionHelper.STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Snackbar snackbar = activity.snackbar;
        assertTrue(snackbar.isShownOrQueued());
        snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.sketchware.tn", settings.getDataString());
    }

    @Test
    public void menuOpensMySharedAndBookmarksAndARowOpensItsDetail() {
        TestServer.grantStorage();
        share("bob", 2, "Clock face", "");
        SharedViewsListActivity activity = open(0);
        // My shared reopens this activity for a result with show type 1; bookmarks opens the
        // bookmark list with collection_num 3.
        shadowOf(activity).clickMenuItem(R.id.menu_myshared);
        ShadowActivity.IntentForResult mine = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SharedViewsListActivity.class.getName(), mine.intent.getComponent().getClassName());
        assertEquals(1, mine.intent.getIntExtra("show_type", 0));
        shadowOf(activity).clickMenuItem(R.id.menu_bookmark);
        Intent bookmarks = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharedCollectionBookmarkListActivity.class.getName(), bookmarks.getComponent().getClassName());
        assertEquals(3, bookmarks.getIntExtra("collection_num", 0));

        // Tapping the only row opens its detail with shared_id 1 under request code 465.
        tapRow(activity, 0);
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SharedViewsDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(1, detail.intent.getIntExtra("shared_id", 0));
        assertEquals(465, detail.requestCode);

        // A second view is shared while the detail is open; RESULT_OK with
        // req_update_design_activity makes the list reload to two rows and copy the flag into its
        // own intent.
        share("bob", 2, "Calendar", "");
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("req_update_design_activity", true));
        TestServer.idle();
        assertEquals(2, activity.items.size());
        assertTrue(activity.getIntent().getBooleanExtra("req_update_design_activity", false));
    }
}
