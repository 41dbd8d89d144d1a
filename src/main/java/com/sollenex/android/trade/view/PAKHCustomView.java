/*
 * Extends the SDK video view to give a state listener that drives a loading overlay in the view's
 * own layout. When the video view is created, a loading image starts a constant-speed rotation,
 * the tip title is hidden and a delayed check for the dialog is posted. onQueueStart then shows
 * the tip with its queue text, and onVideoStart marks the video as started and hides the dialog.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvator.video.sdk.PAKHVideoView;
import com.sollenex.android.R;

public class PAKHCustomView extends PAKHVideoView {


    public PAKHCustomView(Context context) {
        super(context);
    }

    public PAKHCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PAKHCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public VideoStateListener setVideoStateListener() {
        // Each call returns a new listener with its own videoStarted flag, so the flag only links
        // callbacks made on the same instance.
        return new VideoStateListener() {
            private boolean videoStarted;

            @Override
            public void onCreate() {
                // The ids are looked up in this view's own hierarchy, so the layout must contain
                // them when onCreate is called.
                ImageView loadingCircle = (ImageView) findViewById(R.id.trade_paaccount_loading_view);
                Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
                // A linear interpolator keeps the rotation speed even through each turn.
                hyperspaceJumpAnimation.setInterpolator(new LinearInterpolator());
                loadingCircle.startAnimation(hyperspaceJumpAnimation);

                TextView pakhTip = (TextView) findViewById(R.id.trade_paaccount_tip_title);
                pakhTip.setVisibility(View.INVISIBLE);
                // The dialog is shown 200 ms after creation unless video has started by then.
                // postDelayed runs the Runnable on this view's UI thread.
                videoStarted = false;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!videoStarted) {
                            findViewById(R.id.trade_paaccount_dialog).setVisibility(View.VISIBLE);
                        }
                    }
                }, 200);
            }

            @Override
            public void onQueueStart() {
                TextView pakhTip = (TextView) findViewById(R.id.trade_paaccount_tip_title);
                pakhTip.setText("排队中");
                pakhTip.setVisibility(View.VISIBLE);
            }

            @Override
            public void onVideoStart() {
                videoStarted = true;
                // Also hides the dialog when the video starts after the delayed check has already
                // shown it.
                findViewById(R.id.trade_paaccount_dialog).setVisibility(View.GONE);
            }

        };
    }
}
