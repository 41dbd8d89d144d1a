/*
 * Holds a column header cell of the table: its title, a sort button, and top and bottom divider
 * lines. bind sets the title, shows or hides both dividers together and sizes the container to the
 * column width the caller passes.
 */
package com.sollenex.android.stock.tableholder;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.stock.view.tableview.CommentActionListener;
import com.sollenex.android.stock.view.tableview.adapter.recyclerview.holder.CommandHandler;
import com.sollenex.android.stock.view.tableview.sort.SortState;
import com.sollenex.android.stock.view.tableview.uidata.ColumnHeaderCell;

public class ColumnHeaderViewHolder extends CommandHandler {

    public final TextView titleText;

    public final LinearLayout container;
    public final ImageButton sortButton;

    private final View bottomLine;
    private final View topLine;

    public final Drawable ascendingIcon;
    public final Drawable descendingIcon;

    public final CommentActionListener sortListener;
    private static final String TAG = "ColumnHeaderViewHolder";


    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * sortListener is kept in a public final field for callers to reach through the holder.
     */
    public ColumnHeaderViewHolder(View itemView, CommentActionListener sortListener) {
        super(itemView);

        this.sortListener = sortListener;

        // Init all Views from item Layout Here
        titleText = (TextView) itemView.findViewById(R.id.column_header_textView);

        container = (LinearLayout) itemView.findViewById(R.id.column_header_container);

        sortButton = (ImageButton) itemView.findViewById(R.id.column_header_sortButton);

        bottomLine = itemView.findViewById(R.id.header_bottom_line);
        topLine = itemView.findViewById(R.id.header_top_line);

        // Initialize drawables
        ascendingIcon = ContextCompat.getDrawable(itemView.getContext(), R.drawable.btn_add);
        descendingIcon = ContextCompat.getDrawable(itemView.getContext(), R.drawable.btn_add);

        // Giving the button a listener makes it clickable, so taps on it are consumed without any
        // action.
        sortButton.setOnClickListener(emptyClickListener);
    }

    public void bind(ColumnHeaderCell cellItemModel, int mWidthSize, boolean show) {
        // Set the cell text
        titleText.setText(String.valueOf(cellItemModel.getValue()));
        // INVISIBLE keeps the lines' space, so headers with and without dividers share the same
        // layout.
        bottomLine.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        topLine.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        // Change the container (Linear layout) width
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // The layout params are changed in place; requestLayout on the title reaches the
        // container, so the new width applies.
        params.width = mWidthSize;
        titleText.requestLayout();
    }

    @Override
    public void updateBackground(int pos) {
        DensityUtil.getColorFromAttr(R.attr.attr_color_bg, container.getContext());
    }

    @Override
    public void onSortStateChanged(SortState state) {
    }
}
