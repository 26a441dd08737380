/*
 * Robolectric tests that drive the block share page through a first upload, an update reached from
 * the detail page, and every refusal it shows for bad tags, descriptions and pictures. Each test
 * starts a fresh TestServer and reads rows back from it to check what was uploaded. The view
 * helpers (open, tap, row, text, answer, picked) come from ShareMoreBlockActivityTest. The tests
 * also share the static click guard and the tags table that setUp seeds.
 */
package com.lanvalio.sketch.shared;

import static com.lanvalio.sketch.shared.ShareMoreBlockActivityTest.answer;
import static com.lanvalio.sketch.shared.ShareMoreBlockActivityTest.open;
import static com.lanvalio.sketch.shared.ShareMoreBlockActivityTest.picked;
import static com.lanvalio.sketch.shared.ShareMoreBlockActivityTest.row;
import static com.lanvalio.sketch.shared.ShareMoreBlockActivityTest.tap;
import static com.lanvalio.sketch.shared.ShareMoreBlockActivityTest.text;
import static com.lanvalio.sketch.shared.views.SharedViewsListActivityTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.util.ClickGuard;

import com.lanvalio.sketch.TestServer;
import com.lanvalio.sketch.shared.blocks.ShareBlockActivity;
import com.lanvalio.sketch.shared.blocks.ShareBlockInform;
import com.lanvalio.sketch.shared.blocks.SharedBlocksDetailActivity;
import com.sketchware.tn.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareBlockActivityTest {

    @Before
    public void setUp() throws Exception {
        Map<String, Object> shared = new HashMap<>();
        // These tags feed the tag suggestions: typing "LI" later matches only "list", so it is row
        // 0 of the suggestion list.
        shared.put("tags", List.of("layout", "list"));
        TestServer.start().table("more_block").add(shared);
        // lastClick is static and so outlives a test; zeroing it keeps a previous test's last tap
        // from making the first tap here look like a double tap.
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClick", 0L);
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /**
     * Replaces the whole text at once after giving the field focus, as a user would. In tag input
     * a trailing space commits the tag, as the "Cool " and "a#b " cases below show.
     */
    static void type(Activity activity, int input, String text) {
        EditText edit = activity.findViewById(input);
        edit.requestFocus();
        edit.setText(text);
    }

    @Test
    public void sharesABlockThenUpdatesIt() throws Exception {
        // The trailing newline is part of the data; the server row must hold this exact string.
        String blocks = "{\"spec\":\"move %d\",\"parameters\":[\"10\"]}\n";
        HashMap<String, Object> data = new HashMap<>(Map.of("block_name", "move", "blocks", blocks));
        // The page takes its name and blocks from the shared_block_data extra and shows block_name
        // as the collection name.
        ShareBlockActivity activity = open(ShareBlockActivity.class, new Intent().putExtra("shared_block_data", data));
        ShareBlockInform page = (ShareBlockInform) activity.shareHelper;
        assertEquals("move", text(activity, R.id.tv_collection_name));

        type(activity, R.id.ed_input_short_desc, "Hello");
        // The counter reads length/limit: "Hello" is 5 characters against 80.
        assertEquals("(5/80)", text(activity, R.id.tv_short_desc_limit));
        type(activity, R.id.ed_input_long_desc, "x".repeat(1025));
        // Going over the 1024 limit is not refused while typing; the counter shows 1025/1024 and
        // turns red.
        assertEquals("(1025/1024)", text(activity, R.id.tv_long_desc_limit));
        assertEquals(ContextCompat.getColor(activity, R.color.scolor_red_01), ((TextView) activity.findViewById(R.id.tv_long_desc_limit)).getCurrentTextColor());
        type(activity, R.id.ed_input_long_desc, "Moves a view");

        // "Cool " commits the lowercased tag "cool", which the tag list shows as "#cool".
        type(activity, R.id.ed_input_tag, "Cool ");
        // "LI" has no trailing space, so it stays uncommitted and only filters suggestions,
        // ignoring case.
        type(activity, R.id.ed_input_tag, "LI");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_tag_recommend).getVisibility());
        assertEquals("list", ((TextView) row(activity, R.id.list_tag_recommend, 0).findViewById(R.id.tv_tag_recommend)).getText().toString());
        // Picking a suggestion adds it as a tag and hides the suggestions, so the count becomes 2
        // of 10.
        tap(row(activity, R.id.list_tag_recommend, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_tag_recommend).getVisibility());
        assertEquals("(2/10)", text(activity, R.id.tv_tag_count_limit));
        assertEquals("#cool", ((TextView) row(activity, R.id.list_tag, 0).findViewById(R.id.tv_tag)).getText().toString());
        // Tapping a tag row removes it: "cool" goes and only "list" is left.
        tap(row(activity, R.id.list_tag, 0));
        assertEquals(List.of("list"), page.addedTags);
        assertEquals("(1/10)", text(activity, R.id.tv_tag_count_limit));
        // Each picked picture fills one screenshot slot. Two picks set the first two of ten slot
        // flags, giving images_seq "1100000000".
        activity.onActivityResult(468, Activity.RESULT_OK, picked());
        activity.onActivityResult(468, Activity.RESULT_OK, picked());

        // A successful upload finishes with RESULT_OK and is_req_refresh set to true.
        tap(activity.nextButton);
        assertEquals("Upload complete.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_req_refresh", false));
        // The first shared block is stored under shared_id 1. The map is kept so the update below
        // can be checked on the same row object.
        Map<String, Object> shared = TestServer.server.find("block", "shared_id", 1).get(0);
        assertEquals(blocks, shared.get("blocks"));
        assertEquals("Moves a view", shared.get("long_desc"));
        assertEquals(List.of("list"), shared.get("tags"));
        assertEquals("1100000000", shared.get("images_seq"));

        // the detail knows its uploader, and its update opens the page on what it shows
        SharedBlocksDetailActivity detail = open(SharedBlocksDetailActivity.class, new Intent().putExtra("shared_id", 1));
        assertEquals("move", text(detail, R.id.tv_title));
        assertTrue(detail.optionsMenu.findItem(R.id.menu_update).isVisible());
        // The update item starts a new activity. Opening it from that started intent shows the
        // page prefilled from the detail.
        shadowOf(detail).clickMenuItem(R.id.menu_update);
        activity = open(ShareBlockActivity.class, shadowOf(detail).getNextStartedActivity());
        page = (ShareBlockInform) activity.shareHelper;
        assertEquals("Hello", text(activity, R.id.ed_input_short_desc));
        // There is one more row than the two existing screens.
        assertEquals(3, page.screenshotList.getAdapter().getItemCount());
        tap(row(activity, R.id.list_screenshots, 0).findViewById(R.id.img_delete));
        // Cancelling the delete confirmation keeps both existing screens.
        answer("Cancel");
        assertEquals(2, page.existScreens.size());
        tap(row(activity, R.id.list_screenshots, 0).findViewById(R.id.img_delete));
        // Confirming removes screen1.png, the first row, and leaves only screen2.png.
        answer("OK");
        assertEquals(List.of("screen2.png"), page.existScreens);
        type(activity, R.id.ed_input_short_desc, "Hello again");
        tap(activity.nextButton);
        assertTrue(activity.isFinishing());
        // Still one row: the update changed the earlier row in place, which is why the kept map
        // shows the new values.
        assertEquals(1, TestServer.server.table("block").size());
        assertEquals("Hello again", shared.get("short_desc"));
        // The deleted first slot is cleared and the second stays set.
        assertEquals("0100000000", shared.get("images_seq"));
        assertEquals(List.of("list"), shared.get("tags"));

        // "again" appears only in the updated short description, so finding "move" shows the
        // search looks at that field.
        SharedSearchCollectionListActivity blocksTab = open(SharedSearchCollectionListActivity.class, new Intent().putExtra("key_word", "again"));
        tap(blocksTab.findViewById(R.id.layout_down_btn));
        assertEquals(List.of("move"), names(blocksTab, "block_name"));
    }

    @Test
    public void refusesBadTagsDescriptionsAndPictures() throws Exception {
        // With tag loading failing, typing gives no suggestions, but tag entry still works.
        TestServer.server.on("getAllTags", request -> {
            throw new IllegalStateException("tags are down");
        });
        ShareBlockActivity activity = open(ShareBlockActivity.class, new Intent());
        ShareBlockInform page = (ShareBlockInform) activity.shareHelper;
        type(activity, R.id.ed_input_tag, "li");
        assertEquals(View.GONE, activity.findViewById(R.id.layout_tag_recommend).getVisibility());
        // A '#' inside a tag is refused.
        type(activity, R.id.ed_input_tag, "a#b ");
        assertEquals("A tag can't contain '#'.", ShadowToast.getTextOfLatestToast());
        // A leading '#' is dropped and the tag lowercased, so "#Tag " adds "tag" and "tag " is
        // then a duplicate.
        type(activity, R.id.ed_input_tag, "#Tag ");
        type(activity, R.id.ed_input_tag, "tag ");
        assertEquals("This tag was added already.", ShadowToast.getTextOfLatestToast());
        // After the '#' is dropped nothing is left, so the tag counts as empty.
        type(activity, R.id.ed_input_tag, "# ");
        assertEquals("Type a tag first.", ShadowToast.getTextOfLatestToast());
        // Tags t2 to t10 are committed with the IME Done action instead of a space. Nine of them
        // plus "tag" reach the limit of 10.
        for (int i = 2; i <= 10; i++) {
            type(activity, R.id.ed_input_tag, "t" + i);
            ((EditText) activity.findViewById(R.id.ed_input_tag)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        assertEquals(10, page.addedTags.size());
        assertEquals("tag", page.addedTags.get(0));
        type(activity, R.id.ed_input_tag, "more ");
        assertEquals("You can add up to 10 tags.", ShadowToast.getTextOfLatestToast());
        assertEquals(10, page.addedTags.size());

        tap(activity.nextButton);
        assertEquals("Enter a short description.", ShadowToast.getTextOfLatestToast());
        // 81 characters is one over the short description limit of 80 and is refused only on
        // submit.
        type(activity, R.id.ed_input_short_desc, "y".repeat(81));
        tap(activity.nextButton);
        assertEquals("The description is too long.", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.ed_input_short_desc, "Fine");
        tap(activity.nextButton);
        assertEquals("Add at least one screenshot.", ShadowToast.getTextOfLatestToast());

        // An unreadable content URI and a cancelled result both add nothing.
        activity.onActivityResult(468, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        activity.onActivityResult(468, Activity.RESULT_CANCELED, picked());
        assertEquals(0, page.screenshots.size());
        // A file URI to a missing file shows the generic error.
        activity.onActivityResult(468, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such.png"))));
        assertEquals("Unknown error.", ShadowToast.getTextOfLatestToast());
        activity.onActivityResult(468, Activity.RESULT_OK, picked());
        assertEquals(1, page.screenshots.size());
        // A failed upload leaves the activity open.
        tap(activity.nextButton);
        assertEquals("The upload to the server failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
