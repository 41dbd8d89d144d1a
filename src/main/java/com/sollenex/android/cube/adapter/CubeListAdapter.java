/*
 * Fills a list of cube rows. Each row view gets a CubeViewHolder when it is created, and getView
 * binds the cube's header colour, tags, follow buttons, chosen gain figure, follower count, owner
 * and market into that holder, then attaches click handlers. Following and unfollowing go through
 * CubeUtil.followCube. On success, the tapped row's holder is stored in pendingHolder, and
 * applyFollowState flips that row's two buttons and sends a local broadcast. Tapping the row body
 * opens CubeActivity for a result and also records pendingHolder, so a later onCubeChanged call
 * updates that same row. The context is cast to Activity and to BaseActivity, so it must be both.
 */
package com.sollenex.android.cube.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.CubeUtil;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.cube.model.CubeCalGainType;
import com.sollenex.android.cube.model.Market;

import java.util.Locale;

public class CubeListAdapter extends BaseGroupAdapter<Cube> {

    /**
     * Picks which gain figure and label bind shows; it starts at TOTAL and nothing in this class
     * reassigns it.
     */
    private CubeCalGainType gainType = CubeCalGainType.TOTAL;
    private boolean hideFollowBtn = false;
    /**
     * When true, rows take the second themed background attribute instead of the first; only rows
     * bound after setAltBackground pick up the change.
     */
    private boolean altBackground = false;

    private LayoutInflater inflater;
    /**
     * Holder of the row most recently tapped on its body or successfully followed;
     * applyFollowState updates this holder instead of searching for the cube's row, and does
     * nothing while it is null.
     */
    private CubeViewHolder pendingHolder;
    private Context context;

    public CubeListAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views already carry a holder in their tag from createItemView, so only a fresh
        // view needs inflating.
        if (convertView == null) {
            convertView = createItemView(parent);
        }
        final Cube cube = getItem(position);
        final CubeViewHolder holder = (CubeViewHolder) convertView.getTag();

        // Any failure in binding, such as a market name that Market.valueOf rejects, is shown as a
        // toast instead of ending the list; the row may then be only partly bound, and the
        // background and listeners below are still applied.
        try{
            holder.bind(cube, gainType, hideFollowBtn);
        }
        catch (Throwable ex){
            ToastUtil.show(new Exception(ex));
        }

        // Reads both background attributes from the current theme and picks index 1 when
        // altBackground is set, else index 0; the array is recycled right after because TypedArray
        // instances are pooled.
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(new int[] {R.attr.attr_cell_bg_selector,R.attr.attr_background_shadow_corner_color});
        holder.cubeContainer.setBackgroundResource(ta.getResourceId(altBackground? 1:0, 1));
        ta.recycle();


        // Listeners are reassigned on each bind so a recycled view acts on the cube now at this
        // position, not the one it showed earlier.
        holder.followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFollow(cube, holder);
            }
        });

        // Unfollowing asks for confirmation first, naming the cube in the message; only the
        // positive button calls toggleFollow, while following needs no confirmation.
        holder.followedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(context)
                        .content(context.getString(R.string.confirm_delete_attention,cube.getName()))
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback(){
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                toggleFollow(cube, holder);
                            }
                        })
                        .show();
            }
        });
        // Opens the cube's detail screen with request code 98 and remembers this row's holder, so
        // that onCubeChanged can later update this row's buttons with the returned cube.
        holder.cubeBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CubeActivity.class);
                intent.putExtra("extra_cube_symbol", cube.getSymbol());
                intent.putExtra("extra_cube_id", cube.getId());
                ((Activity)context).startActivityForResult(intent, 98);
                pendingHolder = holder;
            }
        });
        return convertView;
    }

    /**
     * Following and unfollowing share one CubeUtil call for the given cube; start and failure only
     * redraw the whole list, while success targets this row through pendingHolder.
     */
    private void toggleFollow(final Cube cube, final CubeViewHolder holder) {
        CubeUtil.followCube(cube, (BaseActivity) context, new CubeUtil.FollowCallback() {
            @Override
            public void onFollowStart(Cube cube) {
                notifyDataSetChanged();

            }

            @Override
            public void onFollowSuccess(Cube cube) {
                // Set here because another row may have been tapped since; applyFollowState reads
                // the shared field, not a parameter.
                pendingHolder = holder;
                applyFollowState(cube);
            }

            @Override
            public void onFollowFailed(Cube cube) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows one of the two follow buttons to match the cube's current state, then sends a local
     * broadcast with portfolio category 3 so a followed-list page can reload; with no recorded row
     * it returns early and sends no broadcast.
     */
    private void applyFollowState(Cube cube) {
        if (pendingHolder == null) {
            return;
        }



        if (cube.isFollowing()) {
            pendingHolder.followBtn.setVisibility(View.GONE);
            pendingHolder.followedBtn.setVisibility(View.VISIBLE);
        } else {
            pendingHolder.followBtn.setVisibility(View.VISIBLE);
            pendingHolder.followedBtn.setVisibility(View.GONE);
        }

        // 告诉自选页面刷新
        Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
        intent.putExtra("extra_portfolio_category", 3);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(intent);
    }

    private View createItemView(ViewGroup parent) {
        View convertView = inflater.inflate(R.layout.cube_list_item_sold, parent, false);
        CubeViewHolder holder = new CubeViewHolder();
        holder.bindViews(convertView, inflater);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Entry point for the hosting screen, for example after CubeActivity returns, to sync the last
     * tapped row with the changed cube.
     */
    public void onCubeChanged(final Cube cube) {
        applyFollowState(cube);
    }

    public void setHideFollowBtn(boolean hideFollowBtn) {
        this.hideFollowBtn = hideFollowBtn;
    }

    public static class CubeViewHolder {
        TextView followBtn;
        TextView followedBtn;
        TextView followerCount;
        TextView ownerName;
        TextView title;
        TextView rowValue;
        TextView rowValueLabel;
        LinearLayout tagsContainer;
        View header;
        LayoutInflater inflater;
        FrameLayout cubeBase;
        TextView closeFlag;
        TextView spCubeFlag;
        TextView marketText;
        ViewGroup cubeContainer;

        /**
         * Looks up each child view once per inflated row so later binds avoid findViewById; the
         * inflater is kept for creating tag views.
         */
        public CubeViewHolder bindViews(View root, LayoutInflater inflater) {
            header = root.findViewById(R.id.header);
            title = (TextView) root.findViewById(R.id.title);
            rowValue = (TextView) root.findViewById(R.id.row_value);
            rowValueLabel = (TextView) root.findViewById(R.id.row_value_label);
            followBtn = (TextView) root.findViewById(R.id.follow_btn);
            followedBtn = (TextView) root.findViewById(R.id.followed_btn);
            ownerName = (TextView) root.findViewById(R.id.owner_name);
            followerCount = (TextView) root.findViewById(R.id.follower_count);
            tagsContainer = (LinearLayout) root.findViewById(R.id.tags);
            marketText = (TextView) root.findViewById(R.id.text_market);

            this.inflater = inflater;
            cubeBase = (FrameLayout) root.findViewById(R.id.cube_base);
            closeFlag = (TextView) root.findViewById(R.id.close_flag);
            spCubeFlag = (TextView) root.findViewById(R.id.sp_cube_flag);
            cubeContainer = (ViewGroup) root.findViewById(R.id.cube_container);
            return this;
        }

        private View createTagView(String tag) {
            TextView tagView = (TextView) inflater.inflate(R.layout.cube_tag_gray, tagsContainer, false);
            tagView.setText(tag);
            return tagView;
        }

        @TargetApi(16)
        public void bind(Cube cube, CubeCalGainType gainType, boolean hideFollowBtn) {
            // Cleared first because views are reused, and earlier tags would otherwise stay
            // appended.
            tagsContainer.removeAllViews();
            // Header colour category: a closed cube always uses the closed label; an open cube
            // whose symbol does not start with SP uses its style name; otherwise the category
            // stays null when it reaches createGradientDrawable.
            String category = null;
            if(cube.getClosedAt() != null) {
                category = "关停";
            } else {
                if(!cube.getSymbol().startsWith("SP") && cube.getStyle() != null) category = cube.getStyle().getName();
            }
            Drawable drawable = CubeUtil.createGradientDrawable(category, GradientDrawable.Orientation.LEFT_RIGHT , 1);
            ViewUtil.setBackground(header, drawable);
            if (cube.getTag() != null && cube.getTag().size() > 0) {
                for (int i = 0; i < cube.getTag().size(); i++) {
                    String tag = cube.getTag().get(i);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // No left margin on the first tag and 5dp on the rest, so space appears only
                    // between tags; with three tags the margins are 0, 5dp, 5dp.
                    params.setMargins(i == 0 ? 0 : (int) DensityUtil.dipToPx(header.getContext(), 5), 0, 0, 0);
                    tagsContainer.addView(createTagView(tag), params);
                }
            }
            // Both are hidden first, then at most one is shown: followed for a followed cube,
            // follow otherwise, and neither when hideFollowBtn is true.
            followBtn.setVisibility(View.GONE);
            followedBtn.setVisibility(View.GONE);
            if (!hideFollowBtn && cube.isFollowing()) {
                followedBtn.setVisibility(View.VISIBLE);
            }
            if (!hideFollowBtn && !cube.isFollowing()) {
                followBtn.setVisibility(View.VISIBLE);
            }

            title.setText(cube.getName());

            if (cube.getClosedAt() != null) {
                closeFlag.setVisibility(View.VISIBLE);
            } else {
                closeFlag.setVisibility(View.GONE);
            }

            if (CubeUtil.isSpecialSymbol(cube.getSymbol())) {
                spCubeFlag.setVisibility(View.VISIBLE);
            } else {
                spCubeFlag.setVisibility(View.GONE);
            }

            double rowValueNumber;
            int rowValueLabelRes;
            // DAILY and MONTHLY pick their own figure and label; any other value, null included,
            // falls to the total gain.
            if (gainType == CubeCalGainType.DAILY) {
                rowValueNumber = cube.getDailyGain();
                rowValueLabelRes = R.string.cube_daily_change_percent;
            }
            else if (gainType == CubeCalGainType.MONTHLY) {
                rowValueNumber = cube.getMonthlyGain();
                rowValueLabelRes = R.string.cube_monthly_change_percent;
            }
            else {
                rowValueNumber = cube.getTotalGain();
                rowValueLabelRes = R.string.cube_total_change_percent;
            }
            // Two decimals, for example 3.14159 becomes 3.14; the fixed locale keeps a dot as the
            // decimal separator whatever the device language.
            rowValue.setText(String.format(Locale.CHINA, "%.2f", rowValueNumber));
            rowValueLabel.setText(rowValueLabelRes);

            // Count followed by the 人 suffix, for example 120 becomes 120人.
            followerCount.setText(String.format(Locale.CHINA, "%d人", cube.getFollowerCount()));

            if (cube.getOwner() != null) {
                ownerName.setText(cube.getOwner().getScreenName());
            }
            // The market name is upper-cased to match the enum constant; a name with no constant
            // makes valueOf throw, and getView catches that and shows a toast.
            Market market = Market.valueOf(cube.getMarket().toUpperCase());
            marketText.setText(market.description());
            marketText.setBackgroundResource(CubeUtil.getMarketBackgroundRes(market));
        }
    }


    public void setAltBackground(boolean altBackground) {
        this.altBackground = altBackground;
    }
}
