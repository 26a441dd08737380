/*
 * Language upload form. onCreate fills in the language name and version from the extras, and the
 * upload button starts UploadLanguageTask once a description is entered. The task takes a snapshot
 * of the form into params when it is built. It then reads the file at PathUtil.stringsXmlPath,
 * passes its bytes through ContentDecoder and sends both. On a success reply LanguagePrefs is
 * replaced with the upload's details and completeUpload returns RESULT_OK; other replies and
 * errors only show a toast and keep the form open.
 */
package com.lanvalio.sketch.language;

import app.common.util.FileBytesReader;
import app.common.util.ApiClient;
import app.common.util.BaseAsyncTask;
import app.common.util.PathUtil;
import app.common.util.StringResolver;
import app.common.util.ToastUtil;
import app.shared.util.ContentDecoder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvalio.sketch.lib.base.BaseAppCompatActivity;
import com.sketchware.tn.R;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

/**
 * Upload form for the local strings.xml: the language of its locale code, the version read from the
 * file and a description. Started with the extras xmlversion and xmllanguagecode; returns RESULT_OK
 * once the server took the file. LanguageModifyActivity reuses the form to edit an uploaded language.
 */
public class LanguageUploadActivity extends BaseAppCompatActivity implements View.OnClickListener {
	public TextView languageNameText;
	public EditText versionInput;
	public EditText descriptionInput;
	public Button uploadButton;
	public String languageVersion;
	public String localeCode;
	/**
	 * Size in bytes of strings.xml when the upload started, saved to LanguagePrefs on success.
	 */
	public int uploadFileSize;
	/**
	 * Created in onCreate and used only after a successful upload.
	 */
	public LanguagePrefs languagePrefs;

	public void uploadLanguage() {
		// Any non-empty description passes, even one made only of spaces. An empty one moves focus
		// to the field and nothing is sent.
		if (this.descriptionInput.getText().length() > 0) {
			// File.length gives 0 for a missing file, and the long result is cut to an int.
			this.runUploadTask((int)new File(PathUtil.stringsXmlPath).length(), new UploadLanguageTask(this.getApplicationContext()));
		} else {
			this.descriptionInput.requestFocus();
		}
	}

	public void runUploadTask(int fileSize, BaseAsyncTask task) {
		// Stored before execute so that onSuccess saves the size that matches this upload.
		this.uploadFileSize = fileSize;
		task.execute();
	}

	/** Tells the user, and hands the uploaded version and locale code back to the caller with RESULT_OK. */
	public void completeUpload(String message, String version, String languageCode) {
		ToastUtil.makeToast(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		// The caller gets the version as typed in the form, which may differ from the xmlversion
		// it passed in.
		this.setResult(RESULT_OK, new Intent().putExtra("xmlversion", version).putExtra("xmllanguagecode", languageCode));
		this.finish();
	}

	@Override
	public void onClick(View view) {
		// Both buttons share this listener and are told apart by view id.
		if (view.getId() == R.id.language_upload_cancelbtn) {
			this.finish();
		} else if (view.getId() == R.id.language_upload_uploadbtn) {
			this.uploadLanguage();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.language_upload);
		this.setSupportActionBar(this.findViewById(R.id.language_upload_toolbar));
		this.getSupportActionBar().setTitle(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.language_actionbar_title_upload_language));
		this.languageNameText = this.findViewById(R.id.language_upload_name);
		this.versionInput = this.findViewById(R.id.language_upload_version);
		this.descriptionInput = this.findViewById(R.id.language_upload_description);
		this.uploadButton = this.findViewById(R.id.language_upload_uploadbtn);
		this.uploadButton.setOnClickListener(this);
		this.findViewById(R.id.language_upload_cancelbtn).setOnClickListener(this);
		this.languagePrefs = new LanguagePrefs(this.getApplicationContext());
		this.languageVersion = this.getIntent().getStringExtra("xmlversion");
		this.localeCode = this.getIntent().getStringExtra("xmllanguagecode");
		// Built from the xmllanguagecode extra.
		Locale locale = new Locale(this.localeCode);
		// The language is named in its own language, so "fr" shows "français".
		this.languageNameText.setText(locale.getDisplayLanguage(locale));
		// Prefilled from the extra; the user may change it, and the typed value is what gets sent.
		this.versionInput.setText(this.languageVersion);
	}

	/** The details of the last language sent to the server, kept on the device. */
	public static class LanguagePrefs {
		private final SharedPreferences preferences;

		public LanguagePrefs(Context context) {
			// A private preferences file named "language", shared by every LanguagePrefs instance.
			this.preferences = context.getSharedPreferences("language", Context.MODE_PRIVATE);
		}

		public void clear() {
			// Removes every key, so only the details of the latest upload remain after the puts
			// that follow.
			this.preferences.edit().clear().apply();
		}

		public void put(String key, Object value) {
			// Every value is stored as its String.valueOf text, so the int 1024 becomes "1024";
			// each put applies its own edit.
			this.preferences.edit().putString(key, String.valueOf(value)).apply();
		}
	}

	class UploadLanguageTask extends BaseAsyncTask {
		public HashMap<String, Object> params = new HashMap<String, Object>();
		public String responseBody;

		public UploadLanguageTask(Context context) {
			super(context);
			LanguageUploadActivity.this.addTask(this);
			// Progress is shown when the task is built, before execute; onSuccess and onError hide
			// it.
			LanguageUploadActivity.this.showProgress();
			// The form and session are read here, so edits made while the upload runs do not
			// change the request.
			this.params.put("user_id", LanguageUploadActivity.this.userSession.getUserId());
			this.params.put("user_alias", LanguageUploadActivity.this.userSession.getUserAlias());
			this.params.put("language_code", LanguageUploadActivity.this.localeCode);
			this.params.put("version", LanguageUploadActivity.this.versionInput.getText().toString());
			this.params.put("description", LanguageUploadActivity.this.descriptionInput.getText().toString());
			this.params.put("login_id", LanguageUploadActivity.this.userSession.getLoginId());
			this.params.put("session_id", LanguageUploadActivity.this.userSession.getSessionId());
		}

		@Override
		public void doWork() throws Exception {
			// Reads the file's bytes, runs them through ContentDecoder.decode and hands the result
			// to the upload call along with the params.
			this.responseBody = new ApiClient().uploadLanguage(this.params, new ContentDecoder().decode(new FileBytesReader().readBytes(PathUtil.stringsXmlPath)));
		}

		@Override
		public void onSuccess() {
			LanguageUploadActivity.this.hideProgress();
			// Checked by substring, in this order, so a reply holding both markers counts as
			// success.
			if (this.responseBody != null && this.responseBody.indexOf("upload_success") >= 0) {
				// Cleared first so that no key from an earlier upload survives.
				LanguageUploadActivity.this.languagePrefs.clear();
				LanguageUploadActivity.this.languagePrefs.put("L01I1", this.params.get("user_id"));
				LanguageUploadActivity.this.languagePrefs.put("L01I2", this.params.get("language_code"));
				LanguageUploadActivity.this.languagePrefs.put("L01I3", this.params.get("version"));
				// Saved under the keys as they stand: L01I1 holds the user id, L01I2 the language
				// code, L01I3 the version and L01I4 the file size.
				LanguageUploadActivity.this.languagePrefs.put("L01I4", LanguageUploadActivity.this.uploadFileSize);
				// The version comes from params and is what the user typed, while the code is the
				// one from the extras.
				LanguageUploadActivity.this.completeUpload(StringResolver.getInstance().getString(this.context, R.string.common_message_complete_upload), (String)this.params.get("version"), LanguageUploadActivity.this.localeCode);
			} else if (this.responseBody != null && this.responseBody.indexOf("access_denied") >= 0) {
				// The form stays open so that the user can try again.
				ToastUtil.makeErrorToast(LanguageUploadActivity.this.getBaseContext(), StringResolver.getInstance().getString(this.context, R.string.common_error_access_denied), Toast.LENGTH_SHORT).show();
			} else {
				ToastUtil.makeErrorToast(LanguageUploadActivity.this.getBaseContext(), StringResolver.getInstance().getString(this.context, R.string.language_error_failed_upload_to_server), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(String errorMessage) {
			LanguageUploadActivity.this.hideProgress();
			// Shows the same toast as an unrecognised reply, and the form stays open.
			ToastUtil.makeErrorToast(LanguageUploadActivity.this.getBaseContext(), StringResolver.getInstance().getString(this.context, R.string.language_error_failed_upload_to_server), Toast.LENGTH_SHORT).show();
		}
	}
}
