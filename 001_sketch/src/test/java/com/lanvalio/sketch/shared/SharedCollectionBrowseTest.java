/*
 * Robolectric tests that drive the shared-collection screens end to end against a StandInServer:
 * keyword search over views, blocks and more blocks, the user's bookmark list with paging and
 * filtering, and the block and more-block detail screens with their bookmark, like, update and
 * delete menus. Each test seeds server tables with seed, bookmark or the imported share helper,
 * opens a screen with an Intent, then acts through clicks, menu taps or scrolls. It calls
 * TestServer.idle after each action so pending server work has finished before assertions read
 * views or fields. Rows are uploaded by bob, and the assertions expect the signed-in user to be
 * tester, so tester's bookmarks count and bob's do not.
 */
package com.lanvalio.sketch.shared;

import static com.lanvalio.sketch.shared.views.SharedViewsListActivityTest.names;
import static com.lanvalio.sketch.shared.views.SharedViewsListActivityTest.open;
import static com.lanvalio.sketch.shared.views.SharedViewsListActivityTest.share;
import static com.lanvalio.sketch.shared.views.SharedViewsListActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.lanvalio.sketch.SearchResultActivity;
import com.lanvalio.sketch.TestServer;
import com.lanvalio.sketch.shared.blocks.SharedBlocksDetailActivity;
import com.lanvalio.sketch.shared.moreblocks.ShareMoreBlockActivity;
import com.lanvalio.sketch.shared.moreblocks.SharedMoreBlocksDetailActivity;
import com.lanvalio.sketch.shared.views.ShareViewActivity;
import com.lanvalio.sketch.shared.views.SharedViewsDetailActivity;
import com.sketchware.tn.R;

import app.core.util.AlertDialogBuilder;
import app.core.util.PagingHelper;
import core.common.util.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sketch.common.util.UserSession;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SharedCollectionBrowseTest {
    /**
     * The handle returned by TestServer.start; seed and bookmark add rows to its tables, and tests
     * read rows back with find.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a fresh server with storage permission granted; the permission
        // test revokes it again on its own.
        server = TestServer.start();
        TestServer.grantStorage();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** A block ("block") or more block ("more_block") shared by bob, as the share wizards store them. */
    private void seed(String table, int id, String name, String... tags) {
        // The counts feed the detail assertions: like_cnt 3 shows as "3" and becomes "4" after a
        // like, and down_cnt 4 shows as "4".
        Map<String, Object> row = new HashMap<>();
        row.put("shared_id", id);
        row.put("login_id", "bob");
        row.put("block_name", name);
        row.put("user_alias", "bob");
        row.put("short_desc", "about " + name);
        // Tags go into a mutable ArrayList copy of the varargs, so a row seeded without tags
        // carries an empty list.
        row.put("tags", new ArrayList<>(List.of(tags)));
        row.put("like_cnt", 3);
        row.put("comment_cnt", 1);
        row.put("down_cnt", 4);
        row.put("file_seq", "101");
        // The detail test expects this flag string to yield screen2.png and screen3.png, and that
        // two-entry list sets both the pager's child count and the dot count to 2.
        row.put("images_seq", "0110");
        row.put("reg_dt", "2026-01-02 10:00:00");
        row.put("update_dt", "2026-01-03 10:00:00");
        row.put("files", new HashMap<String, byte[]>());
        server.table(table).add(row);
    }

    private void bookmark(String login, int collectionNum, int sharedId) {
        // The tests use collection_num 4 with block rows and 5 with more_block rows, and the list
        // is expected to show only rows whose login_id is the signed-in user's.
        server.table("bookmark").add(new HashMap<>(Map.of("login_id", login, "collection_num", collectionNum, "shared_id", sharedId)));
    }

    /**
     * Only Integer and String values are handled; any other non-null type fails the String cast
     * with a ClassCastException before the screen opens.
     */
    private static <T extends Activity> T openWith(Class<T> type, String key, Object value) {
        Intent intent = new Intent();
        if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else {
            intent.putExtra(key, (String) value);
        }
        return open(type, intent);
    }

    /**
     * The click runs the view's listener, then idles the server so a reload the click started has
     * completed before the caller asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestServer.idle();
    }

    /**
     * Clicking through the shadow needs the activity's options menu to exist; the idle afterwards
     * matches click.
     */
    private static void tapMenu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        TestServer.idle();
    }

    /**
     * Returns the drawable resource the menu icon was created from, so icon swaps after a bookmark
     * or like compare directly against R.drawable ids.
     */
    private static int icon(SharedCollectionDetailActivity activity, int id) {
        return shadowOf(activity.optionsMenu.findItem(id).getIcon()).getCreatedFromResId();
    }

    /**
     * The view must be a TextView; any other view type makes the cast throw a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void searchShowsEachCategoryAndARowOpensItsDetail() {
        // The search is expected to open on the view results; the down and like buttons then
        // switch to block and more-block results, and only names containing the keyword appear, so
        // "Other" is left out.
        share("bob", 2, "Clock face", "");
        seed("block", 1, "Clock hands");
        seed("block", 2, "Other");
        seed("more_block", 1, "Clock tick");
        SharedSearchCollectionListActivity activity = openWith(SharedSearchCollectionListActivity.class, "key_word", "clock");
        assertEquals("Search: clock", activity.getSupportActionBar().getTitle());
        assertEquals(List.of("Clock face"), names(activity, "view_name"));
        click(activity, R.id.layout_down_btn);
        assertEquals(List.of("Clock hands"), names(activity, "block_name"));
        click(activity, R.id.layout_like_btn);
        assertEquals(List.of("Clock tick"), names(activity, "block_name"));
        // While the more-block results show, the bookmark menu is expected to open the bookmark
        // list for collection 5, the number the bookmark list uses for more blocks.
        tapMenu(activity, R.id.menu_bookmark);
        Intent bookmarks = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharedCollectionBookmarkListActivity.class.getName(), bookmarks.getComponent().getClassName());
        assertEquals(5, bookmarks.getIntExtra("collection_num", 0));

        // Row 0 of the more-block results starts its detail for a result with request code 467 and
        // the row's shared_id.
        tapRow(activity, 0);
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SharedMoreBlocksDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(1, detail.intent.getIntExtra("shared_id", 0));
        assertEquals(467, detail.requestCode);
        // A row added while the detail is open only appears if the OK result makes the list
        // reload; the expected order puts the new id 2 ahead of id 1.
        seed("more_block", 2, "Clock alarm");
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, null);
        TestServer.idle();
        assertEquals(List.of("Clock alarm", "Clock tick"), names(activity, "block_name"));
    }

    @Test
    public void searchPagesAppendWithoutDuplicates() {
        // Pages hold 20 rows, so 23 matches give 20 on the first load and the scroll fetches the
        // remaining 3.
        for (int i = 1; i <= 23; i++) {
            seed("block", i, "Clock " + i);
        }
        SharedSearchCollectionListActivity activity = openWith(SharedSearchCollectionListActivity.class, "key_word", "clock");
        click(activity, R.id.layout_down_btn);
        assertEquals(20, activity.items.size());
        // Item 24 is seeded between pages. If the server lists newest first, as the bookmark
        // search below shows, Clock 4 moves from position 19 to 20, and an offset-based second
        // page would start with it again. The test expects 23 distinct names, so the new row stays
        // out and Clock 4 appears once.
        seed("block", 24, "Clock 24");
        activity.recyclerView.scrollBy(0, 100000);
        TestServer.idle();
        List<String> names = names(activity, "block_name");
        assertEquals(23, names.size());
        assertEquals(names.indexOf("Clock 4"), names.lastIndexOf("Clock 4"));
        // The adapter count must equal the item list, so the appended page also reached the
        // RecyclerView.
        assertEquals(23, activity.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void adFreeSearchResultsHideTheLoadingLayout() {
        // adFree is a flag on the PagingHelper singleton set directly; with it on, the loading
        // layout is expected hidden once results arrive.
        PagingHelper.getInstance().adFree = true;
        seed("block", 1, "Clock hands");
        SharedSearchCollectionListActivity activity = openWith(SharedSearchCollectionListActivity.class, "key_word", "clock");
        click(activity, R.id.layout_down_btn);
        assertEquals(List.of("Clock hands"), names(activity, "block_name"));
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
    }

    @Test
    public void searchResultOpensOnTheTabOfItsCategory() {
        seed("block", 1, "Hands", "time");
        seed("more_block", 1, "Tick", "time");
        // category_num 1 is expected to map to collection number 4, the block collection, so only
        // the block tagged "time" shows and the more block with the same tag does not.
        Intent intent = new Intent().putExtra("key_word", "time").putExtra("category_num", 1);
        SearchResultActivity activity = open(SearchResultActivity.class, intent);
        assertEquals(4, activity.collectionNum);
        assertEquals(List.of("Hands"), names(activity, "block_name"));
    }

    @Test
    public void bookmarksListTheUsersBookmarksPagesAndSearches() {
        // Before any bookmarks exist, the block bookmark list shows its no-data layout and hides
        // the header.
        SharedCollectionBookmarkListActivity empty = openWith(SharedCollectionBookmarkListActivity.class, "collection_num", 4);
        assertEquals("Bookmarked blocks", empty.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, empty.noDataLayout.getVisibility());
        assertEquals(View.GONE, empty.headerLayout.getVisibility());

        // There are 22 block bookmarks for tester, alternately tagged even and odd, plus a block
        // bookmarked only by bob and a more block in collection 5; neither of the last two may
        // reach tester's block list.
        for (int i = 1; i <= 22; i++) {
            seed("block", i, "Block " + i, i % 2 == 0 ? "even" : "odd");
            bookmark("tester", 4, i);
        }
        seed("block", 23, "Not mine");
        bookmark("bob", 4, 23);
        seed("more_block", 1, "Bookmarked more block");
        bookmark("tester", 5, 1);
        SharedCollectionBookmarkListActivity activity = openWith(SharedCollectionBookmarkListActivity.class, "collection_num", 4);
        // The first page is 20 rows, and the scroll fetches the last 2.
        assertEquals(20, activity.items.size());
        activity.recyclerView.scrollBy(0, 100000);
        TestServer.idle();
        assertEquals(22, activity.items.size());
        assertFalse(names(activity, "block_name").contains("Not mine"));

        // A leading # filters by tag: ids 1, 3 and so on up to 21 carry odd, giving 11 rows.
        activity.searchView.setQuery("#odd", true);
        TestServer.idle();
        assertEquals(11, activity.items.size());
        // A plain query matches names case-insensitively: "block 1" matches Block 1 and Block 10
        // to 19, listed by highest id first, 11 rows in all.
        activity.searchView.setQuery("block 1", true);
        TestServer.idle();
        assertEquals(List.of("Block 19", "Block 18", "Block 17", "Block 16", "Block 15", "Block 14", "Block 13",
                "Block 12", "Block 11", "Block 10", "Block 1"), names(activity, "block_name"));

        // Row 0 is Block 19, and its block detail is started for a result with request code 466.
        tapRow(activity, 0);
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SharedBlocksDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(19, detail.intent.getIntExtra("shared_id", 0));
        assertEquals(466, detail.requestCode);

        SharedCollectionBookmarkListActivity moreBlocks = openWith(SharedCollectionBookmarkListActivity.class, "collection_num", 5);
        assertEquals(List.of("Bookmarked more block"), names(moreBlocks, "block_name"));
    }

    @Test
    public void anAdFreeBookmarkListHidesTheLoadingLayout() {
        PagingHelper.getInstance().adFree = true;
        seed("block", 1, "Hands");
        bookmark("tester", 4, 1);
        SharedCollectionBookmarkListActivity activity = openWith(SharedCollectionBookmarkListActivity.class, "collection_num", 4);
        // With adFree on and one bookmark, the list layout shows and the loading layout stays
        // hidden.
        assertEquals(View.VISIBLE, activity.listLayout.getVisibility());
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
    }

    @Test
    public void aGrantAfterTheRequestResumesTheOpen() {
        // Storage is denied, so tapping a row asks for it with request code 466 instead of opening
        // the detail.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PermissionHelper.STORAGE);
        seed("block", 1, "Hands");
        bookmark("tester", 4, 1);
        SharedCollectionBookmarkListActivity activity = openWith(SharedCollectionBookmarkListActivity.class, "collection_num", 4);
        tapRow(activity, 0);
        assertEquals(466, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Drains any start already queued, so the intent read after the grant is the one the grant
        // produced.
        shadowOf(activity).getNextStartedActivity();
        int granted = PackageManager.PERMISSION_GRANTED;
        // Granting both requested permissions is expected to resume the pending open of row 0's
        // detail.
        activity.onRequestPermissionsResult(466, PermissionHelper.STORAGE, new int[]{granted, granted});
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharedBlocksDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("shared_id", 0));
    }

    @Test
    public void detailLoadsTheCollectionAndATagSearchesForIt() {
        seed("more_block", 1, "Clock tick", "time", "sound");
        SharedMoreBlocksDetailActivity activity = openWith(SharedMoreBlocksDetailActivity.class, "shared_id", 1);
        assertEquals("Clock tick", text(activity, R.id.tv_title));
        assertEquals("bob", text(activity, R.id.tv_uploader_name));
        assertEquals("3", text(activity, R.id.tv_likecnt));
        assertEquals("4", text(activity, R.id.tv_downcnt));
        assertEquals("about Clock tick", text(activity, R.id.tv_short_desc));
        assertEquals("2026-01-02 10:00:00", text(activity, R.id.tv_reg_dt));
        // The two images from the "0110" flag string drive both the pager and the tab dots.
        assertEquals(List.of("screen2.png", "screen3.png"), activity.screenImages);
        assertEquals(2, activity.screenPager.getChildCount());
        assertEquals(2, activity.tabDots.getTabCount());
        assertTrue(activity.fontIcon.getColorFilter() != null);
        assertTrue(activity.imageIcon.getColorFilter() == null);
        Menu menu = activity.optionsMenu;
        // bob uploaded this item, so for tester the update and delete items are hidden.
        assertFalse(menu.findItem(R.id.menu_update).isVisible());
        assertFalse(menu.findItem(R.id.menu_delete).isVisible());

        // Two tags give two chips; tapping the first, "time", starts a search for a result with
        // request code 850 and category_num 2.
        assertEquals(2, activity.tagRecycler.getAdapter().getItemCount());
        activity.tagRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchResultActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals("time", search.intent.getStringExtra("key_word"));
        assertEquals(2, search.intent.getIntExtra("category_num", 0));
        assertEquals(850, search.requestCode);

        // The more-detail button starts the included-collection screen with collection_type 5 and
        // the same shared_id.
        activity.findViewById(R.id.btn_res_more_detail).performClick();
        Intent included = shadowOf(activity).getNextStartedActivity();
        assertEquals(IncludedCollectionDetailActivity.class.getName(), included.getComponent().getClassName());
        assertEquals(5, included.getIntExtra("collection_type", 0));
        assertEquals(1, included.getIntExtra("shared_id", 0));
    }

    @Test
    public void aBookmarkAndALikeOnTheDetailShowInTheBookmarkListAndWhenItOpensAgain() {
        seed("block", 1, "Hands");
        SharedBlocksDetailActivity activity = openWith(SharedBlocksDetailActivity.class, "shared_id", 1);
        assertEquals(R.drawable.ic_star_white_outlined_48dp, icon(activity, R.id.menu_bookmark));
        tapMenu(activity, R.id.menu_bookmark);
        // The bookmark tap is expected to show an AlertDialogBuilder and still store the bookmark,
        // since the list opened afterwards contains Hands.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialogBuilder && ShadowDialog.getLatestDialog().isShowing());
        // Liking raises the shown count from the seeded 3 to 4 and swaps in the filled heart.
        tapMenu(activity, R.id.menu_like);
        assertEquals("4", text(activity, R.id.tv_likecnt));
        assertEquals(R.drawable.ic_heart_filled_red_48, icon(activity, R.id.menu_like));
        // Leaving after a change returns RESULT_OK, the result that, as the search test shows,
        // makes a list reload.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(List.of("Hands"), names(openWith(SharedCollectionBookmarkListActivity.class, "collection_num", 4), "block_name"));

        // A fresh open reads both states back from the server; tapping each again undoes them,
        // dropping the count to 3 and emptying the bookmark list.
        SharedBlocksDetailActivity again = openWith(SharedBlocksDetailActivity.class, "shared_id", 1);
        assertEquals(R.drawable.star_filled, icon(again, R.id.menu_bookmark));
        assertEquals(R.drawable.ic_heart_filled_red_48, icon(again, R.id.menu_like));
        tapMenu(again, R.id.menu_bookmark);
        tapMenu(again, R.id.menu_like);
        assertEquals("3", text(again, R.id.tv_likecnt));
        assertEquals(R.drawable.ic_star_white_outlined_48dp, icon(again, R.id.menu_bookmark));
        assertEquals(View.VISIBLE, openWith(SharedCollectionBookmarkListActivity.class, "collection_num", 4).noDataLayout.getVisibility());
    }

    @Test
    public void theUploaderUpdatesAndDeletesTheirOwn() {
        // tester uploaded this view with no screenshots and the tag card, so pager and dots are
        // empty while update and delete are visible.
        share("tester", 1, "My view", "card");
        SharedViewsDetailActivity activity = openWith(SharedViewsDetailActivity.class, "shared_id", 1);
        assertEquals("My view", text(activity, R.id.tv_title));
        assertEquals(0, activity.screenPager.getAdapter().getCount());
        assertEquals(0, activity.tabDots.getTabCount());
        Menu menu = activity.optionsMenu;
        assertTrue(menu.findItem(R.id.menu_update).isVisible());
        assertTrue(menu.findItem(R.id.menu_delete).isVisible());
        // Update starts ShareViewActivity for result; the test opens it with that intent, renames
        // and saves, then relays the edit screen's result code so the detail reloads the new
        // title.
        tapMenu(activity, R.id.menu_update);
        ShadowActivity.IntentForResult update = shadowOf(activity).getNextStartedActivityForResult();
        ShareViewActivity edit = open(ShareViewActivity.class, update.intent);
        assertEquals("card", edit.tagsInput.getText().toString());
        edit.nameInput.setText("Our view");
        click(edit, R.id.btn_share);
        shadowOf(activity).receiveResult(update.intent, shadowOf(edit).getResultCode(), null);
        TestServer.idle();
        assertEquals("Our view", text(activity, R.id.tv_title));
        // Delete finishes the detail with RESULT_OK and removes the row from shared_view.
        tapMenu(activity, R.id.menu_delete);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(server.find("shared_view", "view_name", "Our view").isEmpty());

        seed("more_block", 1, "Tick", "time");
        // Rewriting the seeded row makes tester its owner while user_alias stays bob; update then
        // starts ShareMoreBlockActivity with the row as a map extra and its tags as a string list.
        server.table("more_block").get(0).putAll(Map.of("login_id", "tester", "user_id", 1));
        SharedMoreBlocksDetailActivity moreBlock = openWith(SharedMoreBlocksDetailActivity.class, "shared_id", 1);
        tapMenu(moreBlock, R.id.menu_update);
        Intent wizard = shadowOf(moreBlock).getNextStartedActivity();
        assertEquals(ShareMoreBlockActivity.class.getName(), wizard.getComponent().getClassName());
        assertEquals("bob", ((Map<?, ?>) wizard.getSerializableExtra("shared_more_block_data")).get("user_alias"));
        assertEquals(List.of("time"), wizard.getStringArrayListExtra("shared_more_block_tags"));
    }

    @Test
    public void detailClosesOnAFailedLoadAMissingIdOrNoSession() {
        // An id with no row closes the detail with the load-failure toast; an intent without
        // shared_id closes it with the unknown-error toast.
        SharedBlocksDetailActivity unknown = openWith(SharedBlocksDetailActivity.class, "shared_id", 99);
        assertTrue(unknown.isFinishing());
        assertEquals("Failed to load the data.", ShadowToast.getTextOfLatestToast());

        SharedBlocksDetailActivity missing = openWith(SharedBlocksDetailActivity.class, "other", 1);
        assertTrue(missing.isFinishing());
        assertEquals("Unknown error.", ShadowToast.getTextOfLatestToast());

        seed("block", 1, "Hands");
        // Replacing the session with blank values is expected to close even a detail whose row
        // exists.
        UserSession.getInstance().signIn("", "", 0, "", "", 0);
        assertTrue(openWith(SharedBlocksDetailActivity.class, "shared_id", 1).isFinishing());
    }
}
