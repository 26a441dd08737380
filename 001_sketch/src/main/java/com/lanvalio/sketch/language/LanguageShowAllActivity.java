/*
 * Shows the language entries the server returns for one user id, with each item's like, comment
 * and download counts, and opens a detail screen when a row is tapped. initViews reads the user id
 * and alias from the intent and sets up the toolbar, swipe refresh, retry button and RecyclerView.
 * onPostCreate then calls loadLanguages, which either shows the no-connection panel or starts
 * LoadLanguagesTask behind a loading animation. On success the task replaces the shared languages
 * list and notifies LanguageAdapter, which renders each map through LanguageViewHolder. The retry
 * button calls loadLanguages again.
 */
package com.lanvalio.sketch.language;

import app.common.util.BaseAsyncTask;
import app.shared.util.LanguageItemClickListener;
import app.shared.util.NavigationClickListener;
import app.common.util.NetworkUtil;
import app.common.util.NumberFormatter;
import app.shared.util.LanguageShowAllRefreshListener;
import app.common.util.ApiClient;
import app.common.util.StringResolver;
import app.common.util.StringUtil;
import app.common.util.ToastUtil;
import app.core.util.MapUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.lanvalio.sketch.lib.base.BaseAppCompatActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.sketchware.tn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LanguageShowAllActivity extends BaseAppCompatActivity implements View.OnClickListener {
	public Toolbar toolbar;
	public SwipeRefreshLayout swipeRefreshLayout;
	public RecyclerView languageList;
	public LinearLayout loadingLayout;
	public LottieAnimationView animationView;
	public LinearLayout noConnectionLayout;
	public Button tryAgainButton;
	public TextView nodataText;
	public CoordinatorLayout rootLayout;
	/**
	 * Set to -1 when the intent has no "user_id" extra; it is the only parameter sent when
	 * loading.
	 */
	public int userId;
	public String userAlias;
	/**
	 * Backing list for the adapter. A reload replaces it with a new list rather than clearing it,
	 * which works because the adapter always reads it through this field.
	 */
	public List<Object> languages = new ArrayList<Object>();

	public final void initViews() {
		this.userId = this.getIntent().getIntExtra("user_id", -1);
		this.userAlias = this.getIntent().getStringExtra("user_alias");
		this.rootLayout = this.findViewById(R.id.language_showall_layout);
		this.toolbar = this.findViewById(R.id.language_showall_toolbar);
		this.setSupportActionBar(this.toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		this.findViewById(R.id.layout_main_logo).setVisibility(View.GONE);
		// If the "user_alias" extra is absent, the alias is null and the title reads "null's
		// languages".
		getSupportActionBar().setTitle(this.userAlias + "'s languages");
		this.toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
		this.noConnectionLayout = this.findViewById(R.id.no_connection);
		((TextView)this.findViewById(R.id.tv_check_network)).setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.common_message_check_network));
		this.tryAgainButton = this.findViewById(R.id.try_again_btn);
		this.tryAgainButton.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.common_word_try_again));
		this.tryAgainButton.setOnClickListener(this);
		this.swipeRefreshLayout = this.findViewById(R.id.language_showall_refresh);
		this.swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh);
		this.swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.swipe_refresh_bg);
		this.swipeRefreshLayout.setOnRefreshListener(new LanguageShowAllRefreshListener(this));
		this.languageList = this.findViewById(R.id.language_showall_recyclerview);
		// Tells RecyclerView that its own size does not depend on the adapter's contents.
		this.languageList.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getBaseContext());
		this.languageList.setLayoutManager(linearLayoutManager);
		this.languageList.setAdapter(new LanguageShowAllActivity.LanguageAdapter());
		this.loadingLayout = this.findViewById(R.id.loading_3balls);
		// Stays hidden until loadLanguages shows it while a request is running.
		this.loadingLayout.setVisibility(View.GONE);
		this.animationView = this.findViewById(R.id.animation_view);
		this.nodataText = this.findViewById(R.id.language_showall_nodata);
		this.nodataText.setText(StringResolver.getInstance().getString(this, R.string.language_description_no_language_shared));
	}

	public final void loadLanguages() {
		// When offline, only the no-connection panel is shown and no request is made. When online,
		// the loading animation is shown and the list stays hidden until onSuccess reveals it.
		if (!NetworkUtil.isNetworkAvailable(this.getApplicationContext())) {
			this.noConnectionLayout.setVisibility(View.VISIBLE);
			this.loadingLayout.setVisibility(View.GONE);
			this.animationView.cancelAnimation();
			this.languageList.setVisibility(View.GONE);
			this.nodataText.setVisibility(View.GONE);
		} else {
			this.noConnectionLayout.setVisibility(View.GONE);
			this.loadingLayout.setVisibility(View.VISIBLE);
			this.animationView.playAnimation();
			// Hiding the list here is what lets onSuccess detect a fresh load by checking for
			// GONE.
			this.languageList.setVisibility(View.GONE);
			this.nodataText.setVisibility(View.GONE);
			new LoadLanguagesTask(this.getApplicationContext()).execute();
		}
	}

	/**
	 * Passes the tapped item's user id and language code under the same extra keys this screen
	 * reads.
	 */
	public final void openLanguageDetail(HashMap<String, Object> clickedItem) {
		Intent intent = new Intent(this.getApplicationContext(), LanguageDetailActivity.class);
		intent.putExtra("user_id", MapUtil.getInt(clickedItem, "user_id"));
		intent.putExtra("language_code", MapUtil.getString(clickedItem, "language_code"));
		this.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set before super.onBackPressed() so the caller receives it, whether or not
		// anything changed.
		this.setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.try_again_btn) {
			this.loadLanguages();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Permissions are checked again in onResume, so losing them while the screen is in the
		// background also closes it.
		if (!this.hasPermissions()) {
			this.finish();
		}
		this.setContentView(R.layout.language_show_all);
		this.initViews();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		this.loadLanguages();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!this.hasPermissions()) {
			this.finish();
		}
		// Reports a screen view to the analytics tracker on every resume, named by the class's
		// simple name.
		tracker.setScreenName(LanguageShowAllActivity.class.getSimpleName());
		tracker.send((new HitBuilders.ScreenViewBuilder()).build());
	}

	/**
	 * Draws each map in languages as one language_item row; the item count is 0 when the list is
	 * null.
	 */
	private class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder> {
		public LanguageAdapter() {}

		@Override
		public LanguageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.language_item, viewGroup, false);
			return new LanguageViewHolder(v);
		}

		@Override
		public void onBindViewHolder(LanguageViewHolder holder, int position) {
			HashMap currentItem = (HashMap)LanguageShowAllActivity.this.languages.get(position);
			String languageCode = MapUtil.getString(currentItem, "language_code");
			Locale locale = new Locale(languageCode);
			holder.languageCodeText.setText(languageCode.toUpperCase(Locale.ROOT));
			// When the English and native names differ, both are shown, for example "de" gives
			// "German(Deutsch)"; for "en" both are "English", so only one is shown.
			String languageToEnglish = locale.getDisplayLanguage(Locale.US);
			String languageToNative = locale.getDisplayLanguage(locale);
			if (!StringUtil.isEqual(languageToEnglish, languageToNative)) {
				holder.languageNameText.setText(languageToEnglish + "(" + languageToNative + ")");
			} else {
				holder.languageNameText.setText(languageToEnglish);
			}
			// Aliases longer than 10 characters keep their first 10 plus "..", so "abcdefghijkl"
			// becomes "abcdefghij..".
			String fullAlias = MapUtil.getString(currentItem, "user_alias");
			// Shorten long uploader names
			String userAlias = fullAlias.length() > 10 ? fullAlias.substring(0, 10) + ".." : fullAlias;
			holder.uploaderText.setText(userAlias);
			// Missing like and comment counts fall back to 0, while the download count is read
			// with getInt, which has no default.
			int likeCount = MapUtil.getIntOrDefault(currentItem, "like_cnt", 0);
			holder.likeCountText.setText(NumberFormatter.format(likeCount));
			int commentCount = MapUtil.getIntOrDefault(currentItem, "comment_cnt", 0);
			holder.commentCountText.setText(NumberFormatter.format(commentCount));
			int downCount = MapUtil.getInt(currentItem, "down_cnt");
			holder.downCountText.setText(NumberFormatter.format(downCount));
			// The row's map is kept on the holder so the click listener can open the right detail
			// screen.
			holder.item = currentItem;
		}

		@Override
		public int getItemCount() {
			if (LanguageShowAllActivity.this.languages != null) {
				return LanguageShowAllActivity.this.languages.size();
			}
			return 0;
		}
	}

	/**
	 * Caches the row's views once per inflated row, and binds one click listener that gets this
	 * holder and the activity.
	 */
	public class LanguageViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout itemLayout;
		public TextView languageCodeText;
		public TextView languageNameText;
		public TextView uploaderText;
		public TextView likeCountText;
		public TextView commentCountText;
		public TextView downCountText;
		public HashMap<String, Object> item;

		public LanguageViewHolder(View itemView) {
			super(itemView);
			itemLayout = itemView.findViewById(R.id.language_item);
			languageCodeText = itemView.findViewById(R.id.language_item_languagecode);
			languageNameText = itemView.findViewById(R.id.language_item_language);
			uploaderText = itemView.findViewById(R.id.language_item_uploader);
			likeCountText = itemView.findViewById(R.id.language_item_likecnt);
			commentCountText = itemView.findViewById(R.id.language_item_commentcnt);
			downCountText = itemView.findViewById(R.id.language_item_downcnt);
			itemLayout.setOnClickListener(new LanguageItemClickListener(this, LanguageShowAllActivity.this));
		}
	}

	class LoadLanguagesTask extends BaseAsyncTask {
		public List<Object> responseList;

		public LoadLanguagesTask(Context context) {
			super(context);
			// Only registers the task; progress is shown by the loading animation that
			// loadLanguages started, not by a dialog.
			LanguageShowAllActivity.this.addTask(this);
		}

		@Override
		public void onSuccess() {
			int i;
			// Old rows are dropped by swapping in a new list and clearing the RecyclerView before
			// the new items are appended.
			if (LanguageShowAllActivity.this.languages.size() > 0) {
				LanguageShowAllActivity.this.languages = new ArrayList<Object>();
				LanguageShowAllActivity.this.languageList.removeAllViews();
				LanguageShowAllActivity.this.languageList.getAdapter().notifyDataSetChanged();
			}
			// After loadLanguages the list is GONE, so the first success swaps the animation for
			// the list; when the list is already visible, nothing changes here.
			if (LanguageShowAllActivity.this.languageList.getVisibility() == View.GONE) {
				LanguageShowAllActivity.this.loadingLayout.setVisibility(View.GONE);
				LanguageShowAllActivity.this.animationView.cancelAnimation();
				LanguageShowAllActivity.this.languageList.setVisibility(View.VISIBLE);
			}
			if (this.responseList != null && this.responseList.size() > 0) {
				i = 0;
				// Items are appended one at a time, with a notify after each. The no-data text is
				// shown only when the response is null or empty.
				while (i < this.responseList.size()) {
					LanguageShowAllActivity.this.nodataText.setVisibility(View.GONE);
					HashMap responseItem = (HashMap)this.responseList.get(i);
					LanguageShowAllActivity.this.languages.add(responseItem);
					LanguageShowAllActivity.this.languageList.getAdapter().notifyDataSetChanged();
					++i;
				}
			} else {
				LanguageShowAllActivity.this.nodataText.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void doWork() {
			ApiClient apiClient = new ApiClient();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", LanguageShowAllActivity.this.userId);
			this.responseList = apiClient.loadUserLanguages(params);
		}

		@Override
		public void onError(String errorMessage) {
			// Stops the animation and shows a toast, but the list stays hidden as loadLanguages
			// left it, and no-data text is not shown.
			LanguageShowAllActivity.this.loadingLayout.setVisibility(View.GONE);
			LanguageShowAllActivity.this.animationView.cancelAnimation();
			ToastUtil.makeErrorToast(LanguageShowAllActivity.this.getBaseContext(), StringResolver.getInstance().getString(this.context, R.string.common_error_failed_load_data), Toast.LENGTH_SHORT).show();
		}
	}

}
