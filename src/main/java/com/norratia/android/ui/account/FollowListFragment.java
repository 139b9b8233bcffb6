/*
 * Shows a paged list of users. It hands one shared users list to the adapter and to each
 * FollowListTask, which reports back through onPage or onError. While more pages may come, a
 * footer with a loading overlay sits at the end of the list. Scrolling until the last row is
 * visible requests the next page with the stored cursor. The loading flag stops overlapping
 * requests, and endReached stops paging when the total is reached, no cursor comes back, or an
 * error occurs. Pull-to-refresh is off while a page loads and is turned back on after a result. A
 * refresh clears the list and starts again from the first page.
 */
package com.norratia.android.ui.account;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.common.core.base.BaseFragment;
import app.res.NorratiaUtils;

import com.norratia.android.Norratia;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.adapters.UserAdapter;
import com.norratia.android.ui.dialog.ErrorDialog;
import com.norratia.android.ui.legal.TabBuilder;
import com.norratia.android.ui.loaders.FollowListTask;
import com.norratia.android.ui.loaders.FollowToggleTask;
import com.norratia.android.ui.views.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a paged list of users for the given user id; the ListType given decides which
 * list FollowListTask fetches.
 */
public final class FollowListFragment extends BaseFragment implements
    FollowListTask.Callback, FollowToggleTask.Callback,
    PullToRefreshListView.PullToRefreshListener {
  private FollowListTask.ListType listType;

  /**
   * The same list object goes to the adapter and to each task. onPage only notifies the adapter
   * and compares this list's size with the total.
   */
  private List<UserModel> users = new ArrayList<UserModel>();
  private UserAdapter adapter;

  private FrameLayout footerView;
  private TextView errorView;
  private FollowListTask followTask;
  private PullToRefreshListView listView;
  /**
   * This is set when a request starts and cleared only in onPage. After onError, endReached alone
   * keeps scrolling from starting another request.
   */
  private boolean loading = false;
  private boolean endReached = false;

  /**
   * A null cursor asks for the first page. onPage stores the cursor for the next page.
   */
  private String cursor = null;

  /**
   * These defaults stay in place when the no-argument constructor is used.
   */
  private String userId = "";

  /**
   * The no-argument constructor leaves listType null and userId empty.
   */
  public FollowListFragment() {
  }

  public FollowListFragment(String userId, FollowListTask.ListType listType) {
    this.userId = userId;
    this.listType = listType;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(
        NorratiaUtils.getResourceId("layout", "z_norratia_fragment_list"),
        container, false);

    listView = (PullToRefreshListView) view.findViewById(NorratiaUtils.getResourceId(
        "id", "list"));
    // A view built again on this fragment lists its users afresh.
    users.clear();
    // The users list outlives the view, so it is emptied here before a new adapter is attached to
    // the rebuilt list.
    endReached = false;
    loadFirstPage();
    setupList();

    return view;
  }

  private void loadFirstPage() {
    // A new footer is built on every first-page load. That is why onRefresh removes the old footer
    // before calling this method.
    footerView = new FrameLayout(getActivity());
    footerView.setLayoutParams(new AbsListView.LayoutParams(
        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT,
        Gravity.CENTER));
    int padding = NorratiaUtils.getDimensionResource("norratiaFollowListPadding");
    footerView.setPadding(0, padding, 0, padding);

    TabBuilder.showLoadingOverlay(footerView);
    listView.addFooterView(footerView);
    // Refresh stays off until onPage or onError turns it back on, so a pull cannot start a second
    // first-page load.
    listView.setRefreshable(false);

    loading = true;

    if (followTask != null)
      followTask.cancel(true);
    // The cursor is reset so the new task starts from the first page even after earlier pages were
    // loaded.
    cursor = null;
    followTask = new FollowListTask(users, this, listType, userId);
    followTask.execute(cursor);
  }

  private void setupList() {
    // The resource id passed to the adapter is 0.
    adapter = new UserAdapter(getActivity(), 0, users);
    adapter.setFollowListener(this);
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
          int position, long id) {
        // Adapter positions exclude the pull-to-refresh header, so its count is subtracted before
        // the lookup; the header and the footer rows hold no user.
        int index = position - listView.getHeaderViewsCount();
        if (index < 0 || index >= users.size())
          return;
        UserModel user = adapter.getUser(index);
        ProfileFragment profile = new ProfileFragment(user.id);
        ((NorratiaActivity) getActivity()).getTabFragmentManager().push(
            profile);
      }
    });

    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScroll(AbsListView viewItem, int firstVisiblePos,
          int visibleCount, int totalItem) {
        // Load the next page once the end of the list is visible
        if (!loading && (firstVisiblePos + visibleCount) == totalItem
            && !endReached) {
          loading = true;
          // Later pages are kept in followTask too, so a refresh or onDestroyView cancels them.
          followTask = new FollowListTask(users,
              FollowListFragment.this, listType, userId);
          followTask.execute(cursor);
        }
      }

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {}
    });
    listView.setPullToRefreshListener(this);
    listView.setRefreshable(false);
    listView.setMaxPullDistance(NorratiaUtils.getDimensionResource("norratiaRefreshMaxOverscroll"));
  }

  @Override
  public void onSuccess(FollowToggleTask followTask) {}

  @Override
  public void onError(FollowToggleTask followTask) {
    // The dialog title depends on whether the failed toggle was a follow or an unfollow.
    String action = followTask.getAction() == FollowToggleTask.FollowAction.FOLLOW ? NorratiaUtils.getStringResource("norratiaErrorFollow")
        : NorratiaUtils.getStringResource("norratiaErrorUnfollow");
    new ErrorDialog()
        .setTitle(action)
        .setMessage(NorratiaUtils.getStringResource("norratiaCheckInternetConnection"))
        .show(getActivity().getSupportFragmentManager(), null);
  }

  @Override
  public void onError(StatusModel errModel) {
    Norratia.Logger.log("There was a problem loading the follow list page.");
    if (errModel != null)
      Norratia.Logger.log("  Status " + errModel.status_code + ": " + errModel.status_reason);
    // Paging stops and the loading footer is swapped for a text footer. Pull-to-refresh is turned
    // back on, so a pull is the only way to retry.
    endReached = true;

    listView.removeFooterView(footerView);
    listView.removeFooterView(errorView);

    listView.setRefreshable(true);

    errorView = new TextView(getActivity());
    errorView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
        AbsListView.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    errorView
        .setPadding(NorratiaUtils.getDimensionResource("norratiaWatchPadding"),
          NorratiaUtils.getDimensionResource("norratiaWatchPadding"),
          NorratiaUtils.getDimensionResource("norratiaWatchPadding"),
          NorratiaUtils.getDimensionResource("norratiaWatchPadding"));
    errorView.setGravity(Gravity.CENTER);
    errorView.setText(NorratiaUtils.getStringResource("norratiaErrorRetrievingUserList"));
    errorView.setTextColor(Color.BLACK);
    listView.addFooterView(errorView);
  }

  @Override
  public void onPage(String cursor, int total) {
    adapter.notifyDataSetChanged();
    loading = false;
    // Paging ends when the list holds the reported total or no next cursor arrives. For example,
    // with a total of 45 and 45 users loaded, the loading footer is removed.
    if (users.size() >= total || cursor == null) {
      endReached = true;
      listView.removeFooterView(footerView);
    }
    this.cursor = cursor;

    listView.setRefreshable(true);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (followTask != null)
      followTask.cancel(true);
  }

  @Override
  public void onRefresh(PullToRefreshListView view) {
    // setupList builds a new adapter and listeners, then loadFirstPage cancels any running task
    // and starts again from a null cursor.
    listView.setRefreshable(false);

    users.clear();
    adapter.notifyDataSetChanged();
    endReached = false;

    listView.removeFooterView(footerView);
    listView.removeFooterView(errorView);

    setupList();
    loadFirstPage();
  }
}
