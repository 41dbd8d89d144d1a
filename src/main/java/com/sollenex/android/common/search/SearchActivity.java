package com.sollenex.android.common.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.RelativeLayout;

import com.sollenex.android.R;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.widget.SNBSearchView;

import butterknife.ButterKnife;

/**
 * Results of one search type for the keyword in "search_word"; "search_type" is one of
 * SearchFragmentAdapter's type constants and picks the result page.
 */
public class SearchActivity extends BaseActivity {

    RelativeLayout searchViewContainer;
    SNBSearchView searchView;

    private SearchItemBaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_common_search);
        ButterKnife.bind(this);

        int type = getIntent().getIntExtra("search_type", SearchFragmentAdapter.COMPOSITE);

        // The adapter numbers its pages from STOCK, so the type is shifted down by one. The page
        // gets the keyword through the input once its views exist (onPostCreate), which searches.
        fragment = new SearchFragmentAdapter(getSupportFragmentManager()).getItem(type - 1);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_search_result, fragment).commit();

        searchView.setShowClose(true);
        searchView.setWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                fragment.checkToUpdateKeyword(s.toString().trim());
            }
        });
        searchView.setup(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        searchView.setInputText(getIntent().getStringExtra("search_word"));
    }
}
