/*
 * Shows explanations for the concept items linked to one stock. start packs the stock, a list of
 * codes and a class name into the intent, and onCreate reads them back and builds the list views.
 * When offline it shows the network-error state; otherwise it shows a loading dialog and fetches
 * details. The response's data.items array is parsed, items without an explanation are dropped,
 * and the rest fill the adapter. showState decides which of the list, the empty view and the
 * network-error view is visible.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DeviceUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.ListController;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.ConceptAdapter;
import com.sollenex.android.stock.model.HSF10ConceptDetail;
import com.sollenex.android.stock.model.OldPortFolio;
import com.sollenex.android.stock.model.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 公司与相关概念板块的详细资料
 */
public class ConceptListActivity extends BaseActivity {

    private final String TAG = ConceptListActivity.class.getSimpleName();

    private StockQuote quote;
    private List<String> indCodes;
    private String indClass;

    private ImageView backButton;
    private TextView titleView3;
    private RecyclerView recyclerView;
    private ConceptAdapter adapter;
    private View emptyView;
    private View networkErrorView;

    private ListController<OldPortFolio> pendingRequest = null;

    /**
     * The extra keys here must match the ones read in readIntentExtras.
     */
    public static void start(Context context, StockQuote stock, ArrayList<String> indCodes, String className) {
        Intent intent = new Intent(context, ConceptListActivity.class);
        intent.putExtra("extra_stock", stock);
        intent.putStringArrayListExtra("extra_indcde", indCodes);
        intent.putExtra("extra_ind_class", className);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concept_list);
        // The layout supplies its own back button and title, so the action bar is hidden.
        getSupportActionBar().hide();

        readIntentExtras();
        initViews();

        // Without a connection no request is made, and only the network-error view is shown.
        if (!DeviceUtil.isNetworkConnected()) {
            showState(false, true);
        } else {
            showState(false, false);
            showRequestingDialog();
            loadConceptDetails();
        }
    }

    private void loadConceptDetails() {
        // If the stock or code extras are missing, the request is skipped and the empty state is
        // shown.
        if (quote != null && indCodes != null) {
            String symbol = quote.symbol;
            // The codes are sent as one string joined with commas.
            String indCdes = NumberFormatter.join(indCodes, ",");
            String type = PriceFormatter.toTypeString(quote.type);
            ApiSession.getOrCreateInstance().getHttpClient().fetchConceptDetails(symbol, type, indCdes, new HostBoundRequest<JsonObject>(this) {
                @Override
                public void onErrorResponse(SNBFClientException exception) {
                    Logger2.info(TAG, exception.toString());
                    // An error leaves the list hidden and shows the empty view, not the
                    // network-error view.
                    showState(true, false);
                }

                @Override
                public void onResponse(JsonObject response) {
                    Logger2.info(TAG, response.toString());
                    dismissLoadingDialog();
                    if (response != null) {
                        try {
                            JsonObject data = response.getAsJsonObject("data");
                            JsonArray items = data.getAsJsonArray("items");
                            // Only a non-empty items array shows the list; a missing or empty
                            // array shows the empty view.
                            if (items != null && items.size() > 0) {
                                showState(false, false);
                                Type type = new TypeToken<List<HSF10ConceptDetail>>() {
                                }.getType();
                                List<HSF10ConceptDetail> concepts = GsonUtil.getGson().fromJson(items.toString(), type);
                                List<HSF10ConceptDetail> valid = filterConceptsWithExplain(concepts);
                                // The adapter is updated only when at least one item has an
                                // explanation; otherwise the list stays visible with whatever
                                // items it already held.
                                if (valid != null && valid.size() > 0) {
                                    adapter.setItems(valid);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                showState(true, false);
                            }
                        } catch (JsonSyntaxException ex) {
                            showState(true, false);
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } else {
            showState(true, false);
        }
    }

    private List<HSF10ConceptDetail> filterConceptsWithExplain(List<HSF10ConceptDetail> concepts) {
        // Returns null for a null or empty input. Otherwise it returns a new list, in the original
        // order, keeping only items with a non-empty explanation; for 3 items where one has an
        // empty explanation, 2 are returned.
        if (concepts != null && concepts.size() > 0) {
            List<HSF10ConceptDetail> validConcepts = new ArrayList<>();
            for (int i = 0; i < concepts.size(); i++) {
                HSF10ConceptDetail concept = concepts.get(i);
                if (concept.getConceptExplain() != null && !TextUtils.isEmpty(concept.getConceptExplain())) {
                    validConcepts.add(concept);
                }
            }

            return validConcepts;
        } else {
            return null;
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.action_back);
        titleView3 = findViewById(R.id.action_title);
        titleView3.setText("概念解析");

        recyclerView = findViewById(R.id.concept_recycler);
        // readIntentExtras must run before this so the adapter gets the class name; the name is
        // null if the extra was absent.
        adapter = new ConceptAdapter(this, indClass);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        emptyView = findViewById(R.id.empty_data_ll);
        networkErrorView = findViewById(R.id.network_error_ll);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void readIntentExtras() {
        // Each extra is read only if present, so an absent extra leaves its field null.
        if (getIntent() != null && getIntent().hasExtra("extra_stock")) {
            quote = getIntent().getParcelableExtra("extra_stock");
        }

        if (getIntent() != null && getIntent().hasExtra("extra_indcde")) {
            indCodes = getIntent().getStringArrayListExtra("extra_indcde");
        }

        if (getIntent() != null && getIntent().hasExtra("extra_ind_class")) {
            indClass = getIntent().getStringExtra("extra_ind_class");
        }
    }

    private void showState(boolean isEmpty, boolean isNetworkError) {
        // Every state change also closes the loading dialog. With both flags false only the list
        // shows; either flag hides the list, and each flag shows its own view independently.
        dismissLoadingDialog();
        networkErrorView.setVisibility(isNetworkError ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty || isNetworkError ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void applyTheme() {
        // Night mode swaps in the night style; otherwise the base activity applies its default
        // theme.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

}
