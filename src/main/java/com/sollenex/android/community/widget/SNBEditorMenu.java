/*
 * Builds the editor's action bar: a 44dp row of image, topic, mention, paid-mention, stock and
 * emoji buttons, plus a repost checkbox row. One shared click listener switches on the view id and
 * forwards each tap to the host's MenuClickListener. Other methods show or hide the repost and
 * paid-mention entries, shrink the icons, and enable or grey out the six buttons.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;

public class SNBEditorMenu extends LinearLayout {

    @BindView(R.id.image)
    LinearLayout imageButton;

    @BindView(R.id.hash_tag)
    LinearLayout topicButton;

    @BindView(R.id.at)
    LinearLayout userButton;

    @BindView(R.id.pay_at)
    LinearLayout payButton;

    @BindView(R.id.stock)
    LinearLayout stockButton;

    @BindView(R.id.emoji)
    LinearLayout emojiButton;

    @BindView(R.id.repost_view)
    View repostView;

    @BindView(R.id.repost_checkbox)
    CheckBox repostCheckbox;

    /**
     * The click handler always passes false as the boolean of the topic, mention and stock
     * callbacks.
     */
    public interface MenuClickListener {
        void onImageClick();

        void onTopicClick(boolean telStat);

        void onAtClick(boolean telStat);

        void onPayAtClick();

        void onStockClick(boolean telStat);

        void onEmojiClick();

        void onRepostClick(boolean checked);
    }

    private MenuClickListener menuClickListener;

    /**
     * With no listener set, taps are ignored.
     */
    public void setOnMenuClickListener(MenuClickListener listener) {
        menuClickListener = listener;
    }

    public SNBEditorMenu(@NonNull Context context) {
        this(context, null);
    }

    public SNBEditorMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SNBEditorMenu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View v = LayoutInflater.from(context).inflate(R.layout.cmy_editor_menu, null);
        // The inflated row is added with its height fixed at 44dp, then the views are bound.
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(44.0F)));
        ButterKnife.bind(this);
        // The clickListener field is initialized once super() returns and before the rest of the
        // constructor body runs, so it is already set here.
        bindClickListeners();
    }

    private void bindClickListeners() {
        imageButton.setOnClickListener(clickListener);
        topicButton.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
        userButton.setOnClickListener(clickListener);
        stockButton.setOnClickListener(clickListener);
        emojiButton.setOnClickListener(clickListener);
        repostView.setOnClickListener(clickListener);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (menuClickListener == null)
                return;
            switch (v.getId()) {
                case R.id.image:
                    menuClickListener.onImageClick();
                    break;
                case R.id.hash_tag:
                    menuClickListener.onTopicClick(false);
                    break;
                case R.id.at:
                    menuClickListener.onAtClick(false);
                    break;
                case R.id.stock:
                    menuClickListener.onStockClick(false);
                    break;
                case R.id.emoji:
                    menuClickListener.onEmojiClick();
                    break;
                case R.id.pay_at:
                    menuClickListener.onPayAtClick();
                    break;
                case R.id.repost_view:
                    // The repost row toggles the checkbox itself and reports the new state, e.g.
                    // unchecked becomes checked and onRepostClick(true) is called.
                    boolean checked = repostCheckbox.isChecked();
                    repostCheckbox.setChecked(!checked);
                    menuClickListener.onRepostClick(!checked);
                    break;
            }
        }
    };

    private void resizeIcon(LinearLayout layout) {
        // Treats the first child of each button as its icon and sizes it to 20dp square;
        // requestLayout applies the new size.
        View child = layout.getChildAt(0);
        child.getLayoutParams().width = (int) DensityUtil.dpToPx(20.0F);
        child.getLayoutParams().height = (int) DensityUtil.dpToPx(20.0F);
        child.requestLayout();
    }

    /**
     * 显示转发 & 缩小按钮的icon
     */
    public void showRepostAndIcons() {
        repostView.setVisibility(VISIBLE);
        resizeIcon(imageButton);
        resizeIcon(topicButton);
        resizeIcon(payButton);
        resizeIcon(userButton);
        resizeIcon(stockButton);
        resizeIcon(emojiButton);
    }

    /**
     * 隐藏转发
     */
    public void hideRepost() {
        repostView.setVisibility(GONE);
    }

    /**
     * Greys out and locks the action buttons, e.g. for a private post.
     */
    public void disableItems() {
        setItemsEnabled(false);
    }

    public void enableItems() {
        setItemsEnabled(true);
    }

    private void setItemsEnabled(boolean enabled) {
        // Only the six action buttons are affected; the repost row keeps its state, and disabled
        // buttons are drawn at 30% opacity.
        for (View item : new View[]{imageButton, topicButton, userButton, payButton, stockButton, emojiButton}) {
            item.setEnabled(enabled);
            item.setAlpha(enabled ? 1f : 0.3f);
        }
    }

    public void setRepostChecked(boolean checked) {
        repostCheckbox.setChecked(checked);
    }

    public void setEmojiButtonSelected(boolean selected) {
        // Sets the selected state on the emoji button so its drawable can show the selected look.
        emojiButton.setSelected(selected);
    }

    /**
     * 显示付费At用户
     */
    public void showPayAt() {
        payButton.setVisibility(VISIBLE);
    }

    /**
     * 隐藏付费At用户
     */
    public void hidePayAt() {
        payButton.setVisibility(GONE);
    }
}
