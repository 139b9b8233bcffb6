/*
 * Feed screen made of one list whose header holds a horizontally snapping row of featured videos,
 * with recent videos as the list rows below it. Each feed is filled by VideoFeedTask runs that
 * receive the shared featuredVideos or recentVideos list, and that report back through onSuccess
 * or onError. onSuccess keeps requesting featured pages while a new cursor arrives, and stores the
 * recent cursor for the scroll listener. Reaching the last row fetches the next recent page,
 * guarded by loadingMore and endReached. onCreateView and onRefresh rebuild the header and footer
 * and restart both feeds, while taps open VideoWatchFragment and lock further taps until
 * onDetailClosed.
 */
package com.norratia.android.ui.account;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norratia.android.Norratia;
import com.norratia.android.fonts.FontManager;
import com.norratia.android.server.feed.FeedType;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.adapters.VideoAdapter;
import com.norratia.android.ui.adapters.VideoListAdapter;
import com.norratia.android.ui.legal.DetailListener;
import com.norratia.android.ui.legal.FormatUtils;
import com.norratia.android.ui.legal.TabBuilder;
import com.norratia.android.ui.loaders.VideoFeedTask;
import com.norratia.android.ui.views.PullToRefreshListView;
import com.norratia.android.ui.views.SnappingHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

import app.res.NorratiaUtils;
import app.common.core.base.BaseFragment;

public final class FeedFragment extends BaseFragment implements VideoFeedTask.Callback, DetailListener,
        PullToRefreshListView.PullToRefreshListener, SnappingHorizontalScrollView.OnVisibleItemPositionChangedListener {
    PullToRefreshListView listView;
    VideoFeedTask recentLoader;
    /**
     * The same list object is passed to each featured VideoFeedTask and to featuredAdapter;
     * onSuccess reads its size to judge paging and the header count.
     */
    List<VideoModel> featuredVideos = new ArrayList();
    List<VideoModel> recentVideos = new ArrayList();
    /**
     * True from the moment a recent-page request starts until its onSuccess; while true the scroll
     * listener starts no new request.
     */
    boolean loadingMore = false;
    /**
     * Set when the last recent page has arrived or any load failed; stops the scroll listener from
     * paging further until a refresh resets it.
     */
    boolean endReached = false;
    /**
     * Cursor handed to the next recent-page request; null asks for the first page.
     */
    String nextCursor = null;
    VideoListAdapter feedAdapter;
    /**
     * Cursor of the featured page last requested; onSuccess compares the incoming cursor with it
     * so the same page is never requested twice in a row.
     */
    private String featuredCursor = null;
    private View featuredHeader;
    private FrameLayout featuredProgress;
    private SnappingHorizontalScrollView featuredScroll;
    private VideoFeedTask featuredLoader;
    private VideoAdapter featuredAdapter;
    private FrameLayout footerContainer;
    private TextView errorFooter;
    /**
     * Set by either click listener before pushing the watch screen and cleared only in
     * onDetailClosed, so a double tap cannot push two screens.
     */
    private boolean itemClickLocked = false;

    class FeedItemClickListener implements AdapterView.OnItemClickListener {
        private FeedFragment fragment;

        FeedItemClickListener(FeedFragment feedFragment) {
            this.fragment = feedFragment;
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!this.fragment.itemClickLocked) {
                // List positions count the featured header, so the header count is subtracted,
                // e.g. a tap at position 3 with one header asks for video 2; a null result is
                // ignored.
                VideoModel video = this.fragment.feedAdapter.getVideo(position - this.fragment.listView.getHeaderViewsCount());
                if (video != null) {
                    this.fragment.itemClickLocked = true;
                    List<VideoModel> videos = new ArrayList<>();
                    videos.add(video);
                    // Opens the watch screen with a one-element list holding just the tapped
                    // recent video.
                    VideoWatchFragment videoWatchFragment = new VideoWatchFragment(videos, false, 0);
                    ((NorratiaActivity) this.fragment.getActivity()).getTabFragmentManager().push(videoWatchFragment);
                }
            }
        }
    }

    class FeaturedItemClickListener implements AdapterView.OnItemClickListener {
        private FeedFragment fragment;

        FeaturedItemClickListener(FeedFragment feedFragment) {
            this.fragment = feedFragment;
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!this.fragment.itemClickLocked) {
                this.fragment.itemClickLocked = true;
                // Unlike recent rows, the whole featured list is passed with the tapped index, so
                // the watch screen starts at that video, e.g. index 2 of 5.
                VideoWatchFragment videoWatchFragment = new VideoWatchFragment(this.fragment.featuredVideos, true, position);
                ((NorratiaActivity) this.fragment.getActivity()).getTabFragmentManager().push(videoWatchFragment);
            }
        }
    }

    class LoadMoreScrollListener implements AbsListView.OnScrollListener {
        private FeedFragment fragment;

        LoadMoreScrollListener(FeedFragment feedFragment) {
            this.fragment = feedFragment;
        }

        @Override
        public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // fetch the next page once the last row becomes visible
            if (!this.fragment.loadingMore && firstVisibleItem + visibleItemCount == totalItemCount && !this.fragment.endReached) {
                // onScroll fires repeatedly while the bottom is visible, so the flag is raised
                // before starting the request to keep later callbacks from queuing duplicates.
                this.fragment.loadingMore = true;
                if (this.fragment.recentLoader != null) {
                    this.fragment.recentLoader.cancel(true);
                }
                // Passing nextCursor asks for the page after the last one received, appending to
                // recentVideos.
                this.fragment.recentLoader = new VideoFeedTask(this.fragment.recentVideos, this.fragment, VideoFeedTask.FeedSource.GAME, null, FeedType.RECENT, this.fragment.nextCursor);
                this.fragment.recentLoader.execute();
            }
        }

        @Override
        public final void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    /**
     * Header and footer are added before setAdapter, which list views on older Android releases
     * require. featuredFooterPlaceholder also creates feedAdapter, so it must run before
     * setAdapter or a null adapter would be set. Pull-to-refresh stays off until the first recent
     * page succeeds.
     */
    private void setupList() {
        this.listView.addHeaderView(this.featuredHeader);
        this.listView.setOnItemClickListener(new FeedItemClickListener(this));
        featuredFooterPlaceholder();
        this.listView.setAdapter(this.feedAdapter);
        this.listView.setOnScrollListener(new LoadMoreScrollListener(this));
        this.listView.setPullToRefreshListener(this);
        this.listView.setRefreshable(false);
        this.listView.setMaxPullDistance(NorratiaUtils.getDimensionResource("norratiaRefreshMaxOverscroll"));
    }

    /**
     * Builds the loading footer shown below the rows while more recent pages can come, and creates
     * the recent-list adapter over recentVideos; onSuccess removes the footer once paging ends.
     */
    private void featuredFooterPlaceholder() {
        this.footerContainer = new FrameLayout(getActivity());
        this.footerContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        this.footerContainer.setPadding(0, NorratiaUtils.getDimensionResource("norratiaWatchPadding"), 0, NorratiaUtils.getDimensionResource("norratiaWatchPadding"));
        TabBuilder.showLoadingOverlay(this.footerContainer);
        this.listView.addFooterView(this.footerContainer);
        this.feedAdapter = new VideoListAdapter(getActivity(), 0, this.recentVideos, false, null, null);
    }

    /**
     * Wires the featured row: taps open the featured list, the adapter reads featuredVideos, and
     * scroll-position changes update the header details.
     */
    private void featuredContainerSetup() {
        // Invisible, the title and counts row keeps its space but stays hidden until featured
        // videos exist.
        this.featuredHeader.findViewById(NorratiaUtils.getResourceId("id", "currentFeaturedCounts")).setVisibility(View.INVISIBLE);
        this.featuredScroll.setOnItemClickListener(new FeaturedItemClickListener(this));
        this.featuredAdapter = new VideoAdapter(getActivity(), 0, this.featuredVideos);
        this.featuredScroll.setAdapter(this.featuredAdapter);
        this.featuredScroll.setOnVisibleItemPositionChangedListener(this);
    }

    /**
     * Sets the regular typeface on three header labels; when the font manager returns null the
     * default font is left in place.
     */
    private void applyFeaturedFont() {
        Typeface typeface = FontManager.getTypeface(FontManager.FontStyle.REGULAR);
        if (typeface != null) {
            ((TextView) this.featuredHeader.findViewById(NorratiaUtils.getResourceId("id", "featuredVideosText"))).setTypeface(typeface);
            ((TextView) this.featuredHeader.findViewById(NorratiaUtils.getResourceId("id", "featuredVideosCount"))).setTypeface(typeface);
            ((TextView) this.featuredHeader.findViewById(NorratiaUtils.getResourceId("id", "currentFeaturedTitle"))).setTypeface(typeface);
        }
    }

    /**
     * Restarts both feeds from their first page at once, cancelling any earlier loader of each
     * kind before replacing it so only the newest one reports back.
     */
    private void loadFeed() {
        TabBuilder.showLoadingOverlay(this.featuredProgress);
        if (this.featuredLoader != null) {
            this.featuredLoader.cancel(true);
        }
        // Resetting the cursor makes the chain of featured requests in onSuccess start again from
        // the first page.
        this.featuredCursor = null;
        this.featuredLoader = new VideoFeedTask(this.featuredVideos, this, VideoFeedTask.FeedSource.GAME, null, FeedType.FEATURED, this.featuredCursor);
        this.featuredLoader.execute();
        // Blocks the scroll listener while the first recent page is loading, since an empty list
        // already has its last row visible.
        this.loadingMore = true;
        if (this.recentLoader != null) {
            this.recentLoader.cancel(true);
        }
        this.nextCursor = null;
        this.recentLoader = new VideoFeedTask(this.recentVideos, this, VideoFeedTask.FeedSource.GAME, null, FeedType.RECENT, this.nextCursor);
        this.recentLoader.execute();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(NorratiaUtils.getResourceId("layout", "z_norratia_fragment_list"), container, false);
        this.listView = (PullToRefreshListView) view.findViewById(NorratiaUtils.getResourceId("id", "list"));
        // Inflated without a parent because the list attaches it through addHeaderView.
        this.featuredHeader = inflater.inflate(NorratiaUtils.getResourceId("layout", "z_norratia_feed_featured"), null, false);
        this.featuredProgress = (FrameLayout) this.featuredHeader.findViewById(NorratiaUtils.getResourceId("id", "featuredVideosContainer"));
        this.featuredScroll = (SnappingHorizontalScrollView) this.featuredHeader.findViewById(NorratiaUtils.getResourceId("id", "featuredScrollView"));
        // A view built again on this fragment lists both feeds afresh.
        this.featuredVideos.clear();
        this.recentVideos.clear();
        this.endReached = false;
        // The header views must be looked up above, because these setup steps and loadFeed use
        // them.
        setupList();
        setupFeatured();
        applyFeaturedFont();
        loadFeed();
        return view;
    }

    private void setupFeatured() {
        featuredContainerSetup();
    }

    @Override
    public final void onError(StatusModel statusModel) {
        Norratia.Logger.log("Something went wrong when trying to fetch feed page.");
        if (statusModel != null) {
            Norratia.Logger.log("  code: " + statusModel.status_code);
            Norratia.Logger.log("  reason: " + statusModel.status_reason);
        }
        this.endReached = true;
        // Removes the loading footer, any error footer from an earlier failure and the featured
        // header, then enables pull-to-refresh so the user can retry.
        this.listView.removeFooterView(this.footerContainer);
        this.listView.removeFooterView(this.errorFooter);
        this.listView.removeHeaderView(this.featuredHeader);
        this.listView.setRefreshable(true);
        this.errorFooter = new TextView(getActivity());
        this.errorFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        this.errorFooter.setPadding(NorratiaUtils.getDimensionResource("norratiaWatchPadding"), NorratiaUtils.getDimensionResource("norratiaWatchPadding"), NorratiaUtils.getDimensionResource("norratiaWatchPadding"), NorratiaUtils.getDimensionResource("norratiaWatchPadding"));
        this.errorFooter.setGravity(Gravity.CENTER);
        this.errorFooter.setText(NorratiaUtils.getStringResource("norratiaErrorRetrievingFeed"));
        this.errorFooter.setTextColor(Color.BLACK);
        this.listView.addFooterView(this.errorFooter);
    }

    /**
     * Branches on the task's sort so one callback serves both loaders; cursor is the server's
     * next-page cursor and total its reported item count.
     */
    @Override
    public final void onSuccess(VideoFeedTask task, String cursor, int total) {
        switch (task.sort) {
            case RECENT:
                // recentVideos already holds the new rows when this runs, so the adapter is told
                // to redraw, refresh is enabled and paging is unlocked.
                this.feedAdapter.notifyDataSetChanged();
                this.listView.setRefreshable(true);
                this.loadingMore = false;
                // Paging stops once the list holds the reported total or the server gives no
                // cursor, e.g. 40 of 40 stops.
                if (this.recentVideos.size() >= total || cursor == null) {
                    this.endReached = true;
                    this.listView.removeFooterView(this.footerContainer);
                }
                // Stored even when paging ends; endReached then keeps it from being used.
                this.nextCursor = cursor;
                return;
            case FEATURED:
                TabBuilder.hideLoadingOverlay(this.featuredProgress);
                ((TextView) this.featuredHeader.findViewById(NorratiaUtils.getResourceId("id", "featuredVideosCount"))).setText(NorratiaUtils.getQuantityString("norratiaFeaturedVideosCount", this.featuredVideos.size(), this.featuredVideos.size()));
                // With no featured videos the counts row stays invisible, keeping the space set in
                // featuredContainerSetup.
                if (this.featuredVideos.size() > 0) {
                    this.featuredHeader.findViewById(NorratiaUtils.getResourceId("id", "currentFeaturedCounts")).setVisibility(View.VISIBLE);
                }
                this.featuredAdapter.notifyDataSetChanged();
                // keep paging through featured videos until the reported total is reached, while
                // the server gives a new cursor
                if (this.featuredVideos.size() < total && cursor != null && !cursor.equals(this.featuredCursor)) {
                    this.featuredCursor = cursor;
                    if (this.featuredLoader != null) {
                        this.featuredLoader.cancel(true);
                    }
                    this.featuredLoader = new VideoFeedTask(this.featuredVideos, this, VideoFeedTask.FeedSource.GAME, null, FeedType.FEATURED, this.featuredCursor);
                    this.featuredLoader.execute();
                    return;
                }
                return;
            // Any other sort is ignored.
            default:
                return;
        }
    }

    @Override
    public final void onDetailClosed() {
        this.itemClickLocked = false;
        this.feedAdapter.notifyDataSetChanged();
        this.featuredAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onDestroy() {
        // Cancels both loaders so no callback touches this fragment's views after it is destroyed.
        super.onDestroy();
        if (this.featuredLoader != null) {
            this.featuredLoader.cancel(true);
        }
        if (this.recentLoader != null) {
            this.recentLoader.cancel(true);
        }
    }

    @Override
    public final void onFirstVisibleItemPositionChanged(int position) {
        // Ignores positions outside the loaded list, e.g. -1 or a position reported before
        // featured videos arrive, then shows the title, author and counts of the video now first
        // in view.
        if (position >= 0 && position < this.featuredVideos.size()) {
            VideoModel videoModel = this.featuredVideos.get(position);
            ((TextView) this.featuredHeader.findViewById(NorratiaUtils.getResourceId("id", "currentFeaturedTitle"))).setText(videoModel.title);
            // A video with no user or no username clears the author label instead of keeping the
            // previous video's name.
            if (videoModel.user == null || videoModel.user.username == null) {
                ((TextView) this.featuredHeader.findViewById(NorratiaUtils.getResourceId("id", "currentFeaturedAuthor"))).setText(null);
            } else {
                ((TextView) this.featuredHeader.findViewById(NorratiaUtils.getResourceId("id", "currentFeaturedAuthor"))).setText(videoModel.user.username);
            }
            ((TextView) this.featuredHeader.findViewById(NorratiaUtils.getResourceId("id", "views"))).setText(FormatUtils.formatCount(videoModel.view_count));
            ((TextView) this.featuredHeader.findViewById(NorratiaUtils.getResourceId("id", "likes"))).setText(FormatUtils.formatCount(videoModel.like_count));
            ((TextView) this.featuredHeader.findViewById(NorratiaUtils.getResourceId("id", "comments"))).setText(FormatUtils.formatCount(videoModel.comment_count));
        }
    }

    @Override
    public final void onLastVisibleItemPositionChanged(int position) {
    }

    @Override
    public final void onRefresh(PullToRefreshListView pullToRefreshListView) {
        this.listView.setRefreshable(false);
        this.featuredVideos.clear();
        this.recentVideos.clear();
        this.feedAdapter.notifyDataSetChanged();
        this.endReached = false;
        // Header and both footers are removed before setupList adds them again, which avoids
        // duplicates; setupList also creates a fresh footer and recent adapter, and loadFeed
        // restarts both feeds.
        this.listView.removeHeaderView(this.featuredHeader);
        this.listView.removeFooterView(this.footerContainer);
        this.listView.removeFooterView(this.errorFooter);
        setupList();
        setupFeatured();
        applyFeaturedFont();
        loadFeed();
    }
}
