/*
 * Shows a profile as one pull-to-refresh list of videos topped by a single header, for either the
 * account's own profile or another user's. The view-creating method inflates the headers,
 * loadContent attaches one of them and starts a user lookup and the first feed page, setUpList
 * binds the adapter to the shared videos list, and the three header set-up methods wire buttons
 * and reset counts. Task callbacks then change the shared list, cursor and paging flags, swap
 * headers or footers for error text, and write counts into the headers. A pull to refresh runs
 * reload, which removes every header and footer and repeats the same set-up sequence.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norratia.android.AuthListener;
import com.norratia.android.Norratia;
import com.norratia.android.fonts.FontManager;
import com.norratia.android.server.feed.FeedType;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.share.NorratiaShare;
import com.norratia.android.share.SocialPlatforms;
import com.norratia.android.share.SocialPlatforms.PlatformType;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.adapters.VideoListAdapter;
import com.norratia.android.ui.dialog.ErrorDialog;
import com.norratia.android.ui.legal.DetailListener;
import com.norratia.android.ui.legal.TabBuilder;
import com.norratia.android.ui.loaders.FollowListTask;
import com.norratia.android.ui.loaders.FollowToggleTask;
import com.norratia.android.ui.loaders.UserLookupTask;
import com.norratia.android.ui.loaders.VideoFeedTask;
import com.norratia.android.ui.loaders.VideoDeleteTask;
import com.norratia.android.ui.loaders.VideoVisibilityTask;
import com.norratia.android.ui.views.FollowUnfollowButton;
import com.norratia.android.ui.views.PullToRefreshListView;

import app.res.NorratiaUtils;
import a.a.a.a.KC_e;
import a.a.a.a.KC_f;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile screen with one list and three interchangeable headers. A null otherUserId means the
 * account's own profile: a sign-in header when no user id is stored, otherwise the profile header.
 * A non-null otherUserId shows that user's header and feed. All three headers are inflated each
 * time, so the count updates can write to every one of them whatever is shown.
 */
public class ProfileFragment extends KC_e implements AuthListener, VideoDeleteTask.Callback, UserLookupTask.Callback,
        FollowToggleTask.Callback, VideoFeedTask.Callback, VideoVisibilityTask.Callback, DetailListener,
        PullToRefreshListView.PullToRefreshListener {
    /**
     * Built anew by each setUpList call; the feed, delete and detail-closed callbacks notify it
     * after the shared list or its rows change.
     */
    VideoListAdapter adapter;
    PullToRefreshListView listView;
    /**
     * Inflated fresh on each view creation without a parent; it reaches the screen only through
     * addHeaderView in loadContent.
     */
    private View signInHeader;

    /**
     * The same list object is handed to the adapter and to every VideoFeedTask, so it is cleared
     * in place and never replaced; swapping it would leave the adapter showing a list the tasks no
     * longer touch.
     */
    List<VideoModel> videos = new ArrayList<VideoModel>();
    /**
     * True from the start of a feed request until onSuccess for a RECENT feed resets it; while
     * true, the scroll listener starts no further page.
     */
    boolean loadingMore = false;
    /**
     * Once true, scrolling to the bottom requests nothing more; only reload or a new view resets
     * it.
     */
    boolean endReached = false;
    /**
     * Paging cursor from the last successful feed page; null asks for the first page, and
     * loadContent resets it to null before each fresh load.
     */
    String cursor = null;

    /**
     * Holds only the newest lookup: an older one is cancelled before a new one starts, and e()
     * cancels whatever is left.
     */
    private UserLookupTask userTask;

    private View profileHeader;
    private View otherProfileHeader;
    /**
     * A new FrameLayout is made by each loadContent call, so removing it later only affects the
     * footer of the current load.
     */
    private FrameLayout loadingFooter;

    /**
     * Null until a user lookup fails; reload removes it along with the other headers.
     */
    private TextView userErrorHeader;

    /**
     * Null until a feed request fails; onError removes the previous one before adding a new one,
     * so the list carries at most one.
     */
    private TextView feedErrorFooter;

    /**
     * At most one feed request runs; each new request cancels the previous one first.
     */
    private VideoFeedTask feedTask;

    /**
     * Null selects the account's own profile; any other value is the id of the user whose profile
     * and feed are shown.
     */
    private String otherUserId = null;

    /**
     * Leaves otherUserId null, so the fragment shows the account's own profile.
     */
    public ProfileFragment() {
        super();
    }

    /**
     * For example, if the stored user id is "42", passing "42" gives the own profile, while
     * passing "7" shows that user's header and feed.
     */
    public ProfileFragment(String userId) {
        this.otherUserId = userId;
        // The signed-in user's own profile is shown as the account profile
        if (this.otherUserId != null && this.otherUserId.equals(NorratiaShare.getUserId())) {
            this.otherUserId = null;
        }
    }

    /**
     * Must run after loadContent, because the adapter is built on the shared videos list that the
     * feed tasks fill. The adapter's flag is true only for the account view while logged in to the
     * Norratia platform.
     */
    private void setUpList() {
        // The flag needs both conditions; another user's profile never gets it, even when logged
        // in.
        boolean myProfile = otherUserId == null && SocialPlatforms.getService(PlatformType.NORRATIA).isLoggedIn();
        // Captured so the listener classes below can reach fragment fields such as loadingMore,
        // cursor and clickDisabled.
        final ProfileFragment fragment = this;
        adapter = new VideoListAdapter(h(), 0, videos, myProfile, this, this);
        listView.setAdapter(adapter);
        // Pulling the list calls onRefresh, which disables further pulls and runs reload.
        listView.setPullToRefreshListener(this);
        listView.setMaxPullDistance(NorratiaUtils.getDimensionResource("norratiaRefreshMaxOverscroll"));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                    final int visibleItemCount, final int totalItemCount) {
                // Load the next page once the end of the list is visible
                if (!fragment.loadingMore
                        && firstVisibleItem + visibleItemCount == totalItemCount
                        && !fragment.endReached) {
                    // Set before the request starts so later scroll events wait for it. For
                    // example, with one header, 20 videos and the loading footer, totalItemCount
                    // is 22; first visible 15 plus 7 visible reaches 22 and fetches the next page
                    // at the stored cursor.
                    fragment.loadingMore = true;
                    // Own profile pages through the account feed; another user's profile pages
                    // through that user's feed. Both pass the current cursor and the shared list.
                    if (fragment.otherUserId == null) {
                        if (fragment.feedTask != null) {
                            fragment.feedTask.cancel(true);
                        }
                        fragment.feedTask = new VideoFeedTask(
                                fragment.videos, fragment,
                                VideoFeedTask.FeedSource.ACCOUNT, null,
                                FeedType.RECENT, fragment.cursor);
                        fragment.feedTask.execute();
                    } else {
                        if (fragment.feedTask != null) {
                            fragment.feedTask.cancel(true);
                        }
                        fragment.feedTask = new VideoFeedTask(
                                fragment.videos, fragment,
                                VideoFeedTask.FeedSource.USER,
                                fragment.otherUserId, FeedType.RECENT, fragment.cursor);
                        fragment.feedTask.execute();
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                    final int position, final long id) {
                // Guards against double taps that would push two watch screens. It stays set until
                // onDetailClosed is called.
                if (!fragment.clickDisabled) {
                    // List positions include header views, so the header count is subtracted; with
                    // one header, a tap at position 3 selects video index 2. A null video is
                    // skipped and leaves clicks enabled.
                    VideoModel video = fragment.adapter
                            .getVideo(position
                                    - fragment.listView.getHeaderViewsCount());
                    if (video != null) {
                        fragment.clickDisabled = true;
                        // The watch screen gets a new one-element list holding only the tapped
                        // video, not the whole feed.
                        List<VideoModel> listVideos = new ArrayList<VideoModel>();
                        listVideos.add(video);
                        VideoWatchFragment watchFrag = new VideoWatchFragment(listVideos, false, 0);
                        ((NorratiaActivity) fragment.h()).getTabFragmentManager().pushFragment(watchFrag);
                    }
                }
            }
        });
    }

    /**
     * Wires the header shown when no user id is stored: two buttons open the create-profile and
     * sign-in screens, and the settings icon opens the account screen.
     */
    private void setUpSignInHeader() {
        Button createProfile = (Button) signInHeader
                .findViewById(NorratiaUtils
                        .getResourceId("id", "createProfile"));
        Button signIn = (Button) signInHeader
                .findViewById(NorratiaUtils
                        .getResourceId("id", "signIn"));
        Typeface typeface = FontManager.getTypeface(FontManager.FontStyle.REGULAR);
        // Fonts are applied only when FontManager returns one; otherwise the layout's own typeface
        // stays.
        if (typeface != null) {
            createProfile.setTypeface(typeface);
            signIn.setTypeface(typeface);
            TextView videos = (TextView) signInHeader
                    .findViewById(NorratiaUtils.getResourceId("id",
                            "videosCount"));
            videos.setTypeface(typeface);
        }

        final ProfileFragment fragment = this;
        createProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((NorratiaActivity) fragment.h()).getTabFragmentManager().pushFragment(new CreateProfileFragment());
            }
        });
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((NorratiaActivity) fragment.h()).getTabFragmentManager().pushFragment(new SignInFragment());
            }
        });
        ImageView settings = (ImageView) signInHeader.findViewById(NorratiaUtils
                .getResourceId("id", "profileSettings"));
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((NorratiaActivity) fragment.h()).getTabFragmentManager().pushFragment(new AccountFragment());
            }
        });
        // Shows zero videos until a feed success supplies the real total; updateVideoCounts writes
        // to every header, not just this one.
        updateVideoCounts(0);
    }

    /**
     * Wires the own-profile header: settings icon, follower and following lists, zeroed counts and
     * a username request.
     */
    private void setUpProfileHeader() {
        Typeface typeface = FontManager.getTypeface(FontManager.FontStyle.REGULAR);
        if (typeface != null) {
            TextView v = (TextView) profileHeader.findViewById(NorratiaUtils
                    .getResourceId("id", "username"));
            v.setTypeface(typeface);

            v = (TextView) profileHeader.findViewById(NorratiaUtils
                    .getResourceId("id", "videosCount"));
            v.setTypeface(typeface);

            v = (TextView) profileHeader.findViewById(NorratiaUtils
                    .getResourceId("id",
                            "followersCount"));
            v.setTypeface(typeface);

            v = (TextView) profileHeader.findViewById(NorratiaUtils
                    .getResourceId("id", "followingCount"));
            v.setTypeface(typeface);
        }

        // The stored user id is read once here, so the follow-list buttons keep the id present at
        // set-up, unlike the other-user header, which reads its id at click time.
        final String userId = NorratiaShare.getUserId();
        final ProfileFragment fragment = this;
        ImageView settings = (ImageView) profileHeader.findViewById(NorratiaUtils
                .getResourceId("id", "profileSettings"));
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((NorratiaActivity) fragment.h()).getTabFragmentManager().pushFragment(new AccountFragment());
            }
        });
        LinearLayout followersContainer = (LinearLayout) profileHeader
                .findViewById(NorratiaUtils.getResourceId("id",
                        "followersCountContainer"));
        followersContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((NorratiaActivity) fragment.h()).getTabFragmentManager()
                        .pushFragment(new FollowListFragment(userId,
                                FollowListTask.ListType.FOLLOWERS));
            }
        });
        LinearLayout followingContainer = (LinearLayout) profileHeader
                .findViewById(NorratiaUtils.getResourceId("id",
                        "followingCountContainer"));
        followingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((NorratiaActivity) fragment.h()).getTabFragmentManager()
                        .pushFragment(new FollowListFragment(userId,
                                FollowListTask.ListType.FOLLOWING));
            }
        });
        // Counts start at zero and are replaced when the user lookup succeeds.
        updateFollowCounts(0, 0);
        // The fetched name is written into this header by onUsernameUpdate when an update for the
        // platform arrives.
        SocialPlatforms.getService(PlatformType.NORRATIA).fetchUsername();
    }

    /**
     * Wires the other-user header: fonts, follower and following list buttons, and zeroed counts;
     * the username and follow button are filled by onSuccess(UserModel).
     */
    private void setUpOtherProfileHeader() {
        Typeface typeface = FontManager.getTypeface(FontManager.FontStyle.REGULAR);
        if (typeface != null) {
            TextView v = (TextView) otherProfileHeader
                    .findViewById(NorratiaUtils.getResourceId("id",
                            "username"));
            v.setTypeface(typeface);

            v = (TextView) otherProfileHeader.findViewById(NorratiaUtils
                    .getResourceId("id", "videosCount"));
            v.setTypeface(typeface);

            v = (TextView) otherProfileHeader.findViewById(NorratiaUtils
                    .getResourceId("id", "followersCount"));
            v.setTypeface(typeface);

            v = (TextView) otherProfileHeader
                    .findViewById(NorratiaUtils.getResourceId("id",
                            "followingCount"));
            v.setTypeface(typeface);
        }

        final ProfileFragment fragment = this;
        // These listeners read fragment.otherUserId when clicked, not when they are set up.
        LinearLayout followersContainer = (LinearLayout) otherProfileHeader
                .findViewById(NorratiaUtils.getResourceId("id",
                        "followersCountContainer"));
        followersContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((NorratiaActivity) fragment.h()).getTabFragmentManager()
                        .pushFragment(new FollowListFragment(fragment.otherUserId, FollowListTask.ListType.FOLLOWERS));
            }
        });
        LinearLayout followingContainer = (LinearLayout) otherProfileHeader
                .findViewById(NorratiaUtils.getResourceId("id",
                        "followingCountContainer"));
        followingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ((NorratiaActivity) fragment.h()).getTabFragmentManager()
                        .pushFragment(new FollowListFragment(fragment.otherUserId, FollowListTask.ListType.FOLLOWING));
            }
        });

        // Also zeroes the own-profile header's counts, because updateFollowCounts writes to both
        // headers.
        updateFollowCounts(0, 0);
    }

    /**
     * Attaches one header and always starts the first feed page, adding a loading footer at the
     * end. With no stored user id, no lookup runs but the account feed is still requested.
     */
    private void loadContent() {
        if (otherUserId == null) {
            final String userId = NorratiaShare.getUserId();
            // An empty stored id is treated the same as a missing one and shows the sign-in
            // header.
            if (userId == null || userId.length() == 0) {
                listView.addHeaderView(signInHeader);
            } else {
                listView.addHeaderView(profileHeader);
                if (userTask != null) {
                    userTask.cancel(true);
                }
                userTask = new UserLookupTask(this, userId);
                userTask.execute();
            }

            // Marked as loading before the request starts, so the scroll listener set up later
            // cannot start a second first-page request.
            loadingMore = true;
            if (feedTask != null) {
                feedTask.cancel(true);
            }
            // Cleared so the request asks for the first page instead of continuing an earlier
            // load's paging.
            cursor = null;
            feedTask = new VideoFeedTask(videos, this,
                    VideoFeedTask.FeedSource.ACCOUNT, null, FeedType.RECENT, cursor);
            feedTask.execute();
        } else {
            listView.addHeaderView(otherProfileHeader);
            if (userTask != null) {
                userTask.cancel(true);
            }
            userTask = new UserLookupTask(this, otherUserId);
            userTask.execute();

            loadingMore = true;
            if (feedTask != null) {
                feedTask.cancel(true);
            }
            cursor = null;
            feedTask = new VideoFeedTask(videos, this,
                    VideoFeedTask.FeedSource.USER, otherUserId, FeedType.RECENT, cursor);
            feedTask.execute();
        }

        // The footer is removed in onSuccess once the end is reached, or in onError when the feed
        // fails.
        loadingFooter = new FrameLayout(h());
        loadingFooter.setLayoutParams(new ListView.LayoutParams(
                ListView.LayoutParams.MATCH_PARENT,
                ListView.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingFooter.setPadding(0, NorratiaUtils.getDimensionResource("norratiaWatchPadding"),
                0, NorratiaUtils.getDimensionResource("norratiaWatchPadding"));
        // TabBuilder fills the empty footer with its loading overlay before it is added to the
        // list.
        TabBuilder.showLoadingOverlay(loadingFooter);
        listView.addFooterView(loadingFooter);
    }

    /**
     * Writes the same two counts to the own-profile and other-user headers whatever is attached.
     * The followers label gets followersCount as both the plural selector and the format argument,
     * so 1 and 5 can pick different wordings.
     */
    private void updateFollowCounts(int followersCount, int followingCount) {
        TextView v = (TextView) profileHeader.findViewById(NorratiaUtils
                .getResourceId("id", "followersCount"));
        v.setText(Integer.toString(followersCount));

        v = (TextView) profileHeader.findViewById(NorratiaUtils
                .getResourceId("id", "followersText"));
        v.setText(NorratiaUtils.getQuantityString("norratiaFollowersSansCount",
                followersCount, followersCount));

        v = (TextView) profileHeader.findViewById(NorratiaUtils
                .getResourceId("id", "followingCount"));
        v.setText(Integer.toString(followingCount));

        v = (TextView) otherProfileHeader.findViewById(NorratiaUtils
                .getResourceId("id", "followersCount"));
        v.setText(Integer.toString(followersCount));

        v = (TextView) otherProfileHeader.findViewById(NorratiaUtils
                .getResourceId("id", "followersText"));
        v.setText(NorratiaUtils.getQuantityString("norratiaFollowersSansCount", followersCount, followersCount));

        v = (TextView) otherProfileHeader
                .findViewById(NorratiaUtils.getResourceId("id",
                        "followingCount"));
        v.setText(Integer.toString(followingCount));
    }

    /**
     * Writes one video count into all three headers; it is called with 0 during sign-in header
     * set-up and with the total from each successful feed page.
     */
    private void updateVideoCounts(int videoCount) {
        TextView v = (TextView) profileHeader.findViewById(NorratiaUtils
                .getResourceId("id", "videosCount"));
        v.setText(Integer.toString(videoCount));

        v = (TextView) profileHeader.findViewById(NorratiaUtils
                .getResourceId("id", "videosText"));
        v.setText(NorratiaUtils.getQuantityString("norratiaVideosSansCount", videoCount, videoCount));

        v = (TextView) signInHeader.findViewById(NorratiaUtils
                .getResourceId("id", "videosCount"));
        v.setText(Integer.toString(videoCount));

        v = (TextView) signInHeader.findViewById(NorratiaUtils
                .getResourceId("id", "videosText"));
        v.setText(NorratiaUtils.getQuantityString("norratiaVideosSansCount", videoCount, videoCount));

        v = (TextView) otherProfileHeader.findViewById(NorratiaUtils
                .getResourceId("id", "videosCount"));
        v.setText(Integer.toString(videoCount));

        v = (TextView) otherProfileHeader.findViewById(NorratiaUtils
                .getResourceId("id", "videosText"));
        v.setText(NorratiaUtils.getQuantityString("norratiaVideosSansCount", videoCount, videoCount));
    }

    /**
     * Builds the view on each call: clears paging state, inflates three fresh headers, registers
     * the auth listener, then runs loadContent before setUpList as its contract requires, and
     * finally wires the headers.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(NorratiaUtils.getResourceId("layout",
                "z_norratia_fragment_list"), container, false);

        listView = (PullToRefreshListView) view.findViewById(NorratiaUtils.getResourceId(
                "id", "list"));
        // A view built again on this fragment lists its videos afresh.
        videos.clear();
        endReached = false;
        // Inflated without a parent because they are attached later through addHeaderView rather
        // than into the layout.
        signInHeader = inflater.inflate(NorratiaUtils.getResourceId("layout",
                "z_norratia_header_signin"), null, false);
        profileHeader = inflater.inflate(NorratiaUtils
                .getResourceId("layout", "z_norratia_header_profile_details"),
                null, false);
        otherProfileHeader = inflater.inflate(NorratiaUtils.getResourceId(
                "layout", "z_norratia_header_other_details"), null, false);

        // Paired with the removal in e(); without that removal the auth center would keep calling
        // a fragment whose view is gone.
        Norratia.getAuthCenter().addAuthListener(this);
        loadContent();
        setUpList();
        setUpSignInHeader();
        setUpProfileHeader();
        setUpOtherProfileHeader();

        return view;
    }

     @Override
     public void onSuccess(FollowToggleTask task) {
     }

     /**
      * Chooses the follow or unfollow error title from the action the failed task attempted; no
      * dialog is shown when h() returns null.
      */
     @Override
     public void onError(FollowToggleTask task) {
         KC_f activity = h();
         if (activity != null) {
             String errorText;
             if (task.getAction() == FollowToggleTask.FollowAction.FOLLOW) {
                 errorText = NorratiaUtils.getStringResource("norratiaErrorFollow");
             } else {
                 errorText = NorratiaUtils.getStringResource("norratiaErrorUnfollow");
             }
             new ErrorDialog()
                     .setTitle(errorText)
                     .setMessage(NorratiaUtils.getStringResource("norratiaCheckInternetConnection"))
                     .a(activity.getSupportFragmentManager(), null);
         }
     }

    /**
     * A failed feed request marks the end so scrolling asks for nothing more, swaps the loading
     * footer for an error line, and re-enables pull to refresh as the way to retry.
     */
    @Override
    public void onError(StatusModel status) {
        Norratia.Logger.log("Something when wrong when fetching profile video feed.");
        if (status != null) {
            Norratia.Logger.log("  code: " + status.status_code);
            Norratia.Logger.log("  reason: " + status.status_reason);
        }
        endReached = true;
        listView.removeFooterView(loadingFooter);
        listView.removeFooterView(feedErrorFooter);
        listView.setRefreshable(true);
        feedErrorFooter = new TextView(h());
        feedErrorFooter.setLayoutParams(
                new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                        ListView.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        feedErrorFooter.setPadding(NorratiaUtils.getDimensionResource("norratiaWatchPadding"),
                                    NorratiaUtils.getDimensionResource("norratiaWatchPadding"),
                                    NorratiaUtils.getDimensionResource("norratiaWatchPadding") ,
                                    NorratiaUtils.getDimensionResource("norratiaWatchPadding"));
        feedErrorFooter.setGravity(Gravity.CENTER);
        feedErrorFooter.setText(NorratiaUtils
                .getStringResource("norratiaErrorRetrievingFeed"));
        feedErrorFooter.setTextColor(Color.BLACK);
        listView.addFooterView(feedErrorFooter);
    }

    /**
     * Deletion failures only show a dialog; the video stays in the list.
     */
    @Override
    public void onError(VideoModel video, StatusModel status) {
        KC_f activity = h();
        if (activity != null) {
            new ErrorDialog()
                    .setTitle(NorratiaUtils.getStringResource("norratiaCouldntDeleteVideo"))
                    .setMessage(NorratiaUtils.getStringResource("norratiaCheckInternetConnection"))
                    .a(activity.getSupportFragmentManager(), "");
        }
    }

    /**
     * A failed change to PRIVATE shows the make-private error; any other requested visibility
     * shows the make-public error.
     */
    @Override
    public void onError(VideoVisibilityTask task) {
        KC_f activity = h();
        if (activity != null) {
            String errorMsg = task.visibility == VideoVisibilityTask.Visibility.PRIVATE ? NorratiaUtils
                    .getStringResource("norratiaMakeVideoPrivateError") : NorratiaUtils
                    .getStringResource("norratiaMakeVideoPublicError");
            new ErrorDialog()
                    .setTitle(errorMsg)
                    .setMessage(NorratiaUtils.getStringResource("norratiaCheckInternetConnection"))
                    .a(activity.getSupportFragmentManager(), "");
        }
    }

    /**
     * Removes the deleted video by equality and redraws only if something was actually removed.
     */
    @Override
    public void onSuccess(VideoModel video) {
        if (videos.remove(video)) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An invalid-token status logs the platform out. Every header that might be attached,
     * including an earlier error header, is removed and replaced by a single error line, and pull
     * to refresh is re-enabled for a retry.
     */
    @Override
    public void onLookupError(StatusModel status) {
        if (StatusModel.ERROR_INVALID_USER_TOKEN.equals(status)) {
            SocialPlatforms.getService(PlatformType.NORRATIA).logout();
        }
        listView.removeHeaderView(signInHeader);
        listView.removeHeaderView(profileHeader);
        listView.removeHeaderView(otherProfileHeader);
        listView.removeHeaderView(userErrorHeader);
        listView.setRefreshable(true);
        userErrorHeader = new TextView(h());
        userErrorHeader.setLayoutParams(
                new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                        ListView.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        userErrorHeader.setPadding(NorratiaUtils.getDimensionResource("norratiaWatchPadding"),
                                    NorratiaUtils.getDimensionResource("norratiaWatchPadding"),
                                    NorratiaUtils.getDimensionResource("norratiaWatchPadding"),
                                    NorratiaUtils.getDimensionResource("norratiaWatchPadding"));
        userErrorHeader.setGravity(Gravity.CENTER);
        userErrorHeader.setText(
                NorratiaUtils.getStringResource("norratiaErrorRetrievingUserInfo"));
        userErrorHeader.setTextColor(Color.BLACK);
        listView.addHeaderView(userErrorHeader);
    }

    /**
     * A null user changes nothing. Counts go to both headers, while the username and follow button
     * are set only on the other-user header; the own header's name comes from onUsernameUpdate.
     */
    @Override
    public void onSuccess(UserModel user) {
        if (user != null) {
            updateFollowCounts(user.followers_count, user.following_count);

            TextView usernameView = (TextView) otherProfileHeader
                    .findViewById(NorratiaUtils.getResourceId("id",
                            "username"));
            usernameView.setText(user.username);

            FollowUnfollowButton followUnfollowButton = (FollowUnfollowButton) otherProfileHeader
                    .findViewById(NorratiaUtils.getResourceId("id",
                            "followUnfollow"));
            // Follow and unfollow outcomes from this button come back to onSuccess and onError for
            // FollowToggleTask.
            followUnfollowButton.setFollowUnfollowTaskListener(this);
            followUnfollowButton.setUser(user);
        }
    }

    @Override
    public void e() {
        super.e();
        Norratia.getAuthCenter().removeAuthListener(this);

        if (userTask != null) {
            userTask.cancel(true);
        }
        if (feedTask != null) {
            feedTask.cancel(true);
        }
    }

    /**
     * Auth changes are ignored here; the screen only rebuilds its content on reload or a new view.
     */
    @Override
    public void onAuthChange(String service, boolean loggedIn) {
    }

    /**
     * Only RECENT feeds are handled. Paging ends when the list holds at least the reported total
     * or no cursor came back: with a total of 45, pages of 20 and 20 keep going, and the third
     * page of 5 reaches 45 and removes the loading footer.
     */
    @Override
    public void onSuccess(VideoFeedTask task, String cursor, int count) {
        switch (task.sort) {
            case RECENT:
                adapter.notifyDataSetChanged();
                listView.setRefreshable(true);
                loadingMore = false;
                if (videos.size() >= count || cursor == null) {
                    endReached = true;
                    listView.removeFooterView(loadingFooter);
                }
                // Stored for the next page requested by the scroll listener.
                this.cursor = cursor;
                updateVideoCounts(count);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the video's private flag from the requested visibility and, only if it changed, redraws
     * just the visible rows holding that exact object instead of notifying the whole adapter.
     */
    @Override
    public void onSuccess(VideoVisibilityTask task, VideoModel video) {
        boolean previousVisibility = video.user_private;
        if (task.visibility == VideoVisibilityTask.Visibility.PRIVATE) {
            video.user_private = true;
        } else {
            video.user_private = false;
        }
        if (previousVisibility != video.user_private) {
            int firstIndex = listView.getFirstVisiblePosition();
            int lastIndex = listView.getLastVisiblePosition();
            for (int i = firstIndex; i <= lastIndex; i++) {
                // Positions here include headers, and the match is by object identity, so only the
                // very instance the task changed is redrawn.
                Object iterVideo = listView.getItemAtPosition(i);
                if (video == iterVideo) {
                    // Child views are indexed from the first visible row, so the offset is
                    // subtracted; with rows 4 to 9 visible, position 6 is child 2.
                    View videoView = listView.getChildAt(i - firstIndex);
                    // Passing the existing row view lets the adapter rebind it in place with the
                    // new flag.
                    listView.getAdapter().getView(i, videoView, listView);
                }
            }
        }
    }

    /**
     * Pulls stay disabled until a feed success, feed error or lookup error turns them back on.
     */
    @Override
    public void onRefresh(PullToRefreshListView listView) {
        this.listView.setRefreshable(false);
        reload();
    }

    /**
     * Public entry that starts over: empties the list, resets paging, removes every header and
     * footer that might be attached, then repeats the set-up sequence. Headers are reused rather
     * than inflated again, and the auth listener is not registered a second time.
     */
    public void reload() {
        videos.clear();
        adapter.notifyDataSetChanged();
        endReached = false;
        listView.removeHeaderView(signInHeader);
        listView.removeHeaderView(profileHeader);
        listView.removeHeaderView(otherProfileHeader);
        listView.removeHeaderView(userErrorHeader);
        listView.removeFooterView(loadingFooter);
        listView.removeFooterView(feedErrorFooter);
        loadContent();
        setUpList();
        setUpSignInHeader();
        setUpProfileHeader();
        setUpOtherProfileHeader();
    }

    /**
     * Set by a list tap and cleared only by onDetailClosed, so taps are ignored while a watch
     * screen is open.
     */
    private boolean clickDisabled = false;

    @Override
    public void onDetailClosed() {
        // Re-enables taps and redraws the rows after the detail screen closes.
        clickDisabled = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUsernameUpdate(String source) {
        // Only updates for the Norratia platform are applied, and only to the own-profile header.
        if (source.equals(SocialPlatforms.getService(PlatformType.NORRATIA).getName())) {
            // The name is read from the service, not from the update event, which only names its
            // source.
            String username = SocialPlatforms.getService(PlatformType.NORRATIA).getUsername();

            TextView usernameView = (TextView) profileHeader.findViewById(NorratiaUtils
                    .getResourceId("id",
                    "username"));
            usernameView.setText(username);
        }
    }

}
