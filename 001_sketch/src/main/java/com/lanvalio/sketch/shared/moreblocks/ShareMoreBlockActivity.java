/*
 * Runs a six-step wizard for sharing a saved more block: pick the block, enter its information,
 * pick the images, fonts and sounds it needs, then review. Each step builds its own view in
 * updateStepView and keeps it as shareHelper. saveCollection checks shareHelper before moving
 * forward, and onBackPressed has it fill the shared collectionBean before moving back. On the
 * review step, UploadMoreBlockTask writes the block data to temporary files and copies the chosen
 * resources beside them. It uploads each file in order, then sends the collection record with PNG
 * screenshots, either as a new share or as an update of one passed in through the intent.
 */
package com.lanvalio.sketch.shared.moreblocks;

import app.common.util.ApiClient;
import app.common.util.FileUploader;
import app.common.util.FileBytesReader;
import core.shared.util.FileEncoder;
import app.common.util.NetworkUtil;
import app.common.util.PathUtil;
import app.common.util.StepUpdateRunnable;
import app.common.util.StringResolver;
import core.shared.util.TaskHelper;
import app.common.util.ToastUtil;
import app.common.util.UploadProgressRunnable;
import app.common.util.BaseAsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanvalio.sketch.beans.BlockBean;
import com.lanvalio.sketch.beans.ProjectResourceBean;
import com.lanvalio.sketch.beans.UploadFileBean;
import com.lanvalio.sketch.shared.ShareCollectionActivity;
import com.google.common.net.MediaType;
import com.google.gson.Gson;
import com.sketchware.tn.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Step position, the shared collectionBean, the active step view (shareHelper) and the
 * new-or-update choice (selectedIndex) are inherited fields that every method here reads and
 * writes.
 */
public class ShareMoreBlockActivity extends ShareCollectionActivity {

    /**
     * Titles are resolved from string resources in onCreate and put into stepTitles in step order.
     */
    public String stepTitleFavoriteBlock;
    public String stepTitleInformation;
    public String stepTitleImages;
    public String stepTitleFonts;
    public String stepTitleSounds;
    public String stepTitleReview;

    /**
     * Descriptions are resolved in onCreate and put into stepDescs at the same positions as the
     * titles.
     */
    public String stepDescFavoriteBlock;
    public String stepDescInformation;
    public String stepDescImages;
    public String stepDescFonts;
    public String stepDescSounds;
    public String stepDescReview;

    /**
     * These values index the title and description arrays built in onCreate and select the view in
     * updateStepView. Reordering them means reordering both arrays and the switch. They are
     * constant expressions, so the switch can use them as case labels.
     */
    public final int STEP_FAVORITE_BLOCK = 0;
    public final int STEP_INFORMATION = 1;
    public final int STEP_IMAGES = 2;
    public final int STEP_FONTS = 3;
    public final int STEP_SOUNDS = 4;
    public final int STEP_REVIEW = 5;

    /**
     * Uploads the selected more block together with its required resources and screenshots.
     **/
    public class UploadMoreBlockTask extends BaseAsyncTask implements TaskHelper.ProgressListener {
        /**
         * Created in onPreExecute. dismissProgress checks it for null before use.
         */
        public ProgressDialog progressDialog;
        /**
         * Holds the server's reply. A file upload that is not answered "success" ends the task with
         * that reply, so the record is sent, and its reply checked, only once every file is in.
         */
        public String uploadResult = null;
        /**
         * One reader serves all the temporary file work: writing the text files, creating folders,
         * copying resources, reading bytes back and deleting the temp root.
         */
        public FileBytesReader fileManager;

        /**
         * Registers the task with the activity before any work begins.
         */
        public UploadMoreBlockTask(Context context) {
            super(context);
            ShareMoreBlockActivity.this.addTask(this);
            this.fileManager = new FileBytesReader();
        }

        @Override
        public void doInBackground() throws IOException {
            // One digit per resource type (image, font, sound): "1" if its archive is uploaded
            String fileSeq = "";
            // Turns each resource folder into zip bytes at upload time, so no zip file is written
            // to disk.
            FileEncoder encoder = new FileEncoder();
            // The same login and session pair goes with every file upload. The final record gets
            // the pair again through collectionData.
            HashMap<String, Object> loginInfo = new HashMap<>();
            loginInfo.put("login_id", userSession.getLoginId());
            loginInfo.put("session_id", userSession.getSessionId());

            ArrayList<UploadFileBean> uploadFiles = new ArrayList<>();
            // Each block becomes one JSON line (see buildMoreBlockData), and the spec string is
            // written beside it in its own file.
            fileManager.writeFile(PathUtil.getTmpPath() + File.separator + "more_block_data", buildMoreBlockData());
            // Text entries are read back and sent as raw bytes. Every other content type is zipped
            // from a folder on the upload line below.
            uploadFiles.add(new UploadFileBean(MediaType.PLAIN_TEXT_UTF_8, "more_block_data", PathUtil.getTmpPath() + File.separator + "more_block_data"));
            fileManager.writeFile(PathUtil.getTmpPath() + File.separator + "spec_data", collectionBean.selectedMoreBlock.spec);
            uploadFiles.add(new UploadFileBean(MediaType.PLAIN_TEXT_UTF_8, "spec_data", PathUtil.getTmpPath() + File.separator + "spec_data"));

            // Resources are checked in a fixed order: image, font, sound. Fonts alone give "010",
            // and all three give "111".
            if (copyImages()) {
                // The path names the temp folder that copyImages filled. It only exists when the
                // call returned true.
                uploadFiles.add(new UploadFileBean(MediaType.ZIP, "res_image.zip", PathUtil.getTmpPath() + File.separator + "image"));
                fileSeq += "1";
            } else {
                fileSeq += "0";
            }
            if (copyFonts()) {
                uploadFiles.add(new UploadFileBean(MediaType.ZIP, "res_font.zip", PathUtil.getTmpPath() + File.separator + "font"));
                fileSeq += "1";
            } else {
                fileSeq += "0";
            }
            if (copySounds()) {
                uploadFiles.add(new UploadFileBean(MediaType.ZIP, "res_sound.zip", PathUtil.getTmpPath() + File.separator + "sound"));
                fileSeq += "1";
            } else {
                fileSeq += "0";
            }

            // Upload order is fixed: more_block_data, spec_data, then whichever archives exist, in
            // image, font, sound order.
            FileUploader uploader = new FileUploader(this);
            for (int i = 0; i < uploadFiles.size(); i++) {
                UploadFileBean fileBean = uploadFiles.get(i);
                // Runs on the UI thread with the current index and the whole list, so the per-file
                // UI update stays off this background method.
                ShareMoreBlockActivity.this.runOnUiThread(new UploadProgressRunnable(this, i, uploadFiles));
                // The content type is compared as a string with the plain-text media type, which
                // decides between zipping a folder and reading a file.
                if (!fileBean.contentType.equals(MediaType.PLAIN_TEXT_UTF_8.toString()))
                    this.uploadResult = uploader.uploadFile(loginInfo, fileBean, encoder.zipToBytes(fileBean.path));
                else
                    this.uploadResult = uploader.uploadFile(loginInfo, fileBean, fileManager.readBytes(fileBean.path));
                // Returning here leaves uploadResult holding the failing reply, so the screenshots
                // and the record are never sent.
                if (!"success".equals(this.uploadResult))
                    return;
            }
            // Screenshots are encoded only after every file has been accepted.
            List<byte[]> encScreenshots = new ArrayList<>();
            for (int i = 0; i < ShareMoreBlockActivity.this.collectionBean.arrScreens.size(); i++) {
                Bitmap image = ShareMoreBlockActivity.this.collectionBean.arrScreens.get(i);
                ByteArrayOutputStream stream = null;
                try {
                    stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    image.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    encScreenshots.add(stream.toByteArray());
                } catch (Exception ignored) {
                    // a screenshot that fails to compress is skipped
                } finally {
                    try {
                        stream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            ApiClient apiHelper = new ApiClient();
            // These keys are written into the shared collectionData map itself, so they stay in it
            // after the task ends.
            ShareMoreBlockActivity.this.collectionBean.collectionData.put("login_id",
                    userSession.getLoginId());
            ShareMoreBlockActivity.this.collectionBean.collectionData.put("session_id",
                    userSession.getSessionId());
            ShareMoreBlockActivity.this.collectionBean.collectionData.put("user_id",
                    userSession.getUserId());
            // Tells the server which of the three archives it received. For example, images and
            // sounds without fonts give "101".
            ShareMoreBlockActivity.this.collectionBean.collectionData.put("file_seq", fileSeq);
            ShareMoreBlockActivity.this.collectionBean.collectionData.put("tags", collectionBean.arrAddedTags);
            // selectedIndex stays 0 for a new share. onPostCreate sets it to 1 when the intent
            // carries existing shared data, and then the record is sent as an update.
            if (selectedIndex == 0) {
                this.uploadResult = apiHelper.uploadMoreBlock(collectionBean.collectionData, encScreenshots);
            } else {
                this.uploadResult = apiHelper.updateMoreBlock(collectionBean.collectionData, encScreenshots);
            }
        }

        /**
         * Safe to call before the dialog exists or after it has closed, because of the null and
         * isShowing checks.
         */
        public final void dismissProgress() {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

        /**
         * Serializes each block of the selected more block with Gson, one JSON object per line.
         * Each line, the last included, ends in a newline. With no blocks the result is an empty
         * string.
         */
        public final String buildMoreBlockData() {
            Gson gson = new Gson();
            String data = "";

            BlockBean block;
            // The loop's update clause does the appending: each block is fetched in the body, then
            // added to data after the body runs.
            for (Iterator iterator = ShareMoreBlockActivity.this.collectionBean.selectedMoreBlock.blocks.iterator(); iterator.hasNext(); data += gson.toJson(block) + "\n") {
                block = (BlockBean) iterator.next();
            }

            return data;
        }

        /**
         * Returns true once any font is selected; a copy that fails ends the task, so no archive
         * goes up without its files. The folder is created on the first selected font only, so
         * nothing is created when none is selected.
         */
        public final boolean copyFonts() {
            boolean copied = false;
            String basePath = PathUtil.getTmpPath() + File.separator + "font";
            // Only beans marked isSelected are copied. The others in selectedFonts are skipped.
            Iterator iterator = ShareMoreBlockActivity.this.collectionBean.selectedFonts.iterator();

            while (iterator.hasNext()) {
                ProjectResourceBean bean = (ProjectResourceBean) iterator.next();
                if (bean.isSelected) {

                    if (!copied) {
                        copied = true;
                        fileManager.mkdirs(basePath);
                    }

                    // Sources are read from the collection's font data folder under their full
                    // stored name.
                    String filePath = PathUtil.getCollectionPath() + File.separator + "font" + File.separator + "data" + File.separator + bean.resFullName;
                    // The extension is taken from the last dot of the full source path and keeps
                    // the dot. For example, resFullName "f1.ttf" with resName "title" is copied as
                    // font/title.ttf.
                    String extName = filePath.substring(filePath.lastIndexOf("."));
                    String targetFilePath = basePath + File.separator + bean.resName + extName;

                    try {
                        fileManager.copyFile(filePath, targetFilePath);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            return copied;
        }

        /**
         * Same rules as copyFonts: true if any image is selected, and a failed copy ends the task.
         */
        public final boolean copyImages() {
            boolean copied = false;
            String targetDirectory = PathUtil.getTmpPath() + File.separator + "image";
            // Only beans marked isSelected are copied into the temp image folder.
            Iterator iterator = ShareMoreBlockActivity.this.collectionBean.selectedImages.iterator();

            while (iterator.hasNext()) {
                ProjectResourceBean bean = (ProjectResourceBean) iterator.next();
                if (bean.isSelected) {

                    if (!copied) {
                        copied = true;
                        fileManager.mkdirs(targetDirectory);
                    }

                    // For example, a stored "pic.png" with resName "logo" becomes image/logo.png
                    // in the temp folder.
                    String filePath = PathUtil.getCollectionPath() + File.separator + "image" + File.separator + "data" + File.separator + bean.resFullName;
                    String extName = filePath.substring(filePath.lastIndexOf("."));
                    String targetFilePath = targetDirectory + File.separator + bean.resName + extName;

                    try {
                        fileManager.copyFile(filePath, targetFilePath);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            return copied;
        }

        /**
         * Same rules as copyFonts, using the collection's sound data folder and the temp sound
         * folder.
         */
        public final boolean copySounds() {
            boolean copied = false;
            String basePath = PathUtil.getTmpPath() + File.separator + "sound";
            Iterator iterator = ShareMoreBlockActivity.this.collectionBean.selectedSounds.iterator();

            while (iterator.hasNext()) {
                ProjectResourceBean bean = (ProjectResourceBean) iterator.next();
                if (bean.isSelected) {

                    if (!copied) {
                        copied = true;
                        this.fileManager.mkdirs(basePath);
                    }

                    String filePath = PathUtil.getCollectionPath() + File.separator + "sound" + File.separator + "data" + File.separator + bean.resFullName;
                    // For example, a stored "s1.mp3" with resName "click" becomes sound/click.mp3.
                    String extName = filePath.substring(filePath.lastIndexOf("."));
                    String targetFilePath = basePath + File.separator + bean.resName + extName;
                    try {
                        fileManager.copyFile(filePath, targetFilePath);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            return copied;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Starts indeterminate and cannot be cancelled, so the user stays on this screen until
            // the upload ends.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(StringResolver.getInstance().getString(ShareMoreBlockActivity.this.getApplicationContext(), R.string.common_message_uploading));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onProgress(long current, long total) {
            // Converts the byte counts to a whole percentage, multiplying before dividing so
            // precision isn't lost: 512 of 2048 gives 51200 / 2048 = 25.
            publishProgress(new String[]{String.valueOf((int) ((100 * current) / total))});
        }

        @Override
        public void onProgressUpdate(String... values) {
            // The first progress report turns the spinner into a 0 to 100 bar.
            this.progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        public void onUploadComplete() {
            dismissProgress();
            // Removes the whole temp root, including the text files and resource folders written
            // for this upload, whatever the result.
            fileManager.deleteDirectory(PathUtil.getTmpPath());
            // Also reached when a file upload returned early, so a failed file upload lands on the
            // error toast below.
            if ("success".equals(this.uploadResult)) {
                ToastUtil.makeToast(context, StringResolver.getInstance().getString(context, R.string.common_message_complete_upload), Toast.LENGTH_SHORT).show();
                // The refresh flag and RESULT_OK tell the opening screen to reload its list.
                ShareMoreBlockActivity.this.getIntent().putExtra("is_req_refresh", true);
                ShareMoreBlockActivity.this.setResult(RESULT_OK, ShareMoreBlockActivity.this.getIntent());
                ShareMoreBlockActivity.this.finish();
                return;
            }
            ToastUtil.makeErrorToast(context, StringResolver.getInstance().getString(context, R.string.language_error_failed_upload_on_server), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onUploadFailed(String result) {
            // Clears the same temp root as the completion path, so a retry starts from empty
            // folders.
            dismissProgress();
            ToastUtil.makeErrorToast(context, StringResolver.getInstance().getString(context, R.string.language_error_failed_upload_on_server), Toast.LENGTH_SHORT).show();
            fileManager.deleteDirectory(PathUtil.getTmpPath());
        }
    }

    @Override
    public void saveCollection() {
        // The current step view decides whether its input is complete. When it isn't, nothing
        // advances or uploads.
        if (!shareHelper.isValid())
            return;

        super.saveCollection();
        // Below the review step (5), the wizard moves to the next step. On the review step itself,
        // pressing the button starts the upload.
        if (currentStep < STEP_REVIEW) {
            currentStep++;
            updateStepView();
        } else {
            // Connectivity is checked only at upload time. Moving between steps works offline.
            if (NetworkUtil.isNetworkAvailable(this.getApplicationContext())) {
                new UploadMoreBlockTask(this).execute();
            } else {
                ToastUtil.makeErrorToast(this.getApplicationContext(), R.string.common_message_check_network, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (currentStep > 0) {
            // Stores the current step's input in collectionBean before leaving it, so the step's
            // view can show it again when the user returns.
            shareHelper.fillData(collectionBean);
            currentStep--;
            updateStepView();
        } else {
            // On the first step, Back opens the delete dialog instead of moving to another step.
            showDeleteDialog();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base handler runs first. Only the next button advances or shares.
        if (v.getId() == R.id.tv_nextbtn) {
            saveCollection();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        stepTitleFavoriteBlock = StringResolver.getInstance().getString(this.getApplicationContext(), R.string.share_block_select_favorite_more_block_step_name);
        stepTitleInformation = StringResolver.getInstance().getString(this.getApplicationContext(), R.string.share_block_information_step_name);
        stepTitleImages = StringResolver.getInstance().getString(this.getApplicationContext(), R.string.share_block_select_required_images_step_name);
        stepTitleFonts = StringResolver.getInstance().getString(this.getApplicationContext(), R.string.share_block_select_required_fonts_step_name);
        stepTitleSounds = StringResolver.getInstance().getString(this.getApplicationContext(), R.string.share_block_select_required_sounds_step_name);
        stepTitleReview = StringResolver.getInstance().getString(this.getApplicationContext(), R.string.share_block_review_information_step_name);

        stepDescFavoriteBlock = StringResolver.getInstance().getString(this.getApplicationContext(), R.string.share_block_select_favorite_more_block_step_desc);
        stepDescInformation = StringResolver.getInstance().getString(this.getApplicationContext(), R.string.share_block_information_step_desc);
        stepDescImages = StringResolver.getInstance().getString(this.getApplicationContext(), R.string.share_block_select_required_images_step_desc);
        stepDescFonts = StringResolver.getInstance().getString(this.getApplicationContext(), R.string.share_block_select_required_fonts_step_desc);
        stepDescSounds = StringResolver.getInstance().getString(this.getApplicationContext(), R.string.share_block_select_required_sounds_step_desc);
        stepDescReview = StringResolver.getInstance().getString(this.getApplicationContext(), R.string.share_block_review_information_step_desc);

        // Array order must match the STEP_ constants, because they are used as indexes into these
        // arrays.
        stepTitles = new String[]{stepTitleFavoriteBlock, stepTitleInformation, stepTitleImages, stepTitleFonts, stepTitleSounds, stepTitleReview};
        stepDescs = new String[]{stepDescFavoriteBlock, stepDescInformation, stepDescImages, stepDescFonts, stepDescSounds, stepDescReview};
        icon.setImageResource(R.drawable.more_block_96dp);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // An incoming shared record replaces collectionData and switches the final send to an
        // update.
        if (getIntent().hasExtra("shared_more_block_data")) {
            collectionBean.collectionData = (HashMap<String, Object>) getIntent().getSerializableExtra("shared_more_block_data");
            selectedIndex = 1;
        }
        if (getIntent().hasExtra("shared_more_block_tags")) {
            // Tags already attached to the shared block are preloaded so the review step can show
            // them.
            collectionBean.arrAddedTags = getIntent().getStringArrayListExtra("shared_more_block_tags");
        }

        // Screens and tags are requested before the first step view is built.
        collectScreenImages();
        new ShareCollectionActivity.TagLoadTask(getApplicationContext()).execute();
        updateStepView();
    }

    @Override
    public void updateStepView() {
        super.updateStepView();

        // Only the review step shows the Review title and the Share button.
        if (currentStep == STEP_REVIEW) {
            topTitle.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.common_word_review));
            nextButton.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.common_word_share));
        } else {
            // The shown step number is one-based: the images step (2) reads as step 3.
            topTitle.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.common_word_step, currentStep + 1));
            nextButton.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.common_word_next));
        }

        // The first step shows the back button. Later steps show the previous-step button.
        if (currentStep == 0) {
            backButton.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.VISIBLE);
        }

        // Every step makes a fresh view, adds it to the container, gives it collectionBean and
        // makes it the shareHelper that saveCollection and onBackPressed use next.
        switch (currentStep) {
            case STEP_FAVORITE_BLOCK: // 0
                ShareMoreBlockSelectFavoriteBlock block = new ShareMoreBlockSelectFavoriteBlock(this);
                this.container.addView(block);
                block.setData(collectionBean);
                this.shareHelper = block;
                break;
            case STEP_INFORMATION: // 1
                ShareMoreBlockInform moreBlockInform = new ShareMoreBlockInform(this);
                this.container.addView(moreBlockInform);
                moreBlockInform.setData(collectionBean);
                this.shareHelper = moreBlockInform;
                break;
            case STEP_IMAGES: // 2
                ShareMoreBlockSelectRequiredImages images = new ShareMoreBlockSelectRequiredImages(this);
                this.container.addView(images);
                images.setData(collectionBean);
                this.shareHelper = images;
                break;
            case STEP_FONTS: // 3
                ShareMoreBlockSelectRequiredFonts fonts = new ShareMoreBlockSelectRequiredFonts(this);
                this.container.addView(fonts);
                fonts.setData(collectionBean);
                this.shareHelper = fonts;
                break;
            case STEP_SOUNDS: // 4
                ShareMoreBlockSelectRequiredSounds sounds = new ShareMoreBlockSelectRequiredSounds(this);
                this.container.addView(sounds);
                sounds.setData(collectionBean);
                this.shareHelper = sounds;
                break;
            case STEP_REVIEW: // 5
                ShareMoreBlockReviewInform inform = new ShareMoreBlockReviewInform(this);
                this.container.addView(inform);
                inform.setData(collectionBean);
                this.shareHelper = inform;
                break;
        }

        // Posted to the scroll view so it runs after the new step view has been added.
        scrollView.post(new StepUpdateRunnable(this));
    }
}
