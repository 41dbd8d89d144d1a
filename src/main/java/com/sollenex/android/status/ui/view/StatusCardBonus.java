/*
 * Shows a one-line bonus card that names the status author and forwards taps to a shared message
 * handler. bindStatus stores the status, then shows the card only for a bonus status that has a
 * user with a screen name. A tap sends message 102 carrying that status to the handler passed
 * through setMsgDispatcher, which must be set before the first tap.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageUrlUtil;
import com.sollenex.android.base.util.WeakMessageHandler;
import com.sollenex.android.community.model.Status;

/**
 * 功能描述： 红包 UI
 */
public class StatusCardBonus extends FrameLayout {

    private View rootView;
    private Status status;
    private WeakMessageHandler msgDispatcher;
    @BindView(R.id.status_bonus_name)
    TextView bonusTitle;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Uses the status stored by the latest bindStatus. msgDispatcher is dereferenced
            // without a check, so a tap before setMsgDispatcher throws NullPointerException.
            Message msg = new Message();
            msg.what = 102;
            msg.obj = status;
            msgDispatcher.sendMessage(msg);
        }
    };

    public StatusCardBonus(@NonNull Context context) {
        this(context, null);
    }

    public StatusCardBonus(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusCardBonus(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.cmy_status_bonus, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);

    }

    /**
     * 填充数据
     */
    public void bindStatus(Status status) {
        this.status = status;
        if (status.isBonus() && status.getUser() != null && status.getUser().getScreenName() != null) {
            setVisibility(VISIBLE);
            bonusTitle.setText(ImageUrlUtil.getDisplayTitle(status.getUser()));
            // The listener is attached only in the visible branch. If the card is later hidden, an
            // earlier listener stays attached, but a GONE view receives no taps.
            rootView.setOnClickListener(clickListener);
        } else {
            setVisibility(GONE);
        }
    }

    public void setMsgDispatcher(WeakMessageHandler msgDispatcher) {
        this.msgDispatcher = msgDispatcher;
    }
}
