/*
 * Builds a modal dialog from the common_dialog layout and fills it through chained setters that
 * each return the dialog. It can show a title, a text or custom content area, up to three fixed
 * buttons, or a vertical list of menu buttons. The constructor inflates the layout and caches its
 * views in initViews, so every setter works right after construction and before show(). Taps on
 * the fixed buttons and on the backdrop arrive in onClick, which dismisses the dialog and reports
 * a code to the single ButtonClickListener. Menu buttons use their own listeners, which report
 * their list position. The canceledOnTouchOutside flag decides whether a backdrop tap closes the
 * dialog.
 */
package com.sollenex.android.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ViewUtil;

import java.util.List;

public class CommonDialog extends Dialog implements View.OnClickListener {
    private final Context context;
    private ButtonClickListener clickListener;

    private SnowBallTextView titleText;
    private RelativeLayout contentLayout;
    private SnowBallTextView contentText;
    private TextView leftButton;
    private TextView midButton;
    private TextView rightButton;
    protected FrameLayout backgroundFrame;
    private LinearLayout dialogContainer;
    /**
     * Starts false, so a backdrop tap does nothing until setDismissable(true) or
     * setCanceledOnTouchOutside(true) is called.
     */
    private boolean canceledOnTouchOutside;
    /**
     * 0 means no gravity was chosen, and setContent then leaves the message view's gravity as it
     * is.
     */
    private int contentGravity;

    public CommonDialog(Context context) {
        this(context, 0, null);
    }

    public CommonDialog(Context context, ButtonClickListener clickListener) {
        this(context, 0, clickListener);
    }

    public CommonDialog(Context context, int theme) {
        this(context, theme, null);
    }

    public CommonDialog(Context context, int theme, ButtonClickListener clickListener) {
        super(context, theme);
        // The cast makes an Activity context a precondition: any other Context throws
        // ClassCastException here. The owner activity is later used by setMenuItems for theme
        // lookups.
        setOwnerActivity((Activity) context);
        this.context = context;
        this.clickListener = clickListener;
        // This must run before setContentView, because a window feature request after content is
        // set throws. The transparent window background lets the layout's own frame draw the
        // backdrop.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.common_dialog);
        initViews();
    }

    private void initViews() {
        backgroundFrame = findViewById(R.id.common_dialog_background);
        // The frame receives backdrop taps, which onClick handles under the canceledOnTouchOutside
        // rule.
        backgroundFrame.setOnClickListener(this);
        backgroundFrame.setVisibility(View.VISIBLE);
        dialogContainer = findViewById(R.id.common_dialog);
        titleText = findViewById(R.id.common_dialog_title);
        contentLayout = findViewById(R.id.common_dialog_content);
        leftButton = findViewById(R.id.common_dialog_left_btn);
        midButton = findViewById(R.id.common_dialog_mid_btn);
        rightButton = findViewById(R.id.common_dialog_right_btn);
        // The message view is created in code rather than found in the layout; it stays detached
        // until setContent adds it to contentLayout.
        contentText = new SnowBallTextView(context);
    }

    public static CommonDialog create(Context context, ButtonClickListener listener) {
        return new CommonDialog(context, listener);
    }

    public static CommonDialog create(Context context) {
        return new CommonDialog(context);
    }

    public static CommonDialog newInstance(Context context) {
        return create(context);
    }

    public CommonDialog setClickListener(ButtonClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Accepts the sub-interface too; it adds no methods, so both listener types behave the same.
     */
    public CommonDialog setOnButtonClickListener(OnButtonClickListener clickListener) {
        return setClickListener(clickListener);
    }

    public CommonDialog setTitleText(String title) {
        return setTitle(title);
    }

    public CommonDialog setMessage(String text) {
        return setContent(text);
    }

    public CommonDialog setMessageGravity(int gravity) {
        return setContentGravity(gravity);
    }

    public CommonDialog setCustomView(View view) {
        return addContent(view);
    }

    /**
     * Left button, reported as 0.
     */
    public CommonDialog setNegativeButtonText(String title) {
        return setLeftButton(title);
    }

    /**
     * Right button, reported as 2.
     */
    public CommonDialog setPositiveButtonText(String title) {
        return setRightButton(title);
    }

    /**
     * The only button, in the middle, reported as 1.
     */
    public CommonDialog setSingleButtonText(String title) {
        return setMidButton(title);
    }

    public CommonDialog setTitle(String title) {
        setTitleLineVisible(true);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(title);
        return this;
    }

    public CommonDialog setContent(String text) {
        // null is treated as an empty message.
        if (text == null) {
            text = "";
        }
        contentText.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level2_color, context.getTheme()));
        contentText.setTextSize(14);
        contentText.setLineSpacing(0, 1.25f);
        // Line breaks are turned into <br> tags before the text reaches the view.
        contentText.setText(text.replace("\n", "<br>"));
        LinearLayout.LayoutParams contentParam;
        // Gravity is applied here only when setContentGravity was called with a non-zero value
        // first; calling it afterwards also works, since it sets gravity on the same view.
        if (contentGravity != 0) {
            contentParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentText.setLayoutParams(contentParam);
            contentText.setGravity(contentGravity);
        }
        // Margins of 12dp top, 16dp bottom and 20dp on each side are converted to pixels and set
        // on the content area itself, replacing any params it had.
        contentParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParam.bottomMargin = (int) DensityUtil.dpToPx(16f);
        contentParam.topMargin = (int) DensityUtil.dpToPx(12f);
        contentParam.leftMargin = (int) DensityUtil.dpToPx(20f);
        contentParam.rightMargin = (int) DensityUtil.dpToPx(20f);
        contentLayout.setLayoutParams(contentParam);
        contentLayout.addView(contentText);
        contentLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setContentGravity(int contentGravity) {
        this.contentGravity = contentGravity;
        if (contentText != null) {
            contentText.setGravity(contentGravity);
        }
        return this;
    }

    public CommonDialog addContent(View view) {
        contentLayout.addView(view);
        contentLayout.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setLeftButton(String title) {
        // Showing the button row is enough for the left button; no divider is made visible here,
        // unlike in setRightButton and setMidButton.
        View view = findViewById(R.id.common_dialog_button_view);
        view.setVisibility(View.VISIBLE);
        leftButton.setText(title);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        setSecondTitleLineVisible(true);
        return this;
    }

    public CommonDialog setRightButton(String title) {
        View view = findViewById(R.id.common_dialog_button_view);
        view.setVisibility(View.VISIBLE);
        // This divider separates the right button from its neighbour in the row.
        findViewById(R.id.common_dialog_button_line_right).setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rightButton.setText(title);
        setSecondTitleLineVisible(true);
        return this;
    }

    public CommonDialog setMidButton(String title) {
        View view = findViewById(R.id.common_dialog_button_view);
        view.setVisibility(View.VISIBLE);
        findViewById(R.id.common_dialog_button_line_left).setVisibility(View.VISIBLE);
        midButton.setVisibility(View.VISIBLE);
        midButton.setOnClickListener(this);
        midButton.setText(title);
        setSecondTitleLineVisible(true);
        return this;
    }

    /**
     * Each item becomes a full-width button of dialog_button_height, styled from resources and the
     * owner activity's theme. A 1px divider goes between neighbours but not after the last item,
     * so three items add five children to the container.
     */
    public CommonDialog setMenuItems(List<? extends CharSequence> menuItems) {
        LinearLayout buttonContainer = findViewById(R.id.menu_items_container);
        buttonContainer.setVisibility(View.VISIBLE);
        buttonContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int textColor = ResourceUtils.getColor(R.color.common_dialog_button_text);
        float textSize = ResourceUtils.getDimensionPixelSize(R.dimen.dialog_button_text_size);
        int divideColor = ResourceUtils.getColorFromTheme(R.attr.attr_cell_line_color, getOwnerActivity());
        int height = ResourceUtils.getDimensionPixelOffset(R.dimen.dialog_button_height);
        for (int i = 0; i < menuItems.size(); i++) {
            // Copied to a final local so each anonymous listener keeps its own position.
            final int index = i;
            Button button = new Button(getContext());
            button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            button.setText(menuItems.get(i));
            button.setGravity(Gravity.CENTER);
            button.setTextColor(textColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the fixed buttons, the listener runs before dismiss. It gets the
                    // item's zero-based position, whose first values coincide with the 0, 1 and 2
                    // codes of the fixed buttons.
                    if (clickListener != null) {
                        clickListener.onButtonClick(CommonDialog.this, index);
                    }
                    dismiss();
                }
            });
            ViewUtil.setBackground(button, ResourceUtils.getDrawableFromTheme(R.attr.attr_bg_selector, getOwnerActivity()));
            buttonContainer.addView(button);
            if (index != menuItems.size() - 1) {
                View view = new View(getContext());
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                view.setBackgroundColor(divideColor);
                buttonContainer.addView(view);
            }
        }
        return this;
    }

    /**
     * Chooses a layout by count: one label goes to the left button (code 0), two go to left and
     * middle (codes 0 and 1), and three or more become menu items reporting their positions. An
     * empty list adds no buttons but still shows the second title line.
     */
    public CommonDialog setButtons(List<? extends CharSequence> buttons) {
        if (buttons == null) {
            return this;
        }
        if (buttons.size() == 1) {
            setLeftButton(buttons.get(0).toString());
        } else if (buttons.size() == 2) {
            setLeftButton(buttons.get(0).toString());
            setMidButton(buttons.get(1).toString());
        } else if (buttons.size() >= 3) {
            setMenuItems(buttons);
        }
        setSecondTitleLineVisible(true);
        return this;
    }

    public CommonDialog setTitleLineVisible(boolean visible) {
        findViewById(R.id.common_dialog_title_line).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonDialog setSecondTitleLineVisible(boolean visible) {
        findViewById(R.id.common_dialog_title_line2).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * One flag governs both the back key, through setCancelable, and backdrop taps, through
     * canceledOnTouchOutside.
     */
    public CommonDialog setDismissable(boolean dismissable) {
        this.canceledOnTouchOutside = dismissable;
        this.setCancelable(dismissable);
        return this;
    }

    public CommonDialog setDismissible(boolean dismissible) {
        return setDismissable(dismissible);
    }

    /**
     * Only records the flag for onClick; the value is not passed on to Dialog.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    public TextView getRightButton() {
        return rightButton;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, every click dismisses, except background taps when
        // canceledOnTouchOutside is false.
        if (clickListener == null) {
            if (v.getId() != R.id.common_dialog_background || canceledOnTouchOutside) {
                dismiss();
            }
            return;
        }
        // 0, 1, 2: left, mid and right buttons; 99: touch on the background
        switch (v.getId()) {
            case R.id.common_dialog_left_btn:
                // Dismiss is requested before the listener runs, in the same order for all three
                // fixed buttons.
                dismiss();
                clickListener.onButtonClick(this, 0);
                break;
            case R.id.common_dialog_mid_btn:
                dismiss();
                clickListener.onButtonClick(this, 1);
                break;
            case R.id.common_dialog_right_btn:
                dismiss();
                clickListener.onButtonClick(this, 2);
                break;
            case R.id.common_dialog_background:
                // With the flag false, the tap is ignored and the listener is not called.
                if (canceledOnTouchOutside) {
                    dismiss();
                    clickListener.onButtonClick(this, 99);
                }
                break;
        }
    }

    public interface ButtonClickListener {
        void onButtonClick(CommonDialog dialog, int which);
    }

    public interface OnButtonClickListener extends ButtonClickListener {
    }

    /**
     * Must run after layout, because it reads the container's current and measured height, which
     * are 0 before that. The bottom margin is half the free vertical space plus half the offset:
     * on a 1920px screen with a 400px dialog and offset 0 it is 760, which centres the dialog. An
     * offset of 200 gives 860, lifting the dialog by 100px. The width is fixed at 282dp.
     */
    public void adjustBottomPosition(int offset) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) DensityUtil.dpToPx(282f), dialogContainer.getHeight());
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.bottomMargin = (DensityUtil.getScreenHeight(context) - dialogContainer.getMeasuredHeight() + offset) / 2;
        dialogContainer.setLayoutParams(params);
        dialogContainer.invalidate();
    }

    /**
     * Hides only the backdrop frame; super.hide() is not called, so the dialog window and its
     * content stay shown.
     */
    @Override
    public void hide() {
        backgroundFrame.setVisibility(View.INVISIBLE);
    }

    /**
     * Takes a color resource id, not a color value; ResourceUtils resolves it.
     */
    public void setBackgroundColor(int colorId) {
        if (backgroundFrame != null) {
            backgroundFrame.setBackgroundColor(ResourceUtils.getColor(colorId));
        }
    }

    public View getDialogContainer() {
        return dialogContainer;
    }

    public SnowBallTextView getContentText() {
        return contentText;
    }

    /**
     * Returns the same view as getContentText.
     */
    public SnowBallTextView getMessageView() {
        return contentText;
    }
}
