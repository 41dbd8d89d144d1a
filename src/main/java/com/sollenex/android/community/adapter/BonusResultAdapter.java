/*
 * Shows one row per bonus receiver: a round avatar, screen name, formatted time, amount and
 * verification icons. getView takes the row view from BaseGroupAdapter, finds its child views into
 * a BonusViewHolder and calls bind with the item at that position. The shared displayOptions field
 * gives every avatar the same placeholder and corner rounding.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.model.BonusReceiver;

import java.util.Date;
import java.util.Locale;

public class BonusResultAdapter extends BaseGroupAdapter<BonusReceiver> {

    /**
     * Uses the same placeholder for loading, a missing URL and a failed load, so a row never shows
     * an empty avatar slot. RoundedBitmapDisplayer takes a corner radius in pixels, so 48dp is
     * converted first.
     */
    private DisplayImageOptions displayOptions = ImageCacheUtil.newOptionsBuilder()
            .showImageOnFail(R.drawable.profile_blue_90)
            .showImageForEmptyUri(R.drawable.profile_blue_90)
            .showImageOnLoading(R.drawable.profile_blue_90)
            .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(48.0F)))
            .build();

    public BonusResultAdapter(Context context) {
        super(context, R.layout.cmy_bonus_result_list_item);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // The base adapter supplies the view, inflating cmy_bonus_result_list_item when no view is
        // given for reuse.
        contentView = super.getView(position, contentView, parent);
        BonusViewHolder holder;
        // When the row has no tag, the child views are looked up again by id; otherwise the stored
        // holder is cast back and used.
        if (contentView.getTag() == null) {
            holder = new BonusViewHolder();
            holder.profileImage = (ImageView) contentView.findViewById(R.id.bonus_receiver_profile);
            holder.name = (TextView) contentView.findViewById(R.id.bonus_receiver_name);
            holder.time = (TextView) contentView.findViewById(R.id.bonus_receiver_time);
            holder.money = (TextView) contentView.findViewById(R.id.bonus_receiver_money);
            holder.verifiedIcons = (UserVerifiedIconsView) contentView.findViewById(R.id.vImage);
        } else {
            holder = (BonusViewHolder) contentView.getTag();
        }

        holder.bind((BonusReceiver) getItem(position));
        return contentView;
    }

    class BonusViewHolder {
        ImageView profileImage;
        TextView name;
        TextView time;
        TextView money;
        UserVerifiedIconsView verifiedIcons;

        /**
         * Fills every child view from one receiver, whose user must not be null. createdAt is
         * passed to new Date as epoch milliseconds. The amount is divided by 100.0 and printed
         * with two decimals, so 12345 shows as "123.45元" and 5 shows as "0.05元".
         */
        void bind(BonusReceiver receiver) {

            ImageLoader.getInstance().displayImage(receiver.getUser().getProfileLargeImageUrl(), profileImage, displayOptions);
            name.setText(receiver.getUser().getScreenName());
            Date date = new Date(receiver.getCreatedAt());
            time.setText(DateUtil.formatDate(date, getContext()));
            // amount is stored in cents
            money.setText(String.format(Locale.CHINA, "%.2f元", receiver.getAmount() / 100.0));
            verifiedIcons.setVerifiedTypes(receiver.getUser().getVerifiedFlags());
        }
    }
}
