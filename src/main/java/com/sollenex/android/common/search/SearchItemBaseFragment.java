/*
 * Abstract base for fragments that show search results for a keyword. A host pushes keywords in
 * through checkToUpdateKeyword, which forwards changed or empty keywords to the subclass's
 * updateKeyword. On an empty keyword it also tells the listener the state became false. The host
 * also hands in the search EditText, so hideImOnScroll can drop the soft keyboard and the focus
 * when the user touches a result list. Subclasses call initViews with their root view to set up
 * the empty-state layout.
 */
package com.sollenex.android.common.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.base.MVPBaseFragment;
import com.sollenex.android.base.util.DensityUtil;

public abstract class SearchItemBaseFragment<T extends BasePresenter> extends MVPBaseFragment<T> {
    public static final String EXTRA_KEYWORD = "extra_keyword";
    /**
     * Stored by setAdapterType into mAdapterType, which starts as ADAPTER_ALL and is left for
     * subclasses to read.
     */
    public static final int ADAPTER_ALL = 0;
    public static final int ADAPTER_EDITOR = 1;

    protected SearchFragmentAdapter.Listener mListener;
    protected String mKeyword;
    protected int mAdapterType = ADAPTER_ALL;
    protected LinearLayout mEmptyLayout;
    /**
     * Used only by hideImOnScroll; until setEditText is called it is null and touches on the list
     * leave the keyboard alone.
     */
    private EditText mSearchInput;

    public void setFragmentListener(SearchFragmentAdapter.Listener listener) {
        mListener = listener;
    }

    /**
     * A non-empty keyword equal to the current one is dropped, so "ab" sent twice reaches
     * updateKeyword once. An empty or null keyword always goes through, even when repeated, so ""
     * sent twice calls updateKeyword and onStateChanged(false) twice.
     */
    public void checkToUpdateKeyword(String keyword) {
        if (!TextUtils.isEmpty(keyword) && !keyword.equals(mKeyword)) {
            mKeyword = keyword;
            updateKeyword(keyword);
        } else if (TextUtils.isEmpty(keyword)) {
            mKeyword = keyword;
            updateKeyword(keyword);
            if (mListener != null) {
                mListener.onStateChanged(false);
            }
        }
    }

    public abstract void updateKeyword(String keyword);

    public void setEditText(EditText editText) {
        mSearchInput = editText;
    }

    protected void initEmptyLayout(View view) {
        // Requires the view to contain ll_empty_layout holding tv_main_text; otherwise
        // findViewById returns null and the next calls throw.
        mEmptyLayout = view.findViewById(R.id.ll_empty_layout);
        mEmptyLayout.setPadding(0, 0, 0, (int) DensityUtil.dpToPx(100f));
        TextView emptyText = mEmptyLayout.findViewById(R.id.tv_main_text);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getResources().getString(R.string.empty_search_content));
    }

    protected void initViews(View view) {
        initEmptyLayout(view);
    }

    protected void hideImOnScroll(final ListView listView) {
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mSearchInput != null && mSearchInput.isFocused()) {
                    InputMethodManager im = (InputMethodManager) listView.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
                    mSearchInput.clearFocus();
                }
                // Returning false leaves the touch unconsumed, so the ListView still scrolls and
                // handles item clicks after the keyboard is hidden.
                return false;
            }
        });
    }

    public void setAdapterType(int adapterType) {
        mAdapterType = adapterType;
    }
}
