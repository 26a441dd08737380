package com.lanvalio.sketch.competition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import app.core.util.PagingHelper;

import com.lanvalio.sketch.TestServer;
import com.lanvalio.sketch.acc.UserGradeActivity;
import com.sketchware.tn.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CompetitionDetailActivityTest {
    /**
     * Milliseconds in one day. The long literal keeps the products below in long arithmetic: 30 *
     * DAY is 2,592,000,000, which would overflow an int.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private static String date(long millis) {
        // Formats times in the same pattern used for the start_dt and end_dt fields. Locale.US
        // keeps the digits plain whatever the device locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** A running competition of grade 3 for 100-500 points, of 30 days: from 10 days ago to 20 days ahead. */
    private static HashMap<String, Object> competition(int progress) {
        HashMap<String, Object> data = new HashMap<>();
        // Dates are computed from now, so the competition is always running when the test runs: it
        // started 10 days ago and ends in 20 days.
        long now = System.currentTimeMillis();
        data.put("competition_id", 7);
        data.put("title", "Clock app");
        data.put("grade_level", 3);
        // The tests use 0 for not started, 1 for in progress and 2 for ended. When the state is 2,
        // complete_yn decides between Completed and Closed.
        data.put("progress_st", progress);
        // The signed-in user has 300 points from TestServer.start, which fits this 100 to 500
        // range. Raising the minimum to 301 shuts the user out.
        data.put("grade_point_min", 100);
        data.put("grade_point_max", 500);
        // 1500 entries are shown as 1.5K.
        data.put("entry_count", 1500);
        data.put("start_dt", date(now - 10 * DAY));
        data.put("end_dt", date(now + 20 * DAY));
        data.put("reward_point", 1000);
        data.put("submit_point", 50);
        data.put("complete_yn", "N");
        return data;
    }

    private ActivityController<CompetitionDetailActivity> open(HashMap<String, Object> data) {
        // The map is passed as a Serializable extra. Only HashMap fits that overload, which is why
        // competition() returns a HashMap rather than a Map.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompetitionDetailActivity.class).putExtra("competition_data", data);
        // setup() runs the activity through its launch lifecycle, and idle() then lets the entry
        // load finish before anything is asserted.
        ActivityController<CompetitionDetailActivity> controller = Robolectric.buildActivity(CompetitionDetailActivity.class, intent).setup();
        TestServer.idle();
        return controller;
    }

    /**
     * Stores a competition_entry row for the signed-in user on competition 7. Extra fields are
     * given as alternating name and value arguments.
     */
    private void storeEntry(String... fieldsAndValues) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("login_id", "tester");
        entry.put("competition_id", 7);
        entry.put("entry_dt", "2026-01-02 10:00:00");
        // Steps two at a time over the name/value pairs. An odd count would throw on the missing
        // last value.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            entry.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        // The tests later edit this same list in place, and the next time the screen opens it sees
        // those edits.
        server.table("competition_entry").add(entry);
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void opensWithTheCompetitionAndTheUsersEntry() {
        // An entry that is entered and submitted. The enter button hides and submit stays visible,
        // and the submit status puts the video URL on the line after the date.
        storeEntry("submit_yn", "Y", "submit_dt", "2026-01-03 11:00:00", "youtube_url", "https://video/1");
        CompetitionDetailActivity activity = open(competition(1)).get();
        assertEquals("Clock app", activity.getSupportActionBar().getTitle());
        assertEquals("Clock app", text(activity, R.id.tv_title));
        // The cover drawable is chosen by grade_level: grade 3 gives competition_3.
        assertEquals(R.drawable.competition_3, shadowOf(activity.imgCover.getDrawable()).getCreatedFromResId());
        assertEquals("Level 3 (100P ~ 500P)", text(activity, R.id.tv_grade));
        assertEquals("1.5K", text(activity, R.id.tv_entry_count));
        assertEquals("In progress", text(activity, R.id.tv_progress_st));
        assertEquals("Entered : 2026-01-02 10:00:00", text(activity, R.id.tv_entry_status));
        assertEquals("Submitted : 2026-01-03 11:00:00\nhttps://video/1", text(activity, R.id.tv_submit_status));
        assertEquals(View.GONE, visibility(activity, R.id.btn_enter));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btn_submit));
        assertEquals(2, activity.layoutRewards.getChildCount());
        // The seek bar counts in seconds, so a 30-day period gives a max of 2,592,000.
        assertEquals(30 * DAY / 1000, activity.competitionPeriodSeek.getMax());
        // Progress is the number of seconds since the start, about 864,000 for 10 days. The
        // 60-second tolerance absorbs the time between building the map and opening the screen,
        // plus the milliseconds the date string drops.
        assertTrue(Math.abs(activity.competitionPeriodSeek.getProgress() - 10 * DAY / 1000) < 60);
    }

    @Test
    public void statusAndButtonsFollowTheCompetitionsState() {
        // With no stored entry, a running competition within the user's grade offers the enter
        // button and hides submit.
        CompetitionDetailActivity activity = open(competition(1)).get();
        assertEquals("You can enter this competition.", text(activity, R.id.tv_entry_status));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btn_enter));
        assertEquals(View.GONE, visibility(activity, R.id.btn_submit));

        HashMap<String, Object> outOfGrade = competition(1);
        // One point above the user's 300 is enough to hide the enter button and change the status
        // text.
        outOfGrade.put("grade_point_min", 301);
        activity = open(outOfGrade).get();
        assertEquals("Your grade cannot enter this competition.", text(activity, R.id.tv_entry_status));
        assertEquals(View.GONE, visibility(activity, R.id.btn_enter));

        // A competition that has not started hides both buttons, even though the user's grade
        // fits.
        activity = open(competition(0)).get();
        assertEquals("Not started", text(activity, R.id.tv_progress_st));
        assertEquals("Entries are not open yet.", text(activity, R.id.tv_entry_status));
        assertEquals(View.GONE, visibility(activity, R.id.btn_enter));
        assertEquals(View.GONE, visibility(activity, R.id.btn_submit));
    }

    @Test
    public void anEndedCompetitionShowsTheOutcome() {
        HashMap<String, Object> ended = competition(2);
        long now = System.currentTimeMillis();
        // Both dates are moved into the past, so the period is over and the seek bar sits at its
        // max.
        ended.put("start_dt", date(now - 3 * DAY));
        ended.put("end_dt", date(now - DAY));
        ended.put("complete_yn", "Y");
        CompetitionDetailActivity activity = open(ended).get();
        assertEquals("Completed", text(activity, R.id.tv_progress_st));
        // No entry is stored yet, so the status reads Not entered and the result card stays
        // hidden.
        assertEquals("Not entered", text(activity, R.id.tv_entry_status));
        assertEquals(View.GONE, visibility(activity, R.id.cv_my_result));
        assertEquals(activity.competitionPeriodSeek.getMax(), activity.competitionPeriodSeek.getProgress());

        // The entry is stored but not submitted. With complete_yn set to N, the ended competition
        // reads Closed.
        storeEntry("submit_yn", "N");
        ended.put("complete_yn", "N");
        activity = open(ended).get();
        assertEquals("Closed", text(activity, R.id.tv_progress_st));
        assertEquals("Not submitted", text(activity, R.id.tv_submit_status));

        // The stored row is edited in place to be submitted and rewarded. A reward_dt makes the
        // user a winner, and the ended competition shows no submit button.
        server.table("competition_entry").get(0).put("submit_yn", "Y");
        server.table("competition_entry").get(0).put("reward_dt", "2026-02-01 09:00:00");
        activity = open(ended).get();
        assertEquals(View.VISIBLE, visibility(activity, R.id.cv_my_result));
        assertEquals("Congratulations! You are a winner.", text(activity, R.id.tv_my_result));
        assertEquals("Winner : 2026-02-01 09:00:00", text(activity, R.id.tv_winner_status));
        assertEquals(View.GONE, visibility(activity, R.id.btn_submit));
    }

    @Test
    public void enterOpensTheTermsThenEnrolsAndReloads() {
        CompetitionDetailActivity activity = open(competition(1)).get();
        // Enter first opens the terms screen for a result with request code 801. Enrolment waits
        // for that result.
        activity.btnEnter.performClick();
        ShadowActivity.IntentForResult terms = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CompetitionTermsActivity.class.getName(), terms.intent.getComponent().getClassName());
        assertEquals(801, terms.requestCode);

        // A cancelled terms result must not create an entry.
        shadowOf(activity).receiveResult(terms.intent, Activity.RESULT_CANCELED, null);
        TestServer.idle();
        assertTrue(server.table("competition_entry").isEmpty());

        // An OK result enrols the user on the server, shows a toast and reloads the screen. The
        // status then shows the entry_dt the server wrote, and submit becomes available.
        shadowOf(activity).receiveResult(terms.intent, Activity.RESULT_OK, null);
        TestServer.idle();
        assertEquals("You have entered the competition.", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> entries = server.table("competition_entry");
        assertEquals(1, entries.size());
        assertTrue(text(activity, R.id.tv_entry_status).startsWith("Entered : " + entries.get(0).get("entry_dt")));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btn_submit));

        // a second enrolment gets another reply, shown after the error label
        shadowOf(activity).receiveResult(terms.intent, Activity.RESULT_OK, null);
        // The server's error message comes after the label. Unlike a failed load, this failure
        // leaves the screen open.
        TestServer.idle();
        assertEquals("An error occurred : already entered", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void termsReturnOkWhenAccepted() {
        // The terms screen is built on its own here: agreeing sets RESULT_OK and finishes, and
        // that is the result the detail screen acts on.
        CompetitionTermsActivity terms = Robolectric.buildActivity(CompetitionTermsActivity.class).setup().get();
        terms.btnAgree.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        assertTrue(terms.isFinishing());
    }

    @Test
    public void submitOpensTheSubmitScreenThenReloads() {
        storeEntry("submit_yn", "N");
        CompetitionDetailActivity activity = open(competition(1)).get();
        activity.btnSubmit.performClick();
        ShadowActivity.IntentForResult submit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(802, submit.requestCode);
        // The submit screen receives the competition id as an int extra and is started with
        // request code 802.
        assertEquals(7, submit.intent.getIntExtra("competition_id", 0));

        // Built from the very intent the detail screen sent, so it reads the same extras.
        CompetitionSubmitActivity screen = Robolectric.buildActivity(CompetitionSubmitActivity.class, submit.intent).setup().get();
        screen.edVideoUrl.setText("https://video/2");
        screen.btnSubmit.performClick();
        TestServer.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Submitting changes the stored entry's submit_yn to Y.
        assertEquals("Y", server.table("competition_entry").get(0).get("submit_yn"));

        // Passing OK back to the detail screen makes it reload, and its status then ends with the
        // new URL.
        shadowOf(activity).receiveResult(submit.intent, Activity.RESULT_OK, null);
        TestServer.idle();
        assertTrue(text(activity, R.id.tv_submit_status).endsWith("\nhttps://video/2"));
    }

    @Test
    public void submitOfflineShowsTheNetworkToast() {
        CompetitionDetailActivity activity = open(competition(1)).get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tapping submit shows only the network toast and starts no
        // screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.btnSubmit.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please check your network connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gradeRowOpensTheUsersGrade() {
        CompetitionDetailActivity activity = open(competition(1)).get();
        activity.llGrade.performClick();
        Intent grade = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserGradeActivity.class.getName(), grade.getComponent().getClassName());
        // Only the single-top bit is checked, since other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, grade.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Test
    public void aFailedLoadWarnsAndCloses() {
        // Clearing the session id makes the load fail. The screen then shows a toast and finishes.
        sketch.common.util.UserSession.getInstance().sessionId = "";
        CompetitionDetailActivity activity = open(competition(1)).get();
        assertEquals("Failed to load the data.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backReturnsOkAdsHideWhenAdFreeAndStateSurvivesRecreation() {
        ActivityController<CompetitionDetailActivity> controller = open(competition(1));
        // Ads show by default because start() reset adFree.
        assertEquals(View.VISIBLE, visibility(controller.get(), R.id.layout_ads));
        PagingHelper.getInstance().adFree = true;
        // The ad layout is checked again on resume, so a pause and resume picks up the new flag.
        controller.pause().resume();
        assertEquals(View.GONE, visibility(controller.get(), R.id.layout_ads));

        // After recreation the new instance still has the competition id, title and entry status.
        controller.recreate();
        TestServer.idle();
        CompetitionDetailActivity activity = controller.get();
        assertEquals(7, activity.competitionId);
        assertEquals("Clock app", text(activity, R.id.tv_title));
        assertEquals("You can enter this competition.", text(activity, R.id.tv_entry_status));

        // Back sets RESULT_OK before finishing.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
