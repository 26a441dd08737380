/*
 * Shows one competition and where the signed-in user stands in it. The fixed competition fields
 * come in as the "competition_data" map, from the launching intent or from saved state. The user's
 * own entry record is fetched by LoadDetailTask. populateViews merges the two into badges, dates,
 * a period seek bar, reward items, status lines and the enroll and submit buttons. Enrolling goes
 * through the terms screen (request 801) and then EnrollTask, which reloads the entry on success.
 * Submitting opens the submit screen (request 802) and reloads when it returns RESULT_OK.
 */
package com.lanvalio.sketch.competition;

import app.common.util.ApiClient;
import app.common.util.BaseAsyncTask;
import app.common.util.DateFormatter;
import app.core.util.MapUtil;
import app.common.util.NetworkUtil;
import app.common.util.NumberFormatter;
import app.common.util.PathUtil;
import app.common.util.StringResolver;
import app.common.util.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.lanvalio.sketch.acc.UserGradeActivity;
import com.lanvalio.sketch.common.RewardItem;
import com.lanvalio.sketch.lib.base.BaseSessionAppCompatActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.sketchware.tn.R;

import java.util.HashMap;

/**
 * onCreate assigns the view fields before any task can finish, and the tasks' callbacks write into
 * them through populateViews.
 */
public class CompetitionDetailActivity extends BaseSessionAppCompatActivity {
    public TextView tvCompetitionDesc;
    public TextView tvProgressStatus;
    public TextView tvStartDate;
    public TextView tvEndDate;
    public TextView tvRewardLabel;
    public TextView tvReward;
    public TextView tvRewardType;
    public TextView tvTitlePointLabel;
    public CardView cvMyResult;
    public TextView tvMyResult;
    public TextView tvMyStatusLabel;
    public TextView tvEntryStatus;
    public TextView tvSubmitStatus;
    public TextView tvWinnerStatus;
    public LinearLayout layoutRewards;
    public Button btnEnter;
    public Button btnSubmit;
    public LinearLayout layoutAds;
    public Toolbar toolbar;
    /**
     * Copied out of competitionData. It is sent with both server requests and passed to the submit
     * screen.
     */
    public int competitionId;
    /**
     * Holds the title, grade bounds, dates, rewards and progress state. loadDetail never refreshes
     * it, and onSaveInstanceState writes it back under the same key onCreate reads.
     */
    public HashMap<String, Object> competitionData;
    /**
     * Null until the first LoadDetailTask succeeds. populateViews reads entry_dt, submit_yn,
     * submit_dt, youtube_url and reward_dt from it.
     */
    public HashMap<String, Object> entryData;
    public LinearLayout llGrade;
    public ImageView imgCover;
    public TextView tvEntryCount;
    public ImageView imgGrade;
    public TextView tvTitle;
    public TextView tvSubject;
    public TextView tvGrade;
    public TextView tvGradeName;
    public SeekBar competitionPeriodSeek;

    @Override
    public void onSessionError(int errorCode, String message) {}

    /**
     * The constructor shows the progress indicator as soon as the task is created. doWork stores
     * the server reply in response, and onSuccess or onFailure then act on it.
     */
    class LoadDetailTask extends BaseAsyncTask {
        public HashMap<String, Object> response;

        public LoadDetailTask(Context context) {
            super(context);
            showProgress();
        }

        @Override
        public void onSuccess() {
            // A null reply is handled like a failure. The error toast is shown and the activity
            // closes, because the status section cannot be built without the entry record.
            if (response != null) {
                // Assigned before populateViews because that method reads entryData directly.
                entryData = response;
                populateViews();
                hideProgress();
            } else {
                ToastUtil.makeErrorToast(CompetitionDetailActivity.this.getBaseContext(), StringResolver.getInstance().getString(context, R.string.common_error_failed_load_data), Toast.LENGTH_SHORT).show();
                hideProgress();
                CompetitionDetailActivity.this.finish();
            }
        }

        @Override
        public void doWork() {
            ApiClient apiClient = new ApiClient();
            HashMap<String, Object> params = new HashMap<>();

            // The request is identified by the session's login and session ids plus the
            // competition id. EnrollTask sends the same three keys.
            params.put("login_id", userSession.getLoginId());
            params.put("session_id", userSession.getSessionId());
            params.put("competition_id", competitionId);
            response = apiClient.getCompetitionEntry(params);
        }

        @Override
        public void onFailure(String reason) {
            ToastUtil.makeErrorToast(CompetitionDetailActivity.this.getBaseContext(), StringResolver.getInstance().getString(context, R.string.common_error_failed_load_data), Toast.LENGTH_SHORT).show();
            hideProgress();
            CompetitionDetailActivity.this.finish();
        }
    }

    /**
     * Unlike LoadDetailTask, every path here leaves the activity open, so the user can press
     * enroll again after an error.
     */
    class EnrollTask extends BaseAsyncTask {
        public String response;

        public EnrollTask(Context context) {
            super(context);
            showProgress();
        }

        @Override
        public void onSuccess() {
            if (response != null) {
                hideProgress();
                // Only the exact string "success" counts. That path shows the success toast and
                // calls loadDetail, so the screen is rebuilt from the fresh entry and can move
                // from the enroll button to the submit button.
                if (response.equals("success")) {
                    ToastUtil.makeToast(CompetitionDetailActivity.this.getBaseContext(), R.string.competition_detail_message_success_enroll, Toast.LENGTH_SHORT).show();
                    loadDetail();
                } else {
                    // Any other non-null reply is shown after the generic error text. A reply "X"
                    // gives "<an error occurred> : X".
                    ToastUtil.makeErrorToast(CompetitionDetailActivity.this.getBaseContext(), StringResolver.getInstance().getString(context, R.string.common_error_an_error_occurred) + " : " + response, Toast.LENGTH_SHORT).show();
                }
            } else {
                ToastUtil.makeErrorToast(CompetitionDetailActivity.this.getBaseContext(), R.string.common_error_an_error_occurred, Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }

        @Override
        public void doWork() {
            ApiClient apiClient = new ApiClient();
            HashMap<String, Object> params = new HashMap<>();

            params.put("login_id", userSession.getLoginId());
            params.put("session_id", userSession.getSessionId());
            params.put("competition_id", competitionId);
            response = apiClient.enrollCompetition(params);
        }

        @Override
        public void onFailure(String reason) {
            // Only reports and hides progress. entryData and the buttons keep their previous
            // state.
            ToastUtil.makeErrorToast(CompetitionDetailActivity.this.getBaseContext(), R.string.common_error_an_error_occurred, Toast.LENGTH_SHORT).show();
            hideProgress();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 801 is the code openTerms uses. The enrollment request is sent only when the terms
        // screen returns RESULT_OK, so backing out of it changes nothing.
        if (requestCode == 801) {
            if (resultCode == RESULT_OK) {
                new EnrollTask(getApplicationContext()).execute();
            }
        } else if (requestCode == 802) {
            if (resultCode == RESULT_OK) {
                loadDetail();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK to the caller, whether or not anything changed. Toolbar
        // navigation also routes here.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.competition_detail);

        // A fresh launch reads the map from the intent. A recreated activity reads the copy stored
        // by onSaveInstanceState, so both keys must stay "competition_data".
        if (savedInstanceState == null) {
            competitionData = (HashMap<String, Object>) getIntent().getSerializableExtra("competition_data");
            competitionId = MapUtil.getInt(competitionData, "competition_id");
        } else {
            competitionData = (HashMap<String, Object>) savedInstanceState.getSerializable("competition_data");
            competitionId = MapUtil.getInt(competitionData, "competition_id");
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title comes from the passed-in map, so it shows before any network reply arrives.
        getSupportActionBar().setTitle(MapUtil.getString(competitionData, "title"));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        imgCover = findViewById(R.id.img_cover);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(MapUtil.getString(competitionData, "title"));
        tvEntryCount = findViewById(R.id.tv_entry_count);
        competitionPeriodSeek = findViewById(R.id.competition_period_seek);
        llGrade = findViewById(R.id.ll_grade);
        imgGrade = findViewById(R.id.img_grade);
        tvSubject = findViewById(R.id.tv_subject);
        tvGrade = findViewById(R.id.tv_grade);
        tvGradeName = findViewById(R.id.tv_grade_name);
        // The grade row opens the user grade screen.
        llGrade.setOnClickListener(v -> openUserGrade());
        tvCompetitionDesc = findViewById(R.id.tv_competition_desc);
        cvMyResult = findViewById(R.id.cv_my_result);
        tvMyResult = findViewById(R.id.tv_my_result);
        tvProgressStatus = findViewById(R.id.tv_progress_st);
        tvStartDate = findViewById(R.id.tv_start_dt);
        tvEndDate = findViewById(R.id.tv_end_dt);
        tvRewardLabel = findViewById(R.id.tv_reward_label);
        tvRewardType = findViewById(R.id.tv_reward_type);
        tvReward = findViewById(R.id.tv_reward);
        tvTitlePointLabel = findViewById(R.id.tv_title_point_label);
        layoutRewards = findViewById(R.id.layout_rewards);
        tvMyStatusLabel = findViewById(R.id.tv_my_status_label);
        tvEntryStatus = findViewById(R.id.tv_entry_status);
        tvSubmitStatus = findViewById(R.id.tv_submit_status);
        tvWinnerStatus = findViewById(R.id.tv_winner_status);
        btnEnter = findViewById(R.id.btn_enter);
        btnSubmit = findViewById(R.id.btn_submit);
        tvMyStatusLabel.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_detail_my_status_title));
        tvRewardLabel.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_detail_reward_title));
        tvTitlePointLabel.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_detail_reward_point_title));
        btnEnter.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_detail_button_enroll));
        btnSubmit.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_detail_button_submit));
        // Enrollment always passes through the terms screen first. EnrollTask is started only from
        // onActivityResult.
        btnEnter.setOnClickListener(v -> openTerms());
        btnSubmit.setOnClickListener(v -> openSubmit());
        layoutAds = findViewById(R.id.layout_ads);
        adManager.isAdFree();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loading starts here, after onCreate has bound every view, because the task's callback
        // writes into those views.
        loadDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This only hides the ad area. Nothing in this class makes it visible again.
        if (adManager.isAdFree()) {
            layoutAds.setVisibility(View.GONE);
        }
        // A screen view is sent on every resume, not only on first display.
        tracker.setScreenName(CompetitionDetailActivity.class.getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The map is kept so the screen can rebuild its static fields and competitionId after
        // recreation without the intent.
        outState.putSerializable("competition_data", competitionData);
        super.onSaveInstanceState(outState);
    }

    /**
     * Reads competition fields from competitionData and the user's entry from entryData. Each call
     * overwrites every status label and rebuilds the reward row, so it can run again after each
     * reload.
     */
    public final void populateViews() {
        int gradeLevel = MapUtil.getInt(competitionData, "grade_level");

        // grade_level picks the badge and cover images. Level 1 and any unlisted value, such as 0
        // or 5, fall through to the level-1 images.
        switch (gradeLevel) {
            case 2:
                imgGrade.setBackgroundResource(R.drawable.circle_bg_user_sl_02);
                imgCover.setImageResource(R.drawable.competition_2);
                break;
            case 3:
                imgGrade.setBackgroundResource(R.drawable.circle_bg_user_sl_03);
                imgCover.setImageResource(R.drawable.competition_3);
                break;
            case 4:
                imgGrade.setBackgroundResource(R.drawable.circle_bg_user_sl_04);
                imgCover.setImageResource(R.drawable.competition_4);
                break;
            case 1:
            default:
                imgGrade.setBackgroundResource(R.drawable.circle_bg_user_sl_01);
                imgCover.setImageResource(R.drawable.competition_1);
                break;
        }

        tvGradeName.setText(PathUtil.getGradeName(gradeLevel));

        DateFormatter dateFormatter = new DateFormatter();
        int progressStatus = MapUtil.getInt(competitionData, "progress_st");
        int userPoint = userSession.getUserPoint();
        int gradePointMin = MapUtil.getInt(competitionData, "grade_point_min");
        int gradePointMax = MapUtil.getInt(competitionData, "grade_point_max");
        int entryCount = MapUtil.getInt(competitionData, "entry_count");

        tvEntryCount.setText(NumberFormatter.format(entryCount));
        tvRewardType.setText(MapUtil.getString(competitionData, "reward_title"));
        // The result card starts hidden on every call. Only the winner branch below makes it
        // visible again.
        cvMyResult.setVisibility(View.GONE);

        // Labels start empty, so a branch that sets nothing clears whatever an earlier call
        // showed.
        String status = "";
        String submitStatus = "";
        String winnerStatus = "";

        // Progress 0 is the not-started state, matching getProgressLabel. Neither button is
        // offered.
        if (progressStatus == 0) {
            status = StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_detail_my_status_cannot_enroll);
            btnEnter.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.GONE);
        } else if (progressStatus == 1) {
            // Progress 1 is the running state. An enrolled user always gets the submit button,
            // even after submitting, while a user who has not enrolled is checked against the
            // grade point range.
            String entryDate = MapUtil.getString(entryData, "entry_dt");

            if (entryDate != null && !entryDate.isEmpty()) {
                status = StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_detail_my_status_enrolled)
                        + " : " + dateFormatter.formatDate(entryDate, "yyyy-MM-dd HH:mm:ss");

                if (MapUtil.getString(entryData, "submit_yn").equals("Y")) {
                    String submitDate = MapUtil.getString(entryData, "submit_dt");

                    submitStatus = StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_detail_my_status_submit)
                            + " : " + dateFormatter.formatDate(submitDate, "yyyy-MM-dd HH:mm:ss");
                    // The submitted YouTube link is shown on its own line under the submit date.
                    submitStatus = submitStatus + "\n" + MapUtil.getString(entryData, "youtube_url");
                    btnEnter.setVisibility(View.GONE);
                    btnSubmit.setVisibility(View.VISIBLE);
                } else {
                    btnEnter.setVisibility(View.GONE);
                    btnSubmit.setVisibility(View.VISIBLE);
                }
            } else {
                // Both bounds are inclusive. With min 100 and max 499, a user with 100 or 499
                // points may enroll, and one with 500 may not.
                if (userPoint >= gradePointMin && userPoint <= gradePointMax) {
                    status = StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_detail_my_status_can_enroll);
                    btnEnter.setVisibility(View.VISIBLE);
                    btnSubmit.setVisibility(View.GONE);
                } else {
                    status = StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_detail_my_status_cannot_enroll_grade);
                    btnEnter.setVisibility(View.GONE);
                    btnSubmit.setVisibility(View.GONE);
                }
            }
        } else {
            // Any progress value other than 0 or 1 falls here. Both buttons are hidden and only
            // the user's history is shown.
            btnEnter.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.GONE);
            String entryDate = MapUtil.getString(entryData, "entry_dt");

            if (entryDate != null && !entryDate.isEmpty()) {
                status = StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_detail_my_status_enrolled)
                        + " : " + dateFormatter.formatDate(entryDate, "yyyy-MM-dd HH:mm:ss");

                if (MapUtil.getString(entryData, "submit_yn").equals("Y")) {
                    String submitDate = MapUtil.getString(entryData, "submit_dt");

                    submitStatus = StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_detail_my_status_submit)
                            + " : " + dateFormatter.formatDate(submitDate, "yyyy-MM-dd HH:mm:ss");
                    submitStatus = submitStatus + "\n" + MapUtil.getString(entryData, "youtube_url");

                    String rewardDate = MapUtil.getString(entryData, "reward_dt");

                    // A non-empty reward_dt on a submitted entry marks the user as a winner. That
                    // reveals the result card and fills the winner line with the reward date.
                    if (rewardDate != null && !rewardDate.isEmpty()) {
                        cvMyResult.setVisibility(View.VISIBLE);
                        tvMyResult.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_detail_my_result_winner));
                        winnerStatus = StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_detail_my_status_winner)
                                + " : " + dateFormatter.formatDate(rewardDate, "yyyy-MM-dd HH:mm:ss");
                    }
                } else {
                    // The user enrolled but never submitted. The status line keeps the enrollment
                    // date and the submit line states that nothing was submitted.
                    submitStatus = StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_detail_my_status_not_submit);
                }
            } else {
                status = StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_detail_my_status_not_enrolled);
            }
        }

        tvSubject.setText(MapUtil.getString(competitionData, "subject"));
        // Shows the grade name with its point bounds, for example "<grade> (100P ~ 499P)".
        tvGrade.setText(PathUtil.getGradeName(gradeLevel) + " (" + gradePointMin + "P ~ " + gradePointMax + "P)");
        tvCompetitionDesc.setText(MapUtil.getString(competitionData, "description"));

        // Both dates are formatted to this pattern and then parsed back with the same pattern
        // below, so the two pattern strings must stay in step.
        String startDate = dateFormatter.formatDate(MapUtil.getString(competitionData, "start_dt"), "yyyy-MM-dd HH:mm:ss");
        String endDate = dateFormatter.formatDate(MapUtil.getString(competitionData, "end_dt"), "yyyy-MM-dd HH:mm:ss");

        tvStartDate.setText(startDate);
        tvEndDate.setText(endDate);

        long startTime = dateFormatter.toMillis(startDate, "yyyy-MM-dd HH:mm:ss");
        long endTime = dateFormatter.toMillis(endDate, "yyyy-MM-dd HH:mm:ss");
        // Progress is counted in seconds from the start date, so the period length fits an int for
        // any competition. A 7-day competition gives a max of 604,800.
        int maxProgress = (int) ((endTime - startTime) / 1000);

        // The seek bar shows how much of the competition period has passed
        competitionPeriodSeek.setMax(maxProgress);

        // After the end time the bar is full. Otherwise it shows elapsed seconds: two days into a
        // 7-day competition gives 172,800 of 604,800. Before the start the value is negative, and
        // ProgressBar clamps it to its minimum.
        if (endTime < dateFormatter.currentTimeMillis()) {
            competitionPeriodSeek.setProgress(maxProgress);
        } else {
            competitionPeriodSeek.setProgress((int) ((dateFormatter.currentTimeMillis() - startTime) / 1000));
        }

        // reward_point feeds the winner item and submit_point feeds the enroll item. reward is
        // free text shown as-is.
        String rewardText = MapUtil.getString(competitionData, "reward");
        int rewardPoint = MapUtil.getInt(competitionData, "reward_point");
        int submitPoint = MapUtil.getInt(competitionData, "submit_point");

        tvReward.setText(rewardText);

        RewardItem enrollPointItem = createRewardItem();
        enrollPointItem.setData(StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_detail_reward_enroll_point_title), submitPoint + "P");

        RewardItem winnerPointItem = createRewardItem();
        winnerPointItem.setData(StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_detail_reward_winner_point_title), rewardPoint + "P");

        // Cleared first so that repeated calls after enroll or submit reloads do not stack
        // duplicate reward items.
        layoutRewards.removeAllViews();
        layoutRewards.addView(enrollPointItem);
        layoutRewards.addView(winnerPointItem);

        tvProgressStatus.setText(getProgressLabel(progressStatus, MapUtil.getString(competitionData, "complete_yn")));
        tvEntryStatus.setText(status);
        tvSubmitStatus.setText(submitStatus);
        tvWinnerStatus.setText(winnerStatus);
    }

    /**
     * A zero width with weight 1 makes the reward items split the row equally.
     */
    public final RewardItem createRewardItem() {
        RewardItem item = new RewardItem(getApplicationContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER;
        item.setLayoutParams(layoutParams);
        return item;
    }

    /**
     * complete_yn is consulted only when progress is neither 0 nor 1. "Y" gives the completed
     * label, and any other value gives the closed label.
     */
    public final String getProgressLabel(int progressStatus, String completeStatus) {
        if (progressStatus == 0) {
            return StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_status_not_started);
        } else if (progressStatus == 1) {
            return StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_progressing);
        } else if (completeStatus.equals("Y")) {
            return StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_status_completed);
        } else {
            return StringResolver.getInstance().getString(getApplicationContext(), R.string.competition_status_closed);
        }
    }

    /**
     * Each call creates a new task, and each task shows its own progress indicator.
     */
    public final void loadDetail() {
        new LoadDetailTask(getApplicationContext()).execute();
    }

    public final void openTerms() {
        Intent intent = new Intent(getApplicationContext(), CompetitionTermsActivity.class);
        startActivityForResult(intent, 801);
    }

    public final void openSubmit() {
        // Connectivity is checked before opening the submit screen. Offline, only a toast is shown
        // and no activity starts.
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            Intent intent = new Intent(getApplicationContext(), CompetitionSubmitActivity.class);
            intent.putExtra("competition_id", competitionId);
            startActivityForResult(intent, 802);
        } else {
            ToastUtil.makeToast(getApplicationContext(), StringResolver.getInstance().getString(getApplicationContext(), R.string.common_message_check_network), Toast.LENGTH_SHORT).show();
        }
    }

    public final void openUserGrade() {
        Intent intent = new Intent(getApplicationContext(), UserGradeActivity.class);
        // SINGLE_TOP makes Android reuse the grade screen if it is already at the top of the stack
        // instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The login, logout and session callbacks required by the base activity take no action on this
     * screen.
     */
    @Override
    public void onLoginResult(int resultCode) {}

    @Override
    public void onLogoutResult(int resultCode) {}

    @Override
    public void onSessionExpired() {}

    @Override
    public void onSessionRestored() {}
}
