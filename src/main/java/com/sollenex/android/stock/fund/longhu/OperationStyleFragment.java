/*
 * Shows a branch's operating style: up to three top-bought stocks with bars scaled to their buy
 * amounts, up to three concept tags, and a four-column table by period. initView binds every view
 * and sends one request for branch_id. The response feeds setFirstThreeStock, setConcept and
 * convertCommonInfoViewData, in that order. Tapping a stock row opens LongHuListDetailActivity for
 * that stock, and tapping a concept tag opens StockRankMoreTableActivity's industry ranking with
 * the concept class from the same response.
 */
package com.sollenex.android.stock.fund.longhu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.LongHuListDetailActivity;
import com.sollenex.android.stock.StockRankMoreTableActivity;
import com.sollenex.android.stock.model.OperationStyle;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.stock.model.StockQuote;
import com.sollenex.android.stock.view.CommonInfoListView;

import java.util.List;

public class OperationStyleFragment extends BaseFragment {
    @Nullable
    private StockQuote quote;
    private View view;
    private TextView name1;
    private TextView name2;
    private TextView name3;
    private RelativeLayout styleRl1;
    private RelativeLayout styleRl2;
    private RelativeLayout styleRl3;
    private View progress1;
    private View progress2;
    private View progress3;
    private TextView volume1;
    private TextView volume2;
    private TextView volume3;
    private TextView concept1;
    private TextView concept2;
    private TextView concept3;
    private CommonInfoListView operationStyleListView;
    /**
     * Read from the arguments; it is the only key sent in the operation style request.
     */
    private String branch_id;

    public static OperationStyleFragment getInstance(@Nullable StockQuote quote, String branch_id) {
        OperationStyleFragment fragment = new OperationStyleFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putString("branch_id", branch_id);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            branch_id = getArguments().getString("branch_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_operation_style, container, false);
        this.initView();
        return view;
    }

    public void initView() {
        name1 = view.findViewById(R.id.operation_style_name1);
        name2 = view.findViewById(R.id.operation_style_name2);
        name3 = view.findViewById(R.id.operation_style_name3);
        styleRl1 = view.findViewById(R.id.operation_style_rl1);
        styleRl2 = view.findViewById(R.id.operation_style_rl2);
        styleRl3 = view.findViewById(R.id.operation_style_rl3);
        progress1 = view.findViewById(R.id.operation_style_progress1);
        progress2 = view.findViewById(R.id.operation_style_progress2);
        progress3 = view.findViewById(R.id.operation_style_progress3);
        volume1 = view.findViewById(R.id.operation_style_volume1);
        volume2 = view.findViewById(R.id.operation_style_volume2);
        volume3 = view.findViewById(R.id.operation_style_volume3);
        concept1 = view.findViewById(R.id.operation_style_concept1);
        concept2 = view.findViewById(R.id.operation_style_concept2);
        concept3 = view.findViewById(R.id.operation_style_concept3);
        operationStyleListView = view.findViewById(R.id.operation_style_list_view);
        // The table's look is set before requestData, so data that arrives later is drawn with
        // these sizes and separator lines.
        operationStyleListView.setTitleTextSize(14);
        operationStyleListView.setContentTextSize(16);
        operationStyleListView.setSeparateLine(true);
        this.requestData();
    }

    /**
     * Builds one four-cell row per TopBean: the period text, the times count, the buy total in the
     * up color and the sell total in the down color. Any null field shows "--". For example, a
     * bean with times 3 and no sell_total gives {date_desc, "3", colored buy total, "--"}. An
     * empty list gives an empty array. The inner loop only chooses each cell by its index j.
     */
    private CharSequence[][] convertCommonInfoViewData(List<OperationStyle.TopBean> data) {
        CharSequence[][] result = new CharSequence[data.size()][];
        for (int i = 0; i < data.size(); i++) {
            OperationStyle.TopBean item = data.get(i);
            CharSequence[] temp = new CharSequence[4];
            for (int j = 0; j < 4; j++) {
                if (j == 0) {
                    temp[j] = item.getDate_desc() == null ? "--" : item.getDate_desc();
                } else if (j == 1) {
                    temp[j] = item.getTimes() == null ? "--" : String.valueOf(item.getTimes());
                } else if (j == 2) {
                    temp[j] = item.getBuy_total() == null ? "--" : getChar(NumberFormatter.formatMoneyNullable(item.getBuy_total()), StockColorScheme.getInstance().getUpColor());
                } else if (j == 3) {
                    temp[j] = item.getSell_total() == null ? "--" : getChar(NumberFormatter.formatMoneyNullable(item.getSell_total()), StockColorScheme.getInstance().getDownColor());
                }
            }

            result[i] = temp;
        }
        return result;
    }

    /**
     * Colors the whole string, so s must be non-null because its length sets the span's end.
     */
    private CharSequence getChar(String s, int color) {
        SpannableString text = new SpannableString(s);
        text.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    private void requestData() {
        ApiSession.getHttpClient().fetchOperationStyle(branch_id, new HostBoundRequest<OperationStyle>(this) {
            @Override
            public void onResponse(OperationStyle operationStyles) {
                // A null body changes nothing; each setter below also returns early when its own
                // list is null.
                if (operationStyles != null) {
                    setFirstThreeStock(operationStyles.getItems());
                    setConcept(operationStyles.getConcept(), operationStyles.getConcept_class());
                    operationStyleListView.setData(convertCommonInfoViewData(operationStyles.getTop()));
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ToastUtil.showError(exception, true);
            }
        });
    }

    /**
     * Row one sets the reference bar width: screen width minus the measured name and amount text
     * minus 52 dp. For example, at 3x density 1080 - 200 - 150 - 156 = 574 px. Rows two and three
     * scale that width by their buy amount relative to row one's. Rows with no data are hidden, so
     * an empty list hides all three.
     */
    public void setFirstThreeStock(List<OperationStyle.ItemsBean> data) {
        if (data == null) {
            return;
        }
        int parentWidth = DensityUtil.getScreenWidth(getContext());
        if (data.size() > 0) {
            name1.setText(data.get(0).getName());
            ViewGroup.LayoutParams params = progress1.getLayoutParams();
            float p1Tv = name1.getPaint().measureText(data.get(0).getName());
            float p2Tv = volume1.getPaint().measureText(NumberFormatter.formatWanYi(data.get(0).getBuy_amt()));
            params.width = (int) (DensityUtil.getScreenWidth(getContext()) - p1Tv - p2Tv) - (int) DensityUtil.dip2px(getContext(), 52.0F);
            progress1.setLayoutParams(params);
            // Rows two and three read this width, so row one must be laid out first in this same
            // call.
            parentWidth = params.width;
            volume1.setText(NumberFormatter.formatWanYi(data.get(0).getBuy_amt()));
            styleRl1.setVisibility(View.VISIBLE);
            styleRl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener keeps this response's list, so the tap opens the stock that the
                    // row showed when it was bound.
                    LongHuListDetailActivity.start(getContext(), new Stock(data.get(0).getName(), data.get(0).getSymbol()));
                }
            });
        } else {
            styleRl1.setVisibility(View.GONE);
        }
        if (data.size() > 1) {
            name2.setText(data.get(1).getName());
            ViewGroup.LayoutParams params = progress2.getLayoutParams();
            // The ratio is taken against row one's buy amount and multiplied by row one's bar
            // width, so the bars share one scale.
            double ratio = data.get(1).getBuy_amt() / data.get(0).getBuy_amt();
            params.width = (int) (ratio * (double) parentWidth);
            progress2.setLayoutParams(params);
            volume2.setText(NumberFormatter.formatWanYi(data.get(1).getBuy_amt()));
            styleRl2.setVisibility(View.VISIBLE);
            styleRl2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LongHuListDetailActivity.start(getContext(), new Stock(data.get(1).getName(), data.get(1).getSymbol()));
                }
            });
        } else {
            styleRl2.setVisibility(View.GONE);
        }
        if (data.size() > 2) {
            name3.setText(data.get(2).getName());
            ViewGroup.LayoutParams params = progress3.getLayoutParams();
            double ratio = data.get(2).getBuy_amt() / data.get(0).getBuy_amt();
            params.width = (int) (ratio * (double) parentWidth);
            progress3.setLayoutParams(params);
            volume3.setText(NumberFormatter.formatWanYi(data.get(2).getBuy_amt()));
            styleRl3.setVisibility(View.VISIBLE);
            styleRl3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LongHuListDetailActivity.start(getContext(), new Stock(data.get(2).getName(), data.get(2).getSymbol()));
                }
            });
        } else {
            styleRl3.setVisibility(View.GONE);
        }
    }

    /**
     * Fills at most three concept tags in order and ignores any further entries. Tags beyond the
     * list's size are neither cleared nor hidden, so they keep their layout text and have no
     * listener added here.
     */
    public void setConcept(List<OperationStyle.ConceptBean> concept, String concept_class) {
        if (concept == null) {
            return;
        }
        if (concept.size() > 0) {
            concept1.setText(concept.get(0).getInd_name());
            setOnclick(concept1, concept.get(0).getInd_name(), concept.get(0).getInd_code(), concept_class);
        }
        if (concept.size() > 1) {
            concept2.setText(concept.get(1).getInd_name());
            setOnclick(concept2, concept.get(1).getInd_name(), concept.get(1).getInd_code(), concept_class);
        }
        if (concept.size() > 2) {
            concept3.setText(concept.get(2).getInd_name());
            setOnclick(concept3, concept.get(2).getInd_name(), concept.get(2).getInd_code(), concept_class);
        }
    }

    /**
     * Each listener keeps its own tag's name and code and opens the industry ranking with them and
     * the response's concept_class.
     */
    private void setOnclick(TextView concept, String name, String code, String concept_class) {
        concept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StockQuote mStockQuote;
                mStockQuote = new StockQuote();
                if (quote != null) {
                    mStockQuote.setSymbol(quote.symbol);
                    mStockQuote.setType(quote.type);
                }
                StockRankMoreTableActivity.startIndustryRank(getContext(), code, name, concept_class);
            }
        });
    }
}
