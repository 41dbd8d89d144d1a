package com.sollenex.android.community.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.community.adapter.EmotionPageAdapter;

/**
 * The emoji panel: pages of emoticons; a tap on one, or on the delete entry, goes to the
 * EmotionClickListener.
 */
public class EmotionWidget extends FrameLayout {

    /**
     * A listener implements one name of each pair; the panel calls onEmojiClick and onDeleteClick,
     * which hand the tap on to onEmotionClick or onEmotionSelected, and to onDeleteClicked.
     */
    public interface EmotionClickListener {
        default void onEmotionClick(String code) {
            onEmotionSelected(code);
        }

        default void onEmotionSelected(String key) {
        }

        default void onEmojiClick(String code) {
            onEmotionClick(code);
        }

        default void onDeleteClick() {
            onDeleteClicked();
        }

        default void onDeleteClicked() {
        }
    }

    private EmotionPageAdapter adapter;

    public EmotionWidget(Context context) {
        this(context, null);
    }

    public EmotionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewPager pager = new ViewPager(context);
        adapter = new EmotionPageAdapter(context);
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(200)));
    }

    public void setEmotionClickListener(EmotionClickListener listener) {
        adapter.setOnEmojiClickListener(listener);
    }
}
