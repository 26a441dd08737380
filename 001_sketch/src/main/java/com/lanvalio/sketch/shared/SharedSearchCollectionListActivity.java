/*
 * Shows paged keyword search results for shared views, blocks or more blocks, with native ads
 * mixed into the same list. onCreate reads the keyword and wires the refresh listener, scroll
 * listener and adapter; onPostCreate checks the network and starts SearchPageTask for the first
 * page, whose success goes through showResults and then onAdLoaded(0) or an ad load.
 * SearchPageAppendTask adds later pages, skips entries whose shared_id is already listed, and
 * reports the new range through onAdLoaded(1). Both tasks share the inherited items, rowStart,
 * adPosition, isLoading and collectionNum, and reloadResults resets all of them before loading the
 * first page again. Tapping a tab changes collectionNum and reloads; detail screens open through
 * onDetailResult, and their results come back through onActivityResult.
 */
package com.lanvalio.sketch.shared;

import app.common.util.ApiClient;
import app.common.util.BaseAsyncTask;
import app.common.util.SearchResultClickListener;
import app.core.util.MapUtil;
import app.common.util.NetworkUtil;
import app.common.util.NumberFormatter;
import app.common.util.SearchRefreshListener;
import app.common.util.SearchScrollListener;
import app.core.util.SettingsClickListener;
import app.common.util.StringResolver;
import app.common.util.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.sketch.shared.blocks.SharedBlocksDetailActivity;
import com.lanvalio.sketch.shared.moreblocks.SharedMoreBlocksDetailActivity;
import com.lanvalio.sketch.shared.views.SharedViewsDetailActivity;
import com.facebook.ads.NativeAd;
import com.sketchware.tn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Search results for one keyword, split into three categories picked by the tab buttons.
 * collectionNum 3 means views, 4 means blocks and 5 means more blocks. The list holds result maps
 * with native ads mixed in.
 */
public class SharedSearchCollectionListActivity extends SharedCollectionListActivity {

    /**
     * Set as the RecyclerView adapter in onCreate; the open*Detail methods read its
     * selectedPosition to pick the tapped entry.
     */
    public SearchResultAdapter searchAdapter;
    /**
     * Read from the "key_word" intent extra, so it is null if the extra is absent; every page
     * request sends it as "query", and the title shows it.
     */
    public String keyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collectionNum = 3; // initial category: View

        keyword = getIntent().getStringExtra("key_word");
        updateTitle();

        swipeRefreshLayout.setOnRefreshListener(new SearchRefreshListener(this));
        // Kept in the inherited field so that reloadResults can reset its paging state when a new
        // category or retry starts from row 0.
        scrollListener = new SearchScrollListener(this, layoutManager);

        searchAdapter = new SearchResultAdapter();
        recyclerView.setAdapter(searchAdapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Find and my-shared items come from the parent's menu and are hidden here; returning true
        // keeps the rest of the menu visible.
        menu.findItem(R.id.menu_find).setVisible(false);
        menu.findItem(R.id.menu_myshared).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_bookmark) {
            // 472 is the request code that onSnackbarAction checks before opening the bookmark
            // list.
            runWithLogin(472);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onSnackbarAction(int requestCode, String loginId) {
        // The bookmarks of the category shown
        if (requestCode == 472) {
            // Passing the current collectionNum opens the bookmarks that match the tab being
            // shown.
            openListOfType(collectionNum);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // When offline, only the error layout is shown and no task starts; the try-again button
        // later goes through reloadResults.
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            networkErrorLayout.setVisibility(View.VISIBLE);
        } else {
            // isLoading makes reloadResults return early until the first page finishes, through
            // onAdLoaded(0), the empty-result branch of showResults, or onFailure.
            isLoading = true;
            networkErrorLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            if (loadingAnimation != null && !loadingAnimation.isAnimating())
                loadingAnimation.playAnimation();
            noDataLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);

            // Inherited setup that runs before the first page request.
            prepareLoad();

            // Paints the tabs for the starting category 3, so the views tab shows as selected.
            updateTabStyles();

            // load initial page
            new SearchPageTask(getApplicationContext()).execute();
        }
    }

    public void updateTitle() {
        // The keyword is the single format argument of the title string.
        getSupportActionBar().setTitle(
                StringResolver.getInstance().getString(getApplicationContext(),
                        R.string.shared_search_collection_list_title, new Object[]{keyword})
        );
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Each tab sets collectionNum before restyling and reloading, because both of those read
        // it; try-again keeps the current category.
        switch (view.getId()) {
            case R.id.layout_recent_btn:
                collectionNum = 3;
                updateTabStyles();
                reloadResults();
                break;
            case R.id.layout_down_btn:
                collectionNum = 4;
                updateTabStyles();
                reloadResults();
                break;
            case R.id.layout_like_btn:
                collectionNum = 5;
                updateTabStyles();
                reloadResults();
                break;
            case R.id.try_again_btn:
                reloadResults();
                break;
        }
    }

    @Override
    public void updateTabStyles() {
        // The views tab takes a left-rounded sky-blue background and the more-blocks tab a
        // right-rounded one, while the middle tab is filled with the primary color; unselected
        // tabs are transparent with primary-colored text. A value other than 3, 4 or 5 changes no
        // style.
        switch (collectionNum) {
            case 3: // views
                recentTabText.setTextColor(Color.WHITE);
                recentTabButton.setBackground(getResources().getDrawable(R.drawable.bg_round_skyblue_left));
                downTabText.setTextColor(getResources().getColor(R.color.color_primary));
                downTabButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                likeTabText.setTextColor(getResources().getColor(R.color.color_primary));
                likeTabButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                break;

            case 4: // blocks
                recentTabText.setTextColor(getResources().getColor(R.color.color_primary));
                recentTabButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                downTabText.setTextColor(Color.WHITE);
                downTabButton.setBackgroundColor(getResources().getColor(R.color.color_primary));
                likeTabText.setTextColor(getResources().getColor(R.color.color_primary));
                likeTabButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                break;

            case 5: // more block
                recentTabText.setTextColor(getResources().getColor(R.color.color_primary));
                recentTabButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                downTabText.setTextColor(getResources().getColor(R.color.color_primary));
                downTabButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                likeTabText.setTextColor(Color.WHITE);
                likeTabButton.setBackground(getResources().getDrawable(R.drawable.bg_round_skyblue_right));
                break;
        }
    }

    @Override
    public void onNetworkError() {
        showSettingsSnackbar();
    }

    @Override
    public void onAdLoaded(int appendType) {
        // A nonzero type means an appended page: only the new range is notified. In
        // SearchPageAppendTask the ad-free call happens before rowStart is advanced, so rowStart
        // is still the index of the first new entry. For example, with rowStart 20 and
        // appendedCount 5, rows 20 to 24 are notified, and rowStart becomes 25 afterwards.
        if (appendType != 0) {
            loadMoreLayout.setVisibility(View.GONE);
            searchAdapter.notifyItemRangeInserted(rowStart, appendedCount);
        } else {
            // Type 0 is the first page, so the loading state ends and the whole list is bound
            // again.
            isLoading = false;
            loadingLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);
            searchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadError() {
        showSettingsSnackbar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // These are the request codes used by openViewsDetail, openBlocksDetail and
            // openMoreBlocksDetail.
            case 465:
            case 466:
            case 467:
                // The list reloads only when the detail screen reports success.
                if (resultCode == RESULT_OK) {
                    reloadResults();
                }
                break;
        }
    }

    @Override
    public void onDetailResult(int requestCode) {
        super.onDetailResult(requestCode);
        // A visible snackbar is dismissed before the detail screen for the current category opens.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        switch (requestCode) {
            case 465:
                openViewsDetail();
                break;
            case 466:
                openBlocksDetail();
                break;
            case 467:
                openMoreBlocksDetail();
                break;
        }
    }

    @Override
    public void openAppSettings(int requestCode) {
        // Opens the system app-details screen for this package, and passes the caller's request
        // code through to startActivityForResult.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void showSettingsSnackbar() {
        // The parent creates the snackbar, so the Settings action can only be added after the
        // super call; show comes last.
        super.showSettingsSnackbar();

        snackbar.setAction(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_settings), new SettingsClickListener(this));
        snackbar.show();
    }

    /**
     * Chooses the API call from collectionNum. Any other value returns an empty list, which on a
     * first page leads showResults to the no-data layout. The catch rethrows the same exception,
     * so failures propagate to the calling task. It runs inside loadInBackground.
     */
    public final List<Object> fetchPage(HashMap<String, Object> params) {
        try {
            ApiClient apiClient = new ApiClient();

            if (collectionNum == 3) {
                return apiClient.searchViews(params);
            }
            if (collectionNum == 4) {
                return apiClient.searchBlocks(params);
            }
            if (collectionNum == 5) {
                return apiClient.searchMoreBlocks(params);
            }
            return new ArrayList<>();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Loads the first page starting at the current rowStart, which reloadResults sets to 0, and
     * registers itself with the activity through addTask at construction.
     */
    class SearchPageTask extends BaseAsyncTask {

        public List<Object> pageItems;

        public SearchPageTask(Context context) {
            super(context);
            SharedSearchCollectionListActivity.this.addTask(this);
        }

        @Override
        public void loadInBackground() {
            HashMap<String, Object> params = new HashMap<>();
            // Fields are read when the task runs, so a tab change made before then changes what is
            // requested.
            params.put("row_start", rowStart);
            params.put("row_unit", rowUnit);
            params.put("query", keyword);

            pageItems = fetchPage(params);
        }

        @Override
        public void onSuccess() {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // A null or empty page leaves items as they were; showResults then shows the no-data
            // layout if nothing was listed before.
            if (pageItems != null && pageItems.size() > 0) {
                items.addAll(pageItems);
            }
            showResults();
        }

        @Override
        public void onFailure(String failureMessage) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Clearing isLoading lets try-again or refresh start a new load; the content layouts
            // stay hidden and only a toast reports the error.
            isLoading = false;
            loadingLayout.setVisibility(View.GONE);
            ToastUtil.makeToast(context,
                    StringResolver.getInstance().getString(context, R.string.common_error_failed_load_data),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Fetches the next page from rowStart and appends only entries that are not yet in the list.
     */
    public class SearchPageAppendTask extends BaseAsyncTask {

        public List<Object> pageItems;

        public SearchPageAppendTask(Context context) {
            super(context);
            SharedSearchCollectionListActivity.this.addTask(this);
        }

        @Override
        public void loadInBackground() {
            HashMap<String, Object> params = new HashMap<>();
            params.put("row_start", rowStart);
            params.put("row_unit", rowUnit);
            params.put("query", keyword);

            pageItems = fetchPage(params);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The load-more footer appears only once at least one full page is listed. With
            // rowUnit 20, it shows at rowStart 20 but not at rowStart 5.
            if (rowStart >= rowUnit) {
                loadMoreLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess() {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (pageItems == null) {
                // A null page returns here with rowStart and appendedCount left as they were.
                return;
            }
            int addedItems = 0;
            // Entries whose shared_id already appears in items are skipped, so addedItems counts
            // only new rows. For example, a page of 20 with 3 repeats adds 17.
            for (int i = 0; i < pageItems.size(); ++i) {
                HashMap<String, Object> post = (HashMap<String, Object>) pageItems.get(i);
                if (containsSharedId(items, MapUtil.getInt(post, "shared_id"))) {
                    continue; // DO NOT ADD
                }
                items.add(post);
                addedItems++;
            }

            appendedCount = addedItems;
            // Without ads, the new range is notified at once. Otherwise an ad is requested seven
            // rows past the last ad position when rows were added, and an empty addition only
            // hides the footer.
            if (adManager.isAdFree()) {
                onAdLoaded(1);
            } else {
                if (addedItems > 0) {
                    loadNativeAd(adPosition + 7, 1); // need to load ad
                } else {
                    loadMoreLayout.setVisibility(View.GONE);
                }
            }
            // Advances by the rows actually added, not by the page size. From rowStart 20 with 17
            // added, the next request starts at 37.
            rowStart = rowStart + addedItems;
        }

        @Override
        public void onFailure(String failureMessage) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            loadMoreLayout.setVisibility(View.GONE);
            ToastUtil.makeToast(context,
                    StringResolver.getInstance().getString(context, R.string.common_error_failed_load_data),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Decides how the first page is shown, and always scrolls back to the top.
     */
    public final void showResults() {
        if (items.size() == 0) {
            isLoading = false;
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } else {
            // rowStart follows the item count so the next append continues from there; with 20
            // results, the next row_start is 20.
            rowStart = items.size();
            if (adManager.isAdFree()) {
                onAdLoaded(0);
            } else {
                // The first ad goes at index 7 only when there are more than seven results. Eight
                // items get an ad, and exactly seven are shown without one.
                if (items.size() > 7) {
                    adPosition = 7;
                    loadNativeAd(adPosition, 0); // need to load ad
                } else {
                    showLoadedItems();
                }
            }
        }
        recyclerView.scrollToPosition(0);
    }

    /**
     * Both branches stop the refresh spinner. While a load is running, the call is ignored rather
     * than queued.
     */
    public final void reloadResults() {
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            networkErrorLayout.setVisibility(View.VISIBLE);
        } else {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (isLoading) {
                return;
            }
            isLoading = true;
            networkErrorLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            if (loadingAnimation != null && !loadingAnimation.isAnimating()) {
                loadingAnimation.playAnimation();
            }

            // Paging state is reset and items are cleared before the adapter is notified, so no
            // view is bound to an old index; the scroll listener is reset before the new
            // first-page task starts.
            recyclerView.removeAllViews();
            listLayout.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);

            rowStart = 0;
            adPosition = 0;
            items.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            scrollListener.reset();
            new SearchPageTask(getApplicationContext()).execute();
        }
    }

    public final void openViewsDetail() {
        // selectedPosition must index a result map; the initial -1 or an ad entry would not give a
        // HashMap here.
        HashMap<String, Object> item = (HashMap<String, Object>) items.get(searchAdapter.selectedPosition);
        Intent intent = new Intent(getApplicationContext(), SharedViewsDetailActivity.class);
        intent.putExtra("shared_id", MapUtil.getInt(item, "shared_id"));
        startActivityForResult(intent, 465);
    }

    public final void openBlocksDetail() {
        HashMap<String, Object> item = (HashMap<String, Object>) items.get(searchAdapter.selectedPosition);
        Intent intent = new Intent(getApplicationContext(), SharedBlocksDetailActivity.class);
        intent.putExtra("shared_id", MapUtil.getInt(item, "shared_id"));
        startActivityForResult(intent, 466);
    }

    public final void openMoreBlocksDetail() {
        HashMap<String, Object> item = (HashMap<String, Object>) items.get(searchAdapter.selectedPosition);
        Intent intent = new Intent(getApplicationContext(), SharedMoreBlocksDetailActivity.class);
        intent.putExtra("shared_id", MapUtil.getInt(item, "shared_id"));
        startActivityForResult(intent, 467);
    }

    /**
     * Binds the shared items list, in which NativeAd objects become ad rows and all other entries
     * become result cards.
     */
    public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Stays -1 until something sets it; the open*Detail methods read it as an index into
         * items.
         */
        public int selectedPosition = -1;

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            if (item instanceof NativeAd) {
                return 1;
            }
            return 0; // type: hash item
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than 1 gets the result card layout.
            if (viewType != 1) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.shared_collection_list_item, parent, false);
                return new ResultViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_shared_collection_list_item, parent, false);
                // AdViewHolder is an inner class of the parent activity, so it needs this activity
                // as its outer instance.
                return SharedSearchCollectionListActivity.this.new AdViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);

            if (viewType == 0) { // hash item
                ResultViewHolder item = (ResultViewHolder) holder;
                HashMap<String, Object> data = (HashMap<String, Object>) items.get(position);

                // The title key depends on the current category; see getItemName.
                item.titleText.setText(getItemName(data));

                String shortDesc = MapUtil.getString(data, "short_desc");
                item.shortDescText.setText(shortDesc);

                String uploaderAlias = MapUtil.getString(data, "user_alias");
                item.uploaderNameText.setText(uploaderAlias);

                // Comment, like and download counts are read as ints and formatted by
                // NumberFormatter.
                item.commentCountText.setText(NumberFormatter.format(MapUtil.getInt(data, "comment_cnt")));

                item.likeCountText.setText(NumberFormatter.format(MapUtil.getInt(data, "like_cnt")));

                item.downCountText.setText(NumberFormatter.format(MapUtil.getInt(data, "down_cnt")));
            } else if (viewType == 1) { // ad item
                SharedCollectionListActivity.AdViewHolder item = (SharedCollectionListActivity.AdViewHolder) holder;
                NativeAd ad = (NativeAd) items.get(position);
                bindNativeAd(ad, item);
            }
        }

        public final String getItemName(HashMap<String, Object> data) {
            // Views use view_name, while blocks and more blocks both use block_name.
            if (collectionNum != 3) {
                return MapUtil.getString(data, "block_name");
            }
            return MapUtil.getString(data, "view_name");
        }

        @Override
        public int getItemCount() {
            // The count includes ad entries, because they sit in the same items list.
            return items.size();
        }

        public class ResultViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public TextView titleText;
            public TextView shortDescText;
            public TextView uploaderNameText;
            public TextView likeCountText;
            public TextView commentCountText;
            public TextView downCountText;

            public ResultViewHolder(View item) {
                super(item);

                cardView = item.findViewById(R.id.cv_item);
                titleText = item.findViewById(R.id.tv_title);
                shortDescText = item.findViewById(R.id.tv_short_desc);
                uploaderNameText = item.findViewById(R.id.tv_uploader_name);
                likeCountText = item.findViewById(R.id.tv_likecnt);
                commentCountText = item.findViewById(R.id.tv_commentcnt);
                downCountText = item.findViewById(R.id.tv_downcnt);

                // Each card's click listener holds this holder and the adapter, which gives it
                // access to the row position and to selectedPosition.
                cardView.setOnClickListener(new SearchResultClickListener(this, SearchResultAdapter.this));
            }
        }
    }
}
