package com.sollenex.android.community.widget;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.community.model.SimpleAdBanner;

/**
 * The ad banner at the top of the home timeline (layout header_home_layout): its link and a close
 * button. A tap sends message 115 and the close button 116 to the dispatcher, each with the banner
 * as obj.
 */
public class BannerAdView extends FrameLayout {

    private WeakMessageHandler msgDispatcher;
    private SimpleAdBanner banner;
    private TextView linkView;
    private ImageView closeView;

    public BannerAdView(Context context) {
        this(context, null);
    }

    /**
     * The link and the close button are made here, so the layout needs no children.
     */
    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) DensityUtil.dpToPx(12);
        linkView = new TextView(context);
        linkView.setPadding(padding, padding, padding * 3, padding);
        addView(linkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        closeView = new ImageView(context);
        closeView.setImageResource(R.drawable.icon_close_day);
        closeView.setPadding(padding, padding, padding, padding);
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }

    /**
     * Returns false, and shows nothing new, for a banner without a link.
     */
    public boolean bindBanner(SimpleAdBanner data) {
        if (data == null || TextUtils.isEmpty(data.getLinkUrl())) {
            return false;
        }
        banner = data;
        linkView.setText(data.getLinkUrl());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send(115);
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send(116);
            }
        });
        return true;
    }

    private void send(int what) {
        if (msgDispatcher != null) {
            Message msg = msgDispatcher.obtainMessage(what, banner);
            msgDispatcher.sendMessage(msg);
        }
    }
}
