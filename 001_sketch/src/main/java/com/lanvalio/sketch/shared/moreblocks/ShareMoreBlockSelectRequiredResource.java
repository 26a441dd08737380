/*
 * The constructor fills the resource list from the kind's data folder and shows a guide text when
 * the folder holds nothing. setData and fillData move the ticks between the step and a
 * ShareCollectionBean. Each resource bean's isSelected flag carries the tick, and the adapter's
 * checkboxes write that flag directly. setData needs the constructor to have set up resourceList
 * first. fillData hands over the step's own bean objects.
 */
package com.lanvalio.sketch.shared.moreblocks;

import app.common.util.PathUtil;
import app.common.util.StringResolver;
import app.core.util.AnimationUtil;
import app.core.util.ShareCollectionStep;
import core.shared.util.ViewInflater;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.sketch.beans.ProjectResourceBean;
import com.lanvalio.sketch.beans.ShareCollectionBean;
import com.sketchware.tn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Share step that lists the collection's resources of one kind (the files in
 * collection/<kind>/data) to tick those the more block needs. Ticking none is allowed.
 */
public class ShareMoreBlockSelectRequiredResource extends LinearLayout implements ShareCollectionStep {

    /**
     * Decides both the folder that is read and which of the bean's lists selectedOf returns.
     */
    public String kind;
    /**
     * One bean per file, in sorted order. The adapter positions index into this list.
     */
    public ArrayList<ProjectResourceBean> resources = new ArrayList<>();
    public RecyclerView resourceList;
    public TextView guideText;

    public ShareMoreBlockSelectRequiredResource(Context context, String kind) {
        super(context);
        this.kind = kind;
        ViewInflater.inflate(context, this, R.layout.share_collection_select);
        AnimationUtil.animateView(this, 600, 200, null);
        // listFiles returns null when the folder is missing or unreadable. The check below then
        // leaves the list empty rather than throwing.
        File[] files = new File(PathUtil.getCollectionPath() + File.separator + kind + File.separator + "data").listFiles();
        if (files != null) {
            // Files are ordered by their path, so the rows keep a stable alphabetical order.
            Arrays.sort(files);
            for (File file : files) {
                ProjectResourceBean bean = new ProjectResourceBean();
                bean.resFullName = file.getName();
                int dot = bean.resFullName.lastIndexOf('.');
                // Strips only the last extension: "bg.png" gives "bg" and "a.b.c" gives "a.b". A
                // name such as ".nomedia" has its dot at 0, so it keeps its full name.
                bean.resName = dot > 0 ? bean.resFullName.substring(0, dot) : bean.resFullName;
                resources.add(bean);
            }
        }
        resourceList = findViewById(R.id.list_collection);
        resourceList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        resourceList.setAdapter(new ResourceAdapter());
        guideText = findViewById(R.id.tv_guide);
        // The guide text is always set, but it becomes visible only in the empty case below.
        guideText.setText(StringResolver.getInstance().getString(context, R.string.share_collection_select_favorite_collection_message_no_data));
        if (resources.isEmpty()) {
            resourceList.setVisibility(View.GONE);
            guideText.setVisibility(View.VISIBLE);
        }
    }

    /** The bean's list of this step's kind. */
    public ArrayList<ProjectResourceBean> selectedOf(ShareCollectionBean bean) {
        // "image" and "font" pick their own lists. Any other kind, including "sound", gets
        // selectedSounds.
        return kind.equals("image") ? bean.selectedImages : kind.equals("font") ? bean.selectedFonts : bean.selectedSounds;
    }

    /** Ticks again what was ticked when the step was left. */
    public void setData(ShareCollectionBean bean) {
        // Matches by full file name and only ever sets ticks. A resource that is already ticked
        // and is absent from the bean stays ticked.
        for (ProjectResourceBean chosen : selectedOf(bean)) {
            for (ProjectResourceBean resource : resources) {
                if (chosen.isSelected && resource.resFullName.equals(chosen.resFullName)) {
                    resource.isSelected = true;
                }
            }
        }
        // Redraws every row so that the restored ticks appear on the checkboxes.
        resourceList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void fillData(ShareCollectionBean bean) {
        // Replaces the bean's list with all of this step's resources, ticked or not. The
        // isSelected flag on each bean carries the choice, and setData reads it back. Because the
        // same objects are shared, later ticks in this step also change the bean's list.
        ArrayList<ProjectResourceBean> selected = selectedOf(bean);
        selected.clear();
        selected.addAll(resources);
    }

    @Override
    public void setRequestResult(Intent intent) {
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public class ResourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is a bare CheckBox that the code builds, so onBindViewHolder can cast
            // itemView back to it.
            return new RecyclerView.ViewHolder(new CheckBox(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CheckBox box = (CheckBox) holder.itemView;
            ProjectResourceBean resource = resources.get(position);
            // The old listener is removed first. Otherwise setChecked on a recycled box would
            // write the new row's state into the previous row's bean.
            box.setOnCheckedChangeListener(null);
            box.setText(resource.resName);
            box.setChecked(resource.isSelected);
            // The lambda captures this row's bean, so a tap changes only that resource's
            // isSelected.
            box.setOnCheckedChangeListener((button, checked) -> resource.isSelected = checked);
        }

        @Override
        public int getItemCount() {
            return resources.size();
        }
    }
}
