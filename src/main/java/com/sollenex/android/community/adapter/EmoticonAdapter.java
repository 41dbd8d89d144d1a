/*
 * Fills a grid with one ImageView per drawable in a fixed list, using a selector background taken
 * from the current theme. Items are identified only by position: getItem returns null and
 * getItemId returns 0, so click handling has only the position to work with.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.ViewUtil;

import java.util.List;

public class EmoticonAdapter extends BaseAdapter {

	private List<Drawable> drawables = null;
	private Context context = null;

	public EmoticonAdapter(Context paramContext, List<Drawable> paramList) {
		this.context = paramContext;
		this.drawables = paramList;
	}

	public int getCount() {
		return this.drawables.size();
	}

	public Object getItem(int paramInt) {
		return null;
	}

	public long getItemId(int paramInt) {
		return 0;
	}

	public View getView(int paramInt, View paramView,
						ViewGroup paramViewGroup) {
		ImageView imageView;
		if (paramView == null) {
			imageView = createImageView();
		} else {
			// A recycled view that is not an ImageView is replaced, because the binding below
			// needs an ImageView.
			if (!(paramView instanceof ImageView)) {
				imageView = createImageView();
			} else {
				imageView = (ImageView) paramView;
			}
		}

		imageView.setImageDrawable(drawables.get(paramInt));
		// The selector is resolved from the theme on every bind, so a theme change appears on
		// cells bound after it.
		int emotSelector = ResourceUtils.getThemeResourceId(R.attr.attr_bg_emoji_selector, this.context.getTheme());
		ViewUtil.setBackground(imageView, emotSelector);
		return imageView;
	}

	private ImageView createImageView() {
		ImageView imageView = new ImageView(this.context);
		int padding = this.context.getResources().getDimensionPixelOffset(R.dimen.emoticon_input_padiing);
		int height = this.context.getResources().getDimensionPixelOffset(R.dimen.emoticon_input_height);
		// Width fills the grid cell and height comes from a dimension resource.
		// AbsListView.LayoutParams is the params type that list and grid parents use for their
		// children.
		imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setPadding(0, padding, 0, padding);
		return imageView;
	}

}
