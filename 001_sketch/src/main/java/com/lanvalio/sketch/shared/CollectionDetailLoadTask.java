/*
 * Requests one shared collection in doWork, then fills the activity's title and tag list in
 * onSuccess. bindCollectionInfo is reached in every outcome: with the response after a success,
 * even when the response is null, and with null after an error. The task registers itself with the
 * activity, so the activity's onDestroy cancels it.
 */
package com.lanvalio.sketch.shared;

import app.common.util.ApiClient;
import app.common.util.BaseAsyncTask;
import app.core.util.MapUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads one shared collection (collection_type 3 views, 4 blocks, 5 more blocks) for its detail
 * screen: the title and tags, then the rest through bindCollectionInfo. A failed load closes the
 * screen there.
 */
public class CollectionDetailLoadTask extends BaseAsyncTask {
    private final SharedCollectionDetailActivity activity;
    private final int collectionType;
    /**
     * The key under which the response map holds the title, supplied by the caller.
     */
    private final String nameKey;
    private HashMap<String, Object> info;

    public CollectionDetailLoadTask(SharedCollectionDetailActivity activity, int collectionType, String nameKey) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.collectionType = collectionType;
        this.nameKey = nameKey;
        // Registering in the constructor puts the task in the list that the activity's onDestroy
        // cancels.
        activity.addTask(this);
    }

    @Override
    public void doWork() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("shared_id", activity.sharedId);
        params.put("collection_type", collectionType);
        // The response is kept in info for onSuccess. A null response leaves the title and tags as
        // they were.
        info = new ApiClient().getSharedCollectionDetail(params);
    }

    @Override
    public void onSuccess() {
        if (info != null) {
            activity.titleText.setText(MapUtil.getString(info, nameKey));
            // Tags are replaced rather than appended, so a reload does not duplicate them. A
            // missing tags value, or one that is not a list, leaves the tag list empty.
            activity.tags.clear();
            if (info.get("tags") instanceof List) {
                // each tag is a map with its tag_text, read as HashMap by the tag list
                for (Object tag : (List<Object>) info.get("tags")) {
                    activity.tags.add(new HashMap<>((Map<String, Object>) tag));
                }
            }
            activity.tagRecycler.getAdapter().notifyDataSetChanged();
        }
        // Called even when info is null, so the activity deals with an empty result in one place.
        activity.bindCollectionInfo(info);
    }

    @Override
    public void onError(String message) {
        activity.bindCollectionInfo(null);
    }
}
