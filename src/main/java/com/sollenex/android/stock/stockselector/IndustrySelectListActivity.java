/*
 * Shows a market's industries as an alphabetically indexed, multi-select list and returns the
 * checked ones to the caller. onCreate reads the tag, the preselected codes and the category
 * (default "sh") from the intent, wires a side letter bar to the RecyclerView, and starts
 * loadIndustries. The network callback passes the result to showContacts, which merges it into the
 * shared contacts list, checks preselected entries and rebuilds the letter bar. The right
 * action-bar button returns the checked entries together with the tag.
 */
package com.sollenex.android.stock.stockselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.widget.industry.decoration.IndexItemDecoration;
import com.sollenex.android.common.widget.industry.search.CharIndexView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.model.IndustriesBean;
import com.sollenex.android.stock.stockselector.adapter.ContactAdapter;
import com.sollenex.android.stock.stockselector.bean.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IndustrySelectListActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private CharIndexView charIndexView;
    private TextView indexTextView;

    /**
     * Echoed back unchanged in the result so the caller can tell which request it answers.
     */
    private String tag = "";
    private String codes = "";
    /**
     * Replaced only when the intent carries a "categoty" extra.
     */
    private String category = "sh";

    private ContactAdapter adapter;
    /**
     * Filled only by showContacts; the letter listener and onClick read it.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();

    /**
     * codes lists already-selected encodes. Preselection matches each encode as a whole code in
     * this string.
     */
    public static Intent newIntent(Context context, String tag, String category, String codes) {
        Intent intent = new Intent(context, IndustrySelectListActivity.class);
        intent.putExtra("TAG", tag);
        intent.putExtra("categoty", category);
        intent.putExtra("CODES", codes);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry_list);
        disableSwipeBack();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        tag = getIntent().getStringExtra("TAG");
        // May be null when the caller passed none; showContacts guards it with TextUtils.isEmpty.
        codes = getIntent().getStringExtra("CODES");
        if (getIntent().hasExtra("categoty")) {
            category = getIntent().getStringExtra("categoty");
        }

        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.action_bar_right).setOnClickListener(this);

        recyclerView = findViewById(R.id.rv_industry);
        charIndexView = findViewById(R.id.civ_industry);
        indexTextView = findViewById(R.id.tv_index);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // On a letter tap, scans rows in order and scrolls the first one whose section letter
        // matches to the top; a letter with no row does nothing.
        charIndexView.setOnCharIndexChangedListener(new CharIndexView.OnCharIndexChangedListener() {
            @Override
            public void onCharChanged(char c) {
                // The listener is registered before the adapter is created further down in
                // onCreate, hence this check.
                if (adapter == null) {
                    return;
                }
                for (int i = 0; i < contacts.size(); i++) {
                    if (adapter.getSectionLetter(i) == c) {

                        layoutManager.scrollToPositionWithOffset(i, 0);
                        return;
                    }
                }
            }

            @Override
            public void onIndexTextChanged(String text) {
                if (text == null) {
                    // A null text hides the floating index letter.
                    indexTextView.setVisibility(View.INVISIBLE);
                } else {
                    indexTextView.setVisibility(View.VISIBLE);
                    indexTextView.setText(text);
                }
            }
        });

        adapter = new ContactAdapter(contacts);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new IndexItemDecoration(adapter));
        // Loading starts only after the adapter and decoration are attached, because the callback
        // updates both the list and the letter bar.
        loadIndustries(category);
    }

    /**
     * A null bean or null industry list leaves the screen empty; an error only shows a toast and
     * nothing retries.
     */
    private void loadIndustries(String category) {
        ApiSession.getHttpClient().getIndustries(category, new HttpCallback<IndustriesBean>() {
            @Override
            public void onSuccess(final IndustriesBean industriesBean) {
                if (industriesBean != null && industriesBean.getIndustries() != null) {
                    showContacts(industriesBean.getIndustries());
                }
            }

            @Override
            public void onError(SNBFClientException throwable) {
                ToastUtil.showException(throwable, true);
            }
        });
    }

    private void showContacts(List<Contact> contacts) {
        // Appends to whatever the list already holds, then sorts with Contact's own ordering.
        this.contacts.addAll(contacts);
        Collections.sort(this.contacts);
        // Letters are gathered in sorted list order, each once: pinyins "anhui", "baotou",
        // "beijing" give "AB". charAt(0) needs every pinyin to be non-empty.
        StringBuilder chars = new StringBuilder();
        for (Contact contact : this.contacts) {
            // Matching is by whole code. An encode contained inside a longer code is not
            // checked.
            if (!TextUtils.isEmpty(codes) && containsCode(codes, contact.getEncode())) {
                contact.setCheck(true);
            }
            char c = contact.getPinyin().toUpperCase().charAt(0);
            if (!chars.toString().contains(String.valueOf(c))) {
                chars.append(c);
            }
        }
        charIndexView.setCHARS(chars.toString().toCharArray());
        adapter.notifyDataSetChanged();
    }

    /**
     * A hit counts only when the characters on both sides are absent or not letters or digits. For
     * codes "S12,S1" and code "S1", the hit at 0 fails because '2' follows it; searching from i +
     * 1 finds 4, where ',' precedes and the string ends, so the result is true. An empty code
     * counts as contained.
     */
    private static boolean containsCode(String codes, String code) {
        if (code.isEmpty()) {
            return true;
        }
        int from = 0;
        int i;
        while ((i = codes.indexOf(code, from)) >= 0) {
            int end = i + code.length();
            boolean startOk = i == 0 || !Character.isLetterOrDigit(codes.charAt(i - 1));
            boolean endOk = end == codes.length() || !Character.isLetterOrDigit(codes.charAt(end));
            if (startOk && endOk) {
                return true;
            }
            from = i + 1;
        }
        return false;
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.action_bar_right:
                Intent intent = new Intent();
                // The "contacts" extra holds only checked rows and is left out when nothing was
                // loaded; "tag" is always set and the result is always RESULT_OK.
                if (contacts != null && contacts.size() > 0) {
                    ArrayList<Contact> industries = new ArrayList<>();
                    for (Contact contact : contacts) {
                        if (contact.isCheck()) {
                            industries.add(contact);
                        }
                    }
                    intent.putExtra("contacts", industries);
                }
                intent.putExtra("tag", tag);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }
}
