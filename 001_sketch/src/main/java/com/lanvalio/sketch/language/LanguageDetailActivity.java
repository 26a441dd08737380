/*
 * Detail screen for one shared language. onCreate reads the extras and sets up the toolbar, then
 * onPostCreate starts LoadDetailTask. That task asks the server for the user's language and writes
 * one text block with the code, version, author alias, description and counts. A reply that is
 * missing, or that holds anything other than exactly one entry, shows a load error and closes the
 * screen.
 */
package com.lanvalio.sketch.language;

import app.common.util.ApiClient;
import app.common.util.BaseAsyncTask;
import app.common.util.NumberFormatter;
import app.common.util.StringResolver;
import app.common.util.ToastUtil;
import app.core.util.MapUtil;
import app.shared.util.NavigationClickListener;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.lanvalio.sketch.lib.base.BaseAppCompatActivity;
import com.sketchware.tn.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** One shared language, named by the extras user_id and language_code, as the server holds it. */
public class LanguageDetailActivity extends BaseAppCompatActivity {
	public int userId;
	public String languageCode;
	public TextView detailText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.language_detail);
		// -1 when the extra is missing, and it is sent to the server as is.
		this.userId = this.getIntent().getIntExtra("user_id", -1);
		this.languageCode = this.getIntent().getStringExtra("language_code");
		Toolbar toolbar = this.findViewById(R.id.language_detail_toolbar);
		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title is the language's English name, so "fr" shows "French".
		this.getSupportActionBar().setTitle(new Locale(this.languageCode).getDisplayLanguage(Locale.US));
		toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
		this.detailText = this.findViewById(R.id.language_detail_text);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Started after onCreate has found detailText, which onSuccess writes into.
		new LoadDetailTask(this.getApplicationContext()).execute();
	}

	class LoadDetailTask extends BaseAsyncTask {
		public List<Object> responseList;

		public LoadDetailTask(Context context) {
			super(context);
			// Registered with the activity through addTask.
			LanguageDetailActivity.this.addTask(this);
		}

		@Override
		public void doWork() {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", LanguageDetailActivity.this.userId);
			params.put("language_code", LanguageDetailActivity.this.languageCode);
			this.responseList = new ApiClient().loadLanguage(params);
		}

		@Override
		public void onSuccess() {
			// Zero or several entries are treated like no reply: onError with no message shows the
			// toast and closes the screen.
			if (this.responseList == null || this.responseList.size() != 1) {
				this.onError(null);
				return;
			}
			HashMap<String, Object> item = (HashMap<String, Object>)this.responseList.get(0);
			// The first line holds the upper-cased code and the version, so "fr" shows as "FR".
			// The alias and description follow, then the like, comment and download counts joined
			// with " / ".
			LanguageDetailActivity.this.detailText.setText(MapUtil.getString(item, "language_code").toUpperCase(Locale.ROOT)
					+ "  Ver " + MapUtil.getString(item, "version")
					+ "\n" + MapUtil.getString(item, "user_alias")
					+ "\n" + MapUtil.getString(item, "description")
					+ "\n" + NumberFormatter.format(MapUtil.getInt(item, "like_cnt"))
					+ " / " + NumberFormatter.format(MapUtil.getInt(item, "comment_cnt"))
					+ " / " + NumberFormatter.format(MapUtil.getInt(item, "down_cnt")));
		}

		@Override
		public void onError(String errorMessage) {
			ToastUtil.makeErrorToast(LanguageDetailActivity.this.getBaseContext(), StringResolver.getInstance().getString(this.context, R.string.common_error_failed_load_data), Toast.LENGTH_SHORT).show();
			// The screen closes on any failure, so it is never left showing an empty text.
			LanguageDetailActivity.this.finish();
		}
	}
}
