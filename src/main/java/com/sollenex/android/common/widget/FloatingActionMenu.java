/*
 * Builds a strip of tappable menu items below a one-pixel top divider, with the items held in an
 * inner horizontal container. Every public addItem overload funnels into the eight-argument
 * createItemView. That method builds a RelativeLayout with an icon and a label, tags it with the
 * item id and appends it to the container, adding a vertical divider before plain items. The item
 * background, divider and default text colour come from theme values read once into
 * styleAttributes and shared by all builders. The item orientation is read while each item is
 * built, so setItemOrientation must be called before the addItem calls it should affect.
 */
package com.sollenex.android.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 浮动的操作菜单
 */
public class FloatingActionMenu extends LinearLayout {

  private OnMenuItemSelectedListener itemSelectedListener = null;
  private LinearLayout itemContainer;
  /**
   * Decides how the icon and label sit inside each item, not the direction of the strip, and is
   * read only while an item is being built.
   */
  private int itemOrientation = android.widget.LinearLayout.HORIZONTAL;

  /**
   * Resolved from the theme after the superclass constructor returns, so it is ready when init
   * runs: index 0 (attr_bg_selector) is the default item background, index 1 (attr_blk_level5) the
   * divider drawable and index 2 (attr_blk_level2) the default text colour, each falling back to 0
   * when unset.
   */
  private TypedArray styleAttributes = getContext().getTheme().obtainStyledAttributes(
      new int[] { R.attr.attr_bg_selector, R.attr.attr_blk_level5, R.attr.attr_blk_level2 });

  public FloatingActionMenu(Context context) {
    this(context, null);
  }

  public FloatingActionMenu(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public FloatingActionMenu(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    setOrientation(android.widget.LinearLayout.VERTICAL);

    // init Views
    initViews();
  }
  
  @SuppressLint("NewApi")
  private void initViews() {

    // add top divider
    View topDivider = new View(getContext());
    topDivider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    // Uses the same theme drawable (index 1) as the vertical dividers that addDivider puts between
    // items.
    ViewUtil.setBackground(topDivider,getResources().getDrawable(styleAttributes.getResourceId(1, 0)));
    addView(topDivider);

    // All items and the dividers between them go here, so removeAllItems can clear them while the
    // top divider stays.
    itemContainer = new LinearLayout(getContext());
    itemContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT));
    itemContainer.setOrientation(android.widget.LinearLayout.HORIZONTAL);
    addView(itemContainer);
  }

  public void addItem(int itemId, String itemName, int resId, int textColor) {
    // Uses the theme selector as background; the literal 3 goes into the gravity slot, which
    // createItemView uses as the layout weight.
    createItemView(itemId, itemName, resId, null, false, styleAttributes.getResourceId(0, 0),
        3, textColor);
  }

  public void addItem(int itemId, String itemName, String logoUrl, boolean drawBackground,
                      int backgroundColor, int weight) {
    // backgroundColor is passed on as a background resource id and weight as the layout weight;
    // textColor 0 makes the label fall back to the default colour.
    createItemView(itemId, itemName, 0, logoUrl, drawBackground, backgroundColor, weight, 0);
  }

  public void addItem(int itemId, String itemName, String logoUrl, boolean drawBackground,
                      int backgroundColor, int weight, int textColor) {
    createItemView(itemId, itemName, 0, logoUrl, drawBackground, backgroundColor, weight, textColor);
  }

  public void addItem(int itemId, String itemName, String logoUrl, boolean drawBackground,
                      int backgroundColor) {
    // Goes through the six-argument overload, which fixes the weight at 3 and the text colour at
    // the default.
    createItemView(itemId, itemName, 0, logoUrl, drawBackground, backgroundColor);
  }

  public void addItem(int itemId, String itemName, String logoUrl, boolean drawBackground) {

    // The five-argument overload picks the blue selector when drawBackground is true and the theme
    // selector otherwise.
    createItemView(itemId, itemName, 0, logoUrl, drawBackground);
  }

  public void addItem(int itemId, int titleId, int resId) {
    String itemName = getResources().getString(titleId);
    createItemView(itemId, itemName, resId, null, false);
  }

  private View createItemView(int itemId, String itemName, int resId, String logoUrl,
                              boolean drawBackground) {
    return createItemView(itemId, itemName, resId, logoUrl, drawBackground,
        drawBackground ? R.drawable.bg_blue_selector : styleAttributes.getResourceId(0, 0));
  }

  private View createItemView(int itemId, String itemName, int resId, String logoUrl,
                              boolean drawBackground, int backgroundId, int gravity, int textColor) {

    RelativeLayout itemLayout = new RelativeLayout(getContext());
    // The click listener reads the id back from this tag on the clicked view, so the tag and the
    // listener must stay on the same view.
    itemLayout.setTag(R.id.floating_action_tag_item_id, itemId);
    itemLayout.setBackgroundResource(backgroundId);

    int itemHeight = getResources().getDimensionPixelOffset(R.dimen.floating_action_menu_item_height);
    // create layout params; gravity is used as the layout weight
    LayoutParams params;
    // Background items get a fixed width of a quarter of the screen and weight 0, so a 1080 px
    // screen gives 270 px each. Plain items share the remaining width by weight.
    if (drawBackground) {
      params = new LayoutParams(DensityUtil.getScreenWidth(getContext()) / 4, itemHeight, 0);
    } else {
      params = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight, gravity);
    }
    itemLayout.setLayoutParams(params);
    itemLayout.setGravity(Gravity.CENTER);

    // image view
    ImageView imageView = new ImageView(getContext());
    if (resId > 0) {
      imageView.setImageResource(resId);
    } else if (logoUrl != null && logoUrl.length() > 0) {
      ImageLoader.getInstance().displayImage(logoUrl, imageView);
    }

    imageView.setId(R.id.floating_action_image_view_id);
    itemLayout.addView(imageView);

    // text view
    TextView tv = new TextView(getContext());
    tv.setText(itemName);

    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);

    RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);

    if (itemOrientation == android.widget.LinearLayout.VERTICAL) {
      imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      tvParams.addRule(RelativeLayout.BELOW, imageView.getId());
      tvParams.topMargin = (int) DensityUtil.dip2px(getContext(),2);
      // A vertical item with an icon (a resource or a non-empty URL) gets an 11 sp label; a
      // text-only item gets 14 sp.
      tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (resId > 0 || (logoUrl != null && logoUrl.length() > 0)) ? 11 : 14);
    } else {
      imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
      tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
      tvParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
      tvParams.leftMargin = (int) DensityUtil.dip2px(getContext(),3);
      tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    imageView.setLayoutParams(imageParams);
    tv.setLayoutParams(tvParams);
    // 0 means unset: background items then get white, and the others get the theme colour at index
    // 2.
    if(0 != textColor){
      tv.setTextColor(textColor);
    }else{
      tv.setTextColor(getResources().getColor(drawBackground?
              R.color.white : styleAttributes.getResourceId(2, 0)));
    }

    itemLayout.addView(tv);

    OnClickListener listener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener field is read at click time, so setting or replacing it after items are
        // added still takes effect; the boolean that onItemSelected returns is ignored.
        int itemId = (Integer) v.getTag(R.id.floating_action_tag_item_id);
        if (itemSelectedListener != null) {
          itemSelectedListener.onItemSelected(itemId);
        }
      }
    };

    itemLayout.setOnClickListener(listener);

    // add this item to container
    if (!drawBackground && itemContainer.getChildCount() > 0) {
      // Runs only for a non-background item that is not the first in the container, so a
      // background item never gets a divider placed before it.
      addDivider();
    }

    itemContainer.addView(itemLayout);

    return itemLayout;
  }
  private View createItemView(int itemId, String itemName, int resId, String logoUrl,
                              boolean drawBackground, int backgroundId) {
    return createItemView(itemId, itemName, resId, logoUrl, drawBackground, backgroundId, 3, 0);
  }

  @SuppressLint("NewApi")
  private void addDivider() {
    View view = new View(getContext());
    view.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
    ViewUtil.setBackground(view,getResources().getDrawable(styleAttributes.getResourceId(1, 0)));
    itemContainer.addView(view);
  }

  public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
    this.itemSelectedListener = listener;
  }

  public void setItemOrientation(int orientation) {
    itemOrientation = orientation;
  }

  /**
   * The top divider stays, and the item orientation and the listener keep their values.
   */
  public void removeAllItems() {
    itemContainer.removeAllViews();
  }

  public interface OnMenuItemSelectedListener {

    boolean onItemSelected(int itemId);
  }
  
  
  /**
   * 更多菜单的选项构造器
   */
  public static class MoreMenuItemBuilder {
    
    @SuppressWarnings("rawtypes")
    private ArrayAdapter adapter;
    private Map<Integer, Integer> itemIds = new HashMap<Integer, Integer>();
    
    @SuppressWarnings("unchecked")
    public MoreMenuItemBuilder(Context context) {
      // Backs the adapter with the popup menu item layout; the constructor adds no items.
      adapter = new ArrayAdapter(context, R.layout.widget_popup_menu_item_layout);
    }

  }
}
