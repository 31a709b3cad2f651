/*
 * A drag or fling changes scrollingOffset through doScroll, which turns each whole item height
 * passed into a change of currentItem; onDraw then paints the items around currentItem, shifted by
 * that offset. Flings and snapping both run on the Scroller, stepped by animationHandler messages
 * every FRAME_DELAY ms. When a fling's run ends, justify starts the snap, and when the snap ends,
 * finishScrolling reports rest. Item views are reused: those drawn last stay keyed by index, and
 * the others go to a spare list that is handed back to the adapter for rebinding.
 */
package com.galvotia.maternityonline_doctor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.galvotia.maternityonline_doctor.adapter.WheelViewAdapter;
import com.galvotia.maternityonline_doctor.listener.OnWheelChangedListener;
import com.galvotia.maternityonline_doctor.listener.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: shows visibleItems items of its adapter with the current item in the middle between two lines.
 * Dragging moves the items, a fling keeps them moving, and on release the nearest item snaps to the middle.
 * Changing listeners hear each change of the current item; scrolling listeners hear when a drag starts
 * and when the wheel has come to rest.
 */
public class WheelView extends View {

    private static final int SCROLL_DURATION = 400;
    private static final int FRAME_DELAY = 16;
    private static final int MIN_DELTA_FOR_SCROLLING = 1;
    /**
     * The message's what decides what follows once the scroller is done: a fling leads to justify,
     * and a snap leads to finishScrolling.
     */
    private static final int MESSAGE_SCROLL = 0;
    private static final int MESSAGE_JUSTIFY = 1;

    private WheelViewAdapter viewAdapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    /**
     * 0 means not yet measured; getItemHeight measures on demand, and setViewAdapter resets it.
     */
    private int itemHeight = 0;
    // how far the items are moved from their places, in pixels (positive: down)
    private int scrollingOffset;
    private boolean isScrollingPerformed;
    private float lastTouchedY;
    /**
     * The scroller Y seen at the last animation step. Both fling and snap start at 0, so it is
     * reset before each.
     */
    private int lastScrollY;

    // parent for inflating items, and the item views of the last drawing by index, and spare ones
    private LinearLayout itemsParent;
    private SparseArray<View> shownItems = new SparseArray<View>();
    private List<View> spareItems = new ArrayList<View>();

    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private Paint linePaint;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    private Handler animationHandler;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsParent = new LinearLayout(context);
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#dbdbdb"));
        linePaint.setStrokeWidth(2);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // The velocity is negated because each step moves the items by the previous Y
                // minus the current Y. A downward fling therefore gives a falling Y and a positive
                // delta, the same sign as a downward drag. The bounds leave the fling free in both
                // directions.
                scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                animationHandler.sendEmptyMessage(MESSAGE_SCROLL);
                return true;
            }
        });
        animationHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                scroller.computeScrollOffset();
                int currY = scroller.getCurrY();
                // Over a whole run, the deltas add up to minus the scroller's final Y. A snap for
                // an offset of 15 runs the scroller from 0 to 15 and so moves the items back by
                // 15.
                int delta = lastScrollY - currY;
                lastScrollY = currY;
                if (delta != 0) {
                    doScroll(delta);
                }
                // Ends the run as soon as the current Y reaches the final Y.
                if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
                    scroller.forceFinished(true);
                }
                if (!scroller.isFinished()) {
                    animationHandler.sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
                } else if (msg.what == MESSAGE_SCROLL) {
                    justify();
                } else {
                    finishScrolling();
                }
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Cached views belong to the old adapter, and the item height is measured again on the new
        // first item.
        shownItems.clear();
        spareItems.clear();
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index (kept within the items) the current item and redraws, even when it was current already,
     * so that items changed in place show.
     */
    public void setCurrentItem(int index) {
        // Clamps to 0..count-1; with no items this gives 0. Listeners hear only a real change,
        // while the offset is always reset, which doScroll compensates for afterwards.
        int count = getItemsCount();
        if (index >= count) {
            index = count - 1;
        }
        if (index < 0) {
            index = 0;
        }
        scrollingOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    // height of one item, measured on the first item; a wheel without items takes a 40th of the screen height
    private int getItemHeight() {
        if (itemHeight == 0) {
            // The measured first item is kept as a spare, so onDraw reuses it. The screen fallback
            // is not stored, so measuring is tried again on the next call; on a 1920-pixel screen
            // the fallback is 48.
            View item = getItemsCount() > 0 ? viewAdapter.getItem(0, null, itemsParent) : null;
            if (item != null) {
                ViewGroup.LayoutParams params = item.getLayoutParams();
                int heightSpec = params != null && params.height > 0
                        ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
                itemHeight = item.getMeasuredHeight();
                spareItems.add(item);
            }
            if (itemHeight <= 0) {
                return Math.max(1, getResources().getDisplayMetrics().heightPixels / 40);
            }
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getSuggestedMinimumWidth() : MeasureSpec.getSize(widthMeasureSpec);
        // Five items of 40 pixels with no padding ask for 200 pixels, unless the parent fixes or
        // caps the height.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int height = getItemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Top of the middle slot: in a 200-pixel view with 40-pixel items, it is 80.
        int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        // Two items beyond the visible half on each side are drawn so that items sliding in are
        // ready; current 10 with five visible draws 6 to 14. With no items, last is -1 and the
        // loop draws nothing.
        int first = Math.max(0, currentItem - visibleItems / 2 - 2);
        int last = Math.min(count - 1, currentItem + visibleItems / 2 + 2);
        for (int i = 0; i < shownItems.size(); i++) {
            int index = shownItems.keyAt(i);
            if (index < first || index > last) {
                spareItems.add(shownItems.valueAt(i));
            }
        }
        SparseArray<View> drawn = new SparseArray<View>();
        for (int index = first; index <= last; index++) {
            View cached = shownItems.get(index);
            if (cached == null && !spareItems.isEmpty()) {
                cached = spareItems.remove(spareItems.size() - 1);
            }
            View item = viewAdapter.getItem(index, cached, itemsParent);
            if (item == null) {
                continue;
            }
            drawn.put(index, item);
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, height);
            canvas.save();
            // Each item sits at its index distance from the middle, plus the scrolling offset.
            canvas.translate(getPaddingLeft(), centerTop + (index - currentItem) * height + scrollingOffset);
            item.draw(canvas);
            canvas.restore();
        }
        shownItems = drawn;
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + height, getWidth(), centerTop + height, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event, even when disabled or empty.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                animationHandler.removeMessages(MESSAGE_SCROLL);
                animationHandler.removeMessages(MESSAGE_JUSTIFY);
                lastTouchedY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouchedY moves only after a whole pixel, so slow moves of fractions of a
                // pixel still add up.
                int distanceY = (int) (event.getY() - lastTouchedY);
                if (distanceY != 0) {
                    doScroll(distanceY);
                    lastTouchedY = event.getY();
                }
                break;
        }
        // A fling handled by the detector runs its own animation and then justify; only an
        // unhandled release snaps here.
        if (!gestureDetector.onTouchEvent(event)
                && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    // moves the items by delta pixels; each whole item passed changes the current item
    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            scrollingOffset = 0;
            invalidate();
            return;
        }
        startScrolling();
        scrollingOffset += delta;
        int height = getItemHeight();
        // With items 40 high, current 5 and a total offset of 90, two items are passed: current
        // becomes 3 and 10 pixels stay.
        int passed = scrollingOffset / height;
        int pos = currentItem - passed;
        // At the ends, only the items that exist are passed. From current 1 with offset 90,
        // current becomes 0 and 50 pixels stay.
        if (pos < 0) {
            passed = currentItem;
            pos = 0;
        } else if (pos >= count) {
            passed = currentItem - count + 1;
            pos = count - 1;
        }
        int offset = scrollingOffset;
        setCurrentItem(pos);
        // past the first or the last item the offset stays, within a wheel's height, until justify takes it back
        scrollingOffset = offset - passed * height;
        if (getHeight() > 0 && Math.abs(scrollingOffset) > getHeight()) {
            // For example, with a 200-pixel view an offset of 450 becomes 50 + 200 = 250.
            scrollingOffset = scrollingOffset % getHeight() + (scrollingOffset > 0 ? getHeight() : -getHeight());
        }
    }

    // snaps the nearest item to the middle, then the scrolling finishes
    private void justify() {
        int offset = scrollingOffset;
        int height = getItemHeight();
        // The item is moved only towards a neighbour that exists; otherwise the offset goes back
        // to 0.
        boolean canMove = offset > 0 ? currentItem > 0 : currentItem < getItemsCount() - 1;
        if (canMove && Math.abs(offset) > height / 2) {
            // The extra pixel makes doScroll pass the item. With height 40 and offset 25, the
            // scroller goes to -16 and the items move 16 down to 41, so current drops by one and 1
            // pixel stays.
            offset = offset < 0 ? offset + height + 1 : offset - height - 1;
        }
        if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, offset, SCROLL_DURATION);
            animationHandler.sendEmptyMessage(MESSAGE_JUSTIFY);
        } else {
            finishScrolling();
        }
    }

    private void startScrolling() {
        // The flag makes each listener hear one start and one finish per scrolling.
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }
}
