/*
 * Lists ranked simulated portfolios. The top three places get a crown icon and the rest a 1-based
 * number, plus an avatar, user name, the rank's name and a signed return percentage. updateRanks
 * appends to or replaces the adapter's own list and then notifies the view. getView reads rows by
 * position from that list and takes the return's background from StockColorScheme by the sign of
 * the rate.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.StockColorScheme;
import com.sollenex.android.trade.model.SpRank;

import java.util.ArrayList;
import java.util.List;

public class SpRankListAdapter extends BaseAdapter {

    // 提供结果列表数据
    private List<SpRank> ranks = new ArrayList<SpRank>();
    private Context context;

    private DisplayImageOptions avatarOptions;
    private StockColorScheme profitStyleHelper;

    public SpRankListAdapter(Context context) {
        this.context = context;

        this.avatarOptions = ImageCacheUtil.getDefaultOptionsBuilder()
                .showImageForEmptyUri(R.drawable.profile_blue_30)
                .showImageOnFail(R.drawable.profile_blue_30)
                .showImageOnLoading(R.drawable.profile_blue_30)
                .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dp2px(40f)))
                .build();
        this.profitStyleHelper = StockColorScheme.getInstance();
    }

    // 刷新数据
    public void updateRanks(List<SpRank> ranks, boolean clear) {
        // A null list is ignored entirely, so a clear request with it does nothing either.
        if (ranks == null) {
            return;
        }
        // With clear set, the new ranks replace the old ones; without it they are appended after
        // the current rows, as a next page would be.
        if (clear) {
            this.ranks.clear();
        }
        // Elements are copied into the adapter's own list, so later changes to the caller's list
        // structure are not seen here.
        this.ranks.addAll(ranks);
        notifyDataSetChanged();
    }

    // ListAdapter 相关接口
    @Override
    public int getCount() {
        return ranks.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null instead of throwing.
        if (position < ranks.size()) {
            return ranks.get(position);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.sp_live_rank_item, parent, false);
            // The holder is created once per inflated view and then read back from the tag on
            // reuse.
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final SpRank rank = ranks.get(position);

        // Positions 0 to 2 show crowns from getRankIconRes. Other positions show a 1-based number,
        // so position 3 shows "4".
        if (position < 3) {
            viewHolder.rankIconView.setImageResource(getRankIconRes(position));
            viewHolder.rankIconView.setVisibility(View.VISIBLE);
            viewHolder.indexView.setVisibility(View.GONE);
        } else {
            viewHolder.indexView.setText(String.valueOf(position + 1));
            viewHolder.indexView.setVisibility(View.VISIBLE);
            viewHolder.rankIconView.setVisibility(View.GONE);
        }

        // The rank's user is read without a null check, so every SpRank must carry a user.
        ImageLoader.getInstance().displayImage(rank.getUser().getProfileLargeImageUrl(), viewHolder.avatarView, avatarOptions);

        viewHolder.userNameView.setText(rank.getUser().getScreenName());
        viewHolder.cubeNameView.setText(rank.getName());
        // The rate is a fraction: 0.125 gives "+12.50%", -0.034 gives "-3.40%", and 0 gives
        // "0.00%" with no sign.
        String rateStr = rank.getRate() > 0 ? "+%.2f%%" : "%.2f%%";
        viewHolder.rateView.setText(String.format(rateStr, rank.getRate() * 100));
        viewHolder.rateView.setBackgroundResource(profitStyleHelper.getBackgroundRes(rank.getRate()));

        return convertView;
    }

    /**
     * getView calls this only for positions 0 to 2; any other position returns 0, which names no
     * drawable.
     */
    private int getRankIconRes(int position) {
        switch (position) {
        case 0:
            return R.drawable.icon_crown_gold;
        case 1:
            return R.drawable.icon_crown_silver;
        case 2:
            return R.drawable.icon_crown_bronze;
        default:
            return 0;
        }
    }

    private static class ViewHolder {
        ImageView rankIconView;
        ImageView avatarView;
        TextView indexView;
        TextView cubeNameView;
        TextView userNameView;
        TextView rateView;

        public ViewHolder(View view) {
            rankIconView = (ImageView) view.findViewById(R.id.sp_rank_icon);
            avatarView = (ImageView) view.findViewById(R.id.sp_rank_user_avatar);
            indexView = (TextView) view.findViewById(R.id.sp_rank_index);
            cubeNameView = (TextView) view.findViewById(R.id.sp_rank_cube_name);
            userNameView = (TextView) view.findViewById(R.id.sp_rank_user_name);
            rateView = (TextView) view.findViewById(R.id.sp_rank_rate);
        }
    }
}
