package com.sollenex.android.community.widget;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.community.model.SimpleAdBanner;

/**
 * The ad banner at the top of the home timeline (layout header_home_layout). A tap sends message
 * 115 and the close button 116 to the dispatcher, each with the banner as obj.
 */
public class BannerAdView extends FrameLayout {

    private WeakMessageHandler msgDispatcher;
    private SimpleAdBanner banner;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send(115);
            }
        });
        findViewById(R.id.banner_close).setOnClickListener(new OnClickListener() {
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
