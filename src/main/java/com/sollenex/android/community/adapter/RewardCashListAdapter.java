/*
 * Lists reward payments, each row showing the payer's round avatar, name, description, amount in
 * yuan and verification icons. getView inflates a row and its holder only when there is no view to
 * recycle, then binds the item at that position through the holder.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.model.RewardCash;

import java.util.Locale;

public class RewardCashListAdapter extends BaseGroupAdapter<RewardCash> {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in the constructor and shared by every row.
     */
    private DisplayImageOptions displayOptions = null;

    public RewardCashListAdapter(Context context) {
        super(context);

        // 头像显示为圆形
        displayOptions = ImageCacheUtil
                .getInstance()
                .showImageOnFail(R.drawable.profile_blue_90)
                .showImageForEmptyUri(R.drawable.profile_blue_90)
                .showImageOnLoading(R.drawable.profile_blue_90)
                .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(48.0F) ))
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cmy_list_item_raward_cash , parent, false);
            RewardCashViewHolder holder = new RewardCashViewHolder();
            holder.findViews(convertView);
            convertView.setTag(holder);
        }

        // Reads from the base adapter's item list; the position must be within it.
        RewardCash cash = getItems().get(position);

        RewardCashViewHolder holder = (RewardCashViewHolder) convertView.getTag();
        holder.bind(cash);

        return convertView;
    }

    /**
     * Inner (non-static) so bind can use the outer adapter's image loader and display options.
     */
    class RewardCashViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView descriptionView;
        TextView cashView;
        UserVerifiedIconsView verifiedIconsView;

        /**
         * Returns itself so it can be chained, though getView here does not use the return value.
         */
        public RewardCashViewHolder findViews(View view) {
            avatarView = (ImageView) view.findViewById(R.id.reward_user_image);
            nameView = (TextView) view.findViewById(R.id.reward_user_name);
            descriptionView = (TextView) view.findViewById(R.id.reward_user_description);
            cashView = (TextView) view.findViewById(R.id.reward_user_cash);
            verifiedIconsView = (UserVerifiedIconsView) view.findViewById(R.id.vImage);
            return this;
        }

        public void bind(RewardCash cash) {
            imageLoader.displayImage(cash.getLargeImageUrl(), avatarView, displayOptions);
            nameView.setText(cash.getName());
            descriptionView.setText(cash.getDescription());
            // The amount is stored in cents
            cashView.setText(String.format(Locale.CHINA,"￥%.2f" , cash.getAmount()/100f));
            verifiedIconsView.setVerifiedTypes(cash.getVerifiedFlags());
        }
    }
}
