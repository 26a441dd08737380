/*
 * Shows a read-only preview of a more-block collection as it will appear once shared, filled from
 * a ShareCollectionBean. initView inflates the layout, looks up every view and attaches the tag
 * adapter. setData then copies text fields from the bean's collectionData map and copies its
 * screens and tags into this view's lists. It rebuilds the screenshot pager, refreshes the tag
 * list and finally greys out resource icons with no selection. Both inner adapters read the outer
 * lists and the sharedId field directly, so setData must fill those before the adapters are asked
 * for pages or rows.
 */
package com.lanvalio.sketch.shared.moreblocks;

import app.core.util.AnimationUtil;
import app.core.util.BasePagerAdapter;
import app.core.util.ShareCollectionStep;
import app.common.util.DateFormatter;
import core.shared.util.ViewInflater;
import app.common.util.StringResolver;
import app.core.util.MapUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvalio.sketch.beans.ProjectResourceBean;
import com.lanvalio.sketch.beans.ShareCollectionBean;
import com.lanvalio.sketch.lib.ui.MiddleLineHeader;
import com.lanvalio.sketch.shared.ShareCollectionActivity;
import com.bumptech.glide.Glide;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.tabs.TabLayout;
import com.sketchware.tn.R;

import java.util.ArrayList;
import java.util.Iterator;

public class ShareMoreBlockReviewInform extends LinearLayout implements ShareCollectionStep {
    public MiddleLineHeader headerView;
    public TextView nameText;
    public TextView uploaderText;
    public ImageView bgImageView;
    public ImageView bgFontView;
    public ImageView bgSoundView;
    public ImageView imageView;
    public ImageView fontView;
    public ImageView soundView;
    public TextView likeCountText;
    public TextView commentCountText;
    public TextView downloadCountText;
    public TextView shortDescText;
    public TextView longDescText;
    public TextView updateDateText;
    public TextView regDateText;
    public TextView moreCollectionText;
    public TabLayout tabDots;
    public ViewPager screenPager;
    /**
     * Created anew on every setData call, after the screen lists are filled, because its page
     * count is read from those lists.
     */
    public ScreenAdapter screenAdapter;
    public RecyclerView tagList;
    public FlexboxLayoutManager tagLayoutManager;
    public Button downloadButton;
    public Button previewButton;
    public Context context;
    /**
     * Stays -1 unless collectionData holds a shared_id other than -1; ScreenAdapter uses it to
     * build the path of uploaded screenshots.
     */
    public int sharedId = -1;
    /**
     * File names of screenshots already uploaded; the pager shows these before the local bitmaps.
     */
    public ArrayList<String> existScreens = new ArrayList<>();
    /**
     * Locally added screenshots; the pager shows them after existScreens, so page index minus
     * existScreens.size() picks the bitmap.
     */
    public ArrayList<Bitmap> screenBitmaps = new ArrayList<>();
    /**
     * Tag strings without the leading '#', which TagAdapter adds when binding.
     */
    public ArrayList<String> tags = new ArrayList<>();

    public ShareMoreBlockReviewInform(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Left empty: this step adds nothing to the bean, it only displays it.
     */
    @Override
    public void fillData(ShareCollectionBean sharedCollectionBean) {
    }

    @Override
    public void setRequestResult(Intent intent) {
    }

    /**
     * Returns true unconditionally, so this step never rejects its input.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * The three lists are appended to, not cleared, so a second call adds the bean's screens and
     * tags after those already held.
     */
    public void setData(ShareCollectionBean sharedCollectionBean) {
        // Both date fields show the current time in this pattern, since the preview has no stored
        // dates.
        String currentDate = new DateFormatter().format("yyyy-MM-dd HH:mm:ss");

        // A present but -1 shared_id is treated like a missing one and leaves sharedId unchanged.
        if (sharedCollectionBean.collectionData.containsKey("shared_id") && MapUtil.getInt(sharedCollectionBean.collectionData, "shared_id") != -1) {
            this.sharedId = MapUtil.getInt(sharedCollectionBean.collectionData, "shared_id");
        }

        nameText.setText(MapUtil.getString(sharedCollectionBean.collectionData, "block_name"));
        uploaderText.setText(MapUtil.getString(sharedCollectionBean.collectionData, "user_alias"));
        // Counters start at zero because the preview has no likes, comments or downloads yet.
        likeCountText.setText("0");
        commentCountText.setText("0");
        downloadCountText.setText("0");
        shortDescText.setText(MapUtil.getString(sharedCollectionBean.collectionData, "short_desc"));
        longDescText.setText(MapUtil.getString(sharedCollectionBean.collectionData, "long_desc"));
        updateDateText.setText(currentDate);
        regDateText.setText(currentDate);
        // The uploader alias is passed as the format argument of the see-more string resource.
        moreCollectionText.setText(StringResolver.getInstance().getString(getContext(), R.string.shared_blocks_detail_see_more_more_blocks, new Object[]{MapUtil.getString(sharedCollectionBean.collectionData, "user_alias")}));

        existScreens.addAll(sharedCollectionBean.arrExistScreens);
        screenBitmaps.addAll(sharedCollectionBean.arrScreens);
        tags.addAll(sharedCollectionBean.arrAddedTags);

        // The adapter must be built after the lists are filled, since getCount reads them when the
        // pager attaches it.
        screenAdapter = new ScreenAdapter();
        screenPager.setAdapter(screenAdapter);
        int screenCount = screenAdapter.getCount();
        // Keeping as many offscreen pages as there are pages keeps every screenshot instantiated;
        // for 3 pages the limit is 3.
        screenPager.setOffscreenPageLimit(screenCount);
        // Links the dot tabs to the pager after the adapter is set, so one dot is created per
        // page.
        tabDots.setupWithViewPager(screenPager);
        // TagAdapter reads the tags list directly, so it must be told the list has changed.
        tagList.getAdapter().notifyDataSetChanged();

        // Runs last, on the same bean, to grey out icons for resource kinds with nothing selected.
        applySelectionFilters(sharedCollectionBean);
    }

    /**
     * Looks up every child view once from share_collection_review_inform, sets fixed labels from
     * string resources and attaches the tag adapter; setData relies on these fields being set.
     */
    public final void initView(Context context) {
        // Stored first because ScreenAdapter inflates pages and loads images with this context.
        this.context = context;
        ViewInflater.inflate(context, this, R.layout.share_collection_review_inform);
        AnimationUtil.animateView(this, 600, 200, null);
        headerView = findViewById(R.id.header_collection_info);
        headerView.headerTitle.setText(StringResolver.getInstance().getString(getContext(), R.string.shared_collection_detail_header_name));

        nameText = findViewById(R.id.tv_name);
        uploaderText = findViewById(R.id.tv_uploader_name);
        likeCountText = findViewById(R.id.tv_likecnt);
        commentCountText = findViewById(R.id.tv_commentcnt);
        downloadCountText = findViewById(R.id.tv_downcnt);
        shortDescText = findViewById(R.id.tv_short_desc);
        longDescText = findViewById(R.id.tv_long_desc);
        updateDateText = findViewById(R.id.tv_update_dt);
        regDateText = findViewById(R.id.tv_reg_dt);
        moreCollectionText = findViewById(R.id.tv_more_collection);

        downloadButton = findViewById(R.id.btn_download);
        downloadButton.setText(StringResolver.getInstance().getString(getContext(), R.string.common_word_download));

        previewButton = findViewById(R.id.btn_preview);
        previewButton.setText(StringResolver.getInstance().getString(getContext(), R.string.common_word_preview));

        screenPager = findViewById(R.id.pager_screen);
        tabDots = findViewById(R.id.tab_dots);

        TextView tvShortDescTitle = findViewById(R.id.tv_short_desc_title);
        tvShortDescTitle.setText(StringResolver.getInstance().getString(context, R.string.share_collection_information_title_short_desc));

        TextView tvLongDescTitle = findViewById(R.id.tv_long_desc_title);
        tvLongDescTitle.setText(StringResolver.getInstance().getString(context, R.string.share_collection_information_title_long_desc));

        TextView tvRegDtTitle = findViewById(R.id.tv_reg_dt_title);
        tvRegDtTitle.setText(StringResolver.getInstance().getString(context, R.string.shared_project_detail_about_project_information_registered_date));

        TextView tvUpdateDtTitle = findViewById(R.id.tv_update_dt_title);
        tvUpdateDtTitle.setText(StringResolver.getInstance().getString(context, R.string.shared_project_detail_about_project_information_last_updated));

        TextView tvResTitle = findViewById(R.id.tv_res_title);
        tvResTitle.setText(StringResolver.getInstance().getString(getContext(), R.string.shared_collection_detail_title_included_collection));

        ((TextView) findViewById(R.id.btn_res_more_detail)).setText(StringResolver.getInstance().getString(getContext(), R.string.shared_collection_detail_button_included_collection_show_detail));

        bgImageView = findViewById(R.id.img_bg_image);
        imageView = findViewById(R.id.img_image);
        bgFontView = findViewById(R.id.img_bg_font);
        fontView = findViewById(R.id.img_font);
        bgSoundView = findViewById(R.id.img_bg_sound);
        soundView = findViewById(R.id.img_sound);

        // Row direction with wrapping and start alignment lays tags out left to right and breaks
        // them onto new lines when a row is full.
        tagLayoutManager = new FlexboxLayoutManager(getContext());
        tagLayoutManager.setFlexDirection(FlexDirection.ROW);
        tagLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        tagLayoutManager.setFlexWrap(FlexWrap.WRAP);
        tagLayoutManager.setAlignItems(AlignItems.STRETCH);

        tagList = findViewById(R.id.list_tag);
        tagList.setLayoutManager(tagLayoutManager);
        // The adapter starts with an empty tags list; setData notifies it after tags are added.
        tagList.setAdapter(new TagAdapter());
    }

    // Greys out the image, font and sound icons when no resource of that kind is selected
    public void applySelectionFilters(ShareCollectionBean sharedCollectionBean) {
        // Saturation 0 turns the filter into a greyscale conversion of the icon's colors.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);

        // Each branch resets the flag, so one kind having a selected resource does not keep
        // another kind in color.
        boolean foundSelected = false;
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                // An empty list, or one with no isSelected entry, leaves the flag false and greys
                // out the image icon.
                foundSelected = false;
                Iterator<ProjectResourceBean> resIter = sharedCollectionBean.selectedImages.iterator();
                while (true) {
                    if (!resIter.hasNext()) break;
                    if (resIter.next().isSelected) {
                        foundSelected = true;
                        break;
                    }
                }
                // Only ever greys out; nothing here restores the color of an icon greyed by an
                // earlier call.
                if (!foundSelected) {
                    bgImageView.setImageResource(R.drawable.layout_circle_grey);
                    imageView.setColorFilter(colorMatrixColorFilter);
                }
            } else if (i == 1) {
                foundSelected = false;
                Iterator<ProjectResourceBean> resIter = sharedCollectionBean.selectedFonts.iterator();
                while (true) {
                    if (!resIter.hasNext()) break;
                    if (resIter.next().isSelected) {
                        foundSelected = true;
                        break;
                    }
                }
                if (!foundSelected) {
                    bgFontView.setImageResource(R.drawable.layout_circle_grey);
                    fontView.setColorFilter(colorMatrixColorFilter);
                }
            } else if (i == 2) {
                foundSelected = false;
                Iterator<ProjectResourceBean> resIter = sharedCollectionBean.selectedSounds.iterator();
                while (true) {
                    if (!resIter.hasNext()) break;
                    if (resIter.next().isSelected) {
                        foundSelected = true;
                        break;
                    }
                }
                if (!foundSelected) {
                    bgSoundView.setImageResource(R.drawable.layout_circle_grey);
                    soundView.setColorFilter(colorMatrixColorFilter);
                }
            }
        }
    }

    public void setCollectionSelected(String str) {
    }

    /**
     * Pages come from existScreens first and screenBitmaps second, capped by getCount.
     */
    class ScreenAdapter extends BasePagerAdapter {
        public ScreenAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            View inflatedView = ViewInflater.inflate(context, R.layout.fr_shared_collection_detail_screen);
            ImageView screenView = inflatedView.findViewById(R.id.screen);

            // Uploaded screenshots come first, then the locally added bitmaps
            if (position < existScreens.size()) {
                // The path uses sharedId modulo 10 as a folder, then sharedId, then the file name;
                // for sharedId 123 the folders are 3 and 123.
                String imageUrl = "http://share.example/shared_more_block/" + (sharedId % 10) + "/" + sharedId + "/" + existScreens.get(position);
                // Loads asynchronously with the activity's shared signature as cache key and a
                // fallback icon on failure.
                Glide.with(context).load(imageUrl).signature(ShareCollectionActivity.getSignature()).error(R.drawable.ic_sketchware_96dp).into(screenView);

            } else {
                // With 2 existing screens, page 2 maps to bitmap index 0 and page 3 to index 1.
                screenView.setImageBitmap(screenBitmaps.get(position - existScreens.size()));
            }
            // The page view must be added to the container here and returned as the key object for
            // the pager.
            viewGroup.addView(inflatedView);
            return inflatedView;
        }

        // At most three screens are shown
        @Override
        public int getCount() {
            // For 2 uploaded and 4 local screens the sum is 6, so 3 is returned; for 1 and 1 it
            // returns 2.
            return ((existScreens.size() + screenBitmaps.size()) < 3) ? (existScreens.size() + screenBitmaps.size()) : 3;
        }
    }

    /**
     * Shows each entry of the outer tags list as a colored chip; the cancel image is looked up but
     * has no listener here.
     */
    class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
        public int lastIndex = -1;

        public TagAdapter() {
        }

        @Override
        public void onBindViewHolder(TagViewHolder tagViewHolder, int position) {
            // A char added to a String concatenates, so tag "ui" becomes "#ui".
            String tagText = '#' + tags.get(position);
            applyTagColor(tagViewHolder.layoutTag, position);
            tagViewHolder.tagText.setText(tagText);
        }

        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new TagViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tag, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return tags.size();
        }

        /**
         * Fill and 1-pixel stroke get the same color, cycling through six colors by position.
         */
        public void applyTagColor(View view, int position) {
            // The layout_tag background must be a GradientDrawable or this cast throws
            // ClassCastException.
            GradientDrawable drawable = (GradientDrawable) view.getBackground();
            // Position 7 gives 7 % 6 = 1 and so the yellow color; positions repeat the cycle every
            // six tags.
            switch (position % 6) {
                case 0:
                    drawable.setColor(getResources().getColor(R.color.scolor_green_normal));
                    drawable.setStroke(1, getResources().getColor(R.color.scolor_green_normal));
                    return;
                case 1:
                    drawable.setColor(getResources().getColor(R.color.scolor_yellow_01));
                    drawable.setStroke(1, getResources().getColor(R.color.scolor_yellow_01));
                    return;
                case 2:
                    drawable.setColor(getResources().getColor(R.color.scolor_purple_01));
                    drawable.setStroke(1, getResources().getColor(R.color.scolor_purple_01));
                    return;
                case 3:
                    drawable.setColor(getResources().getColor(R.color.color_btn_ltorange_highlight));
                    drawable.setStroke(1, getResources().getColor(R.color.color_btn_ltorange_highlight));
                    return;
                case 4:
                    drawable.setColor(getResources().getColor(R.color.color_primary));
                    drawable.setStroke(1, getResources().getColor(R.color.color_primary));
                    return;
                case 5:
                    drawable.setColor(getResources().getColor(R.color.scolor_red_01));
                    drawable.setStroke(1, getResources().getColor(R.color.scolor_red_01));
                    return;
                // Not reached for the non-negative positions RecyclerView passes.
                default:
                    return;
            }
        }

        /**
         * Holds the chip container, its text and cancel image for one tag row.
         */
        public class TagViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout layoutTag;
            public TextView tagText;
            public ImageView cancelImage;

            public TagViewHolder(View view) {
                super(view);
                layoutTag = view.findViewById(R.id.layout_tag);
                tagText = view.findViewById(R.id.tv_tag);
                cancelImage = view.findViewById(R.id.img_cancelbtn);
            }
        }
    }
}
