/*
 * Renders a vertical list of concept rows for a stock's detail page, each showing the concept
 * name, a colored change percent, an explanation and as many top-ranked stock names as the row
 * layout has slots. Callers construct it with a context and a rank type, then hand it a list
 * through setItems; RecyclerView asks for the count and binds each row through
 * ConceptViewHolder.bind. Tapping a rank name opens that stock's detail screen. Tapping the name
 * area opens a ranking table built from the concept's industry code, its name and the adapter's
 * rankType.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.common.click.ThrottledClickListener;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.StockRankMoreTableActivity;
import com.sollenex.android.stock.model.HSF10ConceptDetail;
import com.sollenex.android.stock.model.HSF10ConceptTopRank;
import com.sollenex.android.stock.model.Stock;

import java.util.List;

public class ConceptAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both to inflate rows and as the context for every screen launched from a click.
     */
    private Context context;
    /**
     * Passed unchanged to the ranking table opened from a row's name area.
     */
    private String rankType;
    private List<HSF10ConceptDetail> items;
    private StockColorScheme colorHelper;

    public ConceptAdapter(Context context, String rankType) {
        this.context = context;
        this.rankType = rankType;
        colorHelper = StockColorScheme.getInstance();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_stock_detail_concept_content, parent, false);
        return new ConceptViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ConceptViewHolder) {
            if (items != null) {
                ((ConceptViewHolder)holder).bind(items.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Yields 0 for a null or empty list, so onBindViewHolder is never asked for a position
        // when no list is set.
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    /**
     * Keeps the caller's list reference and calls no notify method, so rows reflect it only once
     * the RecyclerView rebinds.
     */
    public void setItems(List<HSF10ConceptDetail> items) {
        this.items = items;
    }

    public class ConceptViewHolder extends RecyclerView.ViewHolder {
        private TextView conceptName;
        private TextView conceptPercent;

        private TextView conceptContent;

        private LinearLayout topRankContainer;
        private LinearLayout nameRoot;
        private TextView topRankOne;
        private TextView topRankTwo;
        private TextView topRankThree;

        public ConceptViewHolder(View itemView) {
            super(itemView);
            conceptName = itemView.findViewById(R.id.concept_name);
            conceptPercent = itemView.findViewById(R.id.concept_percent);
            conceptContent = itemView.findViewById(R.id.concept_content);
            topRankContainer = itemView.findViewById(R.id.top_rank_container);
            nameRoot = itemView.findViewById(R.id.name_root);
            topRankOne = itemView.findViewById(R.id.top_rank_one);
            topRankTwo = itemView.findViewById(R.id.top_rank_two);
            topRankThree = itemView.findViewById(R.id.top_rank_three);
        }

        /**
         * setOnClickListener replaces any earlier listener, so a recycled holder always opens the
         * table for the row bound last.
         */
        private void setMoreClick(final String code,final String name) {
            nameRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StockRankMoreTableActivity.startIndustryRank(context,code,name,rankType);
                }
            });
        }

        public void bind(HSF10ConceptDetail conceptDetail) {
            conceptName.setText(conceptDetail.getConceptName());
            conceptPercent.setText(NumberFormatter.formatPercent(conceptDetail.getPercent()));
            conceptPercent.setTextColor(colorHelper.getChangeColor(conceptDetail.getPercent()));

            conceptContent.setText(conceptDetail.getConceptExplain());

            // Null and empty rank lists both give a size of 0 and hide the whole rank container.
            int topRankSize = conceptDetail.getTopRanks() == null ? 0 : conceptDetail.getTopRanks().size();
            if (conceptDetail.getTopRanks() == null || topRankSize <= 0) {
                topRankContainer.setVisibility(View.GONE);
            } else {
                topRankContainer.setVisibility(View.VISIBLE);
                // 容器的第 0 个子 View 不是排名条目，排名从第 1 个开始
                for (int i = 0; i < topRankSize; i++) {
                    final HSF10ConceptTopRank topRank = conceptDetail.getTopRanks().get(i);
                    // Child i+1 is the slot for rank i; when there are more ranks than slots,
                    // getChildAt returns null and the surplus ranks are skipped.
                    TextView childView = (TextView)topRankContainer.getChildAt(i+1);
                    if (childView != null) {
                        childView.setText(topRank.getName());
                        childView.setOnClickListener(new ThrottledClickListener() {
                            @Override
                            public void onDebouncedClick(View v) {
                                // The detail screen receives a Stock that carries only the rank's
                                // symbol.
                                Stock stock = new Stock();
                                stock.setSymbol(topRank.getSymbol());
                                StockDetailActivity.startStockDetail(context, stock);
                            }
                        });
                    }
                }
                // Clears slots left over from an earlier binding of this recycled holder. Example:
                // with 2 ranks and 4 children, ranks fill children 1 and 2, then the loop runs j =
                // 2 and 3, clearing child 3 and finding child 4 null.
                int count = topRankContainer.getChildCount();
                for (int j = topRankSize; j < count; j++) {
                    TextView childView = (TextView)topRankContainer.getChildAt(j+1);
                    if (childView != null) {
                        childView.setText("");
                        childView.setOnClickListener(null);
                    }
                }
            }
            // Runs for every row, including rows whose rank container is hidden.
            setMoreClick(conceptDetail.getIndCode(),conceptDetail.getConceptName());
        }
    }
}
