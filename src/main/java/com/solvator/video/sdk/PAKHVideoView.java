package com.solvator.video.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The call screen's video area. A host subclass returns its VideoStateListener from
 * setVideoStateListener to show its own overlay (its child views) for each state of the call:
 * created, queued, video running.
 */
public class PAKHVideoView extends FrameLayout {

    public interface VideoStateListener {
        void onCreate();

        void onQueueStart();

        void onVideoStart();
    }

    private VideoStateListener videoStateListener;

    public PAKHVideoView(Context context) {
        super(context);
    }

    public PAKHVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PAKHVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener of this view's states; this view itself has none.
     */
    public VideoStateListener setVideoStateListener() {
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        videoStateListener = setVideoStateListener();
        if (videoStateListener != null) {
            videoStateListener.onCreate();
        }
    }

    /**
     * The call waits in the service queue.
     */
    public void onQueueStart() {
        if (videoStateListener != null) {
            videoStateListener.onQueueStart();
        }
    }

    /**
     * The other side has answered: video runs.
     */
    public void onVideoStart() {
        if (videoStateListener != null) {
            videoStateListener.onVideoStart();
        }
    }
}
