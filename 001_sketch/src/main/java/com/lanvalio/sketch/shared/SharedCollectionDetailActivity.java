/*
 * Shows one shared collection of views, blocks or more blocks. bindCollectionInfo takes the
 * server's map for it and fills the counts, descriptions, dates, resource indicators and
 * screenshot pager, then asks for the signed-in user's like and bookmark state. categoryIndex (0
 * to 2) ties the parts together: it picks the share kind used for screenshot addresses and the
 * update screen, and adding 3 gives the collection type sent to the server. Menu taps start
 * UserStatusTask or DeleteTask, which build on collectionParams, set liked, bookmarked and
 * resultChanged, and call supportInvalidateOptionsMenu so updateMenuIcons redraws the menu.
 * onBackPressed uses resultChanged to decide whether the caller gets RESULT_OK, and the replace
 * and read helpers rename resources in parsed view and block beans and load those beans from
 * files.
 */
package com.lanvalio.sketch.shared;

import app.common.util.ApiClient;
import app.common.util.BaseAsyncTask;
import app.core.util.AlertDialogBuilder;
import app.core.util.BasePagerAdapter;
import core.common.util.BeanParser;
import app.common.util.DateFormatter;
import app.common.util.FileBytesReader;
import app.core.util.MapUtil;
import app.shared.util.NavigationClickListener;
import core.common.util.ParamClassInfo;
import core.common.util.PermissionHelper;
import core.common.util.PermissionListener;
import app.core.util.SettingsClickListener;
import app.core.util.DialogCancelListener;
import app.common.util.StringResolver;
import core.common.util.TagSearchClickListener;
import app.common.util.ToastUtil;
import core.shared.util.ViewInflater;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvalio.sketch.SearchResultActivity;
import com.lanvalio.sketch.beans.BlockBean;
import com.lanvalio.sketch.beans.ViewBean;
import com.lanvalio.sketch.lib.base.BaseSessionAppCompatActivity;
import com.lanvalio.sketch.lib.ui.MiddleLineHeader;
import com.lanvalio.sketch.shared.blocks.ShareBlockActivity;
import com.lanvalio.sketch.shared.moreblocks.ShareMoreBlockActivity;
import com.lanvalio.sketch.shared.views.ShareViewActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.sketchware.tn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SharedCollectionDetailActivity extends BaseSessionAppCompatActivity
implements View.OnClickListener, PermissionListener {
    /**
     * Assigned in onCreateOptionsMenu; updateMenuIcons looks items up in it, so the menu must
     * exist before that method runs.
     */
    public Menu optionsMenu;
    public Toolbar toolbar;
    public DateFormatter dateFormatter = new DateFormatter();
    public CoordinatorLayout coordinatorLayout;
    public MiddleLineHeader viewsInfoHeader;
    public TextView titleText;
    public TextView uploaderNameText;
    public TextView likeCountText;
    public TextView commentCountText;
    public TextView downloadCountText;
    public TextView shortDescText;
    public TextView longDescText;
    public TextView updateDateText;
    public TextView regDateText;
    public TextView moreCollectionText;
    public EditText commentInput;
    public ImageView commentSendButton;
    public Button previewButton;
    public Button downloadButton;
    public LinearLayout moreCollectionLayout;
    public LinearLayout commentLayout;
    public ViewPager screenPager;
    public TabLayout tabDots;
    public ScrollView commentScroll;
    public ImageView imageBackground;
    public ImageView imageIcon;
    public ImageView fontBackground;
    public ImageView fontIcon;
    public ImageView soundBackground;
    public ImageView soundIcon;
    public RecyclerView tagRecycler;
    public FlexboxLayoutManager tagLayoutManager;
    /**
     * Static, so every instance of this screen shares one Glide cache signature until
     * initGlideSignature replaces it.
     */
    public static StringSignature glideSignature;
    /**
     * Starts as the "shared_id" intent extra (-1 when the extra is absent) and is then overwritten
     * from the loaded map in bindCollectionInfo; collectionParams and the screenshot address both
     * read it.
     */
    public int sharedId;
    /**
     * Must be 0, 1 or 2: it indexes shareKinds and the screen array in openShareUpdate, and adding
     * 3 gives the collection type (3 views, 4 blocks, 5 more blocks).
     */
    public int categoryIndex;
    /** The share kind of each categoryIndex: its share screen's extras and its screenshot address. */
    public final String[] shareKinds = {"shared_view", "shared_block", "shared_more_block"};
    public final int modeZero = 0;
    public final int modeOne = 1;
    public final int modeTwo = 2;
    public final int modeThree = 3;
    public final int modeFour = 4;
    public final int modeFive = 5;
    public final int modeSix = 6;
    public final int modeSeven = 7;
    public final int modeEight = 8;
    public final int stateZero = 0;
    public final int stateOne = 1;
    public final int stateTwo = 2;
    public int lastPosition = -1;
    /**
     * liked and bookmarked hold the last state applied by UserStatusTask; updateMenuIcons draws
     * them, and onOptionsItemSelected sends their opposite.
     */
    public boolean liked = false;
    public boolean bookmarked = false;
    /**
     * Set to true after an update, a like or bookmark change, or a delete; onBackPressed then
     * returns RESULT_OK so the opening screen can reload.
     */
    public boolean resultChanged = false;
    public boolean loginPending = false;
    /**
     * Empty until bindCollectionInfo stores the server map; loadScreenImages, updateMenuIcons,
     * openShareUpdate and openIncludedCollection all read their keys from it.
     */
    public HashMap<String, Object> collectionInfo = new HashMap<>();
    /**
     * Screenshot file names built by loadScreenImages; ScreenAdapter takes its page count and
     * image names from this list.
     */
    public ArrayList<String> screenImages = new ArrayList<>();
    public List<Object> commentList = new ArrayList<>();
    /**
     * Each entry is a map with a "tag_text" key; TagAdapter and getTagTexts cast the entries to
     * HashMap before reading it.
     */
    public List<Object> tags = new ArrayList<>();
    public Snackbar permissionSnackbar;

    /**
     * Creates the signature lazily on first use, so every screenshot load uses the same cache key
     * until initGlideSignature runs again.
     */
    public static StringSignature getGlideSignature() {
        if (glideSignature == null) {
            initGlideSignature();
        }

        return glideSignature;
    }

    /**
     * A new time-based string gives Glide a new cache key, so images loaded afterwards are fetched
     * again rather than served from entries cached under the old key.
     */
    public static void initGlideSignature() {
        glideSignature = new StringSignature(System.currentTimeMillis() + "");
    }

    /**
     * A null map counts as a failed load: onLoadFailed shows an error and closes the screen.
     */
    public void bindCollectionInfo(HashMap<String, Object> info) {
        if (info == null) {
            this.onLoadFailed();
            return;
        }
        // Works only on the passed string, so it can run before collectionInfo is replaced.
        this.applyFileSequence(MapUtil.getString(info, "file_seq"));
        this.sharedId = MapUtil.getInt(info, "shared_id");
        // The map must be stored before loadScreenImages below, which reads "images_seq" from this
        // field rather than from the argument.
        this.collectionInfo = info;
        String userAlias = MapUtil.getString(info, "user_alias");
        this.uploaderNameText.setText(userAlias);
        int likeCount = MapUtil.getIntOrDefault(info, "like_cnt", 0);
        int commentCount = MapUtil.getIntOrDefault(info, "comment_cnt", 0);
        int downloadCount = MapUtil.getIntOrDefault(info, "down_cnt", 0);
        this.likeCountText.setText(String.valueOf(likeCount));
        this.commentCountText.setText(String.valueOf(commentCount));
        this.downloadCountText.setText(String.valueOf(downloadCount));
        this.shortDescText.setText(MapUtil.getString(info, "short_desc"));
        this.longDescText.setText(MapUtil.getString(info, "long_desc"));
        this.regDateText.setText(MapUtil.getString(info, "reg_dt"));
        this.updateDateText.setText(MapUtil.getString(info, "update_dt"));
        // Names are built only while the list is empty, so binding again after an update via
        // loadDetail does not append duplicate pages.
        if (this.screenImages.size() == 0) {
            this.loadScreenImages();
        }
        // A page per screenshot name; the dots are set up after the adapter so they match its count.
        this.screenPager.setAdapter(new SharedCollectionDetailActivity.ScreenAdapter());
        this.tabDots.setupWithViewPager(this.screenPager);
        // Rebuilds the menu so updateMenuIcons compares the new uploader_id and shows or hides
        // update and delete.
        this.supportInvalidateOptionsMenu();
        if (this.userSession.isLoggedIn()) {
            // Type 0 reads the like state and type 1 the bookmark state; both pass status -1,
            // which only reads and changes nothing.
            this.requestUserStatus(0);
            this.requestUserStatus(1);
        } else {
            this.loginPending = true;
        }
    }

    // Greys out the image, font and sound indicators whose flag in the sequence is not set
    public void applyFileSequence(String fileSeq) {
        // Each character is a flag, index 0 for image, 1 for font and 2 for sound; any character
        // other than '1' greys that indicator, and indexes past 2 are ignored. Example: "101"
        // greys only the font indicator. An empty string leaves all three as they are.
        if (fileSeq.length() == 0) {
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns the icon's colors to grey; this one filter is reused for every
        // indicator greyed below.
        matrix.setSaturation(0.0F);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        if (fileSeq.length() > 1) {
            for (int index = 0; index < fileSeq.length(); index++) {
                if (fileSeq.charAt(index) != '1') {
                    switch (index) {
                        case 0:
                            this.imageBackground.setImageResource(R.drawable.layout_circle_grey);
                            this.imageIcon.setColorFilter(filter);
                            break;
                        case 1:
                            this.fontBackground.setImageResource(R.drawable.layout_circle_grey);
                            this.fontIcon.setColorFilter(filter);
                            break;
                        case 2:
                            this.soundBackground.setImageResource(R.drawable.layout_circle_grey);
                            this.soundIcon.setColorFilter(filter);
                    }
                }
            }
        } else if (fileSeq.charAt(0) == '0') {
            this.imageBackground.setImageResource(R.drawable.layout_circle_grey);
            this.imageIcon.setColorFilter(filter);
        }
    }

    /**
     * Shown after the bookmark is turned on. It cannot be closed by touching outside or by the
     * back key; its OK button is handled by a DialogCancelListener.
     */
    public void showAddCollectionCompleteDialog(String message) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setTitle(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.shared_collection_detail_title_dialog_add_collection_complete));
        dialog.setIcon(R.drawable.ic_bookmark_red_48dp);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setPositiveButton(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.common_word_ok), new DialogCancelListener(this, dialog));
        dialog.show();
    }

    /**
     * Renames an image resource inside parsed views: a layout background or image resource equal
     * to oldName becomes newName, and null names are skipped. Every bean needs non-null layout and
     * image parts. Example: oldName "bg", newName "bg_2" turns backgroundResource "bg" into "bg_2"
     * and leaves resName "icon" alone.
     */
    public void replaceViewImageResource(ArrayList<ViewBean> list, String oldName, String newName) {
        for (ViewBean bean : list) {
            String backgroundResource = bean.layout.backgroundResource;
            if (backgroundResource != null && backgroundResource.equals(oldName)) {
                bean.layout.backgroundResource = newName;
            }
            String resName = bean.image.resName;
            if (resName != null && resName.equals(oldName)) {
                bean.image.resName = newName;
            }
        }
    }

    /**
     * From PermissionListener: a grant removes the denial snackbar if it is still on screen.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        this.dismissPermissionSnackbar();
    }

    /**
     * Opens the system app-details screen for this package; its result comes back with
     * requestCode, and onActivityResult acts on nothing but code 470.
     */
    @Override
    public void openAppSettings(int requestCode) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + this.getApplicationContext().getPackageName()));
        this.startActivityForResult(intent, requestCode);
    }

    /**
     * A denial and a revocation both show the same snackbar, which points to the settings screen.
     */
    @Override
    public void onPermissionDenied() {
        showPermissionSnackbar();
    }

    @Override
    public void onPermissionRevoked() {
        showPermissionSnackbar();
    }

    /**
     * Hides the progress indicator, shows a short error toast and closes the screen, so nothing
     * half-filled stays visible.
     */
    public void onLoadFailed() {
        this.hideProgress();
        ToastUtil.makeToast(this.getApplicationContext(), StringResolver.getInstance().getString(this.getApplicationContext(), R.string.common_error_failed_load_data), Toast.LENGTH_SHORT).show();
        this.finish();
    }

    /**
     * Builds the plain tag texts in list order; openShareUpdate passes them as the "_tags" extra.
     */
    public ArrayList<String> getTagTexts() {
        ArrayList<String> list = new ArrayList<>();
        for (int index = 0; index < this.tags.size(); index++) {
            list.add(MapUtil.getString((HashMap) this.tags.get(index), "tag_text"));
        }
        return list;
    }

    @Override
    public void onItemAction(int action, String value) {
    }

    @Override
    public void onItemSelected(int position) {
    }

    @Override
    public void onClick(View v) {
        // categoryIndex 0, 1, 2 are the collection types 3 views, 4 blocks, 5 more blocks
        if (v.getId() == R.id.btn_res_more_detail) {
            // Example: categoryIndex 1 opens the included-items detail for collection type 4.
            this.openIncludedCollection(this.categoryIndex + 3);
        }
    }

    /**
     * Reads the id, sets up the toolbar, labels, views and tag list, and asks for storage
     * permission; the collection data itself arrives later through bindCollectionInfo.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.shared_collection_detail);

        this.coordinatorLayout = this.findViewById(R.id.layout_coordinator);
        // -1 is the default that marks a missing extra.
        this.sharedId = this.getIntent().getIntExtra("shared_id", -1);

        if (this.sharedId == -1) {
            ToastUtil.makeToast(this.getApplicationContext(), StringResolver.getInstance().getString(this.getApplicationContext(), R.string.common_error_unknown), Toast.LENGTH_LONG).show();
            this.finish();
        }

        this.toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.findViewById(R.id.layout_main_logo).setVisibility(View.GONE);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        this.viewsInfoHeader = this.findViewById(R.id.header_views_info);
        // Header, section titles and button labels all take their text from StringResolver in
        // code.
        this.viewsInfoHeader.headerTitle.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.shared_collection_detail_header_name));
        TextView label = this.findViewById(R.id.tv_res_title);
        label.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.shared_collection_detail_title_included_collection));
        label = this.findViewById(R.id.tv_short_desc_title);
        label.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.share_collection_information_title_short_desc));
        label = this.findViewById(R.id.tv_long_desc_title);
        label.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.share_collection_information_title_long_desc));
        label = this.findViewById(R.id.btn_res_more_detail);
        label.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.shared_collection_detail_button_included_collection_show_detail));
        // This activity is the click listener for the more-detail button, comment send, preview,
        // download and the more-collection layout.
        this.findViewById(R.id.btn_res_more_detail).setOnClickListener(this);
        label = this.findViewById(R.id.tv_warn_comment);
        label.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.shared_collection_detail_message_warn_comment));
        label = this.findViewById(R.id.tv_update_dt_title);
        label.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.shared_project_detail_about_project_information_last_updated));
        label = this.findViewById(R.id.tv_reg_dt_title);
        label.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.shared_project_detail_about_project_information_registered_date));
        this.titleText = this.findViewById(R.id.tv_title);
        this.uploaderNameText = this.findViewById(R.id.tv_uploader_name);
        this.likeCountText = this.findViewById(R.id.tv_likecnt);
        this.commentCountText = this.findViewById(R.id.tv_commentcnt);
        this.downloadCountText = this.findViewById(R.id.tv_downcnt);
        this.shortDescText = this.findViewById(R.id.tv_short_desc);
        this.longDescText = this.findViewById(R.id.tv_long_desc);
        this.updateDateText = this.findViewById(R.id.tv_update_dt);
        this.regDateText = this.findViewById(R.id.tv_reg_dt);
        this.moreCollectionText = this.findViewById(R.id.tv_more_collection);
        this.commentInput = this.findViewById(R.id.ed_comment);
        this.commentSendButton = this.findViewById(R.id.btn_comment_send);
        this.commentSendButton.setOnClickListener(this);
        this.previewButton = this.findViewById(R.id.btn_preview);
        this.previewButton.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.common_word_preview));
        this.previewButton.setOnClickListener(this);
        this.downloadButton = this.findViewById(R.id.btn_download);
        this.downloadButton.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.common_word_download));
        this.downloadButton.setOnClickListener(this);
        this.moreCollectionLayout = this.findViewById(R.id.layout_more_collection);
        this.moreCollectionLayout.setOnClickListener(this);
        this.commentLayout = this.findViewById(R.id.layout_comment);
        this.screenPager = this.findViewById(R.id.pager_screen);
        this.tabDots = this.findViewById(R.id.tab_dots);
        this.commentScroll = this.findViewById(R.id.scroll_comment);
        this.imageBackground = this.findViewById(R.id.img_bg_image);
        this.imageIcon = this.findViewById(R.id.img_image);
        this.fontBackground = this.findViewById(R.id.img_bg_font);
        this.fontIcon = this.findViewById(R.id.img_font);
        this.soundBackground = this.findViewById(R.id.img_bg_sound);
        this.soundIcon = this.findViewById(R.id.img_sound);
        // Row direction with wrapping lets tag chips flow onto new lines, aligned to the start.
        this.tagLayoutManager = new FlexboxLayoutManager(this.getApplicationContext());
        this.tagLayoutManager.setFlexDirection(FlexDirection.ROW);
        this.tagLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        this.tagLayoutManager.setFlexWrap(FlexWrap.WRAP);
        this.tagLayoutManager.setAlignItems(AlignItems.STRETCH);
        this.tagRecycler = this.findViewById(R.id.list_tag);
        this.tagRecycler.setLayoutManager(this.tagLayoutManager);
        // The adapter reads the tags list, which starts empty.
        this.tagRecycler.setAdapter(new SharedCollectionDetailActivity.TagAdapter());

        // Runs only when storage permission is missing; the answer comes back through
        // onPermissionGranted, onPermissionDenied or onPermissionRevoked.
        if (!this.storagePermission.isGranted()) {
            PermissionHelper.setPermissionListener(this);
            PermissionHelper.requestPermissions(this.getApplicationContext());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        this.getMenuInflater().inflate(R.menu.shared_collection_detail_menu, optionsMenu);
        // Stored before updateMenuIcons, which looks its items up in this menu.
        this.optionsMenu = optionsMenu;
        this.updateMenuIcons();
        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        if (this.resultChanged) {
            // The starting intent is handed back, so the caller gets the same extras it sent.
            this.setResult(RESULT_OK, this.getIntent());
        }

        // The slide-right animation is set as the screen closes, whether or not a result was set.
        this.overridePendingTransition(R.anim.ani_slide_right_in, R.anim.ani_slide_right_out);
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A session that became invalid while the screen was in the background closes it on
        // return.
        if (!super.isSessionValid()) {
            this.finish();
        }
    }

    /**
     * Each call builds a new snackbar and replaces the field, so dismissPermissionSnackbar acts on
     * the latest one.
     */
    public final void showPermissionSnackbar() {
        // The message stays until dismissed. dismissPermissionSnackbar does that once the
        // permission is granted.
        this.permissionSnackbar = Snackbar.make(this.coordinatorLayout, StringResolver.getInstance().getString(this.getApplicationContext(), R.string.common_message_permission_denied), Snackbar.LENGTH_INDEFINITE);
        // The action button is handled by a SettingsClickListener; half alpha makes the bar
        // translucent and yellow marks the action text.
        this.permissionSnackbar.setAction(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.common_word_settings), new SettingsClickListener(this));
        this.permissionSnackbar.getView().setAlpha(0.5F);
        this.permissionSnackbar.setActionTextColor(Color.YELLOW);
        this.permissionSnackbar.show();
    }

    public final void dismissPermissionSnackbar() {
        // Does nothing before the first snackbar exists or once it is already gone.
        if (this.permissionSnackbar != null) {
            if (this.permissionSnackbar.isShown()) {
                this.permissionSnackbar.dismiss();
            }
        }
    }

    /**
     * Each '1' at zero-based index i adds the name screen(i+1).png. Example: "1011" gives
     * screen1.png, screen3.png and screen4.png. Names are appended to screenImages, so it should
     * be empty before the call.
     */
    public final void loadScreenImages() {
        ArrayList images = new ArrayList();
        String imagesSeq = MapUtil.getString(this.collectionInfo, "images_seq");

        for (int index = 0; index < imagesSeq.length(); ++index) {
            char flag = imagesSeq.charAt(index);
            if (flag == '1') {
                images.add("screen" + (index + 1) + ".png");
            }
        }

        this.screenImages.addAll(images);
    }

    public void updateMenuIcons() {
        MenuItem likeItem = this.optionsMenu.findItem(R.id.menu_like);
        // A filled red heart marks a liked collection and a white outline an unliked one; the star
        // below follows bookmarked the same way.
        if (this.liked) {
            likeItem.setIcon(R.drawable.ic_heart_filled_red_48);
        } else {
            likeItem.setIcon(R.drawable.ic_heart_empty_white_48);
        }
        MenuItem bookmarkItem = this.optionsMenu.findItem(R.id.menu_bookmark);
        if (this.bookmarked) {
            bookmarkItem.setIcon(R.drawable.star_filled);
        } else {
            bookmarkItem.setIcon(R.drawable.ic_star_white_outlined_48dp);
        }
        MenuItem updateItem = this.optionsMenu.findItem(R.id.menu_update);
        MenuItem deleteItem = this.optionsMenu.findItem(R.id.menu_delete);
        // Only the uploader may update or delete the collection
        if (MapUtil.getInt(this.collectionInfo, "uploader_id") == this.userSession.getUserId()) {
            updateItem.setVisible(true);
            deleteItem.setVisible(true);
        } else {
            updateItem.setVisible(false);
            deleteItem.setVisible(false);
        }
    }

    /**
     * Like and bookmark send the opposite of the current state: with liked true, a tap runs
     * UserStatusTask(0, 0), which turns the like off.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_like) {
            new UserStatusTask(0, this.liked ? 0 : 1).execute();
        } else if (id == R.id.menu_bookmark) {
            new UserStatusTask(1, this.bookmarked ? 0 : 1).execute();
        } else if (id == R.id.menu_delete) {
            new DeleteTask().execute();
        } else if (id == R.id.menu_update) {
            this.openShareUpdate();
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens the share screen of this kind (0 views, 1 blocks, 2 more blocks) on this collection. */
    public void openShareUpdate() {
        // This order must match shareKinds: categoryIndex 1 opens ShareBlockActivity with the
        // extras "shared_block_data" and "shared_block_tags".
        Class<?>[] screens = {ShareViewActivity.class, ShareBlockActivity.class, ShareMoreBlockActivity.class};
        String kind = this.shareKinds[this.categoryIndex];
        Intent intent = new Intent(this.getApplicationContext(), screens[this.categoryIndex]);
        intent.putExtra(kind + "_data", this.collectionInfo);
        intent.putStringArrayListExtra(kind + "_tags", this.getTagTexts());
        // Request code 470 is the one onActivityResult checks to reload after an update.
        this.startActivityForResult(intent, 470);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result means the share was updated, so the detail and the opening list reload.
        if (requestCode == 470 && resultCode == RESULT_OK) {
            this.resultChanged = true;
            this.loadDetail();
        }
    }

    /** Loads this collection's detail: collection type 3, 4 or 5 of categoryIndex, named by view_name or block_name. */
    public void loadDetail() {
        // Example: categoryIndex 2 asks for collection type 5 named by "block_name"; index 0 asks
        // for type 3 named by "view_name".
        new CollectionDetailLoadTask(this, this.categoryIndex + 3, this.categoryIndex == 0 ? "view_name" : "block_name").execute();
    }

    @Override
    public void requestUserStatus(int type) {
        // Status -1 makes UserStatusTask read the state without changing it.
        new UserStatusTask(type, -1).execute();
    }

    /** The signed-in user's params for a call about this collection. */
    public HashMap<String, Object> collectionParams() {
        // A new map on each call, so each task can add its own keys without touching another
        // task's params.
        HashMap<String, Object> params = new HashMap<>();
        params.put("login_id", this.userSession.getLoginId());
        params.put("session_id", this.userSession.getSessionId());
        params.put("shared_id", this.sharedId);
        params.put("collection_type", this.categoryIndex + 3);
        return params;
    }

    /**
     * Reads (status -1) or sets (0 off, 1 on) the user's like (type 0) or bookmark (type 1) of this
     * collection; the menu and the like count follow the answer.
     */
    public class UserStatusTask extends BaseAsyncTask {
        /**
         * type is 0 for like and 1 for bookmark; status is -1 to read, 0 to turn off and 1 to turn
         * on.
         */
        private final int type;
        private final int status;
        /**
         * on holds the state after the call; likeCount holds the count returned by a set call and
         * stays 0 on a read.
         */
        private boolean on;
        private int likeCount;

        public UserStatusTask(int type, int status) {
            super(SharedCollectionDetailActivity.this.getApplicationContext());
            this.type = type;
            this.status = status;
            // The task registers itself with the activity through addTask as soon as it is built.
            SharedCollectionDetailActivity.this.addTask(this);
        }

        @Override
        public void doWork() {
            HashMap<String, Object> params = collectionParams();
            params.put("status_type", this.type);
            // Read path: the server's answer is taken as the current state.
            if (this.status < 0) {
                this.on = new ApiClient().getCollectionUserStatus(params);
            } else {
                params.put("status", this.status);
                this.likeCount = new ApiClient().setCollectionUserStatus(params);
                // Set path: the new state comes from the requested status, and the server's return
                // value is taken as a like count.
                this.on = this.status == 1;
            }
        }

        /**
         * Writes the state into liked or bookmarked, then redraws the menu through
         * supportInvalidateOptionsMenu.
         */
        @Override
        public void onSuccess() {
            if (this.type == 0) {
                liked = this.on;
            } else {
                bookmarked = this.on;
            }
            // After a change, not a read: the result is marked changed, the returned count is
            // written to the like counter for either type, and turning the bookmark on shows the
            // completion dialog.
            if (this.status >= 0) {
                resultChanged = true;
                likeCountText.setText(String.valueOf(this.likeCount));
                if (this.type == 1 && this.on) {
                    showAddCollectionCompleteDialog(StringResolver.getInstance().getString(context, R.string.shared_collection_detail_message_dialog_add_collection_complete));
                }
            }
            supportInvalidateOptionsMenu();
        }
    }

    /** Deletes this collection on the server (the uploader's own only) and leaves with the list to reload. */
    public class DeleteTask extends BaseAsyncTask {
        /**
         * The server's reply text to the delete call.
         */
        private String answer;

        public DeleteTask() {
            super(SharedCollectionDetailActivity.this.getApplicationContext());
            SharedCollectionDetailActivity.this.addTask(this);
        }

        @Override
        public void doWork() {
            this.answer = new ApiClient().deleteSharedCollection(collectionParams());
        }

        @Override
        public void onSuccess() {
            // Comparing from the literal accepts a null reply; a null or any other reply leaves
            // the screen open and unchanged.
            if ("success".equals(this.answer)) {
                resultChanged = true;
                // Goes through onBackPressed so resultChanged, set just above, turns into
                // RESULT_OK for the caller.
                onBackPressed();
            }
        }
    }

    /**
     * Opens the included-items detail for collectionType (3, 4 or 5). shared_id and file_seq come
     * from collectionInfo, so the map must be loaded first.
     */
    public void openIncludedCollection(int collectionType) {
        Intent intent = new Intent(this.getApplicationContext(), IncludedCollectionDetailActivity.class);
        intent.putExtra("shared_id", MapUtil.getInt(this.collectionInfo, "shared_id"));
        intent.putExtra("collection_type", collectionType);
        intent.putExtra("file_seq", MapUtil.getString(this.collectionInfo, "file_seq"));
        this.startActivity(intent);
    }

    /**
     * Renames a sound inside parsed blocks: a parameter whose param info has type "sound" and
     * equals oldName becomes newName. bean.parameters needs an entry at each param info index.
     * Example: infos [sound, int], parameters ["beep", "3"], oldName "beep", newName "beep_1"
     * gives ["beep_1", "3"].
     */
    public void replaceSoundParams(ArrayList<BlockBean> list, String oldName, String newName) {
        for (BlockBean bean : list) {
            ArrayList<ParamClassInfo> paramClassInfo = bean.getParamClassInfo();
            if (paramClassInfo.size() > 0) {
                for (int index = 0; index < paramClassInfo.size(); index++) {
                    ParamClassInfo info = paramClassInfo.get(index);
                    String parameter = bean.parameters.get(index);
                    if (info.isType("sound") && parameter.equals(oldName)) {
                        bean.parameters.set(index, newName);
                    }
                }
            }
        }
    }

    /**
     * Same walk as replaceSoundParams, but a parameter matches when its info has type "resource"
     * or "resource_bg", which covers both kinds of image parameter.
     */
    public void replaceImageParams(ArrayList<BlockBean> list, String oldName, String newName) {
        for (BlockBean bean : list) {
            ArrayList<ParamClassInfo> paramClassInfo = bean.getParamClassInfo();
            if (paramClassInfo.size() > 0) {
                for (int index = 0; index < paramClassInfo.size(); index++) {
                    ParamClassInfo info = paramClassInfo.get(index);
                    String parameter = bean.parameters.get(index);
                    if ((info.isType("resource") || info.isType("resource_bg")) && parameter.equals(oldName)) {
                        bean.parameters.set(index, newName);
                    }
                }
            }
        }
    }

    /**
     * Same walk as replaceSoundParams for parameters of type "font".
     */
    public void replaceFontParams(ArrayList<BlockBean> list, String oldName, String newName) {
        for (BlockBean bean : list) {
            ArrayList<ParamClassInfo> paramClassInfo = bean.getParamClassInfo();
            if (paramClassInfo.size() > 0) {
                for (int index = 0; index < paramClassInfo.size(); index++) {
                    ParamClassInfo info = paramClassInfo.get(index);
                    String parameter = bean.parameters.get(index);
                    if (info.isType("font") && parameter.equals(oldName)) {
                        bean.parameters.set(index, newName);
                    }
                }
            }
        }
    }

    /**
     * Reads the text at path and parses it into views with Gson; any exception is printed and the
     * empty list made first is returned, so a missing or unreadable file looks the same as an
     * empty one.
     */
    public ArrayList<ViewBean> readViewBeans(FileBytesReader reader, String path) {
        ArrayList<ViewBean> list = new ArrayList<>();
        try {
            String content = reader.readText(path);
            list = BeanParser.parseViewBeans(new Gson(), content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Block counterpart of readViewBeans with the same handling: on any exception the caller gets
     * an empty list.
     */
    public ArrayList<BlockBean> readBlockBeans(FileBytesReader reader, String path) {
        ArrayList<BlockBean> list = new ArrayList<>();
        try {
            String content = reader.readText(path);
            list = BeanParser.parseBlockBeans(new Gson(), content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** One page per name in screenImages, loaded from the collection's uploaded screenshot. */
    public class ScreenAdapter extends BasePagerAdapter {
        /**
         * Inflates one page, starts its screenshot load and returns the page itself as the pager's
         * key for this position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = ViewInflater.inflate(SharedCollectionDetailActivity.this, R.layout.fr_shared_collection_detail_screen);
            ImageView screen = page.findViewById(R.id.screen);
            // The folder bucket is sharedId % 10: a view 1234 with screen1.png resolves to
            // /shared_view/4/1234/screen1.png. A failed load shows the fallback drawable.
            String imageUrl = "http://share.example/" + shareKinds[categoryIndex] + "/" + (sharedId % 10) + "/" + sharedId + "/" + screenImages.get(position);
            // The shared signature lets cached screenshots be reused until initGlideSignature
            // changes it.
            Glide.with(getApplicationContext()).load(imageUrl).signature(getGlideSignature()).error(R.drawable.ic_sketchware_96dp).into(screen);
            // A pager adapter must add the page to the container itself; the pager does not do it.
            container.addView(page);
            return page;
        }

        @Override
        public int getCount() {
            // Follows screenImages, so its size decides how many pages and dots appear.
            return screenImages.size();
        }
    }

    /**
     * Shows tags as colored chips in the flexbox list; tapping a chip searches for that tag.
     */
    public class TagAdapter extends RecyclerView.Adapter<SharedCollectionDetailActivity.TagAdapter.TagViewHolder> {
        public int selectedPosition = -1;

        @Override
        public SharedCollectionDetailActivity.TagAdapter.TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag, parent, false);
            return new SharedCollectionDetailActivity.TagAdapter.TagViewHolder(item);
        }

        @Override
        public void onBindViewHolder(SharedCollectionDetailActivity.TagAdapter.TagViewHolder holder, int position) {
            // Example: a tag text "layout" is shown as "#layout".
            String tagText = MapUtil.getString((HashMap) SharedCollectionDetailActivity.this.tags.get(position), "tag_text");
            tagText = "#" + tagText;
            this.applyTagColor(holder.tagLayout, position);
            holder.tagText.setText(tagText);
        }

        @Override
        public int getItemCount() {
            return SharedCollectionDetailActivity.this.tags.size();
        }

        // Cycles the tag background through six colors
        public void applyTagColor(View view, int position) {
            // The tag layout's background must be a GradientDrawable, and its color is changed in
            // place. Colors repeat every six tags: position 7 gives 7 % 6 = 1, which is yellow.
            // The 1-pixel stroke uses the fill color, so the border matches the chip.
            GradientDrawable background = (GradientDrawable) view.getBackground();
            switch (position % 6) {
                case 0:
                    background.setColor(SharedCollectionDetailActivity.this.getResources().getColor(R.color.scolor_green_normal));
                    background.setStroke(1, SharedCollectionDetailActivity.this.getResources().getColor(R.color.scolor_green_normal));
                    break;
                case 1:
                    background.setColor(SharedCollectionDetailActivity.this.getResources().getColor(R.color.scolor_yellow_01));
                    background.setStroke(1, SharedCollectionDetailActivity.this.getResources().getColor(R.color.scolor_yellow_01));
                    break;
                case 2:
                    background.setColor(SharedCollectionDetailActivity.this.getResources().getColor(R.color.scolor_purple_01));
                    background.setStroke(1, SharedCollectionDetailActivity.this.getResources().getColor(R.color.scolor_purple_01));
                    break;
                case 3:
                    background.setColor(SharedCollectionDetailActivity.this.getResources().getColor(R.color.color_btn_ltorange_highlight));
                    background.setStroke(1, SharedCollectionDetailActivity.this.getResources().getColor(R.color.color_btn_ltorange_highlight));
                    break;
                case 4:
                    background.setColor(SharedCollectionDetailActivity.this.getResources().getColor(R.color.color_primary));
                    background.setStroke(1, SharedCollectionDetailActivity.this.getResources().getColor(R.color.color_primary));
                    break;
                case 5:
                    background.setColor(SharedCollectionDetailActivity.this.getResources().getColor(R.color.scolor_red_01));
                    background.setStroke(1, SharedCollectionDetailActivity.this.getResources().getColor(R.color.scolor_red_01));
            }

        }

        public class TagViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout tagLayout;
            public TextView tagText;
            public ImageView cancelButton;

            public TagViewHolder(View view) {
                super(view);
                this.tagLayout = view.findViewById(R.id.layout_tag);
                this.tagText = view.findViewById(R.id.tv_tag);
                this.cancelButton = view.findViewById(R.id.img_cancelbtn);
                // Taps on the chip go to a TagSearchClickListener that holds this holder and the
                // adapter.
                this.tagLayout.setOnClickListener(new TagSearchClickListener(this, SharedCollectionDetailActivity.TagAdapter.this));
            }

            /**
             * Opens search results for keyword in this collection's category: categoryIndex 0 maps
             * to 0, 1 to 1, and any other value to 2.
             */
            public final void searchTag(String keyword) {
                Intent intent = new Intent(SharedCollectionDetailActivity.this.getApplicationContext(), SearchResultActivity.class);
                intent.putExtra("key_word", keyword);
                int categoryNum = 2;
                switch (SharedCollectionDetailActivity.this.categoryIndex) {
                    case 0:
                        categoryNum = 0;
                        break;
                    case 1:
                        categoryNum = 1;
                }

                intent.putExtra("category_num", categoryNum);
                // If a search screen is already in the task, the activities above it are closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // onActivityResult acts only on code 470, so the search screen's answer to 850
                // changes nothing here.
                SharedCollectionDetailActivity.this.startActivityForResult(intent, 850);
            }
        }
    }

    /**
     * One comment row: it inflates the comment item layout into itself and keeps its user, date,
     * text and crown views.
     */
    public class CommentView extends LinearLayout {
        public ImageView crownImage;
        public TextView userNameText;
        public TextView regDateText;
        public TextView commentText;

        public CommentView(Context context) {
            super(context);
            this.initView(context);
        }

        public final void initView(Context context) {
            // The item layout is inflated with this view as its parent, so the lookups below
            // search inside this row.
            ViewInflater.inflate(context, this, R.layout.language_detail_comment_item);
            this.userNameText = this.findViewById(R.id.tv_comment_user);
            this.regDateText = this.findViewById(R.id.tv_reg_dt);
            this.commentText = this.findViewById(R.id.tv_comment);
            this.crownImage = this.findViewById(R.id.img_crown);
            // Only web addresses in a comment become links. The movement method makes those
            // links clickable.
            this.commentText.setAutoLinkMask(Linkify.WEB_URLS);
            this.commentText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
