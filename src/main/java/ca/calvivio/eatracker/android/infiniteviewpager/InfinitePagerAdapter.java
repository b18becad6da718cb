package ca.calvivio.eatracker.android.infiniteviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages without end in both directions: three pages, the previous, current and next indicator,
 * and InfiniteViewPager keeps the current one in the middle. Once a swipe settles on a side page,
 * that page's indicator becomes the current one and all three pages are built again, the current
 * page first, so that it is the pager's first child.
 */
public abstract class InfinitePagerAdapter<T> extends PagerAdapter {
    private static final int PAGE_PREVIOUS = 0;
    private static final int PAGE_NEXT = 2;

    private T currentIndicator;
    private boolean rebuilding = false;

    public InfinitePagerAdapter(T initialIndicator) {
        currentIndicator = initialIndicator;
    }

    public abstract ViewGroup instantiateItem(T indicator);

    public abstract T getNextIndicator();

    public abstract T getPreviousIndicator();

    public abstract String getStringRepresentation(T indicator);

    public abstract T convertToIndicator(String representation);

    public T getCurrentIndicator() {
        return currentIndicator;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T indicator = position == PAGE_PREVIOUS ? getPreviousIndicator()
                : position == PAGE_NEXT ? getNextIndicator() : currentIndicator;
        ViewGroup page = instantiateItem(indicator);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return rebuilding ? POSITION_NONE : POSITION_UNCHANGED;
    }

    /**
     * Makes the side page at position the current one and builds the three pages around it.
     */
    void moveTo(int position) {
        currentIndicator = position == PAGE_PREVIOUS ? getPreviousIndicator() : getNextIndicator();
        rebuilding = true;
        notifyDataSetChanged();
        rebuilding = false;
    }
}
