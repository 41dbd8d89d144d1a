/*
 * loadCountries parses the raw JSON array once into countries. filter rebuilds two lists in step,
 * shown with the CountryCode objects and the adapter with one text row each, so a tapped row's
 * position indexes shown. The search box calls filter on every edit with trimmed, lowercased text,
 * and onCreate calls it with an empty keyword to list everything.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.model.CountryCode;
import com.sollenex.android.common.model.parser.CountryCodeParser;
import com.sollenex.android.common.widget.SNBSearchView;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import butterknife.ButterKnife;

/**
 * Picks the country of a phone number. The list comes from res/raw/country_codes; typing filters
 * it by Chinese, English or pinyin name or by code. The pick goes back as "extra_area_code" (for
 * example "+86") with "extra_country_name".
 */
public class CountryCodeSelectActivity extends BaseActivity {

    SNBSearchView searchView;
    ListView countryCodeList;

    /**
     * All countries from the raw file in file order; not changed after loading.
     */
    private ArrayList<CountryCode> countries = new ArrayList<>();
    /**
     * The filtered countries, index for index the same as the adapter's rows.
     */
    private ArrayList<CountryCode> shown = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code_select);
        ButterKnife.bind(this);
        setTitle(R.string.country_code_select_title);
        countries = loadCountries();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        countryCodeList.setAdapter(adapter);
        countryCodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryCode country = shown.get(position);
                Intent data = new Intent();
                // The plus sign is added here, so a code of 86 is returned as +86.
                data.putExtra("extra_area_code", "+" + country.code);
                data.putExtra("extra_country_name", country.cnName);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        searchView.setWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercasing here and in contains makes matching case-insensitive, and trimming
                // ignores spaces around the query.
                filter(s.toString().trim().toLowerCase());
            }
        });
        searchView.setup(this);
        filter("");
    }

    private ArrayList<CountryCode> loadCountries() {
        try (InputStream in = getResources().openRawResource(R.raw.country_codes)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one string.
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // The parser reads one country object at a time.
            JSONArray array = new JSONArray(json);
            ArrayList<CountryCode> ret = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ret.add(new CountryCodeParser().parse(array.getJSONObject(i)));
            }
            return ret;
        } catch (Exception e) {
            Logger2.warnThrowable("CountryCodeSelectActivity", e);
            return new ArrayList<>();
        }
    }

    private void filter(String keyword) {
        shown.clear();
        adapter.clear();
        for (CountryCode country : countries) {
            // An empty keyword keeps every country; otherwise a substring of any of the four
            // fields matches, so chi matches an enName of China.
            if (keyword.isEmpty() || contains(country.cnName, keyword) || contains(country.enName, keyword)
                    || contains(country.pyName, keyword) || contains(country.code, keyword)) {
                shown.add(country);
                adapter.add(country.cnName + "  +" + country.code);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static boolean contains(String value, String keyword) {
        // Null fields never match.
        return value != null && value.toLowerCase().contains(keyword);
    }
}
