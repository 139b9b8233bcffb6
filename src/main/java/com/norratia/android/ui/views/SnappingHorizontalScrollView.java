package com.norratia.android.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import app.res.NorratiaUtils;

/**
 * A horizontal row of an adapter's items that snaps to the nearest item when a swipe ends, and
 * reports item taps and which items are first and last in view.
 */
public class SnappingHorizontalScrollView extends HorizontalScrollView {

    public interface OnVisibleItemPositionChangedListener {
        void onFirstVisibleItemPositionChanged(int position);

        void onLastVisibleItemPositionChanged(int position);
    }

    /**
     * The one child a HorizontalScrollView allows. Every item view is placed inside it.
     */
    private final LinearLayout items;
    /**
     * Gap in pixels before every item except the first. It is 0 when no attributes are given or
     * the attribute is absent.
     */
    private int dividerWidth;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private OnVisibleItemPositionChangedListener visibleListener;
    /**
     * -1 means not yet reported, so the next pass always fires both callbacks.
     */
    private int firstVisible = -1;
    private int lastVisible = -1;
    /**
     * Both a change and an invalidation rebuild every item view.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public SnappingHorizontalScrollView(Context context) {
        this(context, null);
    }

    public SnappingHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, NorratiaUtils.getStyleableArray("SnappingHorizontalScrollView"));
            dividerWidth = array.getDimensionPixelSize(NorratiaUtils.getStyleableAttribute("SnappingHorizontalScrollView", "dividerWidth_kam"), 0);
            // The TypedArray must be recycled once read.
            array.recycle();
        }
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.HORIZONTAL);
        // Added once here. Any further child added later would break the single-child rule.
        addView(items);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops the old adapter's changes from rebuilding this row.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // A null adapter throws here.
        adapter.registerDataSetObserver(observer);
        fill();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnVisibleItemPositionChangedListener(OnVisibleItemPositionChangedListener listener) {
        visibleListener = listener;
    }

    /**
     * Every item view is rebuilt, with no reuse since convertView is null, so the cost grows with
     * the item count.
     */
    private void fill() {
        items.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View item = adapter.getView(i, null, items);
            // An item's own params are copied as LinearLayout params. Without any, the item wraps
            // its width and fills the height.
            LinearLayout.LayoutParams params = item.getLayoutParams() == null
                    ? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(item.getLayoutParams());
            // Example: three items with dividerWidth 8 get left margins 0, 8 and 8.
            params.leftMargin = i > 0 ? dividerWidth : 0;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The AdapterView argument is null because this is not an AdapterView, so
                        // listeners must not use it.
                        itemClickListener.onItemClick(null, item, position, adapter.getItemId(position));
                    }
                }
            });
            items.addView(item, params);
        }
        // Reset so the next layout reports both positions, even if they did not change.
        firstVisible = -1;
        lastVisible = -1;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateVisible();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateVisible();
    }

    private void updateVisible() {
        int count = items.getChildCount();
        // Nothing is reported while the row is empty or before layout has given a width. The
        // stored positions are then left unchanged.
        if (count == 0 || getWidth() == 0) {
            return;
        }
        int left = getScrollX();
        int right = left + getWidth();
        int first = 0;
        // Example: items 100 wide with no divider and scrollX 150. Item 0 ends at 100 and item 1
        // at 200, so first is 1. The loop stops at the last item.
        while (first < count - 1 && items.getChildAt(first).getRight() <= left) {
            first++;
        }
        int last = first;
        // Continuing the example with width 300, the right edge is 450. Item 4 starts at 400 and
        // item 5 at 500, so last is 4.
        while (last < count - 1 && items.getChildAt(last + 1).getLeft() < right) {
            last++;
        }
        if (first != firstVisible) {
            firstVisible = first;
            if (visibleListener != null) {
                visibleListener.onFirstVisibleItemPositionChanged(first);
            }
        }
        if (last != lastVisible) {
            lastVisible = last;
            if (visibleListener != null) {
                visibleListener.onLastVisibleItemPositionChanged(last);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Snapping on release or cancel replaces any coasting the super call started.
        boolean handled = super.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            snap();
        }
        return handled;
    }

    private void snap() {
        // Starts at 0, the first item's left edge, so an empty row scrolls back to 0. On a tie the
        // earlier item wins, because the comparison is strict.
        int nearest = 0;
        for (int i = 0; i < items.getChildCount(); i++) {
            int left = items.getChildAt(i).getLeft();
            // Example: left edges 0, 108 and 216 with scrollX 150 give distances 150, 42 and 66,
            // so the row snaps to 108.
            if (Math.abs(left - getScrollX()) < Math.abs(nearest - getScrollX())) {
                nearest = left;
            }
        }
        smoothScrollTo(nearest, 0);
    }
}
