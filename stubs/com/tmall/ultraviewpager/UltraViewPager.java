// Stands in for Alibaba's UltraViewPager: an androidx ViewPager in a frame, with the page width, looping, sizing, transformer and dot indicator settings FirstTimeActivity and ChatboardAdapter use.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class UltraViewPager extends FrameLayout {

    /** Pages scroll sideways, the only way an androidx ViewPager scrolls. */
    public enum ScrollMode {
        HORIZONTAL
    }

    // A looping pager starts this many rounds from either end, too many to reach by swiping
    private static final int LOOP_ROUNDS = 1000;

    private final ViewPager viewPager;
    private PagerAdapter adapter;
    private float multiScreen = 1f;
    private boolean infiniteLoop;
    private boolean autoMeasureHeight;
    private double itemRatio;
    private float ratio;
    private int maxHeight;

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setClipToPadding(false);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(PagerAdapter pagerAdapter) {
        adapter = pagerAdapter;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return infiniteLoop ? adapter.getCount() * LOOP_ROUNDS * 2 : adapter.getCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return adapter.instantiateItem(container, position % adapter.getCount());
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                adapter.destroyItem(container, position % adapter.getCount(), object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return adapter.isViewFromObject(view, object);
            }
        });
        if (infiniteLoop) {
            viewPager.setCurrentItem(adapter.getCount() * LOOP_ROUNDS, false);
        }
    }

    /**
     * Ignored, since only horizontal exists here; UltraViewPager also scrolls vertically.
     */
    public void setScrollMode(ScrollMode scrollMode) {
    }

    /** Each page takes this share of the width, centred, so its neighbours show at the edges. */
    public void setMultiScreen(float multiScreen) {
        this.multiScreen = multiScreen;
    }

    public void setInfiniteLoop(boolean infiniteLoop) {
        this.infiniteLoop = infiniteLoop;
        if (adapter != null) {
            setAdapter(adapter);
        }
    }

    /** The pager is as high as its pages (or as a page's width over the item ratio). */
    public void setAutoMeasureHeight(boolean autoMeasureHeight) {
        this.autoMeasureHeight = autoMeasureHeight;
        requestLayout();
    }

    /** The width of a page over its height. */
    public void setItemRatio(double itemRatio) {
        this.itemRatio = itemRatio;
        requestLayout();
    }

    /** The width of the pager over its height. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    public int getCurrentItem() {
        return adapter == null || adapter.getCount() == 0 ? 0 : viewPager.getCurrentItem() % adapter.getCount();
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - getCurrentItem() + item);
    }

    /** Adds a row of dots along the bottom, one per page, the current page's in white. */
    public void initIndicator() {
        final float radius = 3 * getResources().getDisplayMetrics().density;
        final View indicator = new View(getContext()) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onDraw(Canvas canvas) {
                int count = adapter == null ? 0 : adapter.getCount();
                float x = (getWidth() - (count - 1) * 4 * radius) / 2;
                for (int i = 0; i < count; i++) {
                    paint.setColor(i == getCurrentItem() ? Color.WHITE : Color.GRAY);
                    canvas.drawCircle(x + i * 4 * radius, getHeight() / 2f, radius, paint);
                }
            }
        };
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (4 * radius), Gravity.BOTTOM));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.invalidate();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int side = (int) (width * (1 - multiScreen) / 2);
        viewPager.setPadding(side, 0, side, 0);
        if (ratio > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(capped((int) (width / ratio)), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (autoMeasureHeight) {
            // The first pass lets the ViewPager add its pages; the second sizes it to them.
            int pageWidth = width - 2 * side;
            int height = 0;
            if (itemRatio > 0) {
                height = (int) (pageWidth / itemRatio);
            } else {
                for (int i = 0; i < viewPager.getChildCount(); i++) {
                    View page = viewPager.getChildAt(i);
                    page.measure(MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    height = Math.max(height, page.getMeasuredHeight());
                }
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(capped(height), MeasureSpec.EXACTLY));
        } else if (maxHeight > 0 && getMeasuredHeight() > maxHeight) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        }
    }

    private int capped(int height) {
        return maxHeight > 0 ? Math.min(height, maxHeight) : height;
    }
}
