/*
 * Shows a paged RecyclerView of the user's bookmarked shared items for one collection kind, with
 * free-text or tag filtering, optional native ads mixed into the rows, and a detail screen for
 * each item. BookmarkRefreshTask loads the first page into the inherited items list.
 * applyFetchedItems then shows the list or an empty view, or first requests an ad.
 * BookmarkPageTask appends later pages, skipping shared ids already present, and notifies the
 * adapter of the inserted range only. Both tasks build the same request and go through
 * fetchPageData or fetchFilteredPageData. Inherited fields (items, rowStart, adPosition,
 * appendedCount, isLoading) tie the tasks, adapter and reloadList together. Codes 465 to 467 serve
 * both as detail-screen request codes and as permission codes.
 */
package com.lanvalio.sketch.shared;

import app.core.util.BookmarkScrollListener;
import app.core.util.BookmarkQueryTextListener;
import app.core.util.BookmarkSearchCloseListener;
import app.core.util.SettingsClickListener;
import app.core.util.BookmarkItemClickListener;
import app.common.util.NumberFormatter;
import app.common.util.NetworkUtil;
import app.common.util.BaseAsyncTask;
import app.core.util.PagingHelper;
import app.common.util.ToastUtil;
import app.common.util.ApiClient;
import app.common.util.StringResolver;
import app.core.util.MapUtil;
import app.core.util.BookmarkRefreshListener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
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

public class SharedCollectionBookmarkListActivity extends SharedCollectionListActivity {

    /**
     * Adapter over the inherited items list. Its selectedPosition decides which row the
     * open*Detail methods read.
     */
    public BookmarkAdapter bookmarkAdapter;

    /**
     * Exposes the inherited adManager. BookmarkPageTask calls it to check whether the user is
     * ad-free.
     */
    public static PagingHelper getSessionInfo(SharedCollectionBookmarkListActivity activity) {
        return activity.adManager;
    }

    public final void openMoreBlocksDetail() {
        // selectedPosition must point at a data row. At -1 or any other index outside items the
        // lookup fails, and an ad row fails the map cast.
        HashMap<String, Object> selectedBookmark = (HashMap<String, Object>) items.get(bookmarkAdapter.selectedPosition);
        Intent intent = new Intent(getApplicationContext(), SharedMoreBlocksDetailActivity.class);
        intent.putExtra("shared_id", MapUtil.getInt(selectedBookmark, "shared_id"));
        // 467 is the code that onActivityResult and onPermissionGranted map to the more-blocks
        // screen.
        startActivityForResult(intent, 467);
    }

    public final void openViewsDetail() {
        HashMap<String, Object> selectedBookmark = (HashMap<String, Object>) items.get(bookmarkAdapter.selectedPosition);
        Intent intent = new Intent(getApplicationContext(), SharedViewsDetailActivity.class);
        intent.putExtra("shared_id", MapUtil.getInt(selectedBookmark, "shared_id"));
        startActivityForResult(intent, 465);
    }

    @Override
    public void onPermissionDenied() {
        showSettingsSnackbar();
    }

    @Override
    public void onPermissionBlocked() {
        showSettingsSnackbar();
    }

    @Override
    public void updateList(int mode) {
        if (mode != 0) {
            loadMoreLayout.setVisibility(View.GONE);
            bookmarkAdapter.notifyItemRangeInserted(rowStart, appendedCount);
        } else {
            isLoading = false;
            loadingLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            bookmarkAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first. Only the three detail codes then reload, and
        // only when the result is OK.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 465:
            case 466:
            case 467:
                if (resultCode == RESULT_OK) {
                    // to reload current list
                    reloadList();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own clicks; the retry button additionally restarts loading
        // from the first row.
        super.onClick(view);
        if (view.getId() == R.id.try_again_btn) {
            reloadList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 3: shared views, 4: shared blocks, 5: shared more blocks
        collectionNum = getIntent().getIntExtra("collection_num", 3);
        // Runs after collectionNum is read, so setCollectionTitle below picks the matching title.
        noDataImage.setImageResource(R.drawable.star_filled);
        noDataText.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.shared_collection_bookmark_list_message_no_data));
        setCollectionTitle();
        swipeRefreshLayout.setOnRefreshListener(new BookmarkRefreshListener(this));
        // The listener is built with the layout manager; reloadList resets it when the list is
        // cleared.
        scrollListener = new BookmarkScrollListener(this, layoutManager);
        setOptionsVisibility(View.GONE);
        bookmarkAdapter = new BookmarkAdapter();
        recyclerView.setAdapter(bookmarkAdapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Query changes and search close are routed to listeners built with this activity. This
        // screen also hides the bookmark and my-shared menu items.
        searchView = (SearchView) menu.findItem(R.id.menu_find).getActionView();
        searchView.setOnQueryTextListener(new BookmarkQueryTextListener(this));
        searchView.setOnCloseListener(new BookmarkSearchCloseListener(this));
        menu.findItem(R.id.menu_bookmark).setVisible(false);
        menu.findItem(R.id.menu_myshared).setVisible(false);
        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Without a network only the error layout is shown, and nothing loads until the retry
        // button or a refresh calls reloadList.
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            isLoading = true;
            networkErrorLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            // The animation may be null, and it is only started when not already running.
            if (loadingAnimation != null && !loadingAnimation.isAnimating()) {
                loadingAnimation.playAnimation();
            }
            noDataLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            prepareLoad();
            // The first page is requested with rowStart as currently set.
            new BookmarkRefreshTask(getApplicationContext()).execute();
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showSettingsSnackbar() {

        super.showSettingsSnackbar();
        // The snackbar is created by the base class; this adds a settings action and shows it.
        snackbar.setAction(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_settings), new SettingsClickListener(this));
        snackbar.show();
    }

    public final void applyFetchedItems() {

        // An empty first page shows the no-data view and clears isLoading; the list stays hidden.
        if (items.size() == 0) {
            isLoading = false;
            loadingLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } else {

            // rowStart becomes the loaded count, so the next page request starts after these rows.
            rowStart = items.size();
            if (adManager.isAdFree()) {
                updateList(0);
            } else if (items.size() > 7) {
                adPosition = 7;
                loadNativeAd(7, 0);
            } else {
                showLoadedItems();
            }
        }

        // Runs on both branches, so every first load starts at the top.
        recyclerView.scrollToPosition(0);
    }

    public final void reloadList() {

        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            // The swipe spinner is stopped on every path, even when the reload is then skipped.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // A first load still in flight blocks a second one; isLoading is cleared in
            // updateList(0), the empty branch of applyFetchedItems, or the refresh task's onError.
            if (isLoading) {
                return;
            }
            isLoading = true;
            networkErrorLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            if (loadingAnimation != null && !loadingAnimation.isAnimating()) {
                loadingAnimation.playAnimation();
            }
            recyclerView.removeAllViews();
            listLayout.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            // Resetting rowStart, adPosition and items together makes the next request start at
            // row 0, with ad placement counted afresh.
            rowStart = 0;
            adPosition = 0;
            items.clear();
            // The adapter is notified right after items is cleared, so it never binds stale
            // positions.
            recyclerView.getAdapter().notifyDataSetChanged();
            scrollListener.reset();
            new BookmarkRefreshTask(getApplicationContext()).execute();
        } else {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void resetSearch() {
        // Drops keyboard focus and reloads. The request uses whatever searchQuery currently holds.
        searchView.clearFocus();
        reloadList();
    }

    public void setCollectionTitle() {

        // Values other than 3, 4 or 5 leave the action bar title unchanged.
        switch (collectionNum) {
            case 3:
                getSupportActionBar().setTitle(StringResolver.getInstance().getString(getApplicationContext(), R.string.shared_collection_bookmark_list_title_shared_views));
                break;
            case 4:
                getSupportActionBar().setTitle(StringResolver.getInstance().getString(getApplicationContext(), R.string.shared_collection_bookmark_list_title_shared_blocks));
                break;
            case 5:
                getSupportActionBar().setTitle(StringResolver.getInstance().getString(getApplicationContext(), R.string.shared_collection_bookmark_list_title_shared_more_blocks));
                break;
        }
    }

    public final void openBlocksDetail() {

        HashMap<String, Object> selectedBookmark = (HashMap<String, Object>) items.get(bookmarkAdapter.selectedPosition);
        Intent intent = new Intent(getApplicationContext(), SharedBlocksDetailActivity.class);
        intent.putExtra("shared_id", MapUtil.getInt(selectedBookmark, "shared_id"));
        // 466 is the code handled for the blocks screen in onActivityResult and
        // onPermissionGranted.
        startActivityForResult(intent, 466);
    }

    @Override
    public void onPermissionGranted(int requestCode) {

        super.onPermissionGranted(requestCode);
        // Removes the settings prompt once permission is granted.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        // The granted code selects the screen: 465 for views, 466 for blocks, 467 for more blocks;
        // other codes do nothing here.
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

        // Opens this package's system app-details page. Because the request code is kept, an OK
        // result for 465 to 467 reaches onActivityResult and reloads the list.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
        startActivityForResult(intent, requestCode);
    }


    /**
     * Picks the bookmark endpoint from collectionNum. Values other than 3, 4 or 5 return an empty
     * list, and an exception from the API is rethrown unchanged.
     */
    public final List<Object> fetchPageData(HashMap<String, Object> params) {
        ApiClient apiClient = new ApiClient();
        try {
            if (collectionNum == 3) {
                // bookmark shared views
                return apiClient.getBookmarkedViews(params);
            } else if (collectionNum == 4) {
                // bookmark shared blocks
                return apiClient.getBookmarkedBlocks(params);
            } else if (collectionNum == 5) {
                // bookmark shared more blocks
                return apiClient.getBookmarkedMoreBlocks(params);
            }
        } catch (Exception e) {
            throw e;
        }
        return new ArrayList<>();
    }

    /**
     * Mutates params in place. searchType 0 adds a "query" entry; any other value adds "tag_text"
     * and uses the by-tag endpoints. An unknown collectionNum gives an empty list.
     */
    public final List<Object> fetchFilteredPageData(HashMap<String, Object> params, String query) {
        ApiClient apiClient = new ApiClient();
        try {
            if (searchType == 0) {
                // filter by search
                params.put("query", query);
                // Reuses the unfiltered endpoints; the only difference is the added query entry in
                // params.
                return fetchPageData(params);
            } else {
                // filter by tag
                params.put("tag_text", query);
                // Same three-way choice on collectionNum as fetchPageData, but through the by-tag
                // endpoints.
                if (collectionNum == 3) {
                    // bookmark shared views by tag
                    return apiClient.getBookmarkedViewsByTag(params);
                } else if (collectionNum == 4) {
                    // bookmark shared blocks by tag
                    return apiClient.getBookmarkedBlocksByTag(params);
                } else if (collectionNum == 5) {
                    // bookmark shared more blocks by tag
                    return apiClient.getBookmarkedMoreBlocksByTag(params);
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return new ArrayList<>();
    }

    public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * -1 means no row has been chosen; the open*Detail methods index items with it.
         */
        public int selectedPosition = -1;

        @Override
        public int getItemCount() {
            // The count includes ad entries, since ads live in the same list as data rows.
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Type 1 gets the ad layout; every other type gets the item layout.
            if (viewType != 1) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shared_collection_list_item, parent, false);
                return new BookmarkViewHolder(itemView);
            } else {
                View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_shared_collection_list_item, parent, false);
                return new AdViewHolder(adView);
            }
        }

        public final String getItemBlockName(HashMap<String, Object> sharedBlock) {
            // Views (collection 3) store their title under view_name; blocks and more blocks store
            // it under block_name.
            return collectionNum != 3 ? MapUtil.getString(sharedBlock, "block_name") : MapUtil.getString(sharedBlock, "view_name");
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case 0:
                    BookmarkViewHolder viewHolder = (BookmarkViewHolder) holder;
                    HashMap<String, Object> sharedCollection = (HashMap<String, Object>) items.get(position);

                    String title = getItemBlockName(sharedCollection);
                    viewHolder.titleView.setText(title);

                    String description = MapUtil.getString(sharedCollection, "short_desc");
                    viewHolder.shortDescView.setText(description);

                    String uploader = MapUtil.getString(sharedCollection, "user_alias");
                    viewHolder.uploaderView.setText(uploader);

                    int commentCount = MapUtil.getInt(sharedCollection, "comment_cnt");
                    viewHolder.commentView.setText(NumberFormatter.format(commentCount));

                    int likeCount = MapUtil.getInt(sharedCollection, "like_cnt");
                    viewHolder.likeView.setText(NumberFormatter.format(likeCount));

                    int downloadCount = MapUtil.getInt(sharedCollection, "down_cnt");
                    viewHolder.downView.setText(NumberFormatter.format(downloadCount));

                    break;
                case 1:
                    AdViewHolder adHolder = (AdViewHolder) holder;
                    NativeAd nativeAd = (NativeAd) items.get(position);
                    bindNativeAd(nativeAd, adHolder);
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // A NativeAd entry is type 1; every other entry is treated as a data map of type 0.
            return items.get(position) instanceof NativeAd ? 1 : 0;
        }

        public class BookmarkViewHolder extends RecyclerView.ViewHolder {

            public CardView cardView;
            public TextView titleView;
            public TextView shortDescView;
            public TextView uploaderView;
            public TextView likeView;
            public TextView commentView;
            public TextView downView;

            public BookmarkViewHolder(View view) {

                super(view);
                cardView = view.findViewById(R.id.cv_item);
                titleView = view.findViewById(R.id.tv_title);
                shortDescView = view.findViewById(R.id.tv_short_desc);
                uploaderView = view.findViewById(R.id.tv_uploader_name);
                likeView = view.findViewById(R.id.tv_likecnt);
                commentView = view.findViewById(R.id.tv_commentcnt);
                downView = view.findViewById(R.id.tv_downcnt);
                // The listener receives both this holder and the adapter; both open*Detail paths
                // read the adapter's selectedPosition.
                cardView.setOnClickListener(new BookmarkItemClickListener(this, BookmarkAdapter.this));
            }
        }
    }

    /**
     * Fetches the page that starts at rowStart and appends it.
     */
    public class BookmarkPageTask extends BaseAsyncTask {

        public List<Object> fetchedItems;

        public BookmarkPageTask(Context context) {

            super(context);
            SharedCollectionBookmarkListActivity.this.addTask(this);
        }

        @Override
        public void onSuccess() {

            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // A null result adds nothing and leaves the counters unchanged.
            if (fetchedItems == null) {
                return;
            }

            int addedCount = 0;
            for (int i = 0; i < fetchedItems.size(); i++) {
                HashMap<String, Object> sharedCollection = (HashMap<String, Object>) fetchedItems.get(i);
                int sharedId = MapUtil.getInt(sharedCollection, "shared_id");
                // Rows whose shared_id is already loaded are skipped. A page with ids 11, 12 and
                // 13 where 12 is present adds 2.
                if (!containsSharedId(items, sharedId)) {
                    items.add(sharedCollection);
                    addedCount += 1;
                }
            }

            // updateList(1) reads appendedCount as the length of the inserted range.
            appendedCount = addedCount;
            // Ad-free users get a plain range insert. Others get an ad requested 7 rows past the
            // last ad position when something was added; otherwise the footer is simply hidden.
            if (getSessionInfo(SharedCollectionBookmarkListActivity.this).isAdFree()) {
                updateList(1);
            } else {
                if (addedCount > 0) {
                    loadNativeAd(adPosition + 7, 1);
                } else {
                    loadMoreLayout.setVisibility(View.GONE);
                }
            }

            // rowStart advances after updateList or loadNativeAd, so those calls still see the old
            // rowStart as the start of the appended range.
            rowStart += addedCount;
        }

        @Override
        public void doWork() {

            HashMap<String, Object> params = new HashMap<>();
            // Both tasks send this same window and session pair, so a page is rowUnit rows
            // starting at rowStart.
            params.put("row_start", rowStart);
            params.put("row_unit", rowUnit);
            params.put("login_id", userSession.getLoginId());
            params.put("session_id", userSession.getSessionId());

            // A non-empty query is normalized before it is sent as a search term or tag.
            if (searchQuery != null && !searchQuery.isEmpty()) {
                String query = normalizeQuery(searchQuery);
                fetchedItems = fetchFilteredPageData(params, query);
            } else {
                fetchedItems = fetchPageData(params);
            }
        }

        @Override
        public void onPreExecute() {

            super.onPreExecute();
            // The footer shows only once at least one page is loaded: with rowUnit 10, rowStart 0
            // hides it and rowStart 10 shows it.
            if (rowStart >= rowUnit) {
                loadMoreLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(String message) {

            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // isLoading is left alone here; failed page loads only hide the footer and show a
            // toast.
            loadMoreLayout.setVisibility(View.GONE);
            ToastUtil.makeToast(context, StringResolver.getInstance().getString(context, R.string.common_error_failed_load_data), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the first page after onPostCreate or reloadList and hands the result to
     * applyFetchedItems.
     */
    class BookmarkRefreshTask extends BaseAsyncTask {

        public List<Object> fetchedItems;

        public BookmarkRefreshTask(Context context) {

            super(context);
            SharedCollectionBookmarkListActivity.this.addTask(this);
        }

        @Override
        public void onSuccess() {

            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

            // Rows are added without the duplicate check that the page task applies. A null or
            // empty result leaves items empty, which applyFetchedItems shows as no data.
            if (fetchedItems != null && fetchedItems.size() > 0) {
                items.addAll(fetchedItems);
            }

            // Runs even for an empty result, so the loading view is always replaced.
            applyFetchedItems();
        }

        @Override
        public void doWork() {

            HashMap<String, Object> params = new HashMap<>();
            params.put("row_start", rowStart);
            params.put("row_unit", rowUnit);
            params.put("login_id", userSession.getLoginId());
            params.put("session_id", userSession.getSessionId());
            if (searchQuery != null && !searchQuery.isEmpty()) {
                String query = normalizeQuery(searchQuery);
                fetchedItems = fetchFilteredPageData(params, query);
            } else {
                fetchedItems = fetchPageData(params);
            }
        }

        @Override
        public void onError(String message) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Clears isLoading so a later reloadList is not blocked. The loading view is hidden,
            // but the list and no-data views stay hidden.
            isLoading = false;
            loadingLayout.setVisibility(View.GONE);
            ToastUtil.makeToast(context, StringResolver.getInstance().getString(context, R.string.common_error_failed_load_data), Toast.LENGTH_SHORT).show();
        }
    }
}
