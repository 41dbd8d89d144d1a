/*
 * Renders portfolio cards in a list, one recycled row per Cube. getView inflates a row only when
 * no recycled view is offered. It tags the row with a CardHolder that caches the child views
 * together with the listener and the shared image options. On every call it then runs bindCube
 * with the adapter's current gain type and display flags. bindCube fills every part of the row
 * from the Cube and wires click handlers that forward to CardListener. The listener is copied into
 * each holder when its row is inflated, so setListener has to be called before rows are created
 * for those rows to report clicks.
 */
package com.sollenex.android.cube.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PriceFormatter;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.CubeUtil;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.model.UserVerifyType;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.cube.model.CubeCalGainType;
import com.sollenex.android.cube.model.Market;

public class CubeCardAdapter extends BaseGroupAdapter<Cube> {

    private LayoutInflater inflater;
    private CardListener listener;
    /**
     * Any value other than DAILY or MONTHLY, including null, makes bindCube show the total gain.
     */
    private CubeCalGainType gainType = CubeCalGainType.TOTAL;
    private boolean showBuyButton = true;
    private boolean showRecommendTop = true;
    private DisplayImageOptions imageOptions;
    public CubeCardAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        // Built once and shared by every holder. The same placeholder is shown while loading, on
        // failure and for an empty URI, and loaded avatars are drawn with 18dp rounded corners.
        imageOptions = ImageCacheUtil.defaultOptionsBuilder()
                .showImageOnFail(R.drawable.profile_blue_30)
                .showImageForEmptyUri(R.drawable.profile_blue_30)
                .showImageOnLoading(R.drawable.profile_blue_30)
                .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(18))).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries its CardHolder tag, so inflation and view lookup happen
        // only for new rows.
        if (convertView == null) {
            convertView = createView(parent);
        }
        Cube cube = (Cube) getItem(position);
        CardHolder holder = (CardHolder) convertView.getTag();
        // Any Throwable from binding is reported through ToastUtil and the row is still returned.
        // Fields set before the failure show the new cube, while later ones keep whatever the
        // recycled row showed before, for example after an unknown market string at the end of
        // bindCube.
        try {
            holder.bindCube(cube, gainType, showBuyButton, showRecommendTop);
        } catch (Throwable e) {
            ToastUtil.handleException(new Exception(e));
        }
        return convertView;
    }

    private View createView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.cube_list_item, parent, false);
        // The listener value at this moment is stored in the holder, so later setListener calls do
        // not reach rows that already exist.
        view.setTag(new CardHolder().bind(view, inflater, listener, imageOptions));
        return view;
    }

    /**
     * Scans linearly by id and replaces the first match at the same index, so list order is kept;
     * with no match the list is unchanged. No change notification is sent, so the caller must
     * refresh the list.
     */
    public void updateCube(Cube cube) {
        for (int i = 0; i < getItems().size(); i++) {
            if (getItems().get(i).getId() == cube.getId()) {
                getItems().remove(i);
                getItems().add(i, cube);
                break;
            }
        }
    }

    /**
     * Only affects rows bound after the next refresh; existing rows keep the label and value they
     * were bound with.
     */
    public void setGainType(CubeCalGainType gainType) {
        this.gainType = gainType;
    }

    public void setListener(CardListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the views of one cube_list_item row and rebinds them for whichever Cube the row
     * currently shows.
     */
    public static class CardHolder {
        View header;
        DisplayImageOptions imageOptions;
        TextView title;
        TextView valueText;
        TextView valueLabelText;
        ImageView followButton;
        TextView buyButton;
        LayoutInflater inflater;
        TextView ownerName;
        ImageView verifyIcon;
        TextView followedText;
        ImageView profileIcon;
        LinearLayout tagsContainer;
        RelativeLayout container;
        CardListener listener;
        TextView marketText;
        TextView recommendReasonText;
        TextView recommendReasonBottomText;
        /**
         * Looks up each child view once and returns this, so createView can store the holder as
         * the tag in one expression.
         */
        public CardHolder bind(View view, LayoutInflater inflater, CardListener listener, DisplayImageOptions imageOptions) {
            header = view.findViewById(R.id.header);
            title = (TextView) view.findViewById(R.id.title);
            valueText = (TextView) view.findViewById(R.id.row_value);
            valueLabelText = (TextView) view.findViewById(R.id.row_value_label);
            followButton = (ImageView) view.findViewById(R.id.follow);
            buyButton = (TextView) view.findViewById(R.id.btn_buy_cube);

            ownerName = (TextView) view.findViewById(R.id.owner_name);
            verifyIcon = (ImageView) view.findViewById(R.id.verify_icon);
            followedText = (TextView) view.findViewById(R.id.text_followed);

            profileIcon = (ImageView) view.findViewById(R.id.user_profile_icon);
            tagsContainer = (LinearLayout) view.findViewById(R.id.tags);
            container = (RelativeLayout) view.findViewById(R.id.cube_item_container);
            marketText = (TextView) view.findViewById(R.id.text_market);
            recommendReasonText = (TextView) view.findViewById(R.id.recommend_reason);
            recommendReasonBottomText = (TextView) view.findViewById(R.id.recommend_reason_bottom);

            this.listener = listener;
            this.inflater = inflater;
            this.imageOptions = imageOptions;
            return this;
        }
        /**
         * Inflating against tagsContainer without attaching lets the layout's parameters resolve,
         * while bindCube adds the view with its own margins.
         */
        private View createTagView(String tagName) {
            TextView textView = (TextView) inflater.inflate(R.layout.cube_tag_gray, tagsContainer, false);
            textView.setText(tagName);
            return textView;
        }

        public void bindCube(final Cube cube, CubeCalGainType gainType, boolean showBuyButton, boolean showRecommendTop) {
            // Rows are recycled, so tags left from the previous cube are cleared before the new
            // ones are added.
            tagsContainer.removeAllViews();
            // Only color0 is applied to the oval header. When the style is null the header keeps
            // its previous background, and a malformed colour string throws from parseColor and is
            // caught in getView.
            if (cube.getStyle() != null) {
                int[] colors = {Color.parseColor(cube.getStyle().getColor0()), Color.parseColor(cube.getStyle().getColor1())};

                ShapeDrawable shape = new ShapeDrawable(new OvalShape());
                shape.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                shape.getPaint().setColor(colors[0]);
                ViewUtil.setBackground(header, shape);
            }

            if (cube.getTag() != null && cube.getTag().size() > 0) {
                for (int i = 0; i < cube.getTag().size(); i++) {
                    String tagName = cube.getTag().get(i);
                    LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The first tag sits flush left and each later one gets a 5dp left margin, so
                    // three tags get margins 0, 5dp and 5dp.
                    flp.setMargins((i == 0 ? 0 : (int) DensityUtil.dpToPx(header.getContext(), 5)), 0, 0, 0);
                    tagsContainer.addView(createTagView(tagName), flp);
                }
            }

            title.setText(cube.getName());

            // The owner is dereferenced here and below without a null check.
            String profileImageUrl = cube.getOwner().getProfileDefaultImageUrl();
            ImageLoader.getInstance().displayImage(profileImageUrl, profileIcon, imageOptions, new ImageCacheUtil.ImageLoadListener());

            double gain;
            int resId;
            // The gain value and its label resource are chosen in the same branch, so the number
            // and its caption refer to the same period.
            if (gainType == CubeCalGainType.DAILY) {
                gain = cube.getDailyGain();
                resId = R.string.cube_daily_change_percent;
            } else if (gainType == CubeCalGainType.MONTHLY) {
                gain = cube.getMonthlyGain();
                resId = R.string.cube_monthly_change_percent;
            } else {
                gain = cube.getTotalGain();
                resId = R.string.cube_total_change_percent;
            }
            valueText.setText(CardHolder.formatGain(gain));
            valueLabelText.setText(resId);

            ownerName.setText(cube.getOwner().getScreenName());

            if (cube.getOwner().getVerifyType() == UserVerifyType.ADVISER) {
                verifyIcon.setVisibility(View.VISIBLE);
            } else {
                verifyIcon.setVisibility(View.GONE);
            }
            followedText.setText(formatFollowerCount(String.valueOf(cube.getFollowerCount())));

            // Handlers are recreated on each bind and capture the final cube, so a recycled row
            // reports the cube it shows now; with no listener set the click is ignored.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCardClick(cube);
                    }
                }
            });
            // The follow icon reflects isFollowing even when the buy button takes the follow
            // button's place below.
            if (cube.isFollowing()) {
                followButton.setImageResource(R.drawable.button_icon_checked);
            } else {
                followButton.setImageResource(R.drawable.button_icon_add);
            }

            // Exactly one of the buy and follow buttons is made visible: buy only when the market
            // is tradable and showBuyButton is set, follow otherwise.
            if (PriceFormatter.isTradable(cube.getMarket()) && showBuyButton) {
                buyButton.setVisibility(View.VISIBLE);
                followButton.setVisibility(View.GONE);
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onBuyClick(cube);
                        }
                    }
                });
            } else {
                buyButton.setVisibility(View.GONE);
                followButton.setVisibility(View.VISIBLE);
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onFollowClick(cube);
                        }
                    }
                });
            }
            
            // A non-empty reason goes to the top text when showRecommendTop is set. Otherwise it
            // goes to the bottom text with a review label prefix and the colour string passed to
            // NumberFormatter. An empty or null reason hides both.
            if (!TextUtils.isEmpty(cube.getRecommendReason()) && showRecommendTop) {
                recommendReasonText.setText(cube.getRecommendReason());
                recommendReasonText.setVisibility(View.VISIBLE);
                recommendReasonBottomText.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(cube.getRecommendReason()) && !showRecommendTop){
                recommendReasonBottomText.setText(NumberFormatter.colorizedText("点评：", cube.getRecommendReason(), "#ff7700"));
                recommendReasonText.setVisibility(View.GONE);
                recommendReasonBottomText.setVisibility(View.VISIBLE);
            } else {
                recommendReasonText.setVisibility(View.GONE);
                recommendReasonBottomText.setVisibility(View.GONE);
            }

            // The market string is upper-cased and matched against the enum. An unknown or null
            // value throws here, after the rest of the row has been bound.
            Market market = Market.valueOf(cube.getMarket().toUpperCase());
            marketText.setText(market.description());
            marketText.setBackgroundResource(CubeUtil.getMarketBackgroundRes(market));

        }

        /**
         * Formats to two decimals with the default locale. When the result has at most five
         * characters, everything before the last three characters (the separator and two decimals)
         * is enlarged to 24dp. For 12.34 the span covers "12" and for -1.50 it covers "-1", while
         * 123.45 has six characters and gets no span.
         */
        public static CharSequence formatGain(double gain) {
            SpannableStringBuilder gainString = new SpannableStringBuilder();
            String integerGain = String.format("%.2f", gain);
            gainString.append(integerGain);
            if (gainString.length() <= 5) {
                gainString.setSpan(new AbsoluteSizeSpan(24, true), 0, gainString.length() - 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            return gainString;
        }

        /**
         * Builds the label prefix, two spaces, the count followed by 人 in #666666, then 关注; for
         * "120" the grey span covers exactly "120人".
         */
        public static CharSequence formatFollowerCount(String count) {
            SpannableStringBuilder followerCountStr = new SpannableStringBuilder();
            followerCountStr.append("主理");
            followerCountStr.append("  ");

            ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
            int start = followerCountStr.length();
            followerCountStr.append(count).append("人");
            followerCountStr.setSpan(blackSpan, start, followerCountStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            followerCountStr.append("关注");

            return followerCountStr;
        }
    }

    /**
     * Each callback receives the Cube the row was bound to at the moment it was tapped.
     */
    public interface CardListener {
        void onBuyClick(Cube cube);
        void onFollowClick(Cube cube);
        void onCardClick(Cube cube);
    }
}
