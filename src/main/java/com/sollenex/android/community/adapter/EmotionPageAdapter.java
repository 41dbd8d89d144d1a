/*
 * Splits the face icons into three pages and shows each page as a grid in a pager. The constructor
 * loads three comma-separated text lists and slices the icon list into pages. instantiateItem
 * builds a grid for one page and maps a tapped cell to the same index in that page's text list. A
 * tap sends the text to the listener set through setOnEmojiClickListener, and a long press shows
 * the text in a toast above the cell.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.community.widget.EmotionWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 表情分页适配器
 */
public class EmotionPageAdapter extends PagerAdapter {

    /**
     * May stay null; taps are then ignored.
     */
    private EmotionWidget.EmotionClickListener mListener;
    private List<List<Drawable>> mData;
    private List<List<String>> mTexts;

    public EmotionPageAdapter(Context context) {
        // Text page i is matched by index to icon page i, so each split list must line up
        // one-to-one with that page's grid cells.
        List<String> textList1 = Arrays.asList(ResourceUtils.getResources().getString(R.string.face_texts_slide1).split(","));
        List<String> textList2 = Arrays.asList(ResourceUtils.getResources().getString(R.string.face_texts_slide2).split(","));
        List<String> textList3 = Arrays.asList(ResourceUtils.getResources().getString(R.string.face_texts_slide3).split(","));
        mTexts = new ArrayList<>();
        mTexts.add(textList1);
        mTexts.add(textList2);
        mTexts.add(textList3);

        mData = new ArrayList<>();

        List<Drawable> drawableList = PicUtil.getFaceIcons(context);
        for (int i = 0; i < 3; i++) {
            List<Drawable> list = new ArrayList<>();
            // Page i takes icons i*27 up to (i+1)*27, clipped to the list size; with 80 icons,
            // page 2 gets indices 54 to 79.
            list.addAll(drawableList.subList(i * 27, Math.min((i + 1) * 27, drawableList.size())));

            // The last icon of the full list is appended to pages 0 and 1, giving them 28 cells
            // each.
            if (i < 2) {
                list.add(drawableList.get(drawableList.size() - 1));
            }
            mData.add(list);
        }
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as the key, so an identity
        // comparison is enough.
        return view == object;
    }

    /**
     * 载入第position页的数据
     */
    @Override
    public Object instantiateItem(final ViewGroup parent, final int position) {
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cmy_emotion_item, null);
        GridView gridView = layout.findViewById(R.id.emoticon_grid_view);
        EmoticonAdapter adapter = new EmoticonAdapter(parent.getContext(), mData.get(position));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int id, long l) {

                // The grid position indexes this page's text list directly. Empty text does
                // nothing, and the delete marker text calls onDeleteClick instead of onEmojiClick.
                String text = mTexts.get(position).get(id);
                if (mListener != null && !TextUtils.isEmpty(text)) {
                    if ("[删除]".equals(text)) {
                        mListener.onDeleteClick();
                    } else {
                        mListener.onEmojiClick(text);
                    }
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int pos,
                                           long id) {

                String text = mTexts.get(position).get(pos);
                Toast toast = Toast.makeText(parent.getContext(), text, Toast.LENGTH_SHORT);
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int x = location[0];
                // Places the toast at the cell's left edge and one and a half cell heights above
                // its top; a cell at y=600 with height 80 gives y=480.
                int y = location[1] - (int) (view.getHeight() * 1.5);
                toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
                toast.show();
                return true;
            }

        });

        parent.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added.
        container.removeView((View) object);
    }

    public void setOnEmojiClickListener(EmotionWidget.EmotionClickListener listener) {
        mListener = listener;
    }

}
