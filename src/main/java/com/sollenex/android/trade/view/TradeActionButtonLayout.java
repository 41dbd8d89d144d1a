/*
 * Builds a horizontal row of action buttons from TradeActionConfig entries and overlays badges on
 * them. addActionButton inflates one item per config, records the config's notify id at the same
 * position as the new child, and picks a bundled drawable or a remote image for the icon.
 * updateRedDots finds buttons by that position, fills each badge container and posts
 * NotifyRevealRunnable to offset and show it once measured. Taps reach the registered listener
 * with the config stored in the item's tag.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.trade.model.TradeActionConfig;
import com.sollenex.android.trade.model.TradeRedDot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TradeActionButtonLayout extends LinearLayout implements View.OnClickListener {

    private Context context;
    private DisplayImageOptions imageOptions;
    private int filterColor;

    /**
     * Index i here matches child index i of this layout, and updateRedDots depends on that, so
     * children must only be added through addActionButton.
     */
    private List<String> notifyIds = new ArrayList<>();

    private OnTradeActionButtonClickListener clickListener;

    public TradeActionButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setOrientation(LinearLayout.HORIZONTAL);

        // One set of display options shared by every icon and badge image loaded remotely.
        imageOptions = ImageCacheUtil.getDisplayOptionsBuilder().build();
        filterColor = getResources().getColor(R.color.blk_level3_night);
    }

    public void addActionButton(TradeActionConfig config) {
        ViewGroup item = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.trade_action_botton_item, this, false);
        TextView titleTextView = (TextView) item.findViewById(R.id.trade_action_button_item_title);
        ImageView imageView = (ImageView) item.findViewById(R.id.trade_action_button_item_icon);
        // 点击时从 tag 取回对应的配置
        item.setTag(config);

        notifyIds.add(config.getNotifyId());

        titleTextView.setText(config.getName());

        String iconUrl = config.getIcon();
        if (!TextUtils.isEmpty(iconUrl)) {
            // Takes the last path segment, e.g. a/b/trade_buy.png gives trade_buy.png, then cuts
            // the extension so the name can match a drawable resource.
            String iconName = config.getIcon().substring(iconUrl.lastIndexOf('/') + 1, iconUrl.length());
            if (iconName.contains(".")) {
                //去掉图片名称的扩展名
                iconName = iconName.substring(0, iconName.indexOf("."));
            }
            // 优先使用同名的本地 drawable，找不到时再从网络加载
            String imageName = this.getContext().getPackageName() + ":drawable/"
                    + iconName;
            // getIdentifier returns 0 when no drawable of that name is bundled, which sends the
            // icon to the network branch.
            int imageResId = this.getResources().getIdentifier(imageName, null, null);

            // The filter is set before either image source, so bundled and downloaded icons are
            // both tinted in night mode.
            if (ThemeManager.getInstance().isNightMode()) {
                imageView.setColorFilter(filterColor);
            }
            if (imageResId != 0) {
                imageView.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), imageResId));
            } else {
                ImageLoader.getInstance().displayImage(iconUrl, imageView, imageOptions);
            }
        }

        item.setOnClickListener(this);
        this.addView(item);
    }

    /**
     * Ids absent from notifyIds give index -1, for which getChildAt returns null, so they are
     * skipped; a duplicate id resolves to the first button holding it.
     */
    public void updateRedDots(Map<String, TradeRedDot> redDots) {
        Set<String> updatedRedDotIds = redDots.keySet();
        // Starts with every known id; each id handled in the loop is removed, leaving the buttons
        // whose badge is hidden afterwards.
        List<String> reseted = new ArrayList<>(notifyIds);
        for (String id : updatedRedDotIds) {
            int index = notifyIds.indexOf(id);
            View view = getChildAt(index);
            if (view == null) {
                continue;
            }
            // 剩下的 id 没有小红点，稍后隐藏
            reseted.remove(id);
            TradeRedDot redDot = redDots.get(id);
            ViewGroup notifyContainer = (ViewGroup) view.findViewById(R.id.trade_action_button_item_notify_container);
            // INVISIBLE rather than GONE keeps the container in layout, so its new child is
            // measured before NotifyRevealRunnable reads the width.
            notifyContainer.setVisibility(View.INVISIBLE);
            notifyContainer.removeAllViews();
            String image = redDot.getImage();
            // An image takes priority over style; otherwise rect shows the label drawn into an
            // image, circle inflates its own layout, and any other style leaves the container
            // empty and invisible.
            if (!TextUtils.isEmpty(image)) {
                ImageView imageView = (ImageView) LayoutInflater.from(context).
                        inflate(R.layout.trade_action_botton_item_style_image, notifyContainer, false);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(redDot.getWidth(), redDot.getHeight()));
                ImageLoader.getInstance().displayImage(image, imageView, imageOptions);
                notifyContainer.addView(imageView);
            } else if (TextUtils.equals("rect", redDot.getStyle())) {
                LayoutInflater.from(context).inflate(R.layout.trade_action_botton_item_style_rect, notifyContainer);
                ImageView imageView = (ImageView) notifyContainer.findViewById(R.id.trade_action_button_item_notify_text);
                imageView.setImageDrawable(DensityUtil.createLabelDrawable(redDot.getLabel(), getResources(),
                        getResources().getDimensionPixelSize(R.dimen.trade_home_action_button_point_text_size)));
            } else if (TextUtils.equals("circle", redDot.getStyle())) {
                LayoutInflater.from(context).inflate(R.layout.trade_action_botton_item_style_circle, notifyContainer);
            }
            // Posted so the offset is computed after the next layout pass has measured the badge.
            notifyContainer.post(new NotifyRevealRunnable(notifyContainer));
        }

        for (String id : reseted) {
            View view = getChildAt(notifyIds.indexOf(id));
            if (view == null) {
                continue;
            }
            // GONE rather than INVISIBLE, so a hidden badge takes no space.
            view.findViewById(R.id.trade_action_button_item_notify_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Clicks are ignored until a listener is set.
        if (tag != null && clickListener != null) {
            clickListener.onActionButtonClick(this, (TradeActionConfig) tag);
        }
    }

    public boolean hasNotifyId(String key) {
        return notifyIds.contains(key);
    }

    public void setOnTradeActionButtonClickListener(OnTradeActionButtonClickListener onTradeActionButtonClickListener) {
        this.clickListener = onTradeActionButtonClickListener;
    }

    private class NotifyRevealRunnable implements Runnable {

        ViewGroup container;

        public NotifyRevealRunnable(ViewGroup container) {
            this.container = container;
        }

        @Override
        public void run() {
            if (container == null || container.getChildCount() == 0) {
                return;
            }
            // Precondition: the container's parent in the item layout is a RelativeLayout, or this
            // cast fails.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            // Negative half the badge width: a 40 px wide badge gets rightMargin -20, so half of
            // it extends past the right edge.
            int marginRight = -container.getChildAt(0).getMeasuredWidth() / 2;
            params.rightMargin = marginRight;
            container.setLayoutParams(params);
            container.setVisibility(VISIBLE);
        }

    }

    public interface OnTradeActionButtonClickListener {

        void onActionButtonClick(TradeActionButtonLayout listView, TradeActionConfig config);

    }

}
