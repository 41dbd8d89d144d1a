// Stand-in for LoopViewPager (com.imbryk.viewPager, not served on Maven Central).
package com.imbryk.viewPager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Stand-in for LoopViewPager (com.imbryk.viewPager, not served on Maven Central): a ViewPager whose pages
 * go round. The adapter is wrapped with a copy of the last page before the first and of the first after
 * the last; reaching a copy jumps, unseen, to the page it copies. Positions in and out are the adapter's.
 */
public class LoopViewPager extends ViewPager {

    private Wrapper wrapper;
    private int scrollState = SCROLL_STATE_IDLE;

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    jumpFromCopy();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                if (state == SCROLL_STATE_IDLE) {
                    jumpFromCopy();
                }
            }
        });
    }

    private void jumpFromCopy() {
        int inner = super.getCurrentItem();
        if (wrapper != null && wrapper.looping() && (inner == 0 || inner == wrapper.getCount() - 1)) {
            super.setCurrentItem(wrapper.toInner(wrapper.toReal(inner)), false);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        wrapper = adapter != null ? new Wrapper(adapter) : null;
        super.setAdapter(wrapper);
        if (wrapper != null) {
            super.setCurrentItem(wrapper.toInner(0), false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return wrapper != null ? wrapper.real : null;
    }

    @Override
    public int getCurrentItem() {
        return wrapper != null ? wrapper.toReal(super.getCurrentItem()) : 0;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(wrapper != null ? wrapper.toInner(item) : item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener == null ? null : new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(wrapper != null ? wrapper.toReal(position) : position, positionOffset,
                        positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(wrapper != null ? wrapper.toReal(position) : position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    private static class Wrapper extends PagerAdapter {

        final PagerAdapter real;

        Wrapper(PagerAdapter real) {
            this.real = real;
            real.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        boolean looping() {
            return real.getCount() > 1;
        }

        int toReal(int inner) {
            if (!looping()) {
                return inner;
            }
            int count = real.getCount();
            return ((inner - 1) % count + count) % count;
        }

        /** A real position, or one past the last (the copy of the first). */
        int toInner(int realPosition) {
            return looping() ? realPosition + 1 : realPosition;
        }

        @Override
        public int getCount() {
            // With zero or one real page, no copies are added and positions pass through
            // unchanged, whereas the library's wrapper always adds two to the real count.
            return looping() ? real.getCount() + 2 : real.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return real.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            real.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(android.view.View view, Object object) {
            return real.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            real.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            real.finishUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
