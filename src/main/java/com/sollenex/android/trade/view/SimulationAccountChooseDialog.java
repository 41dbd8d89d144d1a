/*
 * Shows a dialog listing simulated trading accounts in a RecyclerView whose height is capped at
 * four and a half rows. The constructor builds the adapter. onCreate, run by the first show, sets
 * up the window, inflates the layout, binds uiParent and inserts the RecyclerView into it. Each
 * show rebinds if a cancel released the bindings, refreshes the list and scrolls to the selected
 * account, and the chosen account reaches the caller through the OnAccountChooseListener that
 * setChooseListener passes to the adapter.
 */
package com.sollenex.android.trade.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.trade.adapter.SimulationAccountChooseItemAdapter;
import com.sollenex.android.trade.model.SimulateAccount;

import java.util.List;

/**
 * 模拟交易账户选择框
 */
public class SimulationAccountChooseDialog extends Dialog {

    @BindView(R.id.dialog_simulation_account_select_parent)
    LinearLayout uiParent;

    /**
     * Pixel cap on the list height, set in initFields before any measure pass can use it.
     */
    private int maxHeight;
    private Context context;
    private Unbinder unbinder;
    private OnAccountChooseListener chooseListener;
    private List<SimulateAccount> accounts;
    private SimulationAccountChooseItemAdapter adapter;
    private SimulateAccount selectedAccount;

    /**
     * Tag for the Logger2 calls.
     */
    private String tag = getClass().getSimpleName();

    /**
     * Created in the field initializer, which runs after super(context), so getContext already
     * returns the dialog's context.
     */
    private RecyclerView recyclerView = new RecyclerView(getContext()) {
        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            // Example with rows of 60 px, giving a cap of 270: a parent offering 800 gets exactly
            // 270, and a parent offering 200 gets at most 200.
            int heightSize = MeasureSpec.getSize(heightSpec);
            int newHeight = heightSize > maxHeight ? maxHeight : heightSize;
            int newHeightSpec;
            if (heightSize > maxHeight) {
                newHeightSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
            } else {
                newHeightSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.AT_MOST);
            }
            //修改测量尺寸
            super.onMeasure(widthSpec, newHeightSpec);
            //修改RecyclerView的高度
            if (getLayoutParams().height == newHeight) {
                return;
            }
            getLayoutParams().height = newHeight;
            // The new height is written into the layout params during measure. The parent relayout
            // is posted so it runs after this pass, once per change of height (each relayout
            // measures again). uiParent is null after unbind.
            post(new Runnable() {
                @Override
                public void run() {
                    if (uiParent != null) uiParent.requestLayout();
                }
            });
        }
    };

    /**
     * context must be an Activity, because setupRecyclerView casts it to read a theme colour.
     */
    public SimulationAccountChooseDialog(@NonNull Context context, List<SimulateAccount> accounts, SimulateAccount selectedAccount) {
        super(context);

        Logger2.info(tag, "Constructor()");

        this.context = context;
        this.accounts = accounts;
        this.selectedAccount = selectedAccount;

        // The adapter is created here, not in onCreate, so setChooseListener can be called
        // straight after construction.
        initFields();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger2.info(tag, "onCreate()");

        // Runs before setContentView because a window feature can only be requested before content
        // is set.
        setupWindow();
        setContentView(R.layout.dialog_simulation_account_choose);

        unbinder = ButterKnife.bind(this);

        setupRecyclerView();
    }

    private void setupWindow() {
        // 去除dialog标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置背景
        getWindow().setBackgroundDrawableResource(R.color.common_dialog_around_background);
    }

    /**
     * Example for the cap: an item height of 60 px gives 60 × 4.5 = 270 px, which shows four full
     * rows and half of a fifth.
     */
    private void initFields() {
        // 初始化最大高度, 最大高度以显示4.5条账户为准
        maxHeight = (int)(ResourceUtils.getDimension(R.dimen.trade_simulate_account_item_height) * 4.5F);

        // 初始化 adapter
        adapter = new SimulationAccountChooseItemAdapter(accounts, selectedAccount);
        // chooseListener is still null at this point. setChooseListener replaces it on the
        // adapter.
        adapter.setOnAccountSelectListener(chooseListener);
    }

    /**
     * Index 2 places the list after uiParent's first two children, so the layout must already hold
     * at least two or addView throws. This runs only from onCreate, so the list is added once.
     */
    private void setupRecyclerView() {
        // 添加 RecyclerView 到父布局
        uiParent.addView(recyclerView, 2);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration2 divider = new DividerItemDecoration2(ResourceUtils.getColorFromTheme(R.attr.attr_toolbar_line_color, (Activity)context));
        divider.setDrawLastDivider(false);
        recyclerView.addItemDecoration(divider);
    }

    @Override
    public void cancel() {
        // Bindings are released only on this path. They are restored on the next show, so a
        // later cancel releases them once more.
        super.cancel();

        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void show() {
        // On the first call super.show runs onCreate, which binds, so the rebinding below happens
        // only after a cancel.
        super.show();

        if (unbinder == null) {
            unbinder = ButterKnife.bind(this);
        }

        Logger2.info(tag, "show()");

        // Redraws with the current accounts list and selection each time the dialog shows.
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(getSelectedPosition());
    }

    private int getSelectedPosition() {
        // Returns the index of the account whose aid equals the selected one, or 0 when there is
        // no selection, the aid is empty or nothing matches; for example, aids a, b, c with b
        // selected give 1. Every account checked before the match must have a non-null aid.
        if (selectedAccount == null || TextUtils.isEmpty(selectedAccount.getAid())) {
            return 0;
        }

        for (int i = 0; i < accounts.size(); i ++) {
            if (accounts.get(i).getAid().equals(selectedAccount.getAid())) {
                return i;
            }
        }

        return 0;
    }

    @OnClick(R.id.dialog_close)
    void close() {
        // Goes through cancel so that the close button also releases the bindings.
        cancel();
    }

    public interface OnAccountChooseListener {
        void onAccountChosen(SimulateAccount account);
    }

    /**
     * Returns the dialog so the call can be chained after the constructor.
     */
    public SimulationAccountChooseDialog setChooseListener(OnAccountChooseListener chooseListener) {
        Logger2.info(tag, "setChooseListener()");
        this.chooseListener = chooseListener;
        adapter.setOnAccountSelectListener(this.chooseListener);
        return this;
    }
}
