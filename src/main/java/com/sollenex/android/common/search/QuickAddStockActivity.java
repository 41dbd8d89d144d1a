/*
 * Hosts a StockSearchFragment declared in the layout and puts it in follow-action mode. The
 * activity hands the fragment the search box's input view and passes each trimmed change of the
 * box's text to the fragment's updateKeyword.
 */
package com.sollenex.android.common.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.widget.SNBSearchView;

/**
 * 添加自选股票界面
 */

public class QuickAddStockActivity extends BaseActivity {

    @BindView(R.id.search_view)
    SNBSearchView searchView;

    private StockSearchFragment stockFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_common_quick_add_stock);
        // Binding must run after setContentView so that searchView is found in the inflated layout
        // before setUpSearchView uses it.
        ButterKnife.bind(this);
        // The fragment must be declared in the layout under stock_list_view, or the calls that
        // follow have no fragment to act on.
        stockFragment = (StockSearchFragment) getSupportFragmentManager().findFragmentById(R.id.stock_list_view);
        stockFragment.setActionAsFollow(true);
        stockFragment.setEditText(searchView.getInputView());
        setUpSearchView();
    }

    private void setUpSearchView() {
        searchView.setHintText(getString(R.string.search_stock_input_hint));
        searchView.setShowClose(true);
        searchView.setWatcher(textWatcher);
        searchView.requestInputFocus();

        searchView.setup(this);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit starts a new search, including edits that only add or remove surrounding
            // spaces, because the keyword is trimmed.
            String keyword = s.toString().trim();
            searchStock(keyword);
        }
    };

    private void searchStock(String inputKeyword) {
        stockFragment.updateKeyword(inputKeyword);
    }

    @Override
    protected void initSwipeBack() {
        // Swipe-to-go-back is switched off for this screen.
        disableSwipeBack();
    }

    @Override
    protected void applyTheme() {
        // Night mode applies the night theme, and the base theme is used otherwise.
        if (ThemeManager.getInstance().isNightMode())
            setTheme(R.style.SNB_Theme_Night);
        else
            super.applyTheme();
    }
}
