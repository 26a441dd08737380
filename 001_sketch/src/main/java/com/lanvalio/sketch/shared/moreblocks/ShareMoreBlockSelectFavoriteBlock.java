/*
 * Lists the user's favorite more blocks and lets one be chosen as the block to share. The list is
 * loaded once from MoreBlockCollectionManager when the view is built, and each row draws the
 * block's definition with a parameter block per typed token of its spec. The chosen row is tracked
 * in the adapter's selectedIndex: isValid requires it to be set, fillData writes that block into
 * the ShareCollectionBean, and setData restores it from a bean's earlier choice by name. Row
 * clicks are handed to MoreBlockItemClickListener with the holder and adapter.
 */
package com.lanvalio.sketch.shared.moreblocks;

import app.core.util.BlockSpecUtil;
import app.core.util.MoreBlockItemClickListener;
import app.core.util.MoreBlockCollectionManager;
import app.core.util.BlockView;
import app.common.util.ToastUtil;
import app.core.util.AnimationUtil;
import app.core.util.ParameterTypeUtil;
import app.core.util.ShareCollectionStep;
import core.shared.util.ViewInflater;
import app.common.util.StringResolver;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.sketch.beans.MoreBlockCollectionBean;
import com.lanvalio.sketch.beans.ShareCollectionBean;
import com.sketchware.tn.R;

import java.util.ArrayList;

public class ShareMoreBlockSelectFavoriteBlock extends LinearLayout implements ShareCollectionStep {

    public TextView guideText;
    public RecyclerView collectionList;
    /**
     * Loaded before the adapter is created because the adapter's count and bindings read it
     * directly.
     */
    public ArrayList<MoreBlockCollectionBean> collections;
    public CollectionAdapter collectionAdapter;

    public ShareMoreBlockSelectFavoriteBlock(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Marks the first collection whose name equals the bean's chosen block; other entries keep
     * their isSelected flags, and no match leaves selectedIndex unchanged.
     */
    public void setData(ShareCollectionBean sharedCollectionBean) {
        // With no earlier choice there is nothing to restore.
        if (sharedCollectionBean.selectedMoreBlock == null) {
            return;
        }
        int i = 0;
        while (true) {
            if (i >= collections.size()) {
                break;
            }
            MoreBlockCollectionBean moreBlockCollectionBean = collections.get(i);
            if (moreBlockCollectionBean.name.equals(sharedCollectionBean.selectedMoreBlock.name)) {
                moreBlockCollectionBean.isSelected = true;
                // The adapter's index is what fillData and isValid read, so it is set along with
                // the bean's flag.
                collectionAdapter.selectedIndex = i;
                collectionList.getAdapter().notifyDataSetChanged();
                break;
            }
            i++;
        }
    }

    @Override
    public void fillData(ShareCollectionBean sharedCollectionBean) {
        // Expects selectedIndex to be a valid index, as isValid checks; with -1 this get throws
        // IndexOutOfBoundsException.
        MoreBlockCollectionBean selMoreBlockCollectionBean = collections.get(collectionAdapter.selectedIndex);
        sharedCollectionBean.collectionData.put("block_name", selMoreBlockCollectionBean.name);
        sharedCollectionBean.selectedMoreBlock = selMoreBlockCollectionBean;
    }

    @Override
    public void setRequestResult(Intent intent) {

    }

    public void setCollectionSelected(String str) {

    }

    @Override
    public boolean isValid() {
        // -1 means no row has been chosen; a toast then tells the user to pick a favorite block.
        boolean valid = collectionAdapter.selectedIndex != -1;
        if (!valid) {
            showToast(StringResolver.getInstance().getString(getContext(), R.string.share_block_select_favorite_block_message_favorite_block));
        }
        return valid;
    }

    public void showToast(String message) {
        ToastUtil.makeToast(getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Inflates share_collection_select, loads the favorites and shows either the list or the guide
     * text.
     */
    public final void initView(Context context) {
        ViewInflater.inflate(context, this, R.layout.share_collection_select);
        AnimationUtil.animateView(this, 600, 200, null);
        // Must run before the adapter is set, since the adapter reads collections.
        loadFavoriteCollections();
        collectionList = findViewById(R.id.list_collection);
        collectionList.setHasFixedSize(true);
        collectionList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        collectionAdapter = new CollectionAdapter();
        collectionList.setAdapter(this.collectionAdapter);

        guideText = findViewById(R.id.tv_guide);
        // The no-data message is always set but only made visible when the list is empty.
        guideText.setText(StringResolver.getInstance().getString(context, R.string.share_collection_select_favorite_collection_message_no_data));
        if (collections.size() > 0) {
            collectionList.getAdapter().notifyDataSetChanged();
        } else {
            collectionList.setVisibility(View.GONE);
            guideText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the field with the manager's current list of more blocks.
     */
    public final void loadFavoriteCollections() {
        collections = MoreBlockCollectionManager.getInstance().getMoreBlocks();
    }

    /**
     * Binds each favorite to a card that shows its name, a selection icon and its rendered block.
     */
    public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder> {

        public int lastIndex = -1;
        /**
         * Stays -1 until a row is chosen or setData restores a choice.
         */
        public int selectedIndex = -1;

        @Override
        public CollectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new CollectionViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.share_moreblock_select_list_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(CollectionViewHolder collectionViewHolder, int position) {
            // The selection icon is hidden with INVISIBLE rather than GONE, so rows keep the same
            // layout.
            MoreBlockCollectionBean moreBlockCollectionBean = collections.get(position);
            if (moreBlockCollectionBean.isSelected) {
                collectionViewHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                collectionViewHolder.selectedIcon.setVisibility(View.INVISIBLE);
            }
            collectionViewHolder.blockNameText.setText(moreBlockCollectionBean.name);
            // Recycled holders still contain blocks from their earlier row, so the area is cleared
            // before drawing.
            collectionViewHolder.blockArea.removeAllViews();
            int paramIndex = 0;
            // The definition block has index 0; parameter blocks are numbered from 1 in spec
            // order.
            BlockView definitionBlock = new BlockView(getContext(), 0, moreBlockCollectionBean.spec, " ", "definedFunc");
            BlockView paramBlock = null;
            collectionViewHolder.blockArea.addView(definitionBlock);

            // Adds a parameter block for each %b, %d, %s or %m token of the spec
            for (String token : BlockSpecUtil.splitSpec(moreBlockCollectionBean.spec)) {
                // Only tokens starting with '%' are parameters; plain words are part of the
                // definition's label.
                if (token.charAt(0) == '%') {
                    if (token.charAt(1) == 'b') {
                        // substring(3) skips the "%b." prefix, so "%b.flag" gives the label
                        // "flag"; d and s tokens work the same way.
                        paramBlock = new BlockView(getContext(), paramIndex + 1, token.substring(3) , "b", "getVar");
                    } else if (token.charAt(1) == 'd') {
                        paramBlock = new BlockView(getContext(), paramIndex + 1, token.substring(3) , "d", "getVar");
                    } else if (token.charAt(1) == 's') {
                        paramBlock = new BlockView(getContext(), paramIndex + 1, token.substring(3) , "s", "getVar");
                    } else if (token.charAt(1) == 'm') {
                        // For "%m.view.target" the text after the last dot, "target", is the
                        // label.
                        String textValue = token.substring(token.lastIndexOf(".") + 1);
                        // The part between the first and last dot, "view" in that example, is the
                        // type mapped to a block type and type name.
                        String paramType = token.substring(token.indexOf(".") + 1, token.lastIndexOf("."));
                        String paramTypeValue = ParameterTypeUtil.getBlockType(paramType);
                        paramBlock = new BlockView(getContext(), paramIndex + 1, textValue, paramTypeValue, ParameterTypeUtil.getTypeName(paramType), "getVar");
                    }
                    if (paramBlock != null) {
                        collectionViewHolder.blockArea.addView(paramBlock);
                        // Slots are filled in order, so the n-th typed token goes into the n-th
                        // parameter slot of the definition.
                        definitionBlock.attachParameter(definitionBlock.parameterSlots.get(paramIndex), paramBlock);
                        paramIndex++;
                        // Reset so a later token of an unknown type does not add the previous
                        // block again.
                        paramBlock = null;
                    }
                }
            }
            // Recomputes the definition's layout after all parameters are attached.
            definitionBlock.refreshLayout();
        }

        @Override
        public int getItemCount() {
            return collections.size();
        }

        public class CollectionViewHolder extends RecyclerView.ViewHolder {

            public CardView cardView;
            public RelativeLayout blockArea;
            public TextView blockNameText;
            public ImageView selectedIcon;

            public CollectionViewHolder(View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.cv_item);
                blockArea = itemView.findViewById(R.id.block_area);
                blockNameText = itemView.findViewById(R.id.tv_block_name);
                selectedIcon = itemView.findViewById(R.id.img_selected);
                // Each holder gets its own listener bound to it and this adapter; what a click
                // changes is decided there.
                cardView.setOnClickListener(new MoreBlockItemClickListener(this, CollectionAdapter.this));
            }
        }
    }
}
