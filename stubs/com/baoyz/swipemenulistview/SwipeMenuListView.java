/* Replacement for the swipe-menu list library, which no registry serves: a ListView whose rows,
 * dragged to the left past half the menu width, slide open to show a menu of buttons on their right. */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {
    public static final int DIRECTION_LEFT = 1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener menuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private final int touchSlop;
    private Row openRow, swipeRow;
    private float downX, downY;
    private int startOffset;
    private boolean swiping, blocked, vertical;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Row) ((Row) getChildAt(i)).buildMenu();
        }
    }

    public void setSwipeDirection(int direction) { this.direction = direction; }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) { menuItemClickListener = listener; }

    @Override
    public void setAdapter(ListAdapter adapter) { super.setAdapter(adapter == null ? null : new MenuAdapter(adapter)); }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x; downY = y;
                swiping = blocked = vertical = false;
                swipeRow = rowAt(pointToPosition((int) x, (int) y));
                if (openRow != null && (swipeRow != openRow || x < getWidth() - openRow.menuWidth())) {
                    closeRow();  // a touch anywhere but on the open menu only closes it
                    blocked = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (blocked) return true;
                float dx = x - downX, dy = y - downY;
                if (!swiping && !vertical && Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) vertical = true;
                // Only a leftward swipe opens a row here, and any other direction value turns
                // swiping off. The library also accepts a right direction constant, which it uses
                // to reveal the menu on the row's left.
                if (!swiping && !vertical && swipeRow != null && direction == DIRECTION_LEFT
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    startOffset = swipeRow.getScrollX();
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);  // drop pressed state / pending click
                    cancel.recycle();
                }
                if (swiping) {
                    int offset = (int) Math.max(0, Math.min(swipeRow.menuWidth(), startOffset - dx));
                    // The row follows the finger by jumping straight to the clamped offset. A drag
                    // of 40 px left from offset 0, with a 120 px menu, scrolls the row to 40.
                    swipeRow.scrollTo(offset, 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (blocked) return true;
                if (swiping) {
                    swiping = false;
                    if (swipeRow.getScrollX() * 2 > swipeRow.menuWidth()) {
                        // On release this stub snaps the row fully open or shut at once. The
                        // library animates both the open and the close with a scroller.
                        swipeRow.scrollTo(swipeRow.menuWidth(), 0);
                        openRow = swipeRow;
                    } else {
                        if (openRow == swipeRow) openRow = null;
                        swipeRow.scrollTo(0, 0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private Row rowAt(int position) {
        if (position == INVALID_POSITION) return null;
        View v = getChildAt(position - getFirstVisiblePosition());
        return v instanceof Row ? (Row) v : null;
    }

    private void closeRow() {
        // The row is closed here without any animation, unlike the library's smooth close.
        if (openRow != null) openRow.scrollTo(0, 0);
        openRow = null;
    }

    /** One list row: the adapter's view at the list's width, the menu laid out just to its right. */
    private class Row extends ViewGroup {
        View content;
        final LinearLayout menuView;
        SwipeMenu menu;
        int position;

        Row(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            addView(menuView);
            buildMenu();
        }

        int menuWidth() { return menuView.getMeasuredWidth(); }

        void setContent(View view) {
            if (view == content) return;
            if (content != null) removeView(content);
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            content = view;
            addView(view, 0);
        }

        void buildMenu() {
            menuView.removeAllViews();
            menu = new SwipeMenu();
            if (creator != null) creator.create(menu);
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.background);
                button.setText(item.title);
                if (item.titleSize > 0) button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setTextColor(item.titleColor);
                final int index = i;
                button.setOnClickListener(v -> {
                    boolean keepOpen = menuItemClickListener != null
                            && menuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen && openRow == this) closeRow();
                });
                menuView.addView(button, new LinearLayout.LayoutParams(
                        item.width > 0 ? item.width : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int width = MeasureSpec.getSize(widthSpec), height = 0;
            if (content != null) {
                LayoutParams lp = content.getLayoutParams();
                content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
                height = content.getMeasuredHeight();
            }
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l, h = b - t;
            if (content != null) content.layout(0, 0, w, h);
            menuView.layout(w, 0, w + menuView.getMeasuredWidth(), h);
        }
    }

    /** Wraps the app's adapter so each row becomes a Row; observers go straight to the app's adapter. */
    private class MenuAdapter implements WrapperListAdapter {
        final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) { this.adapter = adapter; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            if (row == openRow) openRow = null;
            row.scrollTo(0, 0);
            row.position = position;
            row.setContent(adapter.getView(position, row.content, parent));
            return row;
        }

        @Override public ListAdapter getWrappedAdapter() { return adapter; }
        @Override public void registerDataSetObserver(DataSetObserver o) { adapter.registerDataSetObserver(o); }
        @Override public void unregisterDataSetObserver(DataSetObserver o) { adapter.unregisterDataSetObserver(o); }
        @Override public int getCount() { return adapter.getCount(); }
        @Override public Object getItem(int position) { return adapter.getItem(position); }
        @Override public long getItemId(int position) { return adapter.getItemId(position); }
        @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
        @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
        @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
        @Override public boolean isEmpty() { return adapter.isEmpty(); }
        @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
    }
}
