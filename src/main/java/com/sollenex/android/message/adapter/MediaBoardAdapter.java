/*
 * Supplies the fixed cells of the media board grid: four action cells (types 1 to 4, for camera,
 * photo, stock and id card) followed by two blank cells. The list is built once in the
 * constructor, which also picks the day or night icon for each cell from the theme at that moment,
 * so a theme change needs a new adapter. getView inflates or reuses a cell, and
 * MediaBoardHolder.bind draws it according to the item's type. getItemId returns that type, so the
 * id handed to an item click listener is the action type rather than the position.
 */
package com.sollenex.android.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.community.model.Talk;

import java.util.ArrayList;
import java.util.List;

public class MediaBoardAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MediaBoardItem> items;
    private Talk talk;

    public MediaBoardAdapter(Context context, Talk talk) {
        this.context = context;
        this.talk = talk;
        this.inflater = LayoutInflater.from(context);
        this.items = buildItems();
    }

    /**
     * One grid cell. Type 0 means blank and positive types are actions; iconRes and text are only
     * read for positive types.
     */
    public static class MediaBoardItem {
        public int type;
        public int iconRes;
        public String text;
    }

    private List<MediaBoardItem> buildItems() {
        // Read once here; the drawables chosen below do not follow later theme changes.
        boolean nightMode = ThemeManager.getInstance().isNightMode();
        List<MediaBoardItem> items = new ArrayList<MediaBoardItem>();
        MediaBoardItem camera = new MediaBoardItem();
        camera.text = "";
        camera.type = 1;
        camera.iconRes = nightMode ? R.drawable.icon_im_camera_night : R.drawable.icon_im_camera;
        items.add(camera);
        MediaBoardItem photo = new MediaBoardItem();
        photo.text = "";
        photo.type = 2;
        photo.iconRes = nightMode ? R.drawable.icon_im_photo_night : R.drawable.icon_im_photo;
        items.add(photo);
        MediaBoardItem stock = new MediaBoardItem();
        stock.text = "";
        stock.type = 3;
        stock.iconRes = nightMode ? R.drawable.icon_im_stock_night : R.drawable.icon_im_stock;
        items.add(stock);
        MediaBoardItem idCard = new MediaBoardItem();
        idCard.text = "";
        idCard.type = 4;
        idCard.iconRes = nightMode ? R.drawable.icon_im_idcard_night : R.drawable.icon_im_idcard;
        items.add(idCard);

        // blank placeholder cells (type 0) fill the remaining grid slots
        MediaBoardItem empty = new MediaBoardItem();
        // Both blank slots refer to this one object, which nothing alters after creation.
        items.add(empty);

        items.add(empty);
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the cell type, not the position, so both blank cells share id 0.
        return items.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        MediaBoardHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.im_media_board_item, parent, false);
            holder = MediaBoardHolder.create(view);
            view.setTag(holder);
        } else {
            view = convertView;
        }
        holder = (MediaBoardHolder) view.getTag();
        holder.bind(items.get(position));
        return view;
    }

    private static class MediaBoardHolder {
        public ImageView icon;
        public TextView label;

        public static MediaBoardHolder create(View view) {
            MediaBoardHolder holder = new MediaBoardHolder();
            holder.icon = (ImageView) view.findViewById(R.id.im_media_board_image);
            holder.label = (TextView) view.findViewById(R.id.im_media_board_text);
            return holder;
        }

        public void bind(MediaBoardItem item) {
            // Blank cells hide both views, so the grid keeps the slot but shows nothing in it.
            if (item.type == 0) {
                icon.setVisibility(View.INVISIBLE);
                label.setVisibility(View.INVISIBLE);
                return;
            }
            // Type 7 shows the fixed add icon instead of the item's own iconRes.
            if (item.type == 7) {
                icon.setImageResource(R.drawable.kb_icon_tool_add);
                label.setText("");
                return;
            }
            // The remaining positive types use the icon and text stored on the item.
            if (item.type > 0) {
                icon.setImageResource(item.iconRes);
                label.setText(item.text);
            }
        }
    }
}
