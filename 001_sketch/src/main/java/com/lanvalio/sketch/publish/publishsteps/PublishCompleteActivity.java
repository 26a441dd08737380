/*
 * Shows the result of a publish: track, version code and publish date come from intent extras. On
 * creation it also starts BackupTask, which uploads the project's files to the server one by one,
 * then registers the published project, then updates the local project records. The task reads
 * scId and publishId from this activity, so both are assigned before the task is constructed.
 * Outcomes reach the user through showResultDialog. The accept button finishes the activity with
 * RESULT_OK.
 */
package com.lanvalio.sketch.publish.publishsteps;

import app.common.util.ApiClient;
import app.common.util.FileUploader;
import app.core.util.AlertDialogBuilder;
import app.common.util.BaseAsyncTask;
import app.common.util.FileBytesReader;
import core.shared.util.FileEncoder;
import app.common.util.NetworkUtil;
import app.common.util.PathUtil;
import core.shared.util.ProjectDataLoader;
import app.common.util.ProjectInfo;
import app.core.util.DialogCancelListener;
import app.common.util.StringResolver;
import core.shared.util.TaskHelper.ProgressListener;
import core.shared.util.BackupProgressRunnable;
import app.core.util.MapUtil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanvalio.sketch.beans.UploadFileBean;
import com.lanvalio.sketch.lib.base.BaseAppCompatActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.common.net.MediaType;
import com.sketchware.tn.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PublishCompleteActivity extends BaseAppCompatActivity implements View.OnClickListener {

	public TextView titleComplete;
	public TextView descComplete;
	public TextView titleTrack;
	public TextView trackText;
	public TextView titleVersion;
	public TextView versionText;
	public TextView titleUpdateDate;
	public TextView updateDateText;
	public Button acceptButton;
	public String scId;
	public int publishId;

	/**
	 * The title is resolved from a string id through the application context, while the message is
	 * used as given. The single OK button closes the dialog through DialogCancelListener.
	 */
	public final void showResultDialog(int imageId, int titleId, String desc) {
		AlertDialogBuilder dialog = new AlertDialogBuilder(this);
		dialog.setTitle(StringResolver.getInstance().getString(this.getApplicationContext(), titleId));
		dialog.setIcon(imageId);
		dialog.setMessage(desc);
		dialog.setPositiveButton(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.common_word_ok), new DialogCancelListener(this, dialog));
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Only the accept button is handled here; RESULT_OK tells the caller the publish flow
		// finished.
		if (v.getId() == R.id.btn_accept) {
			this.setResult(RESULT_OK);
			this.finish();
		}

	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Intent intent = this.getIntent();
		// Without an intent, no layout is set and no backup task is started.
		if (intent == null) {
			return;
		} else {
			if(!this.hasPermissions()) {
				finish();
			}

			// scId must be set before the next line, because the BackupTask constructor builds its
			// ProjectInfo from it. A missing publish_id becomes 0.
			this.scId = intent.getStringExtra("sc_id");
			this.publishId = intent.getIntExtra("publish_id", 0);
			(new PublishCompleteActivity.BackupTask(this)).execute();
			this.setContentView(R.layout.publish_complete);
			this.titleComplete = this.findViewById(R.id.tv_title_complete);
			this.titleComplete.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.publish_complete_title));
			this.descComplete = this.findViewById(R.id.tv_desc_complete);
			this.descComplete.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.publish_complete_desc));
			this.titleTrack = this.findViewById(R.id.tv_title_track);
			this.titleTrack.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.publish_complete_title_published_track));
			this.trackText = this.findViewById(R.id.tv_track);
			this.titleVersion = this.findViewById(R.id.tv_title_version);
			this.titleVersion.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.publish_complete_title_published_version_code));
			this.versionText = this.findViewById(R.id.tv_version);
			this.titleUpdateDate = this.findViewById(R.id.tv_title_update_dt);
			this.titleUpdateDate.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.publish_complete_title_published_data));
			this.updateDateText = this.findViewById(R.id.tv_update_dt);
			this.acceptButton = this.findViewById(R.id.btn_accept);
			this.acceptButton.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.common_word_finish));
			this.acceptButton.setOnClickListener(this);
			// A missing extra gives null, which a TextView shows as empty text.
			this.trackText.setText(intent.getStringExtra("track"));
			this.versionText.setText(intent.getStringExtra("version_code"));
			this.updateDateText.setText(intent.getStringExtra("published_dt"));
			return;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(!this.hasPermissions()) {
			this.finish();
		}

		// The screen view is reported to the tracker on every resume, not only on the first start.
		tracker.setScreenName(PublishCompleteActivity.class.getSimpleName());
		tracker.send((new HitBuilders.ScreenViewBuilder()).build());
	}

	/**
	 * Uploads the project's files, registers the publication, and reports progress in a
	 * ProgressDialog. result holds the latest server answer, which onSuccess compares with
	 * "success".
	 */
	public class BackupTask extends BaseAsyncTask implements ProgressListener {

		public ProgressDialog progressDialog;
		public String result = null;
		public ProjectInfo projectInfo;

		public BackupTask(Context context) {
			super(context);
			// The task registers itself with the activity through addTask when it is constructed.
			PublishCompleteActivity.this.addTask(this);
			this.projectInfo = new ProjectInfo(context, scId);
		}

		public final void dismissProgress() {
			if(this.progressDialog != null && this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}

		}

		@Override
		public void doWork() throws IOException {
			FileBytesReader fileBytesReader = new FileBytesReader();
			FileEncoder fileEncoder = new FileEncoder();
			byte[] fileContent = null;
			HashMap<String, Object> params = new HashMap<String, Object>();
			// This map is reused for every file upload and is then extended for the registration
			// call, so the login and session ids go with every request.
			params.put("login_id", PublishCompleteActivity.this.userSession.getLoginId());
			params.put("session_id", PublishCompleteActivity.this.userSession.getSessionId());
			ArrayList<UploadFileBean> uploadFileList = new ArrayList<UploadFileBean>();
			// Every path is keyed by the project's scId, so only the files of this project are
			// collected.
			String iconPath = PathUtil.getIconsPath() + File.separator + projectInfo.scId + File.separator + "icon.png";
			String projectPath = PathUtil.getProjectDir(projectInfo.scId) + File.separator + "project";
			// The list order is the upload order. Its index i also drives the progress runnable,
			// so six entries give indices 0 to 5.
			uploadFileList.add(new UploadFileBean(MediaType.PLAIN_TEXT_UTF_8, "project", projectPath));
			uploadFileList.add(new UploadFileBean(MediaType.PNG, "icon.png", iconPath));
			uploadFileList.add(new UploadFileBean(MediaType.ZIP, "data.zip", PathUtil.getProjectDataPath(projectInfo.scId)));
			uploadFileList.add(new UploadFileBean(MediaType.ZIP, "res_image.zip", PathUtil.getImagesPath() + File.separator + projectInfo.scId));
			uploadFileList.add(new UploadFileBean(MediaType.ZIP, "res_sound.zip", PathUtil.getSoundsPath() + File.separator+ projectInfo.scId));
			uploadFileList.add(new UploadFileBean(MediaType.ZIP, "res_font.zip", PathUtil.getFontsPath() + File.separator + projectInfo.scId));

			for (int i = 0; i< uploadFileList.size(); i++) {
				UploadFileBean uploadFileBean = uploadFileList.get(i);
				PublishCompleteActivity.this.runOnUiThread(new BackupProgressRunnable(this, i, uploadFileList));
				// The reset stops a previous file's bytes from being sent again when no branch
				// below reads anything.
				fileContent = null;
				// Text and image files are sent as they are, resource folders as zip data. A project
				// that keeps the default icon has no icon file, which gives no bytes.
				if(uploadFileBean.contentType.equals(MediaType.PLAIN_TEXT_UTF_8.toString())) {
					fileContent = fileBytesReader.readBytes(uploadFileBean.path);
				} else if(uploadFileBean.contentType.equals(MediaType.PNG.toString()) && fileBytesReader.exists(uploadFileBean.path)) {
					fileContent = fileBytesReader.readBytes(uploadFileBean.path);
				} else if(uploadFileBean.contentType.equals(MediaType.ZIP.toString())) {
					fileContent = fileEncoder.zipToBytes(uploadFileBean.path);
				}

				if(fileContent == null) {
					// A file that produced no bytes is still uploaded, with a zero-length body,
					// instead of passing null to the uploader.
					fileContent = new byte[0];
				}

				// A rejected upload ends the backup with its answer, so the project is registered
				// only once every file is in; then the registration outcome decides success.
				this.result = (new FileUploader(this)).uploadFile(params, uploadFileBean, fileContent);
				// Putting the literal first keeps a null result from throwing; any other answer,
				// null included, stops the loop without registering.
				if(!"success".equals(this.result)) {
					return;
				}
			}

			ApiClient apiClient = new ApiClient();
			// The registration reuses the login and session entries and adds the publish metadata
			// taken from ProjectInfo.
			params.put("publish_id", PublishCompleteActivity.this.publishId);
			params.put("package_name", projectInfo.packageName);
			params.put("ver_code", projectInfo.versionCode);
			params.put("ver_name", projectInfo.versionName);
			params.put("app_name", projectInfo.appName);
			params.put("sketchware_ver", NetworkUtil.getVersionCode(context));
			this.result = apiClient.registerPublishedProject(params);
			if("success".equals(this.result)) {
				// Among projects with the same package name, only this one is marked as published
				Iterator<HashMap<String, Object>> allProjectsIterator = ProjectDataLoader.getProjects().iterator();

				while(allProjectsIterator.hasNext()) {
					HashMap<String, Object> projectMap = allProjectsIterator.next();
					// Only records whose package name equals this project's package name are
					// touched.
					if(MapUtil.getString(projectMap, "my_sc_pkg_name").equals(this.projectInfo.packageName)) {
						String scId = MapUtil.getString(projectMap, "sc_id");
						if(scId.equals(this.projectInfo.scId)) {
							// The project selector's loadProjects keeps only proj_type 0 entries,
							// so this project drops out of that list while the others with the
							// same package stay in it.
							projectMap.put("proj_type", 1);
						} else {
							projectMap.put("proj_type", 0);
						}

						// Every matching record is written back, even one whose proj_type did not
						// change.
						ProjectDataLoader.updateProject(scId, projectMap);
					}
				}
			}

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The dialog starts indeterminate and can't be cancelled. onProgressUpdate switches it
			// to a 0–100 scale once byte counts arrive.
			this.progressDialog = new ProgressDialog(this.context);
			// The message text is resolved through the application context, not the task's
			// context.
			this.progressDialog.setMessage(StringResolver.getInstance().getString(PublishCompleteActivity.this.getApplicationContext(), R.string.common_message_downloading));
			this.progressDialog.setIndeterminate(true);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.progressDialog.setCancelable(false);
			this.progressDialog.show();
		}

		@Override
		public void onProgressUpdate(String... values) {
			// The first progress value switches the dialog from indeterminate to a determinate
			// 0–100 bar.
			this.progressDialog.setIndeterminate(false);
			this.progressDialog.setMax(100);
			// values[0] is the whole-number percentage string built in onUploadProgress.
			this.progressDialog.setProgress(Integer.parseInt(values[0]));
		}

		@Override
		public void onError(String errorMessage) {
			// The progress dialog is dismissed before the error dialog is shown, so the two never
			// stack.
			this.dismissProgress();
			PublishCompleteActivity.this.showResultDialog(R.drawable.break_warning_96_red, R.string.publish_project_backup_fail_title, errorMessage);
		}

		@Override
		public void onUploadProgress(long bytesUploaded, long totalBytes) {
			// Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives 51200 /
			// 2048 = 25. Using long arithmetic keeps large byte counts from overflowing before the
			// division.
			long completed = bytesUploaded * 100L / totalBytes;
			this.publishProgress(String.valueOf((int)completed));
		}

		@Override
		public void onSuccess() {
			this.dismissProgress();
			// An upload rejection and a registration failure both end up here with a non-success
			// result, and both show the same generic failure text rather than the server's answer.
			if("success".equals(this.result)) {
				PublishCompleteActivity.this.showResultDialog(R.drawable.color_about_96, R.string.publish_project_backup_complete_title, StringResolver.getInstance().getString(this.context, R.string.publish_project_backup_complete_description));
			} else {
				PublishCompleteActivity.this.showResultDialog(R.drawable.break_warning_96_red, R.string.publish_project_backup_fail_title, StringResolver.getInstance().getString(this.context, R.string.common_error_failed_save_server));
			}

		}
	}
}
