/*
 * Shows a titleless dialog with a text body and a description line, which callers fill through
 * setContent and setDescVisibility. The content is set up in the constructor, so both setters work
 * before the dialog is shown. Outside touches do not close it, while the close button dismisses
 * it, and onStart sizes the window to 80 percent of screen width, centred, each time the dialog
 * starts.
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

public class StockDetailFundDialog extends Dialog {
    private Context context;
    private TextView contentText;
    private TextView descText;



    public StockDetailFundDialog(Context context) {
        super(context, R.style.DialogTransTheme);
        this.context = context;
        // Called before setContentView, which a window feature request requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.stock_detail_capital_info_dialog);
        contentText = (TextView)findViewById(R.id.tv_content);
        descText=(TextView)findViewById(R.id.tv_content_des);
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
        // Width comes from ThemeManager's context rather than the dialog's; for example, a 1080 px
        // screen gives 864 px, and the height follows the content.
        lp.width = (int) (DensityUtil.getScreenWidth(ThemeManager.getInstance().getContext()) * 0.8F); // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }
    //0代表显示  4代表invisible  8代表gone
    public void setDescVisibility(int visibility){
        descText.setVisibility(visibility);
    }

}
