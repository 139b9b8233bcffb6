/*
 * A ListView with a pull-down header that grows as the user drags from the top of the list and
 * calls a listener when the drag passes maxPullDistance. onTouchEvent runs a three-state machine:
 * IDLE waits for a downward move at the top, PULLING resizes the header through setHeaderHeight,
 * and RESETTING swallows touches while ResetAnimation shrinks the header back to zero on a
 * background thread. setHeaderHeight also scales an inner bar image in proportion to the pull.
 * initKeyboardTranslator optionally shifts the list vertically when the visible window height
 * changes.
 */
package com.norratia.android.ui.views;

import app.res.NorratiaUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norratia.android.ui.legal.TabBuilder;

public class PullToRefreshListView extends ListView {
    public interface PullToRefreshListener {
        public void onRefresh(PullToRefreshListView listView);
    }

    /**
     * Shrinks the header from startHeight to 0: the background loop publishes a fraction falling
     * from 1 toward 0 about every 5 ms, and the UI thread applies it; completion or cancellation
     * both return the list to IDLE with a zero-height header.
     */
    public class ResetAnimation extends AsyncTask<Object, Float, Object> {
        private long duration = 200;
        private PullToRefreshListView listView;
        private int startHeight = 0;

        ResetAnimation(int startHeight) {
            super();
            this.listView = PullToRefreshListView.this;
            // Duration is startHeight times 200 over maxPullDistance, so a full pull resets in 200
            // ms; with maxPullDistance 400 a 200 px header takes 100 ms.
            this.duration = (long) (startHeight / ((float) maxPullDistance / 200));
            this.startHeight = startHeight;
        }

        private Void runAnimation() {
            try {
                Thread.sleep(0);

                long startTime = System.currentTimeMillis();
                long curTime = System.currentTimeMillis();
                while(curTime - startTime < duration) {
                    Thread.sleep(5);
                    publishProgress((1 - (float) (curTime - startTime) / (float) duration));
                    curTime = System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                // No-op
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return runAnimation();
        }

        @Override
        protected void onCancelled() {
            listView.state = State.IDLE;
            listView.setHeaderHeight(0);
        }

        @Override
        protected void onPostExecute(Object result) {
            listView.state = State.IDLE;
            listView.setHeaderHeight(0);
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            // A fraction of 0.5 on a 200 px start height sets the header to 100 px.
            int height = (int) (startHeight * values[0]);
            listView.setHeaderHeight(height);
        }
    }

    enum State {
        IDLE,
        PULLING,
        RESETTING
    };

    private ResetAnimation resetAnimation;
    private ImageView refreshBar;
    private LinearLayout headerView;
    private PullToRefreshListener refreshListener;
    private boolean refreshable = true;
    private float lastTouchY;
    private float pullStartY;

    private int barWidth;
    /**
     * Visible window height at the last handled layout, compared on each global layout to detect
     * the keyboard opening or closing.
     */
    private int lastWindowHeight; // For keyboard fix
    /**
     * Pull distance in pixels that fires a refresh; it also sets the 1/5 dead zone, the bar
     * scaling and the reset duration.
     */
    private int maxPullDistance;

    private Object rootLayoutParams; // For keyboard fix
    private State state;

    @SuppressWarnings("UnusedDeclaration")
    public PullToRefreshListView(Context context) {
        super(context);

        // Float.MAX_VALUE marks no touch as recorded, so event.getY() minus lastTouchY stays
        // negative and no pull can start before an ACTION_DOWN.
        pullStartY = Float.MAX_VALUE;
        lastTouchY = Float.MAX_VALUE;

        maxPullDistance = NorratiaUtils.getDimensionResource("norratiaRefreshMaxOverscroll");
        barWidth = NorratiaUtils.getDimensionResource("norratiaRefreshBarWidth");

        state = State.IDLE;

        initHeader(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        pullStartY = Float.MAX_VALUE;
        lastTouchY = Float.MAX_VALUE;

        maxPullDistance = NorratiaUtils.getDimensionResource("norratiaRefreshMaxOverscroll");
        barWidth = NorratiaUtils.getDimensionResource("norratiaRefreshBarWidth");

        state = State.IDLE;

        initHeader(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        pullStartY = Float.MAX_VALUE;
        lastTouchY = Float.MAX_VALUE;

        maxPullDistance = NorratiaUtils.getDimensionResource("norratiaRefreshMaxOverscroll");
        barWidth = NorratiaUtils.getDimensionResource("norratiaRefreshBarWidth");

        state = State.IDLE;

        initHeader(context);
    }

    /**
     * A running reset is cancelled before the new one starts, so only one animation drives the
     * header height.
     */
    private void startReset() {
        state = State.RESETTING;
        if (resetAnimation != null) {
            resetAnimation.cancel(true);
        }
        resetAnimation = new ResetAnimation(headerView.getHeight());
        resetAnimation.execute();
    }

    /**
     * Below barWidth the bar is a square of side height; above it, the width grows linearly from
     * barWidth to the full header width at maxPullDistance. With header width 1000, barWidth 20,
     * maxPullDistance 420 and height 220 the bar is 510 wide and 20 high.
     */
    private void setHeaderHeight(int height) {
        int originalWidth = headerView.getWidth();
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = height;
        headerView.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = refreshBar.getLayoutParams();
        if (height < barWidth) {
            params2.width = height;
        } else {
            params2.width = (int) (
                    ((float) (originalWidth - barWidth) / (maxPullDistance - barWidth) * (height - barWidth)) + barWidth
            );
        }
        params2.height = Math.min(barWidth, height);
        refreshBar.setLayoutParams(params2);
    }

    private void initHeader(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = (LinearLayout) inflater
                .inflate(NorratiaUtils.getResourceId("layout", "z_norratia_header_pull"), null, false);
        refreshBar = (ImageView) headerView.findViewById(NorratiaUtils.getResourceId("id", "bar"));

        // The pull header is the list's first header, so it sits above all items and is visible
        // only while the list is at position 0.
        addHeaderView(headerView);
    }

    private int getVisibleHeight() {
        Rect wRect = new Rect();
        getWindowVisibleDisplayFrame(wRect);
        return wRect.bottom - wRect.top;
    }

    /**
     * setTranslationY was added in Honeycomb, so older versions skip the listener entirely.
     */
    public void initKeyboardTranslator() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            lastWindowHeight = getVisibleHeight();
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The layout params are fetched once and serve only as a check that the view
                    // has been laid out in a parent.
                    if (rootLayoutParams == null) {
                        rootLayoutParams = PullToRefreshListView.this.getLayoutParams();
                    }
                    if (rootLayoutParams != null) {
                        int windowHeight = getVisibleHeight();
                        if (windowHeight != lastWindowHeight) {
                            int screenHeight = PullToRefreshListView.this.getRootView().getHeight();

                            View norratiaHeader = PullToRefreshListView.this.getRootView().findViewById(
                                    NorratiaUtils.getResourceId("id", "norratia_main")
                            );
                            if (norratiaHeader != null) {
                                int topOfBar = norratiaHeader.getBottom();
                                int heightDiff = screenHeight - windowHeight;
                                int dist;
                                // While the keyboard shrinks the window, the list moves to just
                                // below the norratia_main view. For screen 1920, window 1100 and
                                // bar bottom 200, that is 900.
                                if (heightDiff > 0) {
                                    dist = screenHeight + -heightDiff - topOfBar;
                                    PullToRefreshListView.this.setTranslationY(dist);
                                } else {
                                    // When the window is at least as tall as the root view,
                                    // heightDiff is 0 or negative and the translation is its
                                    // negation, 0 when they match.
                                    dist = -heightDiff;
                                    PullToRefreshListView.this.setTranslationY(dist);
                                }

                                // Updated only once norratia_main is found, so a later layout
                                // retries.
                                lastWindowHeight = windowHeight;
                            }
                        }
                    }
                }
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The keyboard is hidden on every touch before the state machine runs.
        TabBuilder.hideKeyboard(getContext(), this);

        boolean consumed = false;
        switch (state) {
            case IDLE: {
                // A pull starts only when the first item is visible and the finger is below where
                // the last ACTION_DOWN landed.
                if (getFirstVisiblePosition() == 0 && (event.getY() - lastTouchY) > 0) {
                    if (refreshable) {
                        pullStartY = event.getY();
                        state = State.PULLING;
                    }
                }
                break;
            }

            case PULLING:
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    startReset();
                } else {
                    // Distance is measured from where PULLING began, not from the ACTION_DOWN.
                    int dist = (int) (event.getY() - pullStartY);
                    // Past the limit the header resets and the listener fires once, since the
                    // state leaves PULLING for RESETTING.
                    if (dist > maxPullDistance) {
                        startReset();
                        if (refreshListener != null) {
                            refreshListener.onRefresh(this);
                        }
                    } else if (dist <= 0) {
                        state = State.IDLE;
                        setHeaderHeight(0);
                    } else if (dist > maxPullDistance / 5) {
                        setHeaderHeight(dist);
                    }
                }
                consumed = true;
                break;

            case RESETTING:
                consumed = true;
                break;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            lastTouchY = Float.MAX_VALUE;
        }

        // Touches handled by PULLING or RESETTING are not passed to ListView, so the list does not
        // scroll during a pull or a reset.
        return consumed || super.onTouchEvent(event);
    }

    public void setMaxPullDistance(int maxPullDistance) {
        this.maxPullDistance = maxPullDistance;
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * When false, IDLE never enters PULLING, but a pull already under way still runs to its end.
     */
    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }
}
