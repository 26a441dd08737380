/*
 * Lets the user edit the version and description of an existing language entry and send it back to
 * the server. In onPostCreate it reads the user id and language code from the intent, then
 * LoadLanguageTask fetches the record into languageData and fills the form; any failure closes the
 * screen. The upload button copies the form into languageData and gives an UpdateLanguageTask to
 * the inherited runUploadTask. That task posts the map fields, the session ids and the decoded
 * strings file, and the reply text decides whether to store the result in languagePrefs and
 * finish. languageData must be loaded before an upload can read it.
 */
package com.lanvalio.sketch.language;

import app.common.util.BaseAsyncTask;
import app.common.util.ApiClient;
import app.core.util.ClickGuard;
import app.shared.util.ContentDecoder;
import app.common.util.FileBytesReader;
import app.core.util.MapUtil;
import app.common.util.NetworkUtil;
import app.common.util.PathUtil;
import app.common.util.StringResolver;
import app.common.util.ToastUtil;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sketchware.tn.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LanguageModifyActivity extends LanguageUploadActivity {
	/**
	 * Server record for this language, set only when LoadLanguageTask succeeds; uploadLanguage
	 * writes the edited fields into it so UpdateLanguageTask can read them back.
	 */
	public HashMap<String, Object> languageData;
	/**
	 * Starts at -1, which is also the value when the intent has no "user_id" extra; it is sent to
	 * the server as it is.
	 */
	public int userId = -1;
	public String languageCode = "";

	@Override
	public void uploadLanguage() {
		// An empty description stops the upload and moves focus to that field; the version may be
		// empty.
		if (this.descriptionInput.getText().length() > 0) {
			this.languageData.put("version", this.versionInput.getText().toString());
			this.languageData.put("description", this.descriptionInput.getText().toString());
			// The size comes from the loaded record, not from the file on disk, and is passed to
			// runUploadTask together with the task.
			int fileSize = MapUtil.getInt(this.languageData, "file_size");
			this.runUploadTask(fileSize, new UpdateLanguageTask(this.getApplicationContext()));
		} else {
			this.descriptionInput.requestFocus();
		}
	}

	public final void bindLanguageData() {
		// The name is shown in the language itself; for example the code "fr" gives "français".
		Locale locale = new Locale(MapUtil.getString(this.languageData, "language_code"));
		this.languageNameText.setText(locale.getDisplayLanguage(locale));
		// The version box is filled from the inherited languageVersion, not from the loaded
		// record.
		this.versionInput.setText(this.languageVersion);
		this.descriptionInput.setText(MapUtil.getString(this.languageData, "description"));
	}

	@Override
	public void onClick(View view) {
		// A quick second tap is ignored so one press cannot start two uploads.
		if (ClickGuard.isDoubleClick()) {
			return;
		}
		int viewId = view.getId();
		if (viewId == R.id.language_upload_cancelbtn) {
			this.finish();
		} else if (viewId == R.id.language_upload_uploadbtn) {
			this.uploadLanguage();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.language_actionbar_title_modify_lanuage));
		this.uploadButton.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.common_word_modify));
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// When the extras are missing, the defaults are -1 and null, and both are sent to the
		// server unchanged.
		this.userId = this.getIntent().getIntExtra("user_id", -1);
		this.languageCode = this.getIntent().getStringExtra("language_code");
		new LoadLanguageTask(this.getApplicationContext()).execute();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	class LoadLanguageTask extends BaseAsyncTask {
		public List<Object> responseList;

		/**
		 * The constructor registers the task with the activity and shows progress, so the spinner
		 * is visible before execute is called.
		 */
		public LoadLanguageTask(Context context) {
			super(context);
			LanguageModifyActivity.this.addTask(this);
			LanguageModifyActivity.this.showProgress();
		}

		@Override
		public void onSuccess() {
			// Exactly one record is expected; a null, empty or multi-item result counts as a
			// failed load and closes the screen.
			if (this.responseList == null || this.responseList.size() != 1) {
				ToastUtil.makeErrorToast(LanguageModifyActivity.this.getBaseContext(), StringResolver.getInstance().getString(this.context, R.string.common_error_failed_load_data), Toast.LENGTH_SHORT).show();
				LanguageModifyActivity.this.hideProgress();
				LanguageModifyActivity.this.finish();
			} else {
				LanguageModifyActivity.this.languageData = new HashMap<String, Object>();
				LanguageModifyActivity.this.languageData = (HashMap<String, Object>)this.responseList.get(0);
				LanguageModifyActivity.this.bindLanguageData();
				LanguageModifyActivity.this.hideProgress();
			}
		}

		@Override
		public void doWork() {
			ApiClient apiClient = new ApiClient();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", LanguageModifyActivity.this.userId);
			params.put("language_code", LanguageModifyActivity.this.languageCode);
			this.responseList = apiClient.loadLanguage(params);
		}

		@Override
		public void onError(String errorMessage) {
			ToastUtil.makeErrorToast(LanguageModifyActivity.this.getBaseContext(), StringResolver.getInstance().getString(this.context, R.string.common_error_failed_load_data), Toast.LENGTH_SHORT).show();
			LanguageModifyActivity.this.hideProgress();
			LanguageModifyActivity.this.finish();
		}
	}

	class UpdateLanguageTask extends BaseAsyncTask {
		public String responseBody;

		public UpdateLanguageTask(Context context) {
			super(context);
			LanguageModifyActivity.this.addTask(this);
			LanguageModifyActivity.this.showProgress();
		}

		@Override
		public void onSuccess() {
			LanguageModifyActivity.this.hideProgress();
			// Replies are matched by substring in this order, so a body that contains
			// "modify_success" counts as success even if it also contains one of the other tokens.
			if (this.responseBody != null && this.responseBody.indexOf("modify_success") >= 0) {
				// Remember the details of the modified language
				LanguageModifyActivity.this.languagePrefs.clear();
				LanguageModifyActivity.this.languagePrefs.put("L01I1", LanguageModifyActivity.this.userId);
				LanguageModifyActivity.this.languagePrefs.put("L01I2", MapUtil.getString(LanguageModifyActivity.this.languageData, "language_code"));
				LanguageModifyActivity.this.languagePrefs.put("L01I3", MapUtil.getString(LanguageModifyActivity.this.languageData, "version"));
				LanguageModifyActivity.this.languagePrefs.put("L01I4", MapUtil.getInt(LanguageModifyActivity.this.languageData, "file_size"));
				// Without a network, completeUpload is skipped. The result is still RESULT_OK
				// because the server already accepted the change.
				if (NetworkUtil.isNetworkAvailable(this.context)) {
					LanguageModifyActivity.this.completeUpload(StringResolver.getInstance().getString(this.context, R.string.common_message_complete_modify), MapUtil.getString(LanguageModifyActivity.this.languageData, "version"), MapUtil.getString(LanguageModifyActivity.this.languageData, "language_code"));
				} else {
					ToastUtil.makeToast(LanguageModifyActivity.this.getBaseContext(), StringResolver.getInstance().getString(this.context, R.string.common_message_check_network), Toast.LENGTH_SHORT).show();
					LanguageModifyActivity.this.setResult(RESULT_OK);
					LanguageModifyActivity.this.finish();
				}
			} else if (this.responseBody != null && this.responseBody.indexOf("modify_fail") >= 0) {
				ToastUtil.makeErrorToast(LanguageModifyActivity.this.getBaseContext(), StringResolver.getInstance().getString(this.context, R.string.language_error_failed_update_on_server), Toast.LENGTH_SHORT).show();
			} else if (this.responseBody != null && this.responseBody.indexOf("access_denied") >= 0) {
				ToastUtil.makeErrorToast(LanguageModifyActivity.this.getBaseContext(), StringResolver.getInstance().getString(this.context, R.string.common_error_access_denied), Toast.LENGTH_SHORT).show();
			} else {
				ToastUtil.makeErrorToast(LanguageModifyActivity.this.getBaseContext(), StringResolver.getInstance().getString(this.context, R.string.language_error_failed_update_on_server), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void doWork() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
			ApiClient apiClient = new ApiClient();
			FileBytesReader fileBytesReader = new FileBytesReader();
			ContentDecoder contentDecoder = new ContentDecoder();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("user_id", LanguageModifyActivity.this.userId);
			// The language code is taken from the loaded record, not from the intent's
			// languageCode.
			params.put("language_code", MapUtil.getString(LanguageModifyActivity.this.languageData, "language_code"));
			params.put("version", MapUtil.getString(LanguageModifyActivity.this.languageData, "version"));
			params.put("description", MapUtil.getString(LanguageModifyActivity.this.languageData, "description"));
			params.put("login_id", LanguageModifyActivity.this.userSession.getLoginId());
			params.put("session_id", LanguageModifyActivity.this.userSession.getSessionId());
			// The strings file at PathUtil.stringsXmlPath is read as bytes and passed through
			// ContentDecoder before it is sent with the form fields.
			this.responseBody = apiClient.modifyLanguage(params, contentDecoder.decode(fileBytesReader.readBytes(PathUtil.stringsXmlPath)));
		}

		@Override
		public void onError(String errorMessage) {
			// Unlike a failed load, a failed update does not finish the activity, so the user can
			// press upload again.
			LanguageModifyActivity.this.hideProgress();
			ToastUtil.makeErrorToast(LanguageModifyActivity.this.getBaseContext(), StringResolver.getInstance().getString(this.context, R.string.language_error_failed_update_on_server), Toast.LENGTH_SHORT).show();
		}
	}
}
