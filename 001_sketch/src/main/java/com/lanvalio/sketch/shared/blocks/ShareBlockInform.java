/*
 * Builds the information page of a block-sharing form as a vertical layout with a read-only name,
 * a short and a long description, up to three screenshots and up to ten tags. setData fills the
 * widgets and the shared lists from a ShareCollectionBean, and the user edits them. isValid then
 * checks the limits, and applyToBean writes the descriptions and the same list objects back into a
 * bean. This class is the one TextWatcher for all three text inputs and picks the field to update
 * by which input has focus. The three inner adapters read the outer lists directly, so any change
 * to existScreens, screenshots, addedTags or the recommendation items must be followed by a notify
 * call on the matching adapter.
 */
package com.lanvalio.sketch.shared.blocks;

import app.core.util.BitmapUtil;
import app.core.common.ColorUtil;
import app.core.util.AlertDialogBuilder;
import app.common.util.ToastUtil;
import app.core.common.KeyboardUtil;
import core.shared.util.ViewInflater;
import app.core.util.MapUtil;
import app.core.common.ScreenshotClickListener;
import app.core.util.DialogCancelListener;
import app.core.common.ScreenshotDeleteClickListener;
import app.core.common.ScreenshotDeleteConfirmListener;
import app.core.common.ShareInformPage;
import app.common.util.StringResolver;
import app.core.common.TagRemoveClickListener;
import app.core.common.TagInputActionListener;
import app.core.common.TagRecommendClickListener;
import app.core.util.UriPathResolver;
import app.core.util.AnimationUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.sketch.beans.ShareCollectionBean;
import com.lanvalio.sketch.shared.ShareCollectionActivity;
import com.bumptech.glide.Glide;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.sketchware.tn.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Implements the page contract through isValid, setRequestResult and applyToBean, and is itself
 * the text watcher that initView registers on the inputs.
 */
public class ShareBlockInform extends LinearLayout implements ShareInformPage, TextWatcher {
    /**
     * Stored by initView and used for resources, toasts, Glide and the casts to
     * ShareCollectionActivity in the screenshot holder.
     */
    public Context context;
    public TextView collectionNameView;
    public EditText shortDescInput;
    public EditText longDescInput;
    public EditText tagInput;
    public TextView shortDescLimitView;
    public TextView longDescLimitView;
    public TextView tagCountLimitView;
    /**
     * File names of screenshots already on the server; when bound, each is appended to a path
     * built from sharedId.
     */
    public ArrayList<String> existScreens = new ArrayList<>();
    /**
     * Bitmaps picked during this session; the screenshot grid lists them after existScreens.
     */
    public ArrayList<Bitmap> screenshots = new ArrayList<>();
    /**
     * Tags chosen so far; addTag stores them lowercase without a leading '#', and at most 10.
     */
    public ArrayList<String> addedTags = new ArrayList<>();
    /**
     * Candidate tags searched by filterTagRecommend; setData fills them from the bean.
     */
    public ArrayList<String> allTags = new ArrayList<>();
    public RecyclerView tagList;
    public FlexboxLayoutManager flexLayoutManager;
    public LinearLayout tagRecommendLayout;
    public RecyclerView tagRecommendList;
    public TagRecommendAdapter tagRecommendAdapter;
    public RecyclerView screenshotList;
    /**
     * Copied from the bean in setData, and written back by applyToBean only when the bean already
     * holds a non-empty value.
     */
    public String removeScreenSeq = "";
    /**
     * Stays -1 unless setData finds a different shared_id; it forms part of each existing
     * screenshot's path.
     */
    public int sharedId = -1;

    public ShareBlockInform(Context context) {
        super(context);
        // All child views are looked up here, so every other method assumes initView has run.
        this.initView(context);
    }

    @Override
    public boolean isValid() {
        // Checks run in order and stop at the first failure, so only one toast appears. Lengths
        // are of trimmed text, so a short description made only of spaces counts as empty.
        if (shortDescInput.getText().toString().trim().length() <= 0) {
            showToast(StringResolver.getInstance().getString(context, R.string.share_collection_information_message_short_desc));
            return false;
        }

        // The limit is 80 trimmed characters, the same bound at which onTextChanged turns the
        // counter red.
        if (shortDescInput.getText().toString().trim().length() > 80) {
            showToast(StringResolver.getInstance().getString(context, R.string.share_collection_information_message_desc_length));
            return false;
        }

        // Uses the same length message as the short description; there is no lower bound, so an
        // empty long description passes.
        if (longDescInput.getText().toString().trim().length() > 1024) {
            showToast(StringResolver.getInstance().getString(context, R.string.share_collection_information_message_desc_length));
            return false;
        }

        // At least one screenshot, old or new, is needed; a grid holding only the add slot fails
        // here.
        if (existScreens.size() <= 0 && screenshots.size() <= 0) {
            showToast(StringResolver.getInstance().getString(getContext(), R.string.share_collection_information_message_screenshots));
            return false;
        }

        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Focus decides which field the change belongs to, because the same watcher sits on all
        // three inputs. Changes made while none of them has focus, as with setText in setData,
        // update nothing here. Example: typing in the short description until its trimmed text is
        // 81 characters shows (81/80) in red.
        if (shortDescInput.isFocused()) {
            shortDescLimitView.setText("(" + text.toString().trim().length() + "/80" + ")");
            if (text.toString().trim().length() > 80) {
                shortDescLimitView.setTextColor(ColorUtil.getColor(context, R.color.scolor_red_01));
            } else {
                shortDescLimitView.setTextColor(Color.BLACK);
            }
        } else if (longDescInput.isFocused()) {
            longDescLimitView.setText("(" + text.toString().trim().length() + "/1024" + ")");
            if (text.toString().trim().length() > 1024) {
                longDescLimitView.setTextColor(ColorUtil.getColor(context, R.color.scolor_red_01));
            } else {
                longDescLimitView.setTextColor(Color.BLACK);
            }
        } else if (tagInput.isFocused()) {
            // Clearing the tag input, which addTag and canAddTag also do through setText, hides
            // the recommendations and skips filtering.
            if (text.toString().length() == 0) {
                tagRecommendLayout.setVisibility(View.GONE);
                return;
            }
            // A trailing space commits the typed tag
            if (text.toString().charAt(text.length() - 1) == ' ') {
                // Example: typing a, b and then a space gives "ab ", so "ab" goes to addTag; text
                // made only of spaces is cleared instead.
                String tag = text.toString().trim();
                if (tag.length() > 0) {
                    addTag(tag);
                } else {
                    tagInput.setText("");
                }
            }
            // Runs on each non-empty change of the tag input, so the recommendation list follows
            // every keystroke.
            filterTagRecommend(text.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    public void setCollectionSelected(String str) {
    }

    /**
     * Each field is taken only when present and non-empty, so blank bean values leave the current
     * widget text and lists as they are. The lists are assigned rather than copied, so this view
     * and the bean then share the same list objects.
     */
    public void setData(ShareCollectionBean shareCollectionBean) {
        // A shared_id of -1 is treated like an absent key and keeps the default.
        if (shareCollectionBean.collectionData.containsKey("shared_id") && MapUtil.getInt(shareCollectionBean.collectionData, "shared_id") != -1) {
            sharedId = MapUtil.getInt(shareCollectionBean.collectionData, "shared_id");
        }
        if (shareCollectionBean.collectionData.containsKey("block_name") && MapUtil.getString(shareCollectionBean.collectionData, "block_name").length() > 0) {
            collectionNameView.setText(MapUtil.getString(shareCollectionBean.collectionData, "block_name"));
        }
        if (shareCollectionBean.collectionData.containsKey("short_desc") && MapUtil.getString(shareCollectionBean.collectionData, "short_desc").length() > 0) {
            shortDescInput.setText(MapUtil.getString(shareCollectionBean.collectionData, "short_desc"));
        }
        if (shareCollectionBean.collectionData.containsKey("long_desc") && MapUtil.getString(shareCollectionBean.collectionData, "long_desc").length() > 0) {
            longDescInput.setText(MapUtil.getString(shareCollectionBean.collectionData, "long_desc"));
        }
        if (shareCollectionBean.collectionData.containsKey("remove_screen_seq") && MapUtil.getString(shareCollectionBean.collectionData, "remove_screen_seq").length() > 0) {
            removeScreenSeq = MapUtil.getString(shareCollectionBean.collectionData, "remove_screen_seq");
        }
        if (shareCollectionBean.arrExistScreens.size() > 0) {
            existScreens = shareCollectionBean.arrExistScreens;
        }
        if (shareCollectionBean.arrScreens.size() > 0) {
            screenshots = shareCollectionBean.arrScreens;
        }
        if (shareCollectionBean.arrAddedTags.size() > 0) {
            addedTags = shareCollectionBean.arrAddedTags;
        }
        if (shareCollectionBean.arrAllTags.size() > 0) {
            allTags = shareCollectionBean.arrAllTags;
        }

        // Counters are refreshed here because the setText calls above happen without focus and so
        // do not reach the counter code in onTextChanged.
        updateLimitCounters();
        screenshotList.getAdapter().notifyDataSetChanged();
        tagList.getAdapter().notifyDataSetChanged();
        // With no tags, the tag list keeps whatever visibility it already has.
        if (addedTags.size() > 0) {
            tagList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setRequestResult(Intent intent) {
        // Expects an Intent whose data is an image Uri; a Uri that UriPathResolver cannot turn
        // into a file path is ignored without a message.
        String imagePath;
        Uri data = intent.getData();
        if ((imagePath = UriPathResolver.getPath(context, data)) == null) {
            return;
        }

        try {
            Bitmap bitmap = BitmapUtil.decodeScaledBitmap(imagePath, 512, 512);
            // The EXIF Orientation tag is read with -1 as default. Only the three plain rotations
            // map to an angle, and a missing tag, normal orientation or any flipped value leaves
            // the angle at 0.
            int orientation = new ExifInterface(imagePath).getAttributeInt("Orientation", -1);
            int rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270;
            }

            // Example: a photo tagged ORIENTATION_ROTATE_90 is passed to rotateBitmap with 90
            // before being added. The new bitmap goes after the existing screens in the grid, at
            // position existScreens.size() + screenshots.size() - 1.
            screenshots.add(BitmapUtil.rotateBitmap(bitmap, rotationAngle));
            screenshotList.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            Toast.makeText(context, StringResolver.getInstance().getString(context, R.string.common_error_unknown), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void applyToBean(ShareCollectionBean shareCollectionBean) {
        // Keyboards are hidden for all three inputs because any of them may hold focus when the
        // page is left.
        KeyboardUtil.hideKeyboard(getContext(), shortDescInput);
        KeyboardUtil.hideKeyboard(getContext(), longDescInput);
        KeyboardUtil.hideKeyboard(getContext(), tagInput);
        // Descriptions are stored trimmed, matching how isValid measures them.
        shareCollectionBean.collectionData.put("short_desc", shortDescInput.getText().toString().trim());
        shareCollectionBean.collectionData.put("long_desc", longDescInput.getText().toString().trim());
        // removeScreenSeq is written only when the bean already has a non-empty value under that
        // key, so this method does not add the key to a bean that lacks it.
        if (shareCollectionBean.collectionData.containsKey("remove_screen_seq") && MapUtil.getString(shareCollectionBean.collectionData, "remove_screen_seq").length() > 0) {
            shareCollectionBean.collectionData.put("remove_screen_seq", removeScreenSeq);
        }
        // The lists are handed over by reference, so after this call later edits on the page also
        // change the bean's lists.
        shareCollectionBean.arrExistScreens = existScreens;
        shareCollectionBean.arrScreens = screenshots;
        shareCollectionBean.arrAddedTags = addedTags;
    }

    public void showToast(String message) {
        ToastUtil.makeToast(getContext(), message, Toast.LENGTH_LONG).show();
    }

    public final void filterTagRecommend(String text) {
        // Exactly one leading '#' is removed. Example: "#And" becomes "and", which matches both
        // "android" and "Hand" because each candidate is lowercased too.
        String query = (text.length() <= 0 || text.charAt(0) != '#') ? text : text.substring(1);
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        // Items are cleared first, so an empty query leaves the list empty and the box hidden
        // below.
        tagRecommendAdapter.items.clear();
        if (lowerQuery.length() > 0) {
            Iterator<String> it = allTags.iterator();
            while (it.hasNext()) {
                String tag = it.next();
                if (tag.toLowerCase().contains(lowerQuery)) {
                    tagRecommendAdapter.items.add(tag);
                }
            }
        }
        tagRecommendAdapter.notifyDataSetChanged();
        // Hides the box when nothing matches; otherwise it shows the box and scrolls to the first
        // match so the new results start at the top.
        if (tagRecommendAdapter.getItemCount() == 0) {
            tagRecommendLayout.setVisibility(View.GONE);
            return;
        }
        tagRecommendLayout.setVisibility(View.VISIBLE);
        tagRecommendList.scrollToPosition(0);
    }

    public final void initView(Context context) {
        this.context = context;
        // The layout is inflated into this view itself, so the findViewById calls below search its
        // own children.
        ViewInflater.inflate(context, this, R.layout.share_collection_inform);
        AnimationUtil.animateView(this, 600, 200, null);
        ((TextView) findViewById(R.id.tv_title_collection_name)).setText(StringResolver.getInstance().getString(getContext(), R.string.share_block_information_title_block_name));
        ((TextView) findViewById(R.id.tv_title_short_desc)).setText(StringResolver.getInstance().getString(getContext(), R.string.share_collection_information_title_short_desc));
        ((TextView) findViewById(R.id.tv_title_long_desc)).setText(StringResolver.getInstance().getString(getContext(), R.string.share_collection_information_title_long_desc));
        ((TextView) findViewById(R.id.tv_title_screenshots)).setText(StringResolver.getInstance().getString(getContext(), R.string.share_collection_information_title_screenshots));
        ((TextView) findViewById(R.id.tv_title_tag_name)).setText(StringResolver.getInstance().getString(getContext(), R.string.share_collection_inform_title_tag));
        ((TextView) findViewById(R.id.tv_title_tag_recommend)).setText(StringResolver.getInstance().getString(getContext(), R.string.share_collection_inform_title_related_tag));
        // Each input gets this class as its watcher, and onTextChanged then tells the inputs apart
        // by focus.
        this.shortDescInput = findViewById(R.id.ed_input_short_desc);
        this.shortDescInput.addTextChangedListener(this);
        this.shortDescInput.setHint(StringResolver.getInstance().getString(getContext(), R.string.share_collection_information_message_hint_short_desc));
        this.longDescInput = findViewById(R.id.ed_input_long_desc);
        this.longDescInput.addTextChangedListener(this);
        this.longDescInput.setHint(StringResolver.getInstance().getString(getContext(), R.string.share_collection_information_message_hint_long_desc));
        this.tagInput = findViewById(R.id.ed_input_tag);
        this.tagInput.addTextChangedListener(this);
        this.tagInput.setHint(StringResolver.getInstance().getString(getContext(), R.string.share_collection_inform_message_input_tag));
        // Editor actions on the tag input are handled by TagInputActionListener, which receives
        // this page.
        tagInput.setOnEditorActionListener(new TagInputActionListener(this));
        this.collectionNameView = findViewById(R.id.tv_collection_name);
        this.shortDescLimitView = findViewById(R.id.tv_short_desc_limit);
        this.longDescLimitView = findViewById(R.id.tv_long_desc_limit);
        this.tagCountLimitView = findViewById(R.id.tv_tag_count_limit);
        this.screenshotList = findViewById(R.id.list_screenshots);
        this.screenshotList.setHasFixedSize(true);
        // Screenshots sit in a four-column grid, and the adapter returns at most three items, so
        // they stay in one row.
        this.screenshotList.setLayoutManager(new GridLayoutManager(context, 4));
        this.screenshotList.setAdapter(new ScreenshotAdapter());
        // Tags flow left to right and wrap onto new rows, so chips of different widths pack
        // together.
        this.flexLayoutManager = new FlexboxLayoutManager(getContext());
        this.flexLayoutManager.setFlexDirection(FlexDirection.ROW);
        this.flexLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        this.flexLayoutManager.setFlexWrap(FlexWrap.WRAP);
        this.flexLayoutManager.setAlignItems(AlignItems.STRETCH);
        this.tagList = findViewById(R.id.list_tag);
        this.tagList.setLayoutManager(this.flexLayoutManager);
        this.tagList.setAdapter(new TagAdapter());
        // The recommendation adapter is kept in a field because filterTagRecommend changes its
        // items directly.
        this.tagRecommendAdapter = new TagRecommendAdapter();
        this.tagRecommendList = findViewById(R.id.list_tag_recommend);
        this.tagRecommendList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        this.tagRecommendList.setAdapter(this.tagRecommendAdapter);
        this.tagRecommendLayout = findViewById(R.id.layout_tag_recommend);
    }

    public final void updateLimitCounters() {
        // Counts raw text length with spaces included, while onTextChanged counts trimmed text, so
        // the two can show different numbers for text with outer spaces.
        int shortDescLength = this.shortDescInput.length();
        this.shortDescLimitView.setText("(" + shortDescLength + "/80" + ")");
        int longDescLength = this.longDescInput.length();
        this.longDescLimitView.setText("(" + longDescLength + "/1024" + ")");
        // Text colors are not changed here; onTextChanged and addTag are the methods that switch
        // them between red and black.
        int tagCount = this.addedTags.size();
        this.tagCountLimitView.setText("(" + tagCount + "/10" + ")");
    }

    public final void addTag(String tag) {
        // The limit is checked before the tag is examined, so at ten tags even an invalid or
        // duplicate entry gets only the limit toast, and the typed text stays.
        if (addedTags.size() == 10) {
            ToastUtil.makeToast(getContext(), StringResolver.getInstance().getString(getContext(), R.string.share_collection_inform_message_limit_tag_count), Toast.LENGTH_SHORT).show();
            return;
        }
        // Precondition: tag is non-empty, since callers pass trimmed, non-empty text. Only one
        // leading '#' is stripped, so "##a" becomes "#a" and canAddTag rejects it.
        if (tag.charAt(0) == '#') {
            tag = tag.substring(1);
        }
        // canAddTag shows its own toast when it rejects a tag, so nothing more is needed here.
        if (canAddTag(tag)) {
            // Stored lowercase, so "Android" and "android" count as the same tag.
            String lowerTag = tag.toLowerCase(Locale.getDefault());
            addedTags.add(lowerTag);
            tagList.getAdapter().notifyDataSetChanged();
            if (tagList.getVisibility() == View.GONE) {
                tagList.setVisibility(View.VISIBLE);
            }
            tagCountLimitView.setText("(" + addedTags.size() + "/10" + ")");
            // Example: adding the tenth tag shows (10/10) in red, while any lower count is shown
            // in black.
            if (addedTags.size() == 10) {
                tagCountLimitView.setTextColor(ColorUtil.getColor(context, R.color.scolor_red_01));
            } else {
                tagCountLimitView.setTextColor(Color.BLACK);
            }
            // Clearing the input fires onTextChanged, which hides the recommendations because the
            // text is empty; filterTagRecommend with the now empty text then also clears the
            // recommendation items.
            tagInput.setText("");
            filterTagRecommend(tagInput.getText().toString());
        }
    }

    public final boolean canAddTag(String tag) {
        // The tag arrives here with one leading '#' already stripped, so a lone "#" reaches this
        // check as empty.
        if (tag.length() == 0) {
            ToastUtil.makeToast(getContext(), StringResolver.getInstance().getString(getContext(), R.string.share_collection_inform_message_no_input_tag), Toast.LENGTH_SHORT).show();
            tagInput.setText("");
            return false;
        }

        // Any remaining '#' at any position rejects the tag and clears the input; for example,
        // "a#b" fails here.
        for (int i = 0; i < tag.length(); i++) {
            if (tag.charAt(i) == '#') {
                ToastUtil.makeToast(getContext(), StringResolver.getInstance().getString(getContext(), R.string.share_collection_inform_message_tag_middle_sharp), Toast.LENGTH_SHORT).show();
                tagInput.setText("");
                return false;
            }
        }

        // Matched in lowercase, as the tags are stored. Unlike the two checks above, the
        // typed text is kept on a duplicate.
        Iterator<String> it = addedTags.iterator();
        while (it.hasNext()) {
            if (it.next().equals(tag.toLowerCase(Locale.getDefault()))) {
                ToastUtil.makeToast(getContext(), StringResolver.getInstance().getString(getContext(), R.string.share_collection_inform_message_tag_added_already), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /**
     * Shows addedTags as colored chips in the flexbox list; a click on a chip goes to
     * TagRemoveClickListener with this holder and adapter.
     */
    public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
        public int selectedPosition = -1;

        public class TagViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout layout;
            public TextView tagText;
            public ImageView cancelButton;

            public TagViewHolder(View view) {
                super(view);
                this.layout = view.findViewById(R.id.layout_tag);
                this.tagText = view.findViewById(R.id.tv_tag);
                this.cancelButton = view.findViewById(R.id.img_cancelbtn);
                this.layout.setOnClickListener(new TagRemoveClickListener(this, TagAdapter.this));
            }
        }

        /**
         * Colors cycle through six by position. Example: position 7 gives 7 % 6 = 1, which is
         * yellow. The background must be a GradientDrawable or the cast throws ClassCastException,
         * and the fill and the 1-pixel stroke get the same color.
         */
        public void applyTagColor(View view, int position) {
            GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
            switch (position % 6) {
                case 0: {
                    gradientDrawable.setColor(getResources().getColor(R.color.scolor_green_normal));
                    gradientDrawable.setStroke(1, getResources().getColor(R.color.scolor_green_normal));
                }
                break;

                case 1: {
                    gradientDrawable.setColor(getResources().getColor(R.color.scolor_yellow_01));
                    gradientDrawable.setStroke(1, getResources().getColor(R.color.scolor_yellow_01));
                }
                break;

                case 2: {
                    gradientDrawable.setColor(getResources().getColor(R.color.scolor_purple_01));
                    gradientDrawable.setStroke(1, getResources().getColor(R.color.scolor_purple_01));
                }
                break;

                case 3: {
                    gradientDrawable.setColor(getResources().getColor(R.color.color_btn_ltorange_highlight));
                    gradientDrawable.setStroke(1, getResources().getColor(R.color.color_btn_ltorange_highlight));
                }
                break;

                case 4: {
                    gradientDrawable.setColor(getResources().getColor(R.color.color_primary));
                    gradientDrawable.setStroke(1, getResources().getColor(R.color.color_primary));
                }
                break;
                
                case 5: {
                    gradientDrawable.setColor(getResources().getColor(R.color.scolor_red_01));
                    gradientDrawable.setStroke(1, getResources().getColor(R.color.scolor_red_01));
                }
                break;
            }
        }

        @Override
        public TagAdapter.TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new TagAdapter.TagViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tag, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(TagAdapter.TagViewHolder tagViewHolder, int position) {
            // The '#' is added only for display; addTag stores tags without it.
            tagViewHolder.cancelButton.setVisibility(View.VISIBLE);
            String tagText = "#" + addedTags.get(position);
            applyTagColor(tagViewHolder.layout, position);
            tagViewHolder.tagText.setText(tagText);
        }

        @Override
        public int getItemCount() {
            return addedTags.size();
        }
    }

    /**
     * Lists the existing screenshots, then the new bitmaps, then an add slot while fewer than
     * three are present.
     */
    public class ScreenshotAdapter extends RecyclerView.Adapter<ScreenshotAdapter.ScreenshotViewHolder> {
        public int selectedPosition = -1;

        public class ScreenshotViewHolder extends RecyclerView.ViewHolder {
            public ImageView screenView;
            public ImageView deleteView;

            public ScreenshotViewHolder(View view) {
                super(view);
                this.screenView = view.findViewById(R.id.img_screen);
                this.deleteView = view.findViewById(R.id.img_delete);
                this.screenView.setOnClickListener(new ScreenshotClickListener(this, ScreenshotAdapter.this));
                this.deleteView.setOnClickListener(new ScreenshotDeleteClickListener(this, ScreenshotAdapter.this));
            }

            /**
             * Opens a chooser for images from external storage. Because context is cast to
             * ShareCollectionActivity, this page must be hosted by that activity, and the result
             * goes to that activity with request code 468.
             */
            public final void openImagePicker() {
                Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                ((ShareCollectionActivity) context).startActivityForResult(Intent.createChooser(intent, StringResolver.getInstance().getString(context, R.string.common_word_choose)), 468);
            }

            public final void showDeleteDialog() {
                // Same host requirement as openImagePicker. Deletion itself happens
                // in the confirm listener.
                AlertDialogBuilder dialog = new AlertDialogBuilder((ShareCollectionActivity) context);
                dialog.setTitle(StringResolver.getInstance().getString(context, R.string.publish_images_title_dialog_delete_screenshot));
                dialog.setIcon(R.drawable.delete_96);
                dialog.setMessage(StringResolver.getInstance().getString(context, R.string.publish_images_message_dialog_delete_screenshot));
                dialog.setPositiveButton(StringResolver.getInstance().getString(context, R.string.common_word_ok), new ScreenshotDeleteConfirmListener(this, dialog));
                dialog.setNegativeButton(StringResolver.getInstance().getString(context, R.string.common_word_cancel), new DialogCancelListener(this, dialog));
                dialog.show();
            }
        }

        @Override
        public ScreenshotAdapter.ScreenshotViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ScreenshotAdapter.ScreenshotViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.share_collection_screenshot_list_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ScreenshotAdapter.ScreenshotViewHolder screenshotViewHolder, int position) {
            // Example with one existing and one new screenshot: position 0 loads the remote file,
            // position 1 shows screenshots.get(0) because 1 - 1 = 0, and position 2 is the add
            // slot.
            if (position >= existScreens.size() + screenshots.size()) {
                // The delete button is hidden because the add slot holds no image to delete.
                screenshotViewHolder.deleteView.setVisibility(View.INVISIBLE);
                screenshotViewHolder.screenView.setScaleType(ImageView.ScaleType.CENTER);
                screenshotViewHolder.screenView.setImageResource(R.drawable.ic_add_green_circle_24dp);
                screenshotViewHolder.screenView.setRotation(0.0f);
            } else if (position < existScreens.size()) {
                screenshotViewHolder.deleteView.setVisibility(View.VISIBLE);
                screenshotViewHolder.screenView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The path puts the file under a folder chosen by sharedId % 10 and then under a
                // folder named by sharedId; for example, sharedId 1234 gives folder 4 and then
                // folder 1234.
                String imageUrl = "http://media.example/shared_block/" + sharedId % 10 + "/" + sharedId + "/" + existScreens.get(position);
                // The activity's signature is passed to Glide as part of the cache key, and a
                // failed load shows the default icon.
                Glide.with(context)
                        .load(imageUrl)
                        .signature(ShareCollectionActivity.getSignature())
                        .centerCrop()
                        .error(R.drawable.default_icon)
                        .into(screenshotViewHolder.screenView);
            } else {
                screenshotViewHolder.deleteView.setVisibility(View.VISIBLE);
                screenshotViewHolder.screenView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                screenshotViewHolder.screenView.setImageBitmap(screenshots.get(position - existScreens.size()));
            }
        }

        @Override
        public int getItemCount() {
            // Examples: 0 screenshots give 1 item, the add slot; 2 give 3 items with the add slot
            // last; 3 give 3 items with no add slot. A total above 3 still gives 3, so only the
            // first three are shown.
            return ((existScreens.size() + screenshots.size()) < 3) ? (existScreens.size() + screenshots.size() + 1) : 3;
        }
    }

    /**
     * Lists the tags matched by filterTagRecommend; clicks go to TagRecommendClickListener with
     * this holder and adapter.
     */
    public class TagRecommendAdapter extends RecyclerView.Adapter<TagRecommendAdapter.TagRecommendViewHolder> {
        public int selectedPosition = -1;
        /**
         * filterTagRecommend rebuilds this list on every query and then notifies the adapter.
         */
        public ArrayList<String> items = new ArrayList<>();

        public class TagRecommendViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout layout;
            public TextView textView;

            public TagRecommendViewHolder(View view) {
                super(view);
                this.layout = view.findViewById(R.id.layout_tag_recommend);
                this.layout.setOnClickListener(new TagRecommendClickListener(this, TagRecommendAdapter.this));
                this.textView = view.findViewById(R.id.tv_tag_recommend);
            }
        }

        @Override
        public TagRecommendAdapter.TagRecommendViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new TagRecommendAdapter.TagRecommendViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.share_collection_tag_recommend_list_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(TagRecommendAdapter.TagRecommendViewHolder tagRecommendViewHolder, int position) {
            tagRecommendViewHolder.textView.setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
