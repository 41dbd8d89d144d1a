/*
 * Lists regions with an alphabetical side index for multi-selection and hands the checked ones
 * back to the caller. onCreate wires the letter bar to the RecyclerView and starts loadRegions.
 * loadRegions turns the areas JSON object from getAreaFilter into one RegionCityBean per key,
 * checks those found in the preselected codes, sorts them and rebuilds the letter bar. The right
 * action-bar button returns the checked beans under "region" together with the tag.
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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.widget.industry.decoration.IndexItemDecoration;
import com.sollenex.android.common.widget.industry.search.CharIndexView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.stock.stockselector.adapter.RegionCityAdapter;
import com.sollenex.android.stock.stockselector.bean.AreaFilterBean;
import com.sollenex.android.stock.stockselector.bean.RegionCityBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RegionSelectListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private CharIndexView charIndexView;
    private TextView indexTextView;

    private String tag = "";
    private String codes = "";

    private RegionCityAdapter adapter;
    /**
     * Rebuilt on each successful load; the letter listener and onClick read it.
     */
    private List<RegionCityBean> regions = new ArrayList<>();

    public static Intent newIntent(Context context, String tag, String codes) {
        Intent intent = new Intent(context, RegionSelectListActivity.class);
        intent.putExtra("TAG", tag);
        intent.putExtra("CODES", codes);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_list);
        disableSwipeBack();
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        tag = getIntent().getStringExtra("TAG");
        // May be null; the preselection test guards it with TextUtils.isEmpty.
        codes = getIntent().getStringExtra("CODES");

        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.action_bar_right).setOnClickListener(this);
        TextView title = findViewById(R.id.action_bar_title);
        // This screen sets its title in code, with a fixed label.
        title.setText("地区");

        recyclerView = findViewById(R.id.rv_region);
        charIndexView = findViewById(R.id.civ_region);
        indexTextView = findViewById(R.id.tv_index);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        charIndexView.setOnCharIndexChangedListener(new CharIndexView.OnCharIndexChangedListener() {
            @Override
            public void onCharChanged(char c) {
                // The listener is registered before the adapter is created at the end of onCreate,
                // hence this check.
                if (adapter == null) {
                    return;
                }
                // Scrolls the first row whose section letter matches the tapped one to the top; a
                // letter with no row does nothing.
                for (int i = 0; i < regions.size(); i++) {
                    if (adapter.getSectionLetter(i) == c) {
                        layoutManager.scrollToPositionWithOffset(i, 0);
                        return;
                    }
                }
            }

            @Override
            public void onIndexTextChanged(String text) {
                if (text == null) {
                    indexTextView.setVisibility(View.INVISIBLE);
                } else {
                    indexTextView.setVisibility(View.VISIBLE);
                    indexTextView.setText(text);
                }
            }
        });

        adapter = new RegionCityAdapter(regions);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new IndexItemDecoration(adapter));
        loadRegions();
    }

    private void loadRegions() {
        ApiSession.getHttpClient().getAreaFilter(new HttpCallback<AreaFilterBean>() {
            @Override
            public void onSuccess(AreaFilterBean areaFilterBean) {
                // Anything other than a non-null JSON object, such as an array or JSON null,
                // leaves the current list as it is.
                if (areaFilterBean != null && areaFilterBean.getAreas() != null && !areaFilterBean.getAreas().isJsonNull() && areaFilterBean.getAreas().isJsonObject()) {
                    // Clearing first makes a repeated load replace rows instead of adding to them.
                    regions.clear();
                    JsonObject jsonObject = areaFilterBean.getAreas().getAsJsonObject();
                    StringBuilder chars = new StringBuilder();
                    for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                        // Each key becomes the bean's first argument and the value's string its
                        // second; a JSON null value becomes "".
                        RegionCityBean bean = new RegionCityBean(entry.getKey(), !entry.getValue().isJsonNull() ? entry.getValue().getAsString() : "");
                        // A bean is checked when its code occurs anywhere within codes as a
                        // substring, e.g. codes "110,120" and code "120".
                        if (!TextUtils.isEmpty(codes) && codes.contains(bean.getCode())) {
                            bean.setCheck(true);
                        }
                        regions.add(bean);
                    }
                    // Sorting runs after every bean is added, so the letters below follow sorted
                    // order, each added once; getFirstChar must return a non-empty string.
                    Collections.sort(regions);
                    for (RegionCityBean regionCityBean : regions) {
                        char c = regionCityBean.getFirstChar().toUpperCase().charAt(0);
                        if (!chars.toString().contains(String.valueOf(c))) {
                            chars.append(c);
                        }
                    }
                    charIndexView.setCHARS(chars.toString().toCharArray());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(SNBFClientException throwable) {
                // Failures only show an error message; the list keeps whatever it held before.
                ToastUtil.showError(throwable);
            }
        });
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
                // The "region" extra holds only checked beans and is left out when no regions were
                // loaded; "tag" is always set and the result is always RESULT_OK.
                if (regions != null && regions.size() > 0) {
                    ArrayList<RegionCityBean> bankuaiTypes = new ArrayList<>();
                    for (RegionCityBean regionCityBean : regions) {
                        if (regionCityBean.isCheck()) {
                            bankuaiTypes.add(regionCityBean);
                        }
                    }
                    intent.putExtra("region", bankuaiTypes);
                }
                intent.putExtra("tag", tag);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }
}
