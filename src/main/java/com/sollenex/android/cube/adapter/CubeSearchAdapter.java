/*
 * Lists cube search results, showing each cube's name, symbol line, market badge and follow
 * toggle. Each row's holder is made the first time its view has no tag, and is reused after that.
 * Tapping the toggle either calls the follow or unfollow API and flips the cube's state on a
 * successful result, or, when the adapter was built with localOnly, flips the state at once with
 * no request. In both cases the list is redrawn, so updateFollowView shows the matching button.
 * pendingSymbols blocks a second request for a symbol until the first one answers.
 */
package com.sollenex.android.cube.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.RatingTipsUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.cube.model.Market;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;

import java.util.HashSet;
import java.util.Set;

public class CubeSearchAdapter extends BaseGroupAdapter<Cube> {

    private boolean highlightEnabled;
    private String highlightKeyword;
    /**
     * When true, the follow toggle changes only the in-memory cube and sends no server request.
     */
    private boolean localOnly = false;
    private boolean showAddButton = true;
    private Dialog dialog = null;
    private Activity activity;
    /**
     * Symbols with a follow or unfollow request in flight, shared by all rows, so repeated taps on
     * a symbol send only one request at a time.
     */
    private final Set<String> pendingSymbols = new HashSet<String>();


    public CubeSearchAdapter(Activity context, boolean localOnly) {
        super(context, R.layout.stock_list_item_search);
        this.activity = context;
        this.localOnly = localOnly;
    }

    public CubeSearchAdapter(Activity context){
        this(context, false);
    }

    public void setHighlight(boolean highlight, String highlightKeyword) {
        this.highlightEnabled = highlight;
        this.highlightKeyword = highlightKeyword;
    }

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class supplies the row view for the layout given in the constructor; the holder
        // is attached to its tag only the first time.
        convertView = super.getView(position, convertView, parent);

        ViewHolder holder;
        if(convertView.getTag() == null){
            holder = new ViewHolder();
            holder.stockName = (TextView) convertView.findViewById(R.id.stockName);
            holder.stockCode = (TextView) convertView.findViewById(R.id.stockCode);
            holder.addAttention = (LinearLayout) convertView.findViewById(R.id.add_attention);
            holder.followBtn = (TextView) convertView.findViewById(R.id.follow_btn);
            holder.followedBtn = (TextView) convertView.findViewById(R.id.followed_btn);
            holder.typeIcon = (ImageView)convertView.findViewById(R.id.stock_type_icon);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        final Cube item = getItem(position);

        // Highlighting needs both the flag and a non-null keyword; otherwise the plain name is
        // shown.
        if (highlightEnabled && highlightKeyword != null) {
            holder.stockName.setText(DensityUtil.highlight(item.getName(), highlightKeyword));
        } else {
            holder.stockName.setText(item.getName());
        }

        // The second line is symbol, space, owner name and the host suffix, with only the owner
        // part coloured; for example, symbol ZH01 and owner abc give a span from 5 to 8. An empty
        // or null screen name gives an empty owner part and an empty span.
        String combinationCode = item.getSymbol() + " ";
        String ownerName = TextUtils.isEmpty(item.getOwner().getScreenName()) ? "" : item.getOwner().getScreenName();
        String host = ResourceUtils.getString(R.string.search_host);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(combinationCode  + ownerName + host);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.blk_level2)),
                combinationCode.length() , (combinationCode + ownerName).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // With highlighting on, the same text is highlighted instead and the owner colouring is
        // dropped.
        if (highlightEnabled && highlightKeyword != null) {
            String searchCode = combinationCode  + ownerName + host;
            if (searchCode != null && highlightKeyword != null) {
                holder.stockCode.setText(DensityUtil.highlight(searchCode, highlightKeyword));
            }
        } else {
            holder.stockCode.setText(spannableStringBuilder);
        }


        // Passing false suppresses the toast, since this is a redraw and not a user action.
        updateFollowView(holder, item, false);

        // Only markets where isHK or isUS is true get a badge; others hide the icon, which also
        // clears an icon left from a recycled row.
        Market market = Market.valueOf(item.getMarket().toUpperCase());
       if (market.isHK()) {
           holder.typeIcon.setVisibility(View.VISIBLE);
           holder.typeIcon.setImageResource(R.drawable.tag_hk);
       } else if(market.isUS()) {          // 美股
           holder.typeIcon.setVisibility(View.VISIBLE);
           holder.typeIcon.setImageResource(R.drawable.tag_us);
       } else {
          holder.typeIcon.setVisibility(View.GONE);
       }

       if (showAddButton) {
           holder.addAttention.setVisibility(View.VISIBLE);
       } else {
           holder.addAttention.setVisibility(View.GONE);
       }

        // The listener is replaced on every bind so it captures this position's cube.
        holder.addAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!localOnly) {
                    // Set.add returns false when the symbol is already pending, so taps made
                    // during a request are ignored.
                    if (!pendingSymbols.add(item.getSymbol())) {
                        return;
                    }
                    HttpCallback<RequestResult> callback = new HttpCallback<RequestResult>() {

                        @Override
                        public void onSuccess(RequestResult result) {
                            // Removed on both outcomes so the symbol can be tried again.
                            pendingSymbols.remove(item.getSymbol());
                            if (result.isSuccess()) {
                                // State is flipped only when the result reports success; the new
                                // value decides the rating prompt and which toast appears.
                                item.setFollowing(!item.isFollowing());

                                //判断弹出评分框
                                if (item.isFollowing()) {
                                    RatingTipsUtils.shouldShowRatingTips(activity);
                                }
                                ToastUtil.show(item.isFollowing() ? R.string.ok_follow_success : R.string.cancel_follow_success);
                                notifyDataSetChanged();

                            } else {
                                ToastUtil.show(getContext().getString(R.string.operation_failed));
                            }
                        }

                        @Override
                        public void onFailure(SNBFClientException e) {
                            pendingSymbols.remove(item.getSymbol());
                            ToastUtil.show(e);
                        }
                    };

                    // Direction is chosen from the state before the request: a followed cube is
                    // unfollowed, otherwise it is followed with category 3.
                    if (item.isFollowing()) {
                        ApiSession.getOrCreateInstance().getHttpClient().unfollow(item.getSymbol(), callback);
                    } else {
                        ApiSession.getOrCreateInstance().getHttpClient().follow(item.getSymbol(), 3, callback);
                    }
                } else {
                    // Local mode flips the flag at once, with no toast and no request.
                    item.setFollowing(!item.isFollowing());
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    /**
     * Shows one of the two buttons for the cube's state; showTips adds a toast, and getView always
     * passes false.
     */
    private void updateFollowView(ViewHolder holder, Cube item, boolean showTips) {
        if (item.isFollowing()) {
            holder.followedBtn.setVisibility(View.VISIBLE);
            holder.followBtn.setVisibility(View.GONE);
            if (showTips) {
                ToastUtil.show(R.string.ok_follow_success);
            }
        } else {
            holder.followedBtn.setVisibility(View.GONE);
            holder.followBtn.setVisibility(View.VISIBLE);
            if (showTips) {
                ToastUtil.show(R.string.cancel_follow_success);
            }
        }
    }

    static class ViewHolder {
        TextView stockName, stockCode;
        ImageView typeIcon;
        LinearLayout addAttention;
        TextView followBtn;
        TextView followedBtn;
    }
}
