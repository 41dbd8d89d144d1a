/*
 * Shows the items of an IndexEnhanceRsp as a vertical RecyclerView of rows, each with a fund's
 * name, code, two yields and a coupon icon. setDetailData takes the color flag from the data and
 * fills the shared items list. It then asks the server for coupons for the codes the data
 * supplies, and the reply fills couponMap and redraws all rows. ItemAdapter reads items,
 * couponMap, needColor and callback each time a row is bound, so a change to any of them shows on
 * the next notifyDataSetChanged. Row clicks pass the fund code to the ItemClickListener set
 * through setCallback.
 */
package com.sollenex.android.index.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.h5.DjRequestUtil;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.index.model.IndexEnhanceRsp;
import com.sollenex.android.index.protocols.DetailData;
import com.sollenex.android.index.protocols.DetailPage;
import com.sollenex.android.index.protocols.DetailPageCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexEnhancePortraitDetailView extends DetailPage {

    ItemAdapter adapter;

    RecyclerView recyclerView;

    ItemClickListener callback;

    Context context;

    int startPosition;

    /**
     * setDetailData overwrites this from the data, so a value set through setNeedColor lasts only
     * until the next data arrives.
     */
    boolean needColor = false;

    /**
     * Rows the adapter shows. Only IndexEnhanceRsp.ItemsBean entries get their views filled.
     */
    List<Object> items = new ArrayList<>();

    boolean canSort = true;

    /**
     * Coupons keyed by fund code. Each coupon reply replaces this map as a whole.
     */
    Map<String, Object> couponMap = new HashMap<>();

    public IndexEnhancePortraitDetailView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @Override
    public void setCallback(DetailPageCallback callback) {
        // The cast throws ClassCastException unless the callback also implements
        // ItemClickListener.
        this.callback = (ItemClickListener) callback;
    }

    public void setCanSort(boolean canSort) {
        this.canSort = canSort;
    }

    public void setNeedColor(boolean needColor) {
        this.needColor = needColor;
    }

    void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without attaching and then added. This lets findViewById on this
        // view find the RecyclerView inside it; a lookup before addView would return null.
        View content = inflater.inflate(R.layout.enhance_detail_portrait_view, this, false);
        addView(content);
        recyclerView = (RecyclerView) findViewById(R.id.rv_enhance_portrait);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void setDetailData(DetailData data) {
        if (data == null) {
            return;
        }

        needColor = data.isNeedColor();

        if (data instanceof IndexEnhanceRsp) {
            final IndexEnhanceRsp rsp = (IndexEnhanceRsp) data;
            // Only an IndexEnhanceRsp fills the list. For other DetailData types the rows stay as
            // they were, but coupons are still requested.
            setItems(rsp.items, 0);
        }
        loadCoupons(data.getCodesParam());
    }

    // 批量获取优惠券
    private void loadCoupons(String codes) {
        // Without a host activity no request is sent, and couponMap keeps its previous contents.
        if (hostActivity == null) {
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("codes", codes);
        DjRequestUtil.send("/coupon/product/batch", "get", params, new DjRequestUtil.DjCallback() {
            @Override
            public void onSuccess(JsonElement jsonElement) {
                JsonObject jObject = jsonElement.getAsJsonObject();
                // The reply is read as an object whose data member is an object. A reply without a
                // coupons entry leaves couponMap and the rows unchanged.
                JsonObject response = jObject.get("data").getAsJsonObject();
                if (!response.has("coupons")) {
                    return;
                }
                Gson gson = new Gson();
                Map<String, Object> res = new HashMap<String,Object>();
                // Gson parses coupons into a plain map, because res.getClass() is HashMap with no
                // type arguments. Its keys are later matched against each row's fd_code.
                Map<String, Object> retMap = gson.fromJson(response.get("coupons"), res.getClass());
                // Clearing before putAll replaces old coupons instead of merging with them. The
                // notify then re-binds every row, so the icons follow the new map.
                couponMap.clear();
                couponMap.putAll(retMap);
                adapter.notifyDataSetChanged();

            }
            @Override
            public void onFailure() {

            }
        }, hostActivity);
    }


    public void setItems(List items, int startPosition) {
        this.startPosition = startPosition;
        // A null or empty list is ignored and the previous rows stay, although startPosition has
        // already been stored.
        if (items == null || items.size() <= 0) {
            return;
        }
        // The entries are copied into this view's own list, so later changes to the caller's list
        // do not reach the adapter.
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public interface ItemClickListener extends DetailPageCallback {
        void onStockClick(String fdcode);
    }

    public class LandscapeViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_fd_name)
        TextView tvName;
        @BindView(R.id.tv_fd_code)
        TextView tvCode;
        @BindView(R.id.tv_evaluate)
        TextView tvEvaluate;
        @BindView(R.id.tv_yield_0)
        TextView tvYield0;
        @BindView(R.id.tv_yield_1)
        TextView tvYield1;
        @BindView(R.id.iv_coupon)
        ImageView ivCoupon;


        public LandscapeViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    public class ItemAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateItemView is the only place holders are made.
            onBindItem((LandscapeViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            } else {
                return items.size();
            }
        }

        public LandscapeViewHolder onCreateItemView(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.index_eva_item, parent, false);
            return new LandscapeViewHolder(view);
        }

        public void onBindItem(final LandscapeViewHolder holder, int position) {
            final Object item = items.get(position);
            if (item instanceof IndexEnhanceRsp.ItemsBean) {
                final IndexEnhanceRsp.ItemsBean itemsBean = (IndexEnhanceRsp.ItemsBean) item;
                holder.tvCode.setText(itemsBean.fd_code);
                holder.tvName.setText(itemsBean.fd_name);
                // 处理优惠券显示
                if (couponMap != null && couponMap.size() > 0) {
                    boolean hasCoupon = couponMap.get(itemsBean.fd_code) != null;
                    holder.ivCoupon.setVisibility(hasCoupon ? View.VISIBLE : View.GONE);
                }
                if (NumberFormatter.isNullOrEmpty(itemsBean.fund_nav_grl6m)) {
                    holder.tvYield0.setText("--");
                } else {
                    // With needColor, "1.234" becomes +1.23% in red, "-0.5" becomes -0.50% in
                    // green and "0" becomes 0.00% in grey. The "+" is added by hand because %.2f
                    // prints no sign for positive values.
                    double grl6m = Double.valueOf(itemsBean.fund_nav_grl6m);
                    // The color is written only when needColor is true.
                    if (needColor) {
                        if (grl6m > 0) {
                            holder.tvYield0.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_stock_red_color, context.getTheme()));
                            holder.tvYield0.setText("+" + String.format("%.2f", grl6m) + "%");
                        } else if (grl6m < 0) {
                            holder.tvYield0.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_stock_green_color, context.getTheme()));
                            holder.tvYield0.setText(String.format("%.2f", grl6m) + "%");
                        } else if (grl6m == 0) {
                            holder.tvYield0.setText(String.format("%.2f", grl6m) + "%");
                            holder.tvYield0.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_stock_grey_color, context.getTheme()));
                        }
                    } else {
                        // Only the text changes here. Positive values still get "+", while 0
                        // prints as 0.00%.
                        holder.tvYield0.setText((grl6m > 0 ? "+" : "") + String.format("%.2f", grl6m) + "%");
                    }
                }

                if (NumberFormatter.isNullOrEmpty(itemsBean.nav_grl6m)) {
                    holder.tvYield1.setText("--");
                } else {
                    // Same formatting as tvYield0, applied to nav_grl6m instead of fund_nav_grl6m.
                    double grl6m = Double.valueOf(itemsBean.nav_grl6m);
                    if (needColor) {
                        if (grl6m > 0) {
                            holder.tvYield1.setText("+" + String.format("%.2f", grl6m) + "%");
                            holder.tvYield1.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_stock_red_color, context.getTheme()));
                        } else if (grl6m < 0) {
                            holder.tvYield1.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_stock_green_color, context.getTheme()));
                            holder.tvYield1.setText(String.format("%.2f", grl6m) + "%");
                        } else if (grl6m == 0) {
                            holder.tvYield1.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_stock_grey_color, context.getTheme()));
                            holder.tvYield1.setText(String.format("%.2f", grl6m) + "%");
                        }
                    } else {
                        holder.tvYield1.setText((grl6m > 0 ? "+" : "") + String.format("%.2f", grl6m) + "%");
                    }
                }

                // The evaluation label is hidden in every bound fund row.
                holder.tvEvaluate.setVisibility(View.GONE);

                // The listener is replaced on each bind, so a recycled row reports the code of the
                // item it now shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onStockClick(itemsBean.fd_code);
                        }
                    }
                });
            }
        }

    }
}
