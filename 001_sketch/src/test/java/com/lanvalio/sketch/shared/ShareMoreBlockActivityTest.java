/*
 * Robolectric tests that walk the more-block share wizard step by step: picking a favourite more
 * block, entering information, choosing resources, reviewing and sharing, and also updating an
 * earlier share. setUp writes a one-entry more-block list, an image and a font under the
 * collection path and seeds a tag. This gives the wizard real local data, and the tests read the
 * uploaded rows back from the server. The static helpers here are also used by
 * ShareBlockActivityTest. open and tap run pending server work before returning, so assertions
 * never race background calls. The tests depend on tap also stepping the main looper past the
 * click guard's double-tap window.
 */
package com.lanvalio.sketch.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.util.PathUtil;
import app.core.util.ClickGuard;

import com.lanvalio.sketch.TestServer;
import com.lanvalio.sketch.shared.blocks.ShareBlockInform;
import com.lanvalio.sketch.shared.moreblocks.ShareMoreBlockActivity;
import com.lanvalio.sketch.shared.moreblocks.ShareMoreBlockReviewInform;
import com.sketchware.tn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShareMoreBlockActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClick", 0L);
        // The spec and the block JSON written here come back as the spec_data and more_block_data
        // upload files. The block JSON gains a trailing newline.
        write("more_block/list", "[{\"name\":\"greet\",\"spec\":\"greet %s.who %m.view.target\",\"blocks\":[{\"parameters\":[\"who\"]}]}]");
        // One image and one font give the resource steps something to offer. Only the image row is
        // checked later, and the review marks images green and fonts grey.
        write("image/data/logo.png", "png");
        write("font/data/title.ttf", "ttf");
        Map<String, Object> shared = new HashMap<>();
        shared.put("tags", List.of("tools"));
        server.table("more_block").add(shared);
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    static void write(String path, String text) throws Exception {
        File file = new File(PathUtil.getCollectionPath(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the server afterwards
     * lets calls made while opening, such as loading tags, finish first.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestServer.idle();
        return activity;
    }

    /** A tap after the double-tap window. */
    static void tap(View view) {
        // Advancing the main looper by a second moves past the double-tap window, so consecutive
        // taps are not dropped; idling afterwards completes the work the click started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        TestServer.idle();
    }

    static View row(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        // findViewHolderForAdapterPosition only finds rows that were laid out, and nothing lays
        // the list out in these tests, so it is measured and laid out here at 1000 by up to 3000
        // pixels.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        recycler.layout(0, 0, 1000, 3000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A picture file as the gallery hands it back. */
    static Intent picked() throws Exception {
        // Writes a real 40x30 PNG, so decoding the picked picture succeeds. Each call overwrites
        // the same shot.png.
        File file = new File(PathUtil.getCollectionPath(), "shot.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    /** Taps the button of the latest dialog that shows this text. */
    static void answer(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = find(dialog.getWindow().getDecorView(), button);
        tap(found);
    }

    /**
     * Depth-first search that returns the first TextView, including buttons, whose text equals the
     * given text exactly, or null when none does.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Steps 0 and 1 filled: the favourite block picked, a description, a suggested tag and a screenshot. */
    static ShareMoreBlockActivity throughInformation(ShareMoreBlockActivity activity) throws Exception {
        // Step 0: tap the favourite block card, then go on to step 1.
        tap(row(activity, R.id.list_collection, 0).findViewById(R.id.cv_item));
        tap(activity.nextButton);
        assertEquals("greet", text(activity, R.id.tv_collection_name));
        ((EditText) activity.findViewById(R.id.ed_input_short_desc)).setText("Says hello");
        EditText tag = activity.findViewById(R.id.ed_input_tag);
        tag.requestFocus();
        // "TOO" matches the seeded "tools" suggestion, so row 0 of the suggestions adds it.
        tag.setText("TOO");
        tap(row(activity, R.id.list_tag_recommend, 0));
        // With no screenshots yet, tapping the first screenshot row asks for a picture through a
        // chooser. receiveResult hands picked() back to that request, so the activity's own result
        // handling runs.
        tap(row(activity, R.id.list_screenshots, 0).findViewById(R.id.img_screen));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked());
        tap(activity.nextButton);
        return activity;
    }

    @Test
    public void sharesAFavouriteMoreBlockWithItsResources() throws Exception {
        ShareMoreBlockActivity activity = open(ShareMoreBlockActivity.class, new Intent());
        // The tags from the server's more_block table are loaded while the activity opens.
        assertEquals("[tools]", activity.collectionBean.arrAllTags.toString());
        assertEquals("Step 1", text(activity, R.id.tv_toptitle));
        throughInformation(activity);
        // Step 2 lists the required images; checking row 0 includes the written logo.
        assertEquals("Required images", text(activity, R.id.tv_step_title));
        tap(row(activity, R.id.list_collection, 0));
        assertTrue(((CheckBox) row(activity, R.id.list_collection, 0)).isChecked());
        // Three more taps lead on to the review page; the guide text shows on the step before it.
        tap(activity.nextButton);
        tap(activity.nextButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_guide).getVisibility());
        tap(activity.nextButton);

        ShareMoreBlockReviewInform review = (ShareMoreBlockReviewInform) activity.shareHelper;
        assertEquals("greet", review.nameText.getText().toString());
        assertEquals("tester", review.uploaderText.getText().toString());
        assertEquals(1, review.tagList.getAdapter().getItemCount());
        assertEquals(1, review.screenPager.getAdapter().getCount());
        // The image resource was included and the font was not, which gives a green and a grey
        // circle.
        assertEquals(R.drawable.layout_circle_green, shadowOf(review.bgImageView.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.layout_circle_grey, shadowOf(review.bgFontView.getDrawable()).getCreatedFromResId());
        assertEquals("Share", activity.nextButton.getText().toString());

        // Sharing stores one more_block row under the picked block's name.
        tap(activity.nextButton);
        Map<String, Object> row = server.find("more_block", "block_name", "greet").get(0);
        assertEquals("Says hello", row.get("short_desc"));
        // Of the three flags, only the first is set, matching the uploaded resource set that holds
        // res_image.zip and no font archive.
        assertEquals("100", row.get("file_seq"));
        assertEquals(1, row.get("user_id"));
        assertEquals(List.of("tools"), row.get("tags"));
        Map<?, ?> files = (Map<?, ?>) row.get("files");
        // A TreeSet sorts the file names so the comparison does not depend on map order.
        assertEquals("[more_block_data, res_image.zip, spec_data]", new TreeSet<>(files.keySet()).toString());
        assertEquals("greet %s.who %m.view.target", new String((byte[]) files.get("spec_data"), StandardCharsets.UTF_8));
        assertEquals("{\"parameters\":[\"who\"]}\n", new String((byte[]) files.get("more_block_data"), StandardCharsets.UTF_8));
        // One screenshot sets the first of ten slot flags.
        assertEquals("1000000000", row.get("images_seq"));
        assertEquals("Upload complete.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_req_refresh", false));
    }

    @Test
    public void checksEachStepAndKeepsThePickOnTheWayBack() throws Exception {
        ShareMoreBlockActivity activity = open(ShareMoreBlockActivity.class, new Intent());
        // Next without a picked block is refused and stays on step 0.
        tap(activity.nextButton);
        assertEquals("Select a favourite block.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.currentStep);
        tap(row(activity, R.id.list_collection, 0).findViewById(R.id.cv_item));
        tap(activity.nextButton);
        tap(activity.nextButton);
        assertEquals("Enter a short description.", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.ed_input_short_desc)).setText("Says hello");
        tap(activity.nextButton);
        assertEquals("Add at least one screenshot.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.currentStep);

        // Going back from step 1 saves the typed short description into collectionData, and step 1
        // shows it again on return.
        tap(activity.prevButton);
        assertEquals(0, activity.currentStep);
        assertEquals("Says hello", activity.collectionBean.collectionData.get("short_desc"));
        tap(activity.nextButton);
        assertEquals(1, activity.currentStep);
        assertEquals("Says hello", text(activity, R.id.ed_input_short_desc));
        tap(activity.prevButton);
        // Back asks for confirmation: Cancel keeps the wizard open, and OK finishes it with
        // RESULT_CANCELED.
        tap(activity.backButton);
        answer("Cancel");
        assertFalse(activity.isFinishing());
        tap(activity.backButton);
        answer("OK");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRefusedFileUploadSharesNothing() throws Exception {
        // Every file upload is answered with "fail", so the share must not create the more_block
        // row.
        server.on("uploadFile", request -> "fail");
        ShareMoreBlockActivity activity = throughInformation(open(ShareMoreBlockActivity.class, new Intent()));
        // Four taps go from step 2 through the resource and review steps to the share.
        for (int step = 2; step <= 5; step++) {
            tap(activity.nextButton);
        }
        assertTrue(server.find("more_block", "block_name", "greet").isEmpty());
        assertEquals("The upload to the server failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * Builds the extras for update mode: the shared id, the old images_seq, name, alias and short
     * description, and the old tags as a separate string list.
     */
    static Intent edit(int sharedId) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("shared_id", sharedId);
        data.put("images_seq", "11");
        data.put("block_name", "greet");
        data.put("user_alias", "tester");
        data.put("short_desc", "Old text");
        return new Intent().putExtra("shared_more_block_data", data)
                .putStringArrayListExtra("shared_more_block_tags", new java.util.ArrayList<>(List.of("old")));
    }

    @Test
    public void updatesAMoreBlockSharedBefore() throws Exception {
        // Row 5 has two stored screens and both screen flags set; its block_name differs from the
        // picked block.
        Map<String, Object> shared = new HashMap<>(Map.of("shared_id", 5, "login_id", "tester", "block_name", "sayHello", "images_seq", "1100000000", "files", new HashMap<>()));
        shared.put("screens", new HashMap<>(Map.of("screen1.png", new byte[1], "screen2.png", new byte[1])));
        server.table("more_block").add(shared);
        ShareMoreBlockActivity activity = open(ShareMoreBlockActivity.class, edit(5));
        // The existing screens are read from the server row for shared id 5.
        assertEquals("[screen1.png, screen2.png]", activity.collectionBean.arrExistScreens.toString());
        tap(row(activity, R.id.list_collection, 0).findViewById(R.id.cv_item));
        tap(activity.nextButton);
        assertEquals("Old text", text(activity, R.id.ed_input_short_desc));
        tap(row(activity, R.id.list_screenshots, 0).findViewById(R.id.img_delete));
        answer("OK");
        // Deleting the first existing screen records its slot in removeScreenSeq, with only the
        // first of ten flags set.
        assertEquals("1000000000", ((ShareBlockInform) activity.shareHelper).removeScreenSeq);
        // Five taps go from step 1 to the share.
        for (int step = 1; step <= 5; step++) {
            tap(activity.nextButton);
        }
        // The update clears the removed first slot, keeps the old tags and description, and takes
        // the block name from the picked block.
        assertEquals("0100000000", shared.get("images_seq"));
        assertEquals(List.of("old"), shared.get("tags"));
        assertEquals("Old text", shared.get("short_desc"));
        assertEquals("greet", shared.get("block_name"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefusedUploadOrNoNetworkKeepsTheWizardOpen() throws Exception {
        // No server row has id 99, so this update cannot succeed.
        ShareMoreBlockActivity activity = open(ShareMoreBlockActivity.class, edit(99));
        tap(row(activity, R.id.list_collection, 0).findViewById(R.id.cv_item));
        // Six taps go from step 0 all the way to the share.
        for (int step = 0; step <= 5; step++) {
            tap(activity.nextButton);
        }
        assertEquals("The upload to the server failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The temporary folder is gone after the failed share.
        assertFalse(new File(PathUtil.getTmpPath()).exists());

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the share is refused before uploading, and the wizard stays
        // open.
        shadowOf(network).setActiveNetworkInfo(null);
        tap(activity.nextButton);
        assertEquals("Please check your network connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
