package ca.calvivio.eatracker.android.infiniteviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager over an InfinitePagerAdapter that stays on the middle page. When a swipe settles on
 * a side page, the pager moves back to the middle, the adapter rebuilds its pages around the new
 * indicator, and the listener hears the idle state and then the newly selected indicator.
 */
public class InfiniteViewPager extends ViewPager {
    private static final int PAGE_CURRENT = 1;

    public interface OnInfinitePageChangeListener {
        void onPageScrolled(Object indicator, float positionOffset, int positionOffsetPixels);

        void onPageSelected(Object indicator);

        void onPageScrollStateChanged(int state);
    }

    private OnInfinitePageChangeListener listener;
    private boolean swipeable = true;
    private int selectedPosition = PAGE_CURRENT;

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (listener != null)
                    listener.onPageScrolled(getInfiniteAdapter().getCurrentIndicator(), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                boolean moved = state == SCROLL_STATE_IDLE && selectedPosition != PAGE_CURRENT;
                if (moved) {
                    int position = selectedPosition;
                    selectedPosition = PAGE_CURRENT;
                    setCurrentItem(PAGE_CURRENT, false);
                    getInfiniteAdapter().moveTo(position);
                }
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                    if (moved)
                        listener.onPageSelected(getInfiniteAdapter().getCurrentIndicator());
                }
            }
        });
    }

    private InfinitePagerAdapter<?> getInfiniteAdapter() {
        return (InfinitePagerAdapter<?>) getAdapter();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        setCurrentItem(PAGE_CURRENT, false);
    }

    public void setOnInfinitePageChangeListener(OnInfinitePageChangeListener listener) {
        this.listener = listener;
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    /** ViewPager measures a drag from the finger-down, which a page may see before it turns swiping on. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            return super.onInterceptTouchEvent(event) && swipeable;
        return swipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeable && super.onTouchEvent(event);
    }
}
