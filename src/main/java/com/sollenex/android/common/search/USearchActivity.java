/*
 * Wires the search input to SearchFragmentAdapter's result pages and to HotSearchPresenterImpl,
 * which supplies hot keywords, today's hot topics, the banner and search history. Typing drives
 * everything through onKeywordChanged: the adapter stores the keyword, each created page is told
 * to update, and the view toggles between the landing and result layouts. Keywords enter history
 * on the search action, on a tapped hot or history keyword, and when a result page reports an
 * event. The presenter calls back through the HotSearchView methods to show or fill each section.
 */
package com.sollenex.android.common.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.adapter.SearchHotsAdapter;
import com.sollenex.android.common.adapter.SearchTodayHotsAdapter;
import com.sollenex.android.common.model.SearchHots;
import com.sollenex.android.common.model.SearchTodayHots;
import com.sollenex.android.common.search.contract.HotSearchContract;
import com.sollenex.android.common.search.presenter.HotSearchPresenterImpl;
import com.sollenex.android.common.widget.CommonFlowLayout;
import com.sollenex.android.common.widget.NoScrollGridView;
import com.sollenex.android.common.widget.SNBViewPager;

import java.util.List;

import butterknife.ButterKnife;

/**
 * Search landing screen. With an empty input it shows history, hot keywords, today's hot topics and
 * the banner; any input switches to the result pages, which receive the keyword as it is typed.
 */
public class USearchActivity extends BaseActivity implements HotSearchContract.HotSearchView,
        SearchFragmentAdapter.Listener {

    EditText mSearchInput;
    NoScrollGridView mSearchHotView;
    NoScrollGridView todayHotView;
    TextView retractHistoryView;
    CommonFlowLayout mFlowLayout;
    TextView mClearHistoryView;
    View clearHistoryLayout;
    LinearLayout mSearchHistoryLayout;
    LinearLayout mSearchHotLayout;
    LinearLayout todayHotLayout;
    RelativeLayout mSearchBannerLayout;
    ImageView mSearchBanner;
    ImageButton mCloseAd;
    ImageView mButton;
    ImageView mDeleteTxtButton;
    TabPageIndicator mIndicator;
    SNBViewPager mViewPager;
    LinearLayout mResultLayout;
    LinearLayout mEmptyLayout;
    ImageView mSearchBarLoading;
    TextView actionCloseView;
    TextView tvHotTitle;

    private HotSearchPresenterImpl presenter;
    private SearchFragmentAdapter fragmentAdapter;
    private SearchHotsAdapter hotsAdapter;
    private SearchTodayHotsAdapter todayHotsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_u_search);
        ButterKnife.bind(this);

        // The adapter gets this activity as its listener, which receives onEventReceived,
        // onStateChanged and onIndexChanged, and it also gets the input field.
        fragmentAdapter = new SearchFragmentAdapter(getSupportFragmentManager());
        fragmentAdapter.setFragmentListener(this);
        fragmentAdapter.setEditText(mSearchInput);
        mViewPager.setAdapter(fragmentAdapter);
        // The indicator is bound only after the pager has its adapter, because TabPageIndicator
        // throws if the pager has none.
        mIndicator.setViewPager(mViewPager);

        hotsAdapter = new SearchHotsAdapter(this);
        mSearchHotView.setAdapter(hotsAdapter);
        mSearchHotView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchHots hot = (SearchHots) hotsAdapter.getItem(position);
                // A hot entry with a target opens it as a link; otherwise its key is typed into
                // the input and searched.
                if (!TextUtils.isEmpty(hot.getTarget())) {
                    UrlOpener.open(hot.getTarget(), USearchActivity.this);
                } else {
                    search(hot.getKey());
                }
            }
        });
        todayHotsAdapter = new SearchTodayHotsAdapter(this);
        todayHotView.setAdapter(todayHotsAdapter);
        todayHotView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchTodayHots hot = (SearchTodayHots) todayHotsAdapter.getItem(position);
                // Today's hot entries always open their target URL instead of searching.
                UrlOpener.open(hot.getTargetUrl(), USearchActivity.this);
            }
        });

        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so input made only of spaces counts as empty and keeps the
                // landing page.
                onKeywordChanged(s.toString().trim());
            }
        });
        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = mSearchInput.getText().toString().trim();
                // An empty search stays on the landing page and is not recorded.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(keyword)) {
                    // Only history is updated here; the pages already received the keyword from
                    // the text watcher.
                    presenter.addHistory(keyword);
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        mDeleteTxtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher with an empty keyword, which returns to the
                // landing sections.
                mSearchInput.setText("");
            }
        });
        actionCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
        mClearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clearHistory();
            }
        });
        mCloseAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the banner for this screen only; the presenter is not told.
                mSearchBannerLayout.setVisibility(View.GONE);
            }
        });

        presenter = new HotSearchPresenterImpl(this);
        // Both hot sections are asked for their loading state before start begins the presenter's
        // work.
        presenter.onHotsLoading();
        presenter.onTodayHotsLoading();
        presenter.start();
        // Runs the empty-keyword path once so that the delete button and result layout start
        // hidden.
        onKeywordChanged("");
    }

    private void search(String keyword) {
        // setText triggers the watcher synchronously, so the pages get the keyword before it is
        // added to history; the cursor then moves to its end.
        mSearchInput.setText(keyword);
        mSearchInput.setSelection(keyword.length());
        presenter.addHistory(keyword);
    }

    /**
     * An empty keyword shows the landing sections; any other keyword goes to every result page
     * that exists.
     */
    private void onKeywordChanged(String keyword) {
        boolean empty = TextUtils.isEmpty(keyword);
        mDeleteTxtButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        mResultLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        // The adapter keeps the keyword itself, in addition to each page being told below.
        fragmentAdapter.setKeyword(keyword);
        for (SearchItemBaseFragment fragment : fragmentAdapter.getFragments()) {
            // Slots in getFragments may be null and are skipped.
            if (fragment != null) {
                fragment.checkToUpdateKeyword(keyword);
            }
        }
        if (empty) {
            // The empty notice is only hidden here; for a non-empty keyword it is left to
            // onStateChanged.
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    public void inputClick(View view) {
        mSearchInput.requestFocus();
    }

    public void clickSearchStock(View view) {
        // Pager positions start at 0 while the type constants start at STOCK, hence the minus one;
        // this also reveals the results while the input is empty.
        mViewPager.setCurrentItem(SearchFragmentAdapter.STOCK - 1);
        mResultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the soft keyboard, so that a popup or the results are not covered by it.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the input's window token; flag 0 hides the keyboard however it was opened.
        imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
    }

    @Override
    public void setHistoryVisible(boolean visible) {
        mSearchHistoryLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setHotsVisible(boolean visible) {
        mSearchHotLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showHotsLoading() {
        // Showing the section is the whole loading state here; the list fills in later through
        // renderHots.
        mSearchHotLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void renderHots(List<SearchHots> hots) {
        hotsAdapter.setHots(hots);
    }

    @Override
    public void setTodayHotsVisible(boolean visible) {
        todayHotLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showTodayHotsLoading() {
        todayHotLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void renderTodayHots(List<SearchTodayHots> hots) {
        todayHotsAdapter.setHots(hots);
    }

    @Override
    public void renderBanner(boolean displayBanner, Bitmap imgFile, final String url, long promotionId) {
        // Visibility is set first, so a hidden banner keeps its old image and click target.
        mSearchBannerLayout.setVisibility(displayBanner ? View.VISIBLE : View.GONE);
        if (!displayBanner) {
            return;
        }
        mSearchBanner.setImageBitmap(imgFile);
        // A new listener is set on each render, so a tap opens the latest url.
        mSearchBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlOpener.open(url, USearchActivity.this);
            }
        });
    }

    @Override
    public void renderHistoryKeywords(List<String> keywords) {
        // The views are rebuilt from scratch each time, so the flow layout follows the given list
        // order with no leftover items.
        mFlowLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final String keyword : keywords) {
            TextView item = (TextView) inflater.inflate(R.layout.item_search_history, mFlowLayout, false);
            item.setText(keyword);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A history tap goes through search, so the keyword is added to history again
                    // as if newly searched.
                    search(keyword);
                }
            });
            mFlowLayout.addView(item);
        }
    }

    @Override
    public void refreshHistory() {
        // Only re-lays out the existing items; the list itself changes through
        // renderHistoryKeywords.
        mFlowLayout.requestLayout();
    }

    @Override
    public void onEventReceived(int actionType, int object, String keyword) {
        // Any event from a result page records the current trimmed input in history, whatever the
        // event's type and arguments.
        presenter.addHistory(mSearchInput.getText().toString().trim());
    }

    /**
     * The empty notice needs both a failed search and a non-empty input, so clearing the text
     * never leaves it showing.
     */
    @Override
    public void onStateChanged(boolean state) {
        // state tells whether the current keyword found anything.
        mEmptyLayout.setVisibility(state || TextUtils.isEmpty(mSearchInput.getText()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onIndexChanged(int position) {
        // position counts from 1 like the type constants: 3 selects page 2, and a value above
        // getCount() is ignored.
        if (position - 1 < fragmentAdapter.getCount()) {
            mViewPager.setCurrentItem(position - 1);
        }
    }
}
