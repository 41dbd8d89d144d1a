/*
 * Turns three recommendation lists (users, stocks, cubes) into one flat list of RecommendItem
 * entries and shows them as a three-column grid with one layout per entry kind. updateData
 * rebuilds the list: users always fill exactly six slots, stocks fill at least six, and cubes are
 * appended as given, with empty unselected padding entries making up any shortfall. getView picks
 * the layout from getItemViewType, reuses cached child views through a holder stored in the view
 * tag, and binds the entry's data. Tapping a filled cell flips that entry's selected flag, reports
 * the new state to the OnRecommendActionListener, plays a click animation and records a tracking
 * event.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.model.RecommendCube;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserGuideRecommendAdapter extends BaseAdapter {

    private static final String TAG = "UserGuideRecommendAdapter";

    /**
     * Flat display list in the order users, stocks, cubes; the index into it is also the grid
     * position used for column and row math in getView.
     */
    private List<RecommendItem> items = new ArrayList<>();

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One set of avatar options shared by all user cells: the same placeholder shows while
     * loading, on an empty URL and on failure, and RoundedBitmapDisplayer rounds corners with a
     * 73dp radius converted to pixels when the adapter is created.
     */
    private DisplayImageOptions displayOptions = ImageCacheUtil.getOptionsBuilder()
            .showImageForEmptyUri(R.drawable.profile_blue_90)
            .showImageOnFail(R.drawable.profile_blue_90)
            .showImageOnLoading(R.drawable.profile_blue_90)
            .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(73.0F)))
            .build();

    private Context context;

    /**
     * May stay null; every click handler checks it before calling, so clicks still toggle
     * selection without a listener.
     */
    private OnRecommendActionListener listener;

    public UserGuideRecommendAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clearing must come first because buildItems only appends; without it a second call would
     * stack new entries after the old ones. Selection flags are rebuilt from scratch, so earlier
     * toggles are lost.
     */
    public void updateData(List<User> recommendUsers, List<RecommendStock> recommendStocks, List<RecommendCube> recommendCubes){
        items.clear();
        buildItems(recommendUsers, recommendStocks, recommendCubes);
        notifyDataSetChanged();
    }

    /**
     * Re-binds the visible cells without rebuilding items, so flags changed by clicks survive and
     * their ticks are redrawn.
     */
    public void refresh(){
        notifyDataSetChanged();
    }

    /**
     * A null list skips its whole section, so nothing from that kind is added, not even padding.
     */
    private void buildItems(List<User> recommendUsers, List<RecommendStock> recommendStocks, List<RecommendCube> recommendCubes){
        if(recommendUsers != null){
            int userSize = recommendUsers.size();
            // With six or more users only the first six are kept, e.g. eight users give positions
            // 0 to 5 and the last two are dropped.
            if(userSize >= 6){
                for(int i = 0; i < 6; i++){
                    RecommendItem recommendItem = new RecommendItem();
                    recommendItem.data = recommendUsers.get(i);
                    recommendItem.type = Type.User;
                    recommendItem.selected = true;
                    items.add(recommendItem);
                }
            }else if(userSize < 6){
                for(int i = 0; i < userSize; i++){
                    RecommendItem recommendItem = new RecommendItem();
                    recommendItem.data = recommendUsers.get(i);
                    recommendItem.type = Type.User;
                    recommendItem.selected = true;
                    items.add(recommendItem);
                }
                // Fill the remaining user slots with empty, unselected items
                for(int i = userSize; i < 6; i++){
                    RecommendItem recommendItem = new RecommendItem();
                    recommendItem.data = null;
                    recommendItem.type = Type.User;
                    recommendItem.selected = false;
                    items.add(recommendItem);
                }
            }
        }
        if(recommendStocks != null){
            int stockSize = recommendStocks.size();
            // Unlike users, six or more stocks are all kept, e.g. nine stocks give nine selected
            // entries and no padding.
            if(stockSize >= 6){
                for(int i = 0; i < stockSize; i++){
                    RecommendItem recommendItem = new RecommendItem();
                    recommendItem.data = recommendStocks.get(i);
                    recommendItem.type = Type.Stock;
                    recommendItem.selected = true;
                    items.add(recommendItem);
                }
            }else if(stockSize < 6){
                for(int i = 0; i < stockSize; i++){
                    RecommendItem recommendItem = new RecommendItem();
                    recommendItem.data = recommendStocks.get(i);
                    recommendItem.type = Type.Stock;
                    recommendItem.selected = true;
                    items.add(recommendItem);
                }
                // Fill the remaining stock slots with empty, unselected items
                for(int i = stockSize; i < 6; i++){
                    RecommendItem recommendItem = new RecommendItem();
                    recommendItem.data = null;
                    recommendItem.type = Type.Stock;
                    recommendItem.selected = false;
                    items.add(recommendItem);
                }
            }
        }
        // Cubes get no cap and no padding; they start right after the stock entries.
        if(recommendCubes != null){
            for(RecommendCube recommendCube : recommendCubes){
                RecommendItem recommendItem = new RecommendItem();
                recommendItem.data = recommendCube;
                recommendItem.type = Type.Cube;
                recommendItem.selected = true;
                items.add(recommendItem);
            }
        }
    }

    public void setListener(OnRecommendActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Counts padding entries too, so the grid always shows the six user slots when a user list
        // was passed.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change meaning whenever updateData rebuilds the list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, which are 0, 1 and
        // 2 from Type.
        return Type.VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(items == null){
            return null;
        }
        CubeViewHolder cubeViewHolder = null;
        StockViewHolder stockViewHolder = null;
        UserViewHolder userViewHolder = null;
        // The type is read first because it decides both which layout to inflate and which holder
        // to cast the recycled tag to.
        int viewType = getItemViewType(position);
        if (convertView == null) {
            if(viewType == Type.User.value){
                userViewHolder = new UserViewHolder();
                // Inflating with attachToRoot false lets the parent's layout params apply while
                // leaving it to the list view to add the row.
                convertView = LayoutInflater.from(context).inflate(R.layout.cmy_recommend_user, parent, false);
                userViewHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                userViewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                userViewHolder.reason = (TextView) convertView.findViewById(R.id.tv_reason);
                userViewHolder.divider = convertView.findViewById(R.id.divider);
                userViewHolder.tick = (ImageView) convertView.findViewById(R.id.iv_tick);
                userViewHolder.root = (RelativeLayout) convertView.findViewById(R.id.rl_user);
                convertView.setTag(userViewHolder);
            }else if(viewType == Type.Stock.value){
                stockViewHolder = new StockViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.cmy_recommend_stock, parent, false);
                stockViewHolder.stockLayout = (LinearLayout) convertView.findViewById(R.id.ll_stock_real);
                stockViewHolder.current = (TextView) convertView.findViewById(R.id.tv_current);
                stockViewHolder.changeAndPercentage = (TextView) convertView.findViewById(R.id.tv_change_and_percentage);
                stockViewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                stockViewHolder.code = (TextView) convertView.findViewById(R.id.tv_code);
                stockViewHolder.divider = convertView.findViewById(R.id.divider);
                stockViewHolder.tick = (ImageView) convertView.findViewById(R.id.iv_tick);
                stockViewHolder.root = (RelativeLayout) convertView.findViewById(R.id.rl_stock);
                convertView.setTag(stockViewHolder);
            }else if(viewType == Type.Cube.value){
                cubeViewHolder = new CubeViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.cmy_recommend_cube, parent, false);
                cubeViewHolder.cubeLayout = (LinearLayout) convertView.findViewById(R.id.ll_cube);
                cubeViewHolder.totalGain = (TextView) convertView.findViewById(R.id.tv_total_gain);
                cubeViewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                cubeViewHolder.reason = (TextView) convertView.findViewById(R.id.tv_reason);
                cubeViewHolder.divider = convertView.findViewById(R.id.divider);
                cubeViewHolder.tick = (ImageView) convertView.findViewById(R.id.iv_tick);
                cubeViewHolder.root = (RelativeLayout) convertView.findViewById(R.id.rl_cube);
                convertView.setTag(cubeViewHolder);
            }
        }else {
            // The list view only recycles a view into a position of the same view type, so the tag
            // holds the holder class that matches this type.
            if(viewType == Type.User.value){
                userViewHolder = (UserViewHolder) convertView.getTag();
            }else if(viewType == Type.Stock.value){
                stockViewHolder = (StockViewHolder) convertView.getTag();
            }else if(viewType == Type.Cube.value){
                cubeViewHolder = (CubeViewHolder) convertView.getTag();
            }
        }
        if(viewType == Type.User.value){
            // Logs whether the entry carries a real User, which separates filled slots from
            // padding.
            Logger2.debug(TAG, "getView is instance of User" + (items.get(position).data instanceof User));

            // Padding items hold null data, which fails this check, so their views are cleared
            // and their click listener is removed.
            if(items.get(position).data instanceof User){
                final User user = (User)items.get(position).data;
                if(user == null){
                    return null;
                }
                // The image loader shows the placeholder first and replaces it with the rounded
                // avatar when the URL loads.
                imageLoader.displayImage(user.getProfileLargeImageUrl(), userViewHolder.avatar, displayOptions);
                userViewHolder.name.setText(user.getScreenName());
                userViewHolder.reason.setText(user.getRecommendReason());
                // Filled entries start selected, so a fresh list shows every tick until the user
                // taps one.
                if(items.get(position).selected){
                    userViewHolder.tick.setVisibility(View.VISIBLE);
                }else {
                    userViewHolder.tick.setVisibility(View.GONE);
                }

                // Setting a new listener replaces the one from any earlier bind of this recycled
                // view, so the captured position always matches the entry shown now.
                userViewHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the flag changes here; the tick itself follows on the next bind,
                        // such as after refresh().
                        items.get(position).selected = toggle(items.get(position).selected);

                        if(listener != null){
                            listener.onUserFollowChanged(user.getUserId(), items.get(position).selected);
                        }
                        v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.user_guide_button_click_anim));
                        TrackEvent event = new TrackEvent(2600, 5);
                        // Falls back to an empty uid if reading the id throws, so the event is
                        // still sent.
                        String uid = "";
                        try{
                            uid = String.valueOf(user.getUserId());
                        }catch (Exception e){
                        }
                        event.put("uid", uid);
                        EventTracker.trackEvent(event);
                    }
                });

                // Inset the divider on the outer columns of the three-column grid
                int mod = position % 3;
                // Margins are zeroed before either inset is applied because a recycled divider may
                // still carry the margin from its previous column.
                RelativeLayout.LayoutParams resetParams = (RelativeLayout.LayoutParams) userViewHolder.divider.getLayoutParams();
                resetParams.leftMargin = 0;
                resetParams.rightMargin = 0;
                userViewHolder.divider.setLayoutParams(resetParams);
                // Column 0 gets a 20dp left inset and column 2 a 20dp right inset; e.g. position 3
                // has 3 % 3 = 0 and position 5 has 5 % 3 = 2, while column 1 keeps no margin.
                if(mod == 0){
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userViewHolder.divider.getLayoutParams();
                    int margin = 0;
                    try {
                        // If the dp conversion throws, the margin stays 0 and the error is logged.
                        margin = (int)DensityUtil.dpToPx(20.0F);
                    }catch (Exception e){
                        Logger2.errorAlways(TAG, "Exception e = " + e.getMessage());
                    }
                    params.leftMargin = margin;
                    userViewHolder.divider.setLayoutParams(params);
                }else if(mod == 2){
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userViewHolder.divider.getLayoutParams();
                    int margin = 0;
                    try {
                        margin = (int)DensityUtil.dpToPx(20.0F);
                    }catch (Exception e){
                        Logger2.errorAlways(TAG, "Exception e = " + e.getMessage());
                    }
                    params.rightMargin = margin;
                    userViewHolder.divider.setLayoutParams(params);
                }

                // Positions 0 to 2 form row 0: that row hides its divider and gets 20dp top
                // padding, every later row shows the divider with padding reset to 0 so recycled
                // views lose the earlier padding.
                int rowNumber = position / 3;
                if(rowNumber < 1){
                    userViewHolder.divider.setVisibility(View.GONE);
                    int padding = 0;
                    try {
                        padding = (int)DensityUtil.dpToPx(20.0F);
                    }catch (Exception e){
                        Logger2.errorAlways(TAG, "Exception e = " + e.getMessage());
                    }
                    userViewHolder.root.setPadding(0, padding, 0, 0);
                }else {
                    userViewHolder.divider.setVisibility(View.VISIBLE);
                    userViewHolder.root.setPadding(0, 0, 0, 0);
                }
            }else {
                // Cancelling first stops a load still pending for an earlier user from landing on
                // this now-empty slot.
                imageLoader.cancelDisplayTask(userViewHolder.avatar);
                userViewHolder.avatar.setImageDrawable(null);
                userViewHolder.name.setText("");
                userViewHolder.reason.setText("");
                userViewHolder.tick.setVisibility(View.GONE);
                // Removing the listener makes a padding slot ignore taps, so it can never be
                // toggled or reported.
                userViewHolder.root.setOnClickListener(null);
            }
        }else if(viewType == Type.Stock.value){
            if(items.get(position).data instanceof RecommendStock){
                final RecommendStock recommendStock = (RecommendStock)items.get(position).data;
                if(recommendStock == null){
                    return null;
                }
                // If reading the price throws, the cell shows an empty string instead.
                String current = "";
                try{
                    current = String.valueOf(recommendStock.getCurrent());
                }catch (Exception e){
                    Logger2.errorAlways(TAG, "exception = " + e.getMessage());
                }
                stockViewHolder.current.setText(current);
                // E.g. change -0.3 and percentage -1.2 give "-0.30(-1.20%)"; the + flag forces a
                // sign on positive values and the default locale picks the decimal separator.
                stockViewHolder.changeAndPercentage.setText(String.format(Locale.getDefault(), "%+.2f(%+.2f%%)", recommendStock.getChange(), recommendStock.getPercentage()));
                stockViewHolder.name.setText(recommendStock.getName());
                stockViewHolder.code.setText(recommendStock.getSymbol());

                if(items.get(position).selected){
                    stockViewHolder.tick.setVisibility(View.VISIBLE);
                }else {
                    stockViewHolder.tick.setVisibility(View.GONE);
                }

                stockViewHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same toggle as for users, but the listener and the tracking event
                        // receive the stock symbol.
                        items.get(position).selected = toggle(items.get(position).selected);

                        if(listener != null){
                            listener.onStockFollowChanged(recommendStock.getSymbol(), items.get(position).selected);
                        }
                        v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.user_guide_button_click_anim));

                        TrackEvent event = new TrackEvent(2600, 5);
                        event.put("stock_symbol", recommendStock.getSymbol());
                        EventTracker.trackEvent(event);
                    }
                });

                // Same column inset rule as for users, using the position in the whole list.
                int mod = position % 3;
                RelativeLayout.LayoutParams resetParams = (RelativeLayout.LayoutParams) stockViewHolder.divider.getLayoutParams();
                resetParams.leftMargin = 0;
                resetParams.rightMargin = 0;
                stockViewHolder.divider.setLayoutParams(resetParams);
                if(mod == 0){
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stockViewHolder.divider.getLayoutParams();
                    int margin = 0;
                    try {
                        margin = (int)DensityUtil.dpToPx(20.0F);
                    }catch (Exception e){
                        Logger2.errorAlways(TAG, "Exception e = " + e.getMessage());
                    }
                    params.leftMargin = margin;
                    stockViewHolder.divider.setLayoutParams(params);
                }else if(mod == 2){
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) stockViewHolder.divider.getLayoutParams();
                    int margin = 0;
                    try {
                        margin = (int)DensityUtil.dpToPx(20.0F);
                    }catch (Exception e){
                        Logger2.errorAlways(TAG, "Exception e = " + e.getMessage());
                    }
                    params.rightMargin = margin;
                    stockViewHolder.divider.setLayoutParams(params);
                }

                // Rows count across the whole list, so with six user slots before them the first
                // stock row is positions 6 to 8, which is row 2; it hides its divider and gets
                // 20dp top padding.
                int rowNumber = position / 3;
                if(rowNumber == 2){
                    stockViewHolder.divider.setVisibility(View.GONE);
                    int padding = 0;
                    try {
                        padding = (int)DensityUtil.dpToPx(20.0F);
                    }catch (Exception e){
                        Logger2.errorAlways(TAG, "Exception e = " + e.getMessage());
                    }
                    stockViewHolder.root.setPadding(0, padding, 0, 0);
                }else {
                    stockViewHolder.divider.setVisibility(View.VISIBLE);
                    stockViewHolder.root.setPadding(0, 0, 0, 0);
                }

                // Background color follows the sign of the price change
                if(recommendStock.getChange() > 0){
                    stockViewHolder.stockLayout.setBackgroundColor(ResourceUtils.getColor(R.color.red));
                }else if(recommendStock.getChange() < 0){
                    stockViewHolder.stockLayout.setBackgroundColor(ResourceUtils.getColor(R.color.grn));
                }else {
                    stockViewHolder.stockLayout.setBackgroundColor(ResourceUtils.getColor(R.color.blk_level2));
                }
            }else {
                // Padding stock slots clear every field and remove the click listener so nothing
                // from an earlier stock stays visible or tappable.
                stockViewHolder.current.setText("");
                stockViewHolder.changeAndPercentage.setText("");
                stockViewHolder.name.setText("");
                stockViewHolder.code.setText("");
                // Drops the red, green or neutral background a recycled stock cell may still
                // carry.
                stockViewHolder.stockLayout.setBackgroundDrawable(null);
                stockViewHolder.tick.setVisibility(View.GONE);
                stockViewHolder.root.setOnClickListener(null);
            }
        }else if(viewType == Type.Cube.value){
            if(items.get(position).data instanceof RecommendCube){
                final RecommendCube recommendCube = (RecommendCube)items.get(position).data;
                if(recommendCube == null){
                    return null;
                }
                // E.g. a total gain of 12.5 is shown as "12.50%".
                cubeViewHolder.totalGain.setText(String.format(Locale.getDefault(), "%.2f%%", recommendCube.getCube().getTotalGain()));
                cubeViewHolder.name.setText(recommendCube.getCube().getName());
                // Shows the owner's screen name prefixed with "@" and followed by a fixed suffix.
                cubeViewHolder.reason.setText("@"+recommendCube.getOwner().getScreenName()+ " 主理");

                // Round background in the cube's style color
                ShapeDrawable drawable = new ShapeDrawable();
                // Builds a 72dp oval filled with the cube's style color and uses it as the cell
                // background.
                drawable.setBounds(0, 0, (int)DensityUtil.dpToPx(72.0F), (int)DensityUtil.dpToPx(72.0F));
                OvalShape ovalShape = new OvalShape();
                ovalShape.resize(DensityUtil.dpToPx(72.0F), DensityUtil.dpToPx(72.0F));
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse,
                // and that exception leaves getView.
                drawable.getPaint().setColor(Color.parseColor(recommendCube.getCube().getStyle().getColor0()));
                drawable.setShape(ovalShape);
                cubeViewHolder.cubeLayout.setBackgroundDrawable(drawable);

                if(items.get(position).selected){
                    cubeViewHolder.tick.setVisibility(View.VISIBLE);
                }else {
                    cubeViewHolder.tick.setVisibility(View.GONE);
                }

                cubeViewHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the cube's flag and reports it with the cube symbol.
                        items.get(position).selected = toggle(items.get(position).selected);
                        if(listener != null){
                            listener.onCubeFollowChanged(recommendCube.getCube().getSymbol(), items.get(position).selected);
                        }
                        v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.user_guide_button_click_anim));

                        TrackEvent event = new TrackEvent(2600, 5);
                        event.put("cube_symbol", recommendCube.getCube().getSymbol());
                        EventTracker.trackEvent(event);
                    }
                });
            }
        }
        // For a padding entry this is the cleared view; for a real entry it is the freshly bound
        // one.
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // BaseAdapter's default returns 0, the same value as Type.User.
        if(items == null){
            return super.getItemViewType(position);
        }

        if(items.get(position).type == Type.User){
            return Type.User.value;
        }else if(items.get(position).type == Type.Stock){
            return Type.Stock.value;
        }else if(items.get(position).type == Type.Cube){
            return Type.Cube.value;
        }
        return super.getItemViewType(position);
    }

    /**
     * Returns the opposite of the given flag.
     */
    private boolean toggle(boolean selected){
        return !selected;
    }

    /**
     * One grid cell: data is a User, RecommendStock or RecommendCube, or null for padding; type
     * picks the layout; selected drives the tick and is flipped by clicks.
     */
    class RecommendItem{
        Object data;
        Type type;
        boolean selected;
    }

    /**
     * value is the view-type id handed to the list view, so values must stay in 0 to
     * VIEW_TYPE_COUNT - 1.
     */
    private enum Type{
        User(0), Stock(1), Cube(2);
        int value;
        /**
         * Kept equal to the number of constants above; adding a constant without raising it breaks
         * the view-type range.
         */
        static final int VIEW_TYPE_COUNT = 3;

        Type(int value) {
            this.value = value;
        }
    }

    /**
     * Caches the user cell's child views in the row's tag so rebinding skips findViewById.
     */
    private static class UserViewHolder {
        ImageView avatar;
        TextView name;
        TextView reason;
        View divider;
        ImageView tick;
        RelativeLayout root;
    }

    /**
     * Cached child views of a stock cell; stockLayout carries the color keyed to the price change.
     */
    private static class StockViewHolder {
        LinearLayout stockLayout;
        TextView current;
        TextView changeAndPercentage;
        TextView name;
        TextView code;
        View divider;
        ImageView tick;
        RelativeLayout root;
    }

    /**
     * Cached child views of a cube cell; cubeLayout carries the oval background.
     */
    private static class CubeViewHolder {
        LinearLayout cubeLayout;
        TextView totalGain;
        TextView name;
        TextView reason;
        View divider;
        ImageView tick;
        RelativeLayout root;
    }

    /**
     * Each callback receives the entry's new selected state after a tap, keyed by user id or by
     * stock or cube symbol.
     */
    public interface OnRecommendActionListener{
        void onUserFollowChanged(long uid, boolean followed);
        void onStockFollowChanged(String symbol, boolean followed);
        void onCubeFollowChanged(String symbol, boolean followed);
    }
}
