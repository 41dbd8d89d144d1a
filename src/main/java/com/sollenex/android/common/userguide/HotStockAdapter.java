/*
 * Feeds a grid of recommended stocks, where each cell shows the stock's icon, name, symbol and a
 * follow toggle. The list is held by reference, and setStocks replaces it and redraws. A null list
 * gives zero cells. Tapping a toggle sends a remove or an add request, chosen by the stock's
 * hasExist flag at the moment of the click. Only a successful reply flips that flag in the list
 * and redraws, so the icon changes only after the server agrees.
 */
package com.sollenex.android.common.userguide;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.List;

public class HotStockAdapter extends BaseAdapter{
    private static final String TAG = "HotStockAdapter";

    private Context context;

    private List<RecommendStock> stocks;

    /**
     * Built once in the constructor and shared by every cell. It decodes icons as RGB_565 and
     * scales them exactly to the view size.
     */
    private DisplayImageOptions imageOptions;

    public HotStockAdapter(Context context, List<RecommendStock> stocks){
        this.context = context;
        this.stocks = stocks;

        imageOptions = ImageCacheUtil.defaultOptionsBuilder().bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    public void setStocks(List<RecommendStock> stocks){
        this.stocks = stocks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero cells, so the grid never asks for a view while there is no
        // data.
        return stocks != null ? stocks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for a null list; a position outside a non-null list throws from
        // List.get.
        return stocks != null ? stocks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (stocks == null){
            return null;
        }
        ViewHolder holder;
        // A recycled cell already carries its ViewHolder as its tag, so the four findViewById
        // lookups run only when a cell is first inflated.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_stock, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView)convertView.findViewById(R.id.iv_stock_icon);
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_stock_name);
            holder.symbolView = (TextView)convertView.findViewById(R.id.tv_stock_symbol);
            holder.followView = (ImageView)convertView.findViewById(R.id.iv_focus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The anonymous listener overrides onLoadingStarted with an empty body; its other
        // callbacks come from ImageCacheUtil.ImageLoadListener.
        ImageLoader.getInstance().displayImage(stocks.get(position).getIcon(), holder.iconView,
                imageOptions, new ImageCacheUtil.ImageLoadListener(){
            @Override
            public void onLoadingStarted(String uri, View view) {

            }
        });
        holder.nameView.setText(stocks.get(position).getName());
        holder.symbolView.setText(stocks.get(position).getSymbol());
        // The icon must be reset on every bind, because a recycled cell may still show the state
        // of another stock.
        updateFocusIcon(holder, stocks.get(position));

        // The listener is set again on every bind because cells are recycled. It captures this
        // position; the grid is redrawn after a reply so each cell shows its current stock.
        final ViewHolder holderForClick = holder;
        holder.followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is bound to the adapter's context, so that context must implement
                // HostLiveness or this cast throws when the toggle is tapped.
                HostBoundRequest<RequestResult> request = new HostBoundRequest<RequestResult>((HostLiveness) context) {
                    @Override
                    public void onError(SNBFClientException error) {
                        ToastUtil.show(error);
                    }

                    @Override
                    public void onResponse(RequestResult requestResult) {
                        // Local state changes only on success. For example, a stock with hasExist
                        // true gets a remove request, and a success reply sets the flag to false,
                        // after which the redraw shows the add icon. A failed or erroring reply
                        // leaves the flag and icon as they were.
                        if (requestResult.isSuccess()) {
                            stocks.get(position).setHasExist(!stocks.get(position).isHasExist());
                            ToastUtil.show(context.getString(R.string.operation_success));
                            notifyDataSetChanged();
                        } else {
                            ToastUtil.show(context.getString(R.string.operation_failed));
                        }
                    }
                };
                // A stock already marked hasExist is removed; otherwise it is added, passing 1
                // alongside its code.
                if (stocks.get(position).isHasExist()) {
                    ApiSession.getOrCreateInstance().getHttpClient().removeStock(stocks.get(position).getCode(), request);
                } else {
                    ApiSession.getOrCreateInstance().getHttpClient().addStock(stocks.get(position).getCode(), 1, request);
                    // The tracking event carrying the stock code is sent only on the add path, and
                    // it is sent as the request is issued, before any reply.
                    TrackEvent event = new TrackEvent(1201, 1);
                    event.addProperty("symbol", stocks.get(position).getCode());
                    EventTracker.track(event);
                }
            }
        });
        return convertView;
    }

    private void updateFocusIcon(ViewHolder holder, RecommendStock stock){
        // The checked icon marks a stock the user already holds; the add icon marks one they can
        // still add.
        if (stock.isHasExist()) {
            holder.followView.setImageResource(R.drawable.button_icon_checked);
        } else {
            holder.followView.setImageResource(R.drawable.button_icon_add);
        }
    }

    private static class ViewHolder{
        ImageView iconView;
        TextView nameView;
        TextView symbolView;
        ImageView followView;
    }
}
