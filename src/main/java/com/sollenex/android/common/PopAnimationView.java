/*
 * Builds a full-screen overlay with a tappable dimming mask, an optional centred content view and
 * a paged grid of share items, all animated in and out together. setContentAndItems (or setItems
 * alone) makes one icon and one label per item and lays them into pages of up to eight, four per
 * row, served to a view pager by SharePageAdapter. show fades in the content, labels and mask and
 * flies the first page's icons out from the pager's centre; dismiss runs the reverse. When the
 * mask fade-out and each icon fly-out end, their listeners finish the hosting activity, so hiding
 * the overlay also closes that activity.
 */
package com.sollenex.android.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.widget.SNBViewPager;

import java.util.ArrayList;

public class PopAnimationView extends FrameLayout {
    /**
     * Fields are read directly by setItems; icon must be non-null, because its intrinsic width
     * sizes and positions the label.
     */
    public static class ShareItem {
        Drawable icon;
        String label;
        OnClickListener listener;
    }


    /**
     * iconViews and labelViews are parallel: position i in each belongs to item i. pages holds the
     * finished page frames that the adapter hands to the pager.
     */
    private ArrayList<View> iconViews = new ArrayList<>();
    private ArrayList<View> labelViews = new ArrayList<>();
    private ArrayList<View> pages = new ArrayList<>();
    SNBViewPager viewPager;
    View maskView;
    private View contentView;

    int topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.share_top_margin);
    int textTopMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.share_text_top_margin);
    int textSize = ResourceUtils.getDimensionPixelOffset(R.dimen.share_text_size);

    Activity activity;

    public PopAnimationView(Context context) {
        super(context);
        // The cast throws ClassCastException unless the view is created with an Activity; finish
        // is later called on that activity.
        activity = (Activity)context;
        initViews();
    }

    private void initViews() {
        viewPager = new SNBViewPager(getContext());
        maskView = new View(getContext());
        // The mask starts fully transparent and only becomes visible through startMaskFadeIn,
        // which resets its alpha to 1 when the animation begins.
        maskView.setAlpha(0);
        maskView.setBackgroundColor(ResourceUtils.getColor(R.color.share_bg_color));
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LayoutParams maskParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added first, so the mask draws beneath the content and pager added later, and taps
        // outside them reach its dismiss listener.
        addView(maskView, maskParams);
    }

    void setContentAndItems(ArrayList<ShareItem> items, View content) {
        contentView = content;
        int height = ResourceUtils.getDimensionPixelSize(R.dimen.share_height);
        // Four or fewer items fill a single row, so half the height is used. Integer division
        // truncates an odd size.
        if (items.size() <= 4) {
            height = height / 2;
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // In a centred FrameLayout child a bottom margin moves the child up by that amount. The
        // content is therefore raised from the centre by the pager's height, which setItems
        // computes the same way.
        params.setMargins(0, 0, 0, height);

        addView(content, params);

        setItems(items);
    }

    void setItems(ArrayList<ShareItem> items) {
        // With no items no pager is added and the icon and label loops in show and dismiss do
        // nothing; dismiss still closes the activity through the mask fade-out.
        if (items == null || items.size() == 0) {
            return;
        }

        int height = ResourceUtils.getDimensionPixelSize(R.dimen.share_height);
        if (items.size() <= 4) {
            height = height / 2;
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height , Gravity.CENTER);
        addView(viewPager, params);

        // The lists are cleared so they are rebuilt from this item list alone, keeping indices
        // aligned with items.
        pages.clear();
        iconViews.clear();
        labelViews.clear();
        for (ShareItem item : items) {
            ImageView iconView = new ImageView(getContext());
            iconView.setImageDrawable(item.icon);
            iconView.setAlpha(1.0F);
            iconView.setOnClickListener(item.listener);

            TextView label = new TextView(getContext());
            label.setAlpha(1.0F);
            label.setGravity(Gravity.CENTER);
            // The label's minimum width and tag become the larger of the icon width and the
            // measured text width. For example, icon 120 and text 150 give 150; the tag is read
            // later to centre the label.
            label.setMinWidth(item.icon.getIntrinsicWidth());
            label.setTag(item.icon.getIntrinsicWidth());
            if (measureTextWidth(textSize, item.label) > item.icon.getIntrinsicWidth()) {
                label.setMinWidth(measureTextWidth(textSize, item.label));
                label.setTag(measureTextWidth(textSize, item.label));
            }
            label.setText(item.label);
            label.setOnClickListener(item.listener);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            label.setTextColor(ResourceUtils.getColor(R.color.blk_level3));

            labelViews.add(label);
            iconViews.add(iconView);

        }

        // This is ceiling division by eight: 8 items give 1 page, 9 give 2.
        int pageCount = (items.size() % 8 == 0) ? (items.size() / 8) : (items.size() / 8 + 1);
        Drawable sample = ResourceUtils.getDrawable(R.drawable.share_icon_weibo);
        int iconSize = sample.getIntrinsicWidth();
        // One sample drawable's width stands in for every icon. The leftover width is split into
        // five gaps around four columns: screen 1080 and icon 150 give (1080 - 600) / 5 = 96.
        int hGap = (ThemeManager.getInstance().getScreenWidth() - 4 * iconSize) / 5;
        for (int i = 0; i < pageCount; ++i) {
            FrameLayout page = new FrameLayout(getContext());
            for (int j = 0; j < 8; ++j) {
                // 每页最多 8 个，按页顺序取条目
                int index = i * 8 + j;
                if (iconViews.size() <= index) {
                    break;
                }
                LayoutParams iconParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                LayoutParams labelParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Slots 0 to 3 form the top row anchored to the page top; slots 4 to 7 form the
                // bottom row anchored to the page bottom.
                if (j < 4) {
                    iconParam.gravity = Gravity.LEFT | Gravity.TOP;
                    // With gap 96 and icon 150, slot 2 sits at 96 + 246 * 2 = 588.
                    iconParam.leftMargin = hGap + (iconSize + hGap) * j;
                    iconParam.topMargin = topMargin;
                    page.addView(iconViews.get(index), iconParam);

                    labelParam.gravity = Gravity.LEFT | Gravity.TOP;
                    // 将文字放在正中
                    labelParam.leftMargin = iconParam.leftMargin - (((int) labelViews.get(index).getTag()) - iconSize) / 2;
                    labelParam.topMargin = topMargin + iconSize + textTopMargin;
                    page.addView(labelViews.get(index), labelParam);
                } else {
                    iconParam.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    iconParam.leftMargin = hGap + (iconSize + hGap) * (j - 4);
                    // Bottom-row icons are lifted by the label's text size plus gap and margin,
                    // leaving room beneath for their labels, which sit at topMargin from the
                    // bottom.
                    iconParam.bottomMargin = topMargin + textTopMargin + textSize;
                    page.addView(iconViews.get(index), iconParam);

                    labelParam.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    // 将文字放在正中
                    labelParam.leftMargin = iconParam.leftMargin - (((int) labelViews.get(index).getTag()) - iconSize) / 2;
                    labelParam.bottomMargin = topMargin;
                    page.addView(labelViews.get(index), labelParam);
                }
            }


            pages.add(page);
        }

        // The adapter is set only after pages is filled, because getCount and instantiateItem read
        // that list.
        viewPager.setAdapter(new SharePageAdapter());

    }

    // 显示动画
    void show() {
        Logger2.debug("solory", "  showInAnimation ");
        // All four animations start together and each lasts 300 ms, so the parts appear as one.
        startContentFadeIn();
        startLabelsFadeIn();
        startMaskFadeIn();
        startIconsFlyIn();
    }

    // 关闭动画
    void dismiss() {
        // The mask fade-out and every icon fly-out have listeners that call finish on the activity
        // when they end.
        startContentFadeOut();
        startLabelsFadeOut();
        startMaskFadeOut();
        startIconsFlyOut();
    }

    private void startContentFadeIn() {
        if (contentView == null) {
            return;
        }
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        // Fill-after keeps the end alpha once the animation stops, so faded-out content stays
        // invisible.
        fadeIn.setFillAfter(true);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Setting the view's own alpha to 1 makes the animation's 0 to 1 range the visible
                // opacity, instead of being scaled by an earlier alpha.
                contentView.setAlpha(1.0F);
            }

            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        fadeIn.setDuration(300);
        contentView.startAnimation(fadeIn);
    }

    private void startContentFadeOut() {
        if (contentView == null) {
            return;
        }
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setFillAfter(true);
        fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeOut.setDuration(300);
        contentView.startAnimation(fadeOut);
    }

    // 启动图标飞入动画
    private void startIconsFlyIn() {
        // Only the first eight icons, which is the first page, are animated; icons on later pages
        // appear without animation.
        for (int i = 0; i < 8; ++i) {
            if (iconViews.size() <= i) {
                break;
            }

            final View view = iconViews.get(i);

            // Passing true makes the set's interpolator apply to both child animations.
            AnimationSet set = new AnimationSet(true);

            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            TranslateAnimation translateAnimation;
            if (i < 4) {
                // The start offset is pager centre minus icon centre, so each icon begins at the
                // pager's centre and moves to its laid-out spot. Pager width 1080 and an icon at x
                // 96, width 150 give 540 - 171 = 369 px.
                translateAnimation = new TranslateAnimation(viewPager.getWidth() / 2 - (iconViews.get(i).getX() + iconViews.get(i).getWidth() / 2),
                        0,
                        viewPager.getHeight() / 2 - (iconViews.get(i).getY() + iconViews.get(i).getHeight() / 2),
                        0);
            } else {
                translateAnimation = new TranslateAnimation(viewPager.getWidth() / 2 - (iconViews.get(i).getX() + iconViews.get(i).getWidth() / 2),
                        0,
                        viewPager.getHeight() / 2 - (iconViews.get(i).getY() + iconViews.get(i).getHeight() / 2),
                        0);
            }

            set.setFillAfter(true);
            // The overshoot interpolator carries icons slightly past their spot before settling
            // back.
            set.setInterpolator(new OvershootInterpolator());
            set.setDuration(300);
            set.addAnimation(alphaAnimation);
            set.addAnimation(translateAnimation);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setAlpha(1.0F);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            view.startAnimation(set);
        }
    }

    // 启动图标飞出动画
    private void startIconsFlyOut() {
        for (int i = 0; i < 8; ++i) {
            if (iconViews.size() <= i) {
                break;
            }

            AnimationSet set = new AnimationSet(true);

            // Fly-out runs in reverse: from the icon's own position to the pager centre while
            // fading from 0.8 to 0.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.8F, 0);
            TranslateAnimation translateAnimation;
            if (i < 4) {
                translateAnimation = new TranslateAnimation(0,
                        viewPager.getWidth() / 2 - (iconViews.get(i).getX() + iconViews.get(i).getWidth() / 2),
                        0,
                        viewPager.getHeight() / 2 - (iconViews.get(i).getY() + iconViews.get(i).getHeight() / 2));
            } else {
                translateAnimation = new TranslateAnimation(0,
                        viewPager.getWidth() / 2 - (iconViews.get(i).getX() + iconViews.get(i).getWidth() / 2),
                        0,
                        viewPager.getHeight() / 2 - (iconViews.get(i).getY() + iconViews.get(i).getHeight() / 2));
            }

            set.setFillAfter(true);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.setDuration(300);
            set.addAnimation(alphaAnimation);
            set.addAnimation(translateAnimation);
            // 动画结束后关闭页面
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (activity != null) {
                        activity.finish();
                        // Called right after finish, this replaces the activity's exit transition
                        // with R.anim.function_no_anim.
                        activity.overridePendingTransition(R.anim.function_no_anim, R.anim.function_no_anim);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            iconViews.get(i).startAnimation(set);
        }
    }

    // 启动图标标签的淡入动画
    private void startLabelsFadeIn() {
        for (int i = 0; i < 8; ++i) {
            if (labelViews.size() <= i) {
                break;
            }

            final View view = labelViews.get(i);

            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setFillAfter(true);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setAlpha(1.0F);
                }

                @Override
                public void onAnimationEnd(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            fadeIn.setDuration(300);
            view.startAnimation(fadeIn);
        }
    }
    // 启动图标标签的淡出动画
    private void startLabelsFadeOut() {
        for (int i = 0; i < 8; ++i) {
            if (labelViews.size() <= i) {
                break;
            }

            // Label fade-outs have no listener; closing the activity is left to the mask and icon
            // animations.
            AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setFillAfter(true);
            fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeOut.setDuration(300);
            labelViews.get(i).startAnimation(fadeOut);
        }
    }


    private void startMaskFadeIn() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(300);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                maskView.setAlpha(1.0F);
            }

            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        maskView.startAnimation(alphaAnimation);
    }

    private void startMaskFadeOut() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(300);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        // 动画结束后关闭页面
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.function_no_anim, R.anim.function_no_anim);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        maskView.startAnimation(alphaAnimation);
    }

    private int measureTextWidth(float textSize, String s) {
        // Width comes from a fresh Paint at the given pixel size, with the float result truncated
        // to int.
        Paint p = new Paint();
        p.setTextSize(textSize);
        int width = (int) p.measureText(s);
        return width;
    }

    /**
     * ViewPager 的 Adapter, 用于显示几个页面内容, 实现了切换页面
     * 每个页面最多包含 8 个内容
     */
    public class SharePageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so an identity check
            // matches a page to its view.
            return object == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}
