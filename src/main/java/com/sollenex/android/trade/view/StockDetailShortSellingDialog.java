/*
 * Shows a titleless dialog with a title and two lines of information, all set together by setInfo.
 * The constructor inflates the layout and looks up the three text views, so setInfo may be called
 * before show. The close button dismisses the dialog while outside touches do not, and onStart
 * resizes the window on every start to 80 percent of the screen width, centred, with wrapped
 * height.
 */
package com.sollenex.android.trade.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;

public class StockDetailShortSellingDialog extends Dialog {
    private Context context;
    private TextView titleView;
    private TextView infoOneView;
    private TextView infoTwoView;

    public StockDetailShortSellingDialog(Context context) {
        super(context, R.style.DialogTransTheme);
        this.context = context;
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.stock_detail_fund_short_selling_dialog);
        titleView = (TextView)findViewById(R.id.title);
        infoOneView = (TextView)findViewById(R.id.info_one);
        infoTwoView = (TextView)findViewById(R.id.info_two);
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Example: a 1080 px wide screen gives an 864 px wide dialog.
        lp.width = (int) (DensityUtil.getScreenWidth(ThemeManager.getInstance().getContext()) * 0.8F); // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }



    /**
     * Each argument replaces its view's text, so changing any one line means passing all three
     * again.
     */
    public void setInfo(String title, String infoOne, String infoTwo) {
        titleView.setText(title);
        infoOneView.setText(infoOne);
        infoTwoView.setText(infoTwo);
    }
}
