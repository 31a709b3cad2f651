/*
 * A fragment holding a ViewPager over caller-built ImageViews, with optional endless looping and
 * timed auto-advance. setData may come before or after the view exists, because each path calls
 * showData once both are there. setCycle should be set before that: showData uses it to choose the
 * first page, and onItemClick uses it to map pages to infos. Auto-advance and manual swipes both
 * pass through jumpFromCopy, which moves from a copy page to its real page without animation.
 */
package com.galvotia.maternityonline_doctor.widget;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvotia.maternityonline_doctor.bean.ShuffingFigureBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图
 * 循环时 views 比 infos 多两张: 最前面是最后一张图的副本, 最后面是第一张图的副本,
 * 滑到副本上时悄悄跳到对应的真实图片.
 */
public class ShufflingFigureViewPager extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * 轮播图点击监听; position 是ViewPager中的位置(循环时减一即为 infos 中的位置)
     */
    public interface ImageViewListener {
        void onImageClick(ShuffingFigureBean info, int position, View imageView);
    }

    private ViewPager viewPager;
    private List<ImageView> views = new ArrayList<>();
    private List<ShuffingFigureBean> infos = new ArrayList<>();
    private ImageViewListener listener;

    private boolean isCycle = false;
    private boolean isWheel = false;
    private int time = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each run moves one page and reposts itself; returning early ends the chain until
     * setWheel(true) posts it again.
     */
    private final Runnable wheelRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isWheel || viewPager == null || views.size() <= 1) {
                return;
            }
            // Leaving a copy first makes the step land on a real neighbour. With three images
            // (five views) and view 4, the copy of the first image, showing, it jumps to 1 and
            // then moves to 2.
            jumpFromCopy();
            int next = viewPager.getCurrentItem() + 1;
            // Without looping, the last page wraps to page 0. With looping, page 0 is the copy of
            // the last image, which the idle state then swaps for the real page.
            if (next >= views.size()) {
                next = 0;
            }
            viewPager.setCurrentItem(next, true);
            handler.postDelayed(this, time);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = new ViewPager(inflater.getContext());
        viewPager.setOnPageChangeListener(this);
        if (!views.isEmpty()) {
            showData();
        }
        return viewPager;
    }

    @Override
    public void onDestroyView() {
        // With the pending advance removed and viewPager null, the runnable and jumpFromCopy do
        // nothing until a new view is created.
        handler.removeCallbacks(wheelRunnable);
        viewPager = null;
        super.onDestroyView();
    }

    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    public void setData(List<ImageView> views, List<ShuffingFigureBean> infos, ImageViewListener listener) {
        // Copies the lists so that later changes to the caller's lists leave the pager alone; the
        // views themselves are shared.
        this.views = new ArrayList<>(views);
        this.infos = new ArrayList<>(infos);
        this.listener = listener;
        for (int i = 0; i < this.views.size(); i++) {
            // The captured index is the page index, which onItemClick maps to an infos index.
            final int position = i;
            this.views.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position, v);
                }
            });
        }
        if (viewPager != null) {
            showData();
        }
    }

    /**
     * 是否自动轮播
     */
    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        // Removing first keeps repeated calls from starting a second chain.
        handler.removeCallbacks(wheelRunnable);
        if (isWheel) {
            handler.postDelayed(wheelRunnable, time);
        }
    }

    /**
     * 轮播间隔(毫秒)
     */
    public void setTime(int time) {
        this.time = time;
        setWheel(isWheel);
    }

    private void showData() {
        viewPager.setAdapter(new ShufflingAdapter());
        // With looping and more than two views, the first page shown is 1, the first real image.
        viewPager.setCurrentItem(isCycle && views.size() > 2 ? 1 : 0, false);
    }

    private void onItemClick(int position, View view) {
        if (listener == null || infos.isEmpty()) {
            return;
        }
        int index = position;
        // When looping, copies map to their real page, then one is taken off for the leading copy.
        // With five views, a tap on view 0 gives page 3 and infos index 2; a tap on view 4 gives
        // page 1 and index 0.
        if (isCycle) {
            position = realPosition(position);
            index = position - 1;
        }
        if (index >= 0 && index < infos.size()) {
            listener.onImageClick(infos.get(index), position, view);
        }
    }

    /**
     * 循环时副本对应的真实位置: 0 -> 倒数第二张, 最后一张 -> 1
     */
    private int realPosition(int position) {
        if (!isCycle || views.size() <= 2) {
            return position;
        }
        if (position == 0) {
            return views.size() - 2;
        }
        if (position == views.size() - 1) {
            return 1;
        }
        return position;
    }

    private void jumpFromCopy() {
        if (viewPager == null) {
            return;
        }
        int real = realPosition(viewPager.getCurrentItem());
        if (real != viewPager.getCurrentItem()) {
            viewPager.setCurrentItem(real, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once a swipe or an animated step settles, a copy page is swapped for its real page.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            jumpFromCopy();
        } else if (state == ViewPager.SCROLL_STATE_DRAGGING && isWheel) {
            // 手动滑动时重新计时
            handler.removeCallbacks(wheelRunnable);
            handler.postDelayed(wheelRunnable, time);
        }
    }

    private class ShufflingAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = views.get(position);
            // A view can have only one parent, so it is detached from any earlier container before
            // being added.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
