/*
 * Runs a step-based screen for sharing a collection, with a ShareCollectionBean as the state its
 * methods share. onCreate inflates the layout and wires the back, previous and next controls.
 * onPostCreate then renews the image signature and stores the user alias in the bean's data map.
 * collectScreenImages turns the "images_seq" flags into screen file names. TagLoadTask fills and
 * sorts the bean's tag list from the API, and saveCollection passes the bean to the share helper.
 * updateStepView indexes both step arrays with currentStep, so those arrays must be set and the
 * index in range before it runs.
 */
package com.lanvalio.sketch.shared;

import app.common.util.BaseAsyncTask;
import app.core.util.AlertDialogBuilder;
import app.core.util.ClickGuard;
import app.core.util.ShareContentInterface;
import app.common.util.ApiClient;
import app.common.util.StringResolver;
import app.core.util.DialogFinishListener;
import app.core.util.MapUtil;
import app.core.util.DialogCancelListener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.lanvalio.sketch.beans.ShareCollectionBean;
import com.lanvalio.sketch.lib.base.BaseAppCompatActivity;
import com.bumptech.glide.signature.StringSignature;
import com.sketchware.tn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShareCollectionActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Static, so every instance shares it. getSignature creates it lazily and initSignature
     * replaces it. Glide treats images loaded under a new signature as new cache entries.
     */
    public static StringSignature signature;
    public ImageView backButton;
    public ImageView icon;
    public LinearLayout container;
    public TextView nextButton;
    public TextView prevButton;
    public TextView stepDesc;
    public TextView stepTitle;
    public TextView topTitle;
    public ShareCollectionBean collectionBean = new ShareCollectionBean();
    public NestedScrollView scrollView;
    /**
     * Index used by updateStepView into both stepTitles and stepDescs; it must be below the length
     * of each.
     */
    public int currentStep;
    public String[] stepDescs;
    public String[] stepTitles;
    public int selectedIndex = 0;
    public ShareContentInterface shareHelper;

    public static StringSignature getSignature() {
        if (signature == null) {
            initSignature();
        }
        return signature;
    }

    public static void initSignature() {
        // The key is the current time in milliseconds, so two calls in the same millisecond
        // produce equal keys.
        signature = new StringSignature(String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the same fade pair on close that onCreate applies on entry.
        overridePendingTransition(R.anim.ani_fade_in, R.anim.ani_fade_out);
    }

    // every '1' in images_seq marks an existing screen image
    public void collectScreenImages() {
        ArrayList<String> existScreens = new ArrayList();
        ArrayList<android.graphics.Bitmap> newScreens = new ArrayList();
        // Runs only when the key exists and its string is non-empty; otherwise no names are
        // collected and remove_screen_seq is left untouched.
        if (collectionBean.collectionData.containsKey("images_seq") && MapUtil.getString(collectionBean.collectionData, "images_seq").length() > 0) {
            String imageSequence = MapUtil.getString(collectionBean.collectionData, "images_seq");
            for (int i = 0; i < imageSequence.length(); i++) {
                if (imageSequence.charAt(i) == '1') {
                    // Position i maps to a 1-based file number: "0101" yields screen2.png and
                    // screen4.png.
                    existScreens.add("screen" + (i + 1) + ".png");
                }
            }
            // Resets the removal flags to ten zeros, but only when images_seq was present and
            // non-empty.
            collectionBean.collectionData.put("remove_screen_seq", "0000000000");
        }
        // Appends rather than replaces, so calling this twice lists each existing screen twice.
        // newScreens is never filled here, so arrScreens gains nothing.
        collectionBean.arrExistScreens.addAll(existScreens);
        collectionBean.arrScreens.addAll(newScreens);
    }

    // to save the collection
    public void saveCollection() {
        shareHelper.fillData(collectionBean);
    }

    public void showDeleteDialog() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        // The title comes from the common exit string, while the message is about deleting upload
        // data.
        dialog.setTitle(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_exit));

        dialog.setIcon(R.drawable.delete_96);
        dialog.setMessage(StringResolver.getInstance().getString(getApplicationContext(), R.string.share_collection_message_dialog_delete_upload_data));
        // Both buttons get listeners built from this activity and the dialog itself.
        dialog.setPositiveButton(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_ok), new DialogFinishListener(this, dialog));
        dialog.setNegativeButton(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_cancel), new DialogCancelListener(this, dialog));
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are dropped. requestCode is not checked, so
        // every OK result that carries data reaches the helper.
        if (resultCode == RESULT_OK && data != null) {
            shareHelper.setRequestResult(data);
        }
    }

    @Override
    public void onClick(View v) {
        // A click that ClickGuard flags is dropped before any view id is examined.
        if (ClickGuard.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        // The back image and the previous text both act as the system back action. Other ids,
        // including the next button, fall through.
        if (id == R.id.img_backbtn || id == R.id.tv_prevbtn) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fade transition on entry; finish plays the same pair on exit.
        overridePendingTransition(R.anim.ani_fade_in, R.anim.ani_fade_out);
        setContentView(R.layout.share_collection);
        prevButton = findViewById(R.id.tv_prevbtn);
        prevButton.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_prev));
        prevButton.setOnClickListener(this);
        nextButton = findViewById(R.id.tv_nextbtn);
        nextButton.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_next));
        nextButton.setOnClickListener(this);
        topTitle = findViewById(R.id.tv_toptitle);
        stepTitle = findViewById(R.id.tv_step_title);
        stepDesc = findViewById(R.id.tv_step_desc);
        icon = findViewById(R.id.icon);
        backButton = findViewById(R.id.img_backbtn);
        backButton.setOnClickListener(this);
        container = findViewById(R.id.layout_container);
        scrollView = findViewById(R.id.scroll_view);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Every creation gets a fresh signature, so images loaded from now on use a new cache key.
        initSignature();
        // userSession comes from the base activity; the alias goes into the same map that
        // collectScreenImages reads.
        collectionBean.collectionData.put("user_alias", userSession.getUserAlias());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void updateStepView() {
        stepTitle.setText(stepTitles[currentStep]);
        stepDesc.setText(stepDescs[currentStep]);
        // Clears the container so views for the new step do not stack on the previous step's
        // views.
        container.removeAllViews();
    }

    /**
     * Loads every tag in the background into collectionBean.arrAllTags. The constructor registers
     * the task with the activity and shows progress immediately, even before it is executed.
     */
    public class TagLoadTask extends BaseAsyncTask {

        public List<Object> tagList;

        public TagLoadTask(Context context) {
            super(context);
            ShareCollectionActivity.this.addTask(this);
            showProgress();
        }

        @Override
        public void onSuccess() {
            hideProgress();
            // A null result leaves the tag list as it was; progress has already been hidden.
            if (tagList != null) {
                for (int i = 0; i < tagList.size(); i++) {
                    // Each entry is cast to a map, and only its tag_text string is kept.
                    HashMap<String, Object> tag = (HashMap) tagList.get(i);
                    collectionBean.arrAllTags.add(MapUtil.getString(tag, "tag_text"));
                }
                // Sorts the whole list in natural String order, including any tags added earlier.
                Collections.sort(collectionBean.arrAllTags);
            }
        }

        @Override
        public void doWork() {
            ApiClient apiClient = new ApiClient();
            // The request is sent with an empty parameter map.
            tagList = apiClient.getAllTags(new HashMap<>());
        }

        @Override
        public void onError(String message) {
            hideProgress();
        }
    }

}
