/*
 * Edits the holdings of a cube in one of three modes set by its arguments: read-only view, editing
 * an existing cube, or building a new one. The holdings list is the working copy. loadHoldings
 * replaces it, row taps and removals change it, and showHoldings pushes it to the adapter and
 * redraws the cash line as 100 minus the summed weights. AddStockActivity results add stocks at
 * weight 0. submit sends symbol and weight pairs to createCube or rebalanceCube, then finishes the
 * host with RESULT_OK.
 */
package com.sollenex.android.cube.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.cube.AddStockActivity;
import com.sollenex.android.cube.CubeListActivity;
import com.sollenex.android.cube.adapter.CubeHoldingAdapter;
import com.sollenex.android.cube.model.Holding;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;
import java.util.List;

/**
 * The holdings of a cube and their weights, in percent of its assets. It builds the first
 * holdings of a new cube (with the name and market of the earlier steps) or changes those of an
 * existing one; read-only it just shows them.
 */
public class RebalanceFragment extends BaseFragment {

    /**
     * Argument keys; the values live in the fragment arguments, so they are still there after the
     * fragment is recreated.
     */
    private static final String ARG_READONLY = "arg_readonly";
    private static final String ARG_CREATE = "arg_create";
    private static final String ARG_CUBE_SYMBOL = "arg_cube_symbol";
    /**
     * Request code that onActivityResult checks to recognise a picked stock.
     */
    private static final int REQUEST_ADD_STOCK = 1;

    private CubeHoldingAdapter adapter;
    private TextView cashView;
    /**
     * Holding does not override equals, so remove and indexOf below match the exact instance held
     * in this list.
     */
    private List<Holding> holdings = new ArrayList<>();
    /**
     * Used only in create mode. The host must set name and market through the setters before
     * submit; otherwise submit sends nulls.
     */
    private String name;
    private String market;

    public static RebalanceFragment newInstance(boolean readonly, boolean create, String cubeSymbol) {
        RebalanceFragment fragment = new RebalanceFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_READONLY, readonly);
        args.putBoolean(ARG_CREATE, create);
        args.putString(ARG_CUBE_SYMBOL, cubeSymbol);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments on each call, so any instance built without newInstance fails here.
     */
    private boolean isReadonly() {
        return getArguments().getBoolean(ARG_READONLY);
    }

    private boolean isCreate() {
        return getArguments().getBoolean(ARG_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cube_rebalance_fragment, container, false);
        cashView = (TextView) view.findViewById(R.id.cube_cash);
        adapter = new CubeHoldingAdapter(getContext());
        // In read-only mode the adapter is told to show weights only.
        adapter.setWeightMode(isReadonly());
        adapter.setListener(new CubeHoldingAdapter.HoldingListener() {
            @Override
            public void onHoldingRemove(Holding holding) {
                // Removing a holding frees its weight, so the cash line rises by that amount.
                holdings.remove(holding);
                showHoldings();
            }

            @Override
            public void onHoldingClick(Holding holding) {
                if (!isReadonly()) {
                    editWeight(holding);
                }
            }
        });
        ((ListView) view.findViewById(R.id.cube_holdings)).setAdapter(adapter);
        View add = view.findViewById(R.id.cube_add_stock);
        View submit = view.findViewById(R.id.cube_rebalance_submit);
        // Read-only mode hides both the add and submit controls, leaving only the list.
        add.setVisibility(isReadonly() ? View.GONE : View.VISIBLE);
        submit.setVisibility(isReadonly() ? View.GONE : View.VISIBLE);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's own startActivityForResult routes the pick back to this
                // fragment's onActivityResult.
                startActivityForResult(new Intent(getContext(), AddStockActivity.class), REQUEST_ADD_STOCK);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        String symbol = getArguments().getString(ARG_CUBE_SYMBOL);
        // In create mode there is no symbol, so the list starts empty instead of loading.
        if (!TextUtils.isEmpty(symbol)) {
            loadHoldings(symbol);
        }
        // Drawn at once, so the cash line shows 100.00% until holdings arrive.
        showHoldings();
        return view;
    }

    private void loadHoldings(String symbol) {
        getSnowBallClient().getCubeHoldings(symbol, new HostBoundRequest<List<Holding>>(this) {
            @Override
            public void onSuccess(List<Holding> result) {
                // The reply is copied into a new ArrayList so later add, set and remove work on a
                // list this fragment owns. Any edits made before the reply arrives are replaced.
                holdings = result == null ? new ArrayList<Holding>() : new ArrayList<>(result);
                showHoldings();
            }

            @Override
            public void onFailure(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });
    }

    private void showHoldings() {
        // The host can call clearHoldings before the view exists; the adapter is still null then,
        // and the redraw is skipped.
        if (adapter == null) {
            return;
        }
        adapter.setHoldings(holdings);
        adapter.notifyDataSetChanged();
        // Cash is the weight not given to stocks; for example, holdings at 30 and 45.5 show
        // 24.50%.
        cashView.setText(getString(R.string.cube_cash_weight, String.format("%.2f%%", 100 - totalWeight())));
    }

    private double totalWeight() {
        // An empty list sums to 0, so cash shows 100%.
        double total = 0;
        for (Holding holding : holdings) {
            total += holding.getWeight();
        }
        return total;
    }

    /**
     * A weight from 0 to 100; together the holdings may not pass 100.
     */
    private void editWeight(final Holding holding) {
        new MaterialDialog.Builder(getContext())
                .title(holding.getStockName())
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .input(getString(R.string.cube_weight_hint), String.valueOf(holding.getWeight()),
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                double weight;
                                try {
                                    weight = Double.parseDouble(input.toString());
                                } catch (NumberFormatException e) {
                                    ToastUtil.show(R.string.cube_weight_invalid);
                                    return;
                                }
                                // The holding's own old weight is left out of the sum. With a
                                // total of 80 that includes this holding at 30, a new weight of 50
                                // gives 100 and is allowed, while 51 gives 101 and is rejected.
                                if (weight < 0 || totalWeight() - holding.getWeight() + weight > 100) {
                                    ToastUtil.show(R.string.cube_weight_invalid);
                                    return;
                                }
                                // The edited holding is swapped for a changed copy at the same
                                // index, because Holding has no setters.
                                holdings.set(holdings.indexOf(holding), withWeight(holding, weight));
                                showHoldings();
                            }
                        })
                .show();
    }

    /**
     * Copies a holding with a new weight by turning it into a JSON tree, overwriting the weight
     * property and reading it back. The other fields carry over in whatever form the shared Gson
     * writes them.
     */
    private static Holding withWeight(Holding holding, double weight) {
        JsonObject json = GsonUtil.getGson().toJsonTree(holding).getAsJsonObject();
        json.addProperty("weight", weight);
        return GsonUtil.getGson().fromJson(json, Holding.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a missing result intent.
        if (requestCode != REQUEST_ADD_STOCK || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String symbol = data.getStringExtra(AddStockActivity.EXTRA_SYMBOL);
        // A stock already in the list is not added twice; the pick is dropped.
        for (Holding holding : holdings) {
            if (TextUtils.equals(symbol, holding.getStockSymbol())) {
                return;
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("stockSymbol", symbol);
        json.addProperty("stockName", data.getStringExtra(AddStockActivity.EXTRA_NAME));
        // New stocks start at weight 0, so the total stays the same until the user taps the row to
        // set a weight.
        json.addProperty("weight", 0);
        holdings.add(GsonUtil.getGson().fromJson(json, Holding.class));
        showHoldings();
    }

    /**
     * Sends only symbol and weight for each holding, for example
     * [{"stockSymbol":"X","weight":30.0}].
     */
    private String holdingsJson() {
        JsonArray array = new JsonArray();
        for (Holding holding : holdings) {
            JsonObject item = new JsonObject();
            item.addProperty("stockSymbol", holding.getStockSymbol());
            item.addProperty("weight", holding.getWeight());
            array.add(item);
        }
        return array.toString();
    }

    private void submit() {
        // An empty list is rejected before any request is sent or the progress dialog opens.
        if (holdings.isEmpty()) {
            ToastUtil.show(R.string.cube_holdings_empty);
            return;
        }
        // Both callbacks close this dialog again, on success and on failure.
        showProgressDialog();
        HostBoundRequest<RequestResult> callback = new HostBoundRequest<RequestResult>(this) {
            @Override
            public void onSuccess(RequestResult result) {
                dismissProgressDialog();
                // A reply the server marks as failed shows its message and keeps the screen open
                // for changes.
                if (!result.isSuccess()) {
                    ToastUtil.showMessage(result.getMessage());
                    return;
                }
                if (isCreate()) {
                    // The new cube is shown among the user's cubes.
                    startActivity(new Intent(getContext(), CubeListActivity.class));
                }
                // RESULT_OK makes CubeActivity reload the cube and its holdings when this host
                // finishes.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onFailure(SNBFClientException e) {
                dismissProgressDialog();
                ToastUtil.showError(e);
            }
        };
        // Create mode sends the name and market set by the host; edit mode sends the cube symbol
        // from the arguments.
        if (isCreate()) {
            getSnowBallClient().createCube(name, market, holdingsJson(), callback);
        } else {
            getSnowBallClient().rebalanceCube(getArguments().getString(ARG_CUBE_SYMBOL), holdingsJson(), callback);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    /**
     * Works before the view exists because showHoldings skips the redraw while the adapter is
     * null.
     */
    public void clearHoldings() {
        holdings.clear();
        showHoldings();
    }

    public boolean isEmpty() {
        return holdings.isEmpty();
    }

    /**
     * The screen that hosts the rebalance step.
     */
    public interface RebalanceListener {
    }
}
