/*
 * Holds the shared state and the view references of a paged list of shared collections that can be
 * sorted and searched. The loading itself is left to subclasses through empty hooks. A load begins
 * with prepareLoad, which resets the paging counters; rows land in items, and loadNativeAd may
 * insert an ad among them. updateList then passes the mode through onAdLoaded to the subclass's
 * updateViewState. Paging is driven by a PageScrollListener subclass that calls loadNextPage near
 * the end of the list. Permission outcomes are routed onto the list's own hooks.
 */
package com.lanvalio.sketch.shared;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.NativeAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.lanvalio.sketch.lib.base.BasePermissionAppCompatActivity;
import com.sketchware.tn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.common.util.StringResolver;
import app.core.util.MapUtil;

/**
 * Base of the paged lists of shared collections: the layout with its toolbar, sort or category tabs,
 * swipe refresh, loading, empty, error and load-more states, the search menu, and a native ad after
 * every seventh row unless the user is ad-free.
 */
public abstract class SharedCollectionListActivity extends BasePermissionAppCompatActivity implements View.OnClickListener {

    /**
     * Collection maps and NativeAd objects share this list, so code that reads it must check each
     * element's type.
     */
    public List<Object> items = new ArrayList<>();
    public int rowUnit = 20;
    /**
     * prepareLoad resets this to 0 together with adPosition and appendedCount, so a fresh load
     * begins with all three at zero.
     */
    public int rowStart;
    /**
     * Set by loadNativeAd to the requested position, whether or not an ad was inserted.
     */
    public int adPosition;
    public int appendedCount;
    /**
     * Read by PageScrollListener: while it is true, scrolling never requests another page.
     */
    public boolean isLoading;
    /**
     * Null when no search is active. setSearchQuery sets searchType alongside it: 1 for a '#' tag
     * search, 0 otherwise.
     */
    public String searchQuery;
    public int searchType;
    public int collectionNum;
    public int showType;
    public int sortType;
    public int userId;
    public String userAlias;
    /**
     * When true, finish returns RESULT_OK with the starting intent.
     */
    public boolean dataChanged;
    public View networkErrorLayout;
    public View headerLayout;
    public View loadingLayout;
    public View contentLayout;
    public View loadMoreLayout;
    public View noDataLayout;
    public View listLayout;
    public FloatingActionButton fab;
    public ImageView noDataImage;
    public TextView noDataText;
    public LottieAnimationView loadingAnimation;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public PageScrollListener scrollListener;
    public SearchView searchView;
    public Snackbar snackbar;
    public TextView recentTabText, downTabText, likeTabText;
    public View recentTabButton, downTabButton, likeTabButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shared_collection_list);
        // show_type 0: public list, 1: my shared, 2: another user's (user_id, user_alias)
        showType = getIntent().getIntExtra("show_type", 0);
        userId = getIntent().getIntExtra("user_id", 0);
        userAlias = getIntent().getStringExtra("user_alias");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        networkErrorLayout = findViewById(R.id.layout_network_error);
        headerLayout = findViewById(R.id.layout_header);
        loadingLayout = findViewById(R.id.layout_loading);
        contentLayout = findViewById(R.id.layout_content);
        loadMoreLayout = findViewById(R.id.layout_load_more);
        noDataLayout = findViewById(R.id.layout_no_data);
        listLayout = findViewById(R.id.layout_list);
        noDataImage = findViewById(R.id.img_no_data);
        noDataText = findViewById(R.id.tv_no_data);
        loadingAnimation = findViewById(R.id.loading_animation);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.list_items);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recentTabText = findViewById(R.id.tv_recent);
        downTabText = findViewById(R.id.tv_down);
        likeTabText = findViewById(R.id.tv_like);
        recentTabButton = findViewById(R.id.layout_recent_btn);
        downTabButton = findViewById(R.id.layout_down_btn);
        likeTabButton = findViewById(R.id.layout_like_btn);
        fab = findViewById(R.id.fab);
        recentTabButton.setOnClickListener(this);
        downTabButton.setOnClickListener(this);
        likeTabButton.setOnClickListener(this);
        fab.setOnClickListener(this);
        // All these controls share this activity's onClick, which is empty here, so subclasses
        // tell them apart by view id.
        findViewById(R.id.try_again_btn).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shared_collection_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like the back key, so it also goes through any override
            // of onBackPressed.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void finish() {
        if (dataChanged) {
            // The starting intent is handed back as the result, so its extras reach the caller.
            setResult(RESULT_OK, getIntent());
        }
        super.finish();
    }

    public boolean containsSharedId(List<Object> list, int sharedId) {
        // A linear scan over the rows. Only Map rows are compared, so NativeAd rows never match.
        for (Object item : list) {
            if (item instanceof Map && MapUtil.getInt((Map<String, Object>) item, "shared_id") == sharedId) {
                return true;
            }
        }
        return false;
    }

    /** The text sent to the server: a tag search is typed with a leading '#', which is not sent. */
    public String normalizeQuery(String query) {
        String text = query.trim();
        // For example, "  #ui kit " becomes "ui kit", while "ui kit " is only trimmed.
        return text.startsWith("#") ? text.substring(1).trim() : text;
    }

    /** Called by the search listeners with the submitted text, or null when the search is closed. */
    public void setSearchQuery(String query) {
        searchQuery = query;
        // The same trim-then-'#' test as normalizeQuery decides the type, so the two agree on what
        // counts as a tag search. A null query gives 0.
        searchType = query != null && query.trim().startsWith("#") ? 1 : 0;
    }

    public void prepareLoad() {
        rowStart = 0;
        adPosition = 0;
        appendedCount = 0;
    }

    public void setOptionsVisibility(int visibility) {
        headerLayout.setVisibility(visibility);
    }

    public void setContentVisibility(int visibility) {
        contentLayout.setVisibility(visibility);
    }

    /** Styles the three tabs by sortType: 0 recent, 1 most downloaded, 2 most liked. */
    public void updateTabStyles() {
        TextView[] texts = {recentTabText, downTabText, likeTabText};
        View[] buttons = {recentTabButton, downTabButton, likeTabButton};
        for (int i = 0; i < 3; i++) {
            // The selected tab gets white text on the primary colour, and the other tabs get
            // primary-coloured text on a transparent background.
            texts[i].setTextColor(i == sortType ? Color.WHITE : getResources().getColor(R.color.color_primary));
            buttons[i].setBackgroundColor(getResources().getColor(i == sortType ? R.color.color_primary : R.color.transparent));
        }
        // The end tabs then get rounded backgrounds that replace the plain colour just set. For
        // example, sortType 2 gives the like tab a background rounded on the right, while the
        // middle tab (1) keeps the flat colour.
        if (sortType == 0) {
            recentTabButton.setBackground(getResources().getDrawable(R.drawable.bg_round_skyblue_left));
        } else if (sortType == 2) {
            likeTabButton.setBackground(getResources().getDrawable(R.drawable.bg_round_skyblue_right));
        }
    }

    /** Runs the action of requestCode at once when signed in; otherwise tells the user to sign in first. */
    public void runWithLogin(int requestCode) {
        if (userSession.isLoggedIn()) {
            // A signed-in user goes straight to the onSnackbarAction hook with the login id.
            // Nothing is kept for after a later sign-in.
            onSnackbarAction(requestCode, userSession.getLoginId());
        } else {
            Snackbar.make(findViewById(R.id.layout_coordinator), StringResolver.getInstance().getString(this, R.string.shared_collection_list_message_login_required), Snackbar.LENGTH_LONG).show();
        }
    }

    public void onSnackbarAction(int requestCode, String loginId) {
    }

    public void openListOfType(int collectionNum) {
        // Opens the bookmark list for the given collection_num without waiting for a result.
        Intent intent = new Intent(getApplicationContext(), SharedCollectionBookmarkListActivity.class);
        intent.putExtra("collection_num", collectionNum);
        startActivity(intent);
    }

    public void showSettingsSnackbar() {
        // The snackbar is only built and stored in snackbar; show() is not called in this method.
        snackbar = Snackbar.make(findViewById(R.id.layout_coordinator), StringResolver.getInstance().getString(this, R.string.common_message_permission_denied), Snackbar.LENGTH_INDEFINITE);
    }

    /** Loads one native ad for the row at position; the display callback runs whether it fills or not. */
    public void loadNativeAd(int position, int mode) {
        NativeAd nativeAd = new NativeAd();
        // The ad is inserted only if it has already loaded and only at a position no greater than
        // items.size(), where items.size() means the end of the list.
        if (nativeAd.isAdLoaded() && position <= items.size()) {
            items.add(position, nativeAd);
        }
        adPosition = position;
        // The list is updated either way, so the page of rows is displayed even without an ad.
        updateList(mode);
    }

    public void showLoadedItems() {
        updateList(0);
    }

    public void bindNativeAd(NativeAd nativeAd, AdViewHolder holder) {
        // An ad that did not fill hides its row instead of leaving an empty slot.
        holder.itemView.setVisibility(nativeAd.isAdLoaded() ? View.VISIBLE : View.GONE);
    }

    /** Display of loaded rows: 0 after the first page, any other value after an appended page. */
    public void updateList(int mode) {
        // updateList, onAdLoaded and updateViewState form a chain that passes mode along
        // unchanged, so a subclass can hook in at any link.
        onAdLoaded(mode);
    }

    public void onAdLoaded(int mode) {
        updateViewState(mode);
    }

    public void updateViewState(int mode) {
    }

    @Override
    public void onPermissionResult(int requestCode) {
        // A grant passes through onDetailResult to onReturnFromActivity with its request code,
        // where a subclass can take up the action that needed the permission.
        onDetailResult(requestCode);
    }

    public void onDetailResult(int requestCode) {
        onReturnFromActivity(requestCode);
    }

    public void onReturnFromActivity(int requestCode) {
    }

    @Override
    public void onPermissionDenied() {
        // A refusal that may still be asked again is treated here the same way as a network error.
        onNetworkError();
    }

    public void onNetworkError() {
    }

    @Override
    public void onPermissionNeverAskAgain() {
        // A permanent refusal runs onPermissionBlocked, then onLoadError, then onConnectionLost,
        // and overriding any link replaces the links that come after it.
        onPermissionBlocked();
    }

    public void onPermissionBlocked() {
        onLoadError();
    }

    public void onLoadError() {
        onConnectionLost();
    }

    public void onConnectionLost() {
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View view) {
            super(view);
        }
    }

    /** Starts the next page when the list is scrolled near its end; reset() starts over after a reload. */
    public abstract static class PageScrollListener extends RecyclerView.OnScrollListener {
        public final SharedCollectionListActivity activity;
        public final LinearLayoutManager layoutManager;
        /**
         * The item count at the time of the last page request. A new request needs the list to
         * have grown past it.
         */
        public int requestedCount;

        public PageScrollListener(SharedCollectionListActivity activity, LinearLayoutManager layoutManager) {
            this.activity = activity;
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls count. For example, with 40 items and nothing loading, showing
            // position 37 (40 - 3) requests a page and records 40. No further request comes until
            // the list holds more than 40 items or reset() is called.
            int count = layoutManager.getItemCount();
            // one request per list size: a page that adds no rows stops the paging until reset()
            if (dy > 0 && !activity.isLoading && count > requestedCount
                    && layoutManager.findLastVisibleItemPosition() >= count - 3) {
                requestedCount = count;
                loadNextPage();
            }
        }

        public void reset() {
            // Must be called when the rows are cleared for a reload. Otherwise requestedCount
            // stays at or above the new count and paging never resumes.
            requestedCount = 0;
        }

        public abstract void loadNextPage();
    }
}
