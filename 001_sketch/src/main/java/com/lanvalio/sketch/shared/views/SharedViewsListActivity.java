/*
 * Shows a paged, searchable list of shared views from the server, with native ads mixed in unless
 * the user is ad-free. A full load runs from onPostCreate or reloadList, which start a ReloadTask;
 * onDataLoaded then sets rowStart and either requests the first ad or reveals the list.
 * PageLoadTask fetches later pages, appends only rows whose shared_id is new, and advances
 * rowStart by that count. Both tasks build their request in requestPage or requestFilteredPage
 * from the shared showType, sortType, searchQuery and searchType fields. Request codes 453, 456,
 * 465 and 472 link button taps, login checks, snackbar actions and activity results.
 */
package com.lanvalio.sketch.shared.views;

import app.common.util.ApiClient;
import app.common.util.BaseAsyncTask;
import app.common.util.SharedViewsRefreshListener;
import app.common.util.SharedViewsScrollListener;
import app.common.util.NetworkUtil;
import app.common.util.NumberFormatter;
import app.common.util.SharedViewsQueryTextListener;
import app.common.util.SharedViewsSearchCloseListener;
import app.core.util.SettingsClickListener;
import app.common.util.SharedViewItemClickListener;
import app.common.util.StringResolver;
import app.common.util.ToastUtil;
import app.core.util.MapUtil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.sketch.shared.SharedCollectionListActivity;
import com.facebook.ads.NativeAd;
import com.sketchware.tn.R;

import java.util.HashMap;
import java.util.List;

/**
 * items holds both result maps and NativeAd objects, and every class here indexes into it by
 * adapter position, so its order is the display order.
 */
public class SharedViewsListActivity extends SharedCollectionListActivity {
    /**
     * Created in onCreate and used for both full and range notifications in updateViewState;
     * openDetailView reads its selectedPosition.
     */
    public ItemAdapter adapter;

    /**
     * Renders two view types over the activity's items list: 0 for a result map and 1 for a
     * NativeAd.
     */
    public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts at -1; openDetailView indexes items with this value, so by then it must hold the
         * position of a map entry.
         */
        public int selectedPosition = -1;

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public CardView cardView;
            public TextView titleView;
            public TextView shortDescView;
            public TextView uploaderNameView;
            public TextView commentCountView;
            public TextView likeCountView;
            public TextView downCountView;

            public ItemViewHolder(View view) {
                super(view);
                this.cardView = view.findViewById(R.id.cv_item);
                this.titleView = view.findViewById(R.id.tv_title);
                this.shortDescView = view.findViewById(R.id.tv_short_desc);
                this.uploaderNameView = view.findViewById(R.id.tv_uploader_name);
                this.likeCountView = view.findViewById(R.id.tv_likecnt);
                this.commentCountView = view.findViewById(R.id.tv_commentcnt);
                this.downCountView = view.findViewById(R.id.tv_downcnt);
                // Every card gets its own click listener, built from this holder and its adapter.
                this.cardView.setOnClickListener(new SharedViewItemClickListener(this, ItemAdapter.this));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The type comes from the object's class, not its index, so an ad can sit at whatever
            // position loading put it.
            return SharedViewsListActivity.this.items.get(position) instanceof NativeAd ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return SharedViewsListActivity.this.items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Any type other than 1 gets the regular item layout, so type 0 ends up here.
            if (viewType != 1) {
                View normalItemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shared_collection_list_item, viewGroup, false);
                return new ItemViewHolder(normalItemView);
            }
            View adItemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_shared_collection_list_item, viewGroup, false);
            // AdViewHolder is an inner class of the parent activity, so this activity is given as
            // its enclosing instance.
            return SharedViewsListActivity.this.new AdViewHolder(adItemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Recomputing the type from the position keeps the cast below matched to the holder
            // that was created for that type.
            int itemViewType = getItemViewType(position);
            if (itemViewType != 0) {
                if (itemViewType == 1) {
                    SharedCollectionListActivity.AdViewHolder adHolder = (SharedCollectionListActivity.AdViewHolder) holder;
                    SharedViewsListActivity.this.bindNativeAd((NativeAd) SharedViewsListActivity.this.items.get(position), adHolder);
                }
            } else {
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                // Non-ad entries are string-keyed maps. The three counts are read as ints and
                // passed through NumberFormatter before display.
                HashMap<String, Object> viewItem = (HashMap) SharedViewsListActivity.this.items.get(position);
                itemHolder.titleView.setText(MapUtil.getString(viewItem, "view_name"));
                itemHolder.shortDescView.setText(MapUtil.getString(viewItem, "short_desc"));
                itemHolder.uploaderNameView.setText(MapUtil.getString(viewItem, "user_alias"));
                itemHolder.commentCountView.setText(NumberFormatter.format(MapUtil.getInt(viewItem, "comment_cnt")));
                itemHolder.likeCountView.setText(NumberFormatter.format(MapUtil.getInt(viewItem, "like_cnt")));
                itemHolder.downCountView.setText(NumberFormatter.format(MapUtil.getInt(viewItem, "down_cnt")));
            }
        }
    }

    /**
     * Fetches the page after the rows already shown and appends it. It never touches isLoading,
     * and on failure it only hides the footer.
     */
    public class PageLoadTask extends BaseAsyncTask {
        public List<Object> result;

        public PageLoadTask(Context context) {
            super(context);
            // Registers itself with the activity through addTask as soon as it is constructed,
            // before execute is called.
            SharedViewsListActivity.this.addTask(this);
        }

        @Override
        public void loadInBackground() {
            List<Object> page;
            HashMap<String, Object> param = new HashMap<>();
            // The next page starts at rowStart. With 20 loaded and a rowUnit of 20, the request
            // asks for rows 20 to 39. reloadList zeroes rowStart first, so ReloadTask starts at
            // row 0.
            param.put("row_start", SharedViewsListActivity.this.rowStart);
            param.put("row_unit", SharedViewsListActivity.this.rowUnit);
            // A null or empty searchQuery means an unfiltered page. Otherwise the normalized query
            // goes to requestFilteredPage.
            if (SharedViewsListActivity.this.searchQuery == null || SharedViewsListActivity.this.searchQuery.isEmpty()) {
                page = SharedViewsListActivity.this.requestPage(param);
            } else {
                SharedViewsListActivity activity = SharedViewsListActivity.this;
                page = activity.requestFilteredPage(param, activity.normalizeQuery(activity.searchQuery));
            }
            this.result = page;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The footer shows only once at least one full page is loaded: with rowUnit 20, a
            // rowStart of 0 keeps it hidden and a rowStart of 20 shows it.
            if (SharedViewsListActivity.this.rowStart >= SharedViewsListActivity.this.rowUnit) {
                SharedViewsListActivity.this.loadMoreLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadSucceeded() {
            // Stops a pull-to-refresh spinner if one is running, whether or not any rows arrive.
            if (SharedViewsListActivity.this.swipeRefreshLayout.isRefreshing()) {
                SharedViewsListActivity.this.swipeRefreshLayout.setRefreshing(false);
            }
            List<Object> list = this.result;
            // A null result leaves items, rowStart and the footer unchanged.
            if (list != null) {
                int appendedCount = 0;
                for (int i = 0; i < list.size(); i++) {
                    HashMap<String, Object> item = (HashMap) this.result.get(i);
                    int sharedId = MapUtil.getInt(item, "shared_id");
                    // skip items that are already in the list
                    if (!SharedViewsListActivity.this.containsSharedId(SharedViewsListActivity.this.items, sharedId)) {
                        SharedViewsListActivity.this.items.add(item);
                        appendedCount++;
                    }
                }
                // The count is kept on the activity for the range notify, which in ad mode runs once
                // the ads finish loading.
                SharedViewsListActivity.this.appendedCount = appendedCount;
                if (SharedViewsListActivity.this.adManager.isAdFree()) {
                    SharedViewsListActivity.this.updateViewState(1);
                } else {
                    // Nothing new means no ad request, and the load-more footer is hidden instead.
                    if (SharedViewsListActivity.this.appendedCount > 0) {
                        // The next ad goes seven rows past the previous one: with adPosition 7 the
                        // request is for position 14, in mode 1.
                        SharedViewsListActivity.this.loadNativeAd(SharedViewsListActivity.this.adPosition + 7, 1);
                    } else {
                        SharedViewsListActivity.this.loadMoreLayout.setVisibility(View.GONE);
                    }
                }
                // rowStart grows only after the view-state calls above, so updateViewState(1)
                // and the ad load still see the count from before this page. That count is the
                // index where the new rows begin: with 20 loaded and 5 appended, the call gets
                // (20, 5). If this line moves above them, that range shifts.
                SharedViewsListActivity.this.rowStart += appendedCount;
            }
        }

        @Override
        public void onLoadFailed(String message) {
            if (SharedViewsListActivity.this.swipeRefreshLayout.isRefreshing()) {
                SharedViewsListActivity.this.swipeRefreshLayout.setRefreshing(false);
            }
            // Only the footer is hidden. items and rowStart stay as they were, so a later page
            // load asks for the same rows again.
            SharedViewsListActivity.this.loadMoreLayout.setVisibility(View.GONE);
            ToastUtil.makeToast(context, StringResolver.getInstance().getString(context, R.string.common_error_failed_load_data), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the first page after a reset and passes the outcome to onDataLoaded, which decides
     * what to show.
     */
    class ReloadTask extends BaseAsyncTask {
        public List<Object> result;

        public ReloadTask(Context context) {
            super(context);
            SharedViewsListActivity.this.addTask(this);
        }

        @Override
        public void loadInBackground() {
            List<Object> page;
            HashMap<String, Object> param = new HashMap<>();
            param.put("row_start", SharedViewsListActivity.this.rowStart);
            param.put("row_unit", SharedViewsListActivity.this.rowUnit);
            if (SharedViewsListActivity.this.searchQuery == null || SharedViewsListActivity.this.searchQuery.isEmpty()) {
                page = SharedViewsListActivity.this.requestPage(param);
            } else {
                SharedViewsListActivity activity = SharedViewsListActivity.this;
                page = activity.requestFilteredPage(param, activity.normalizeQuery(activity.searchQuery));
            }
            this.result = page;
        }

        @Override
        public void onLoadSucceeded() {
            if (SharedViewsListActivity.this.swipeRefreshLayout.isRefreshing()) {
                SharedViewsListActivity.this.swipeRefreshLayout.setRefreshing(false);
            }
            List<Object> list = this.result;
            // The whole page is added without the shared_id check that PageLoadTask applies.
            if (list != null && list.size() > 0) {
                SharedViewsListActivity.this.items.addAll(this.result);
            }
            // onDataLoaded runs even for a null or empty result; if items is still empty, it then
            // shows the no-data layout.
            SharedViewsListActivity.this.onDataLoaded();
        }

        @Override
        public void onLoadFailed(String message) {
            if (SharedViewsListActivity.this.swipeRefreshLayout.isRefreshing()) {
                SharedViewsListActivity.this.swipeRefreshLayout.setRefreshing(false);
            }
            // Clearing isLoading lets the next reloadList proceed; while the flag is set,
            // reloadList returns early.
            SharedViewsListActivity.this.isLoading = false;
            SharedViewsListActivity.this.loadingLayout.setVisibility(View.GONE);
            ToastUtil.makeToast(context, StringResolver.getInstance().getString(context, R.string.common_error_failed_load_data), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismisses any visible snackbar, then resumes the action for the code: 453 goes back through
     * runWithLogin, and 465 opens the detail view for the selected item.
     */
    @Override
    public void onReturnFromActivity(int requestCode) {
        super.onReturnFromActivity(requestCode);
        if (snackbar != null && snackbar.isShown()) {
            this.snackbar.dismiss();
        }
        if (requestCode == 453) {
            runWithLogin(453);
        } else if (requestCode == 465) {
            openDetailView();
        }
    }

    @Override
    public void openAppSettings(int requestCode) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // This opens this app's own details page in system settings, and the result returns under
        // requestCode.
        intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
        startActivityForResult(intent, requestCode);
    }

    /**
     * A lost connection and a denied permission both lead to the same settings snackbar.
     */
    @Override
    public void onConnectionLost() {
        showSettingsSnackbar();
    }

    @Override
    public void onPermissionDenied() {
        showSettingsSnackbar();
    }

    /**
     * Codes 453 (share screen), 456 (my shared list) and 465 (detail screen) each reload the list
     * and set dataChanged, but only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 453) {
            // Any result other than RESULT_OK, including cancel, leaves the list as it is.
            if (resultCode == RESULT_OK) {
                reloadList();
                dataChanged = true;
            }
        } else if (requestCode == 456 || requestCode == 465) {
            if (resultCode == RESULT_OK) {
                // The flag is copied onto this activity's own intent, so this activity's intent
                // carries it after the child screen has closed.
                if (data.getBooleanExtra("req_update_design_activity", false)) {
                    getIntent().putExtra("req_update_design_activity", true);
                }
                reloadList();
                dataChanged = true;
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // The fab needs checkPermission(453) to pass before runWithLogin gets code 453, the same
        // code onSnackbarAction maps to openShareView.
        if (id == R.id.fab) {
            if (checkPermission(453)) {
                runWithLogin(453);
            }
        } else if (id == R.id.layout_down_btn) {
            // Each sort tab sets sortType (1 downloads, 2 likes, 0 recent), restyles the tabs and
            // reloads. With a search active, it goes through clearSearchAndReload, which also
            // removes focus from the search view.
            sortType = 1;
            updateTabStyles();
            if (searchQuery == null || searchQuery.isEmpty()) {
                reloadList();
            } else {
                clearSearchAndReload();
            }
        } else if (id == R.id.layout_like_btn) {
            sortType = 2;
            updateTabStyles();
            if (searchQuery == null || searchQuery.isEmpty()) {
                reloadList();
            } else {
                clearSearchAndReload();
            }
        } else if (id == R.id.layout_recent_btn) {
            sortType = 0;
            updateTabStyles();
            if (searchQuery == null || searchQuery.isEmpty()) {
                reloadList();
            } else {
                clearSearchAndReload();
            }
        } else if (id == R.id.try_again_btn) {
            // Try again reloads without changing sortType or the search text.
            reloadList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateTitle();
        // Starts on the recent sort, which the first load in onPostCreate then uses.
        sortType = 0;
        noDataImage.setImageResource(R.drawable.collage_96);
        noDataText.setText(StringResolver.getInstance().getString(getApplicationContext(), R.string.shared_views_list_message_no_data));
        swipeRefreshLayout.setOnRefreshListener(new SharedViewsRefreshListener(this));
        // The scroll listener is kept in a field so that reloadList can reset it when the list
        // starts over.
        scrollListener = new SharedViewsScrollListener(this, layoutManager);
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        searchView = (SearchView) menu.findItem(R.id.menu_find).getActionView();
        searchView.setOnQueryTextListener(new SharedViewsQueryTextListener(this));
        searchView.setOnCloseListener(new SharedViewsSearchCloseListener(this));
        // The bookmark and my-shared entries are hidden when this list already shows one user's
        // views (showType 1 or 2).
        if (showType == 1 || showType == 2) {
            menu.findItem(R.id.menu_bookmark).setVisible(false);
            menu.findItem(R.id.menu_myshared).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Each of these items goes through runWithLogin with its own code (472 for bookmarks, 456
        // for my shared). The superclass still receives every selection.
        if (id != R.id.menu_bookmark) {
            if (id == R.id.menu_myshared) {
                runWithLogin(456);
            }
        } else {
            runWithLogin(472);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Maps a request code to the screen it opens: 453 the share screen, 456 this user's shared
     * list, 472 a list of type 3. Other codes do nothing.
     */
    @Override
    public void onSnackbarAction(int requestCode, String loginId) {
        if (requestCode != 453) {
            if (requestCode != 456) {
                if (requestCode == 472) {
                    openListOfType(3);
                }
            } else {
                openMyShared();
            }
        } else {
            openShareView();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first load mirrors reloadList but does not clear items or rowStart. Without a
        // network, only the error layout is shown.
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            isLoading = true;
            networkErrorLayout.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            if (loadingAnimation != null && !loadingAnimation.isAnimating()) {
                loadingAnimation.playAnimation();
            }
            noDataLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            prepareLoad();
            updateTabStyles();
            // ReloadTask is built with the application context, not with this activity.
            new ReloadTask(getApplicationContext()).execute();
            return;
        }
        setContentVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a Settings action to the snackbar that the superclass prepares, then shows it.
     */
    @Override
    public void showSettingsSnackbar() {
        super.showSettingsSnackbar();
        snackbar.setAction(StringResolver.getInstance().getString(getApplicationContext(), R.string.common_word_settings), new SettingsClickListener(this));
        snackbar.show();
    }

    /**
     * Runs after every successful ReloadTask. With no items it shows the no-data layout and the
     * fab (for showType 0 or 3); otherwise it chooses how to reveal the list.
     */
    public final void onDataLoaded() {
        if (items.size() == 0) {
            loadingLayout.setVisibility(View.GONE);
            if (showType == 0 || showType == 3) {
                fab.setVisibility(View.VISIBLE);
            }
            isLoading = false;
            noDataLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } else {
            // rowStart is set to the number of rows actually received, so the next page starts
            // right after them.
            rowStart = items.size();
            if (adManager.isAdFree()) {
                updateViewState(0);
            } else if (items.size() > 7) {
                adPosition = 7;
                loadNativeAd(adPosition, 0);
            } else {
                adPosition = items.size();
                showLoadedItems();
            }
        }
        // Every full load returns the view to the top.
        recyclerView.scrollToPosition(0);
    }

    /**
     * Starts over from row 0. While a load is running (isLoading), it only stops the refresh
     * spinner and returns, so taps and pulls during a load are dropped. Without a network, it
     * shows the error layout instead.
     */
    public final void reloadList() {
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (!isLoading) {
                isLoading = true;
                setContentVisibility(View.VISIBLE);
                networkErrorLayout.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                if (loadingAnimation != null && !loadingAnimation.isAnimating()) {
                    loadingAnimation.playAnimation();
                }
                // The adapter learns the list is empty before ReloadTask can add rows. rowStart,
                // adPosition and the scroll listener are all reset together, so the next page
                // request counts from zero.
                recyclerView.removeAllViews();
                listLayout.setVisibility(View.GONE);
                loadMoreLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                rowStart = 0;
                adPosition = 0;
                items.clear();
                recyclerView.getAdapter().notifyDataSetChanged();
                scrollListener.reset();
                new ReloadTask(getApplicationContext()).execute();
                return;
            }
            return;
        }
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        setContentVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Mode 0 reveals the whole list after a full load, clears isLoading and shows the fab for
     * showType 0 or 3. Any other mode is the append path: it hides the footer and inserts
     * appendedCount rows starting at rowStart.
     */
    @Override
    public void updateViewState(int mode) {
        if (mode != 0) {
            loadMoreLayout.setVisibility(View.GONE);
            adapter.notifyItemRangeInserted(rowStart, appendedCount);
            return;
        }
        isLoading = false;
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        if (showType == 0 || showType == 3) {
            fab.setVisibility(View.VISIBLE);
        }
        listLayout.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes focus from the search view before reloading. reloadList itself decides whether a
     * load actually starts.
     */
    public final void clearSearchAndReload() {
        searchView.clearFocus();
        reloadList();
    }

    /**
     * showType 0, 1 and 2 each get their own title, with userAlias filled into the title for 2.
     * Any other value keeps the current title.
     */
    public void updateTitle() {
        if (showType == 0) {
            getSupportActionBar().setTitle(StringResolver.getInstance().getString(getApplicationContext(), R.string.shared_views_list_title_shared_views));
        } else if (showType == 1) {
            getSupportActionBar().setTitle(StringResolver.getInstance().getString(getApplicationContext(), R.string.shared_views_list_title_my_shared_views));
        } else if (showType == 2) {
            getSupportActionBar().setTitle(StringResolver.getInstance().getString(getApplicationContext(), R.string.shared_views_list_title_other_user_shared_views, new Object[]{userAlias}));
        }
    }

    /**
     * Picks the endpoint from showType and, for the public list, from sortType. It writes the
     * needed ids into the caller's params map, and any exception is rethrown to the calling task.
     */
    public final List<Object> requestPage(HashMap<String, Object> params) {
        try {
            ApiClient apiClient = new ApiClient();
            List<Object> list;
            // Requests for my shared views carry the login and session ids from userSession
            // alongside the paging values.
            if (showType == 1) {
                params.put("login_id", userSession.getLoginId());
                params.put("session_id", userSession.getSessionId());
                return apiClient.getMySharedViews(params);
            } else if (showType == 2) {
                params.put("user_id", userId);
                return apiClient.getUserSharedViews(params);
            } else {
                // sortType: 0 = recent, 1 = downloads, otherwise likes
                if (sortType == 0) {
                    list = apiClient.getRecentSharedViews(params);
                } else if (sortType == 1) {
                    list = apiClient.getMostDownloadedSharedViews(params);
                } else {
                    list = apiClient.getMostLikedSharedViews(params);
                }
                return list;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * searchType 1 searches by tag through the ByTag endpoints, routed by showType and sortType
     * like requestPage. Any other searchType puts the text under query and reuses requestPage.
     */
    public final List<Object> requestFilteredPage(HashMap<String, Object> params, String query) {
        try {
            ApiClient apiClient = new ApiClient();
            List<Object> list;
            if (searchType != 1) {
                params.put("query", query);
                return requestPage(params);
            }
            params.put("tag_text", query);
            if (showType == 1) {
                params.put("login_id", userSession.getLoginId());
                params.put("session_id", userSession.getSessionId());
                return apiClient.getMySharedViewsByTag(params);
            } else if (showType == 2) {
                params.put("user_id", userId);
                return apiClient.getUserSharedViewsByTag(params);
            } else {
                if (sortType == 0) {
                    list = apiClient.getRecentSharedViewsByTag(params);
                } else if (sortType == 1) {
                    list = apiClient.getMostDownloadedSharedViewsByTag(params);
                } else {
                    list = apiClient.getMostLikedSharedViewsByTag(params);
                }
                return list;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Opens another instance of this activity with showType 1. A RESULT_OK return under 456
     * reloads this list.
     */
    public final void openMyShared() {
        Intent intent = new Intent(getApplicationContext(), SharedViewsListActivity.class);
        intent.putExtra("show_type", 1);
        startActivityForResult(intent, 456);
    }

    /**
     * The result comes back under 453, where RESULT_OK reloads the list.
     */
    public final void openShareView() {
        Intent intent = new Intent(getApplicationContext(), ShareViewActivity.class);
        // An already-top ShareViewActivity is reused rather than stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 453);
    }

    /**
     * selectedPosition must point at a map entry, since ad positions hold NativeAd objects. Only
     * shared_id is passed to the detail screen, and its result returns under 465.
     */
    public final void openDetailView() {
        HashMap<String, Object> viewItem = (HashMap) items.get(adapter.selectedPosition);
        Intent intent = new Intent(getApplicationContext(), SharedViewsDetailActivity.class);
        intent.putExtra("shared_id", MapUtil.getInt(viewItem, "shared_id"));
        startActivityForResult(intent, 465);
    }
}
