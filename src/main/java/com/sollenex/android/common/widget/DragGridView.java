/*
 * Lets a user long-press a grid item and drag it to a new slot, with the adapter list reordered to
 * match. A touch-down schedules a 200 ms long-press runnable; when it fires, startDrag places an
 * enlarged snapshot of the pressed child in a window overlay and hides the item's slot through the
 * adapter. Each move then repositions the overlay and calls reorderItems, which slides the items
 * between the old and new slot one cell over with animations. Only when the last of those
 * animations ends is DragAdapter.moveItem called and dragPosition advanced. Lifting or cancelling
 * the touch removes the overlay and clears the hidden slot.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * GridView增加拖拽功能
 */
public class DragGridView<T extends DragGridView.DragAdapter> extends GridView {

    /**
     * 按下时的position
     */
    private int pressedPosition;
    /**
     * Adapter position the dragged item holds now. It starts at pressedPosition and moves to the
     * target only when a batch of shift animations has finished.
     */
    private int dragPosition;

    /**
     * Raw screen coordinates of ACTION_DOWN. They feed the 10-pixel long-press cancel test, the
     * exact-position click test and the overlay offset.
     */
    private float downX;
    private float downY;

    private ViewGroup parentLayout; //用于拖动时阻止其上层View截获MotionEvent
    private boolean dragging = false; //正在拖拽

    private View pressedView;

    /**
     * 手指于view的offset
     */
    private int touchOffsetX;
    /**
     * Finger position minus the centre of the pressed view at drag start. Example: a 200x100 view
     * at (100,200) pressed at (150,260) has its centre at (200,250), so the offset is (-50,10).
     */
    private int touchOffsetY;

    private int verticalSpacing; //上下间隔

    private ImageView dragImage; //被拖拽的视图
    /**
     * One instance is reused for every drag; its x and y are rewritten on each move.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    /**
     * Marks the final animation of the current reorder batch, so that only its end commits the
     * move.
     */
    private String pendingAnimationId;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int subLayoutId) {
        super(context, attrs, subLayoutId);
        initViews();
    }

    public View getParentView() {
        return parentLayout;
    }

    public void setParentView(ViewGroup parentLayout) {
        this.parentLayout = parentLayout;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST height this large lets the grid take the full height of all rows, so every
        // item has a child view. Code below uses adapter positions directly as getChildAt indexes.
        // The shift by 2 keeps the size within the bits MeasureSpec has for it.
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }

    private void initViews() {
        layoutParams = new WindowManager.LayoutParams();
        dragImage = new ImageView(getContext());
        // The tag works as a flag: 1 while the overlay is added to the window manager, 0
        // otherwise. It is checked before every removeView.
        dragImage.setTag(0);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Read once at construction, so it reflects the value from the XML attributes.
        verticalSpacing = getVerticalSpacing();
    }

    public void cancelDrag() {
        // Removes only a long press that has not fired yet. A drag already running goes on until
        // ACTION_UP or ACTION_CANCEL.
        cancelPendingDrag();
    }

    public void cancelPendingDrag() {
        handler.removeCallbacks(longPressRunnable);
    }

    private void startDrag() {
        // pressedPosition is -1 when the press landed between items. canDrag is still asked first;
        // getChildAt(-1) then gives null and the next check stops the drag.
        if (!((DragAdapter)getAdapter()).canDrag(pressedPosition)) {
            return;
        }
        //按下的位置没有对应的子视图
        if (pressedView == null) {
            return;
        }

        if (parentLayout != null) {
            parentLayout.requestDisallowInterceptTouchEvent(true); //请求不对MotionEvent进行拦截
        }
        dragPosition = pressedPosition;
        pressedView.destroyDrawingCache(); //清掉绘图缓存,以便获取到新视图
        pressedView.setDrawingCacheEnabled(true); //getDrawingCache()要先设置为true才有值
        Bitmap bitmap = Bitmap.createBitmap(pressedView.getDrawingCache()); //获取视图截图
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        // With a 200x100 snapshot, the overlay becomes 220x110.
        float scale = 1.1f; //设置放大倍数
        layoutParams.width = (int) (scale * bitmap.getWidth());
        layoutParams.height = (int) (scale * bitmap.getHeight());

        int[] loc = new int[2];
        pressedView.getLocationInWindow(loc);

        touchOffsetX = (int) (downX - (loc[0] + bitmap.getWidth() / 2));
        touchOffsetY = (int) (downY - (loc[1] + bitmap.getHeight() / 2));

        // The extra 20 px of width is split evenly, so x shifts 10 px left and the enlarged image
        // stays centred over the original view.
        layoutParams.x = loc[0] - (int) ((scale - 1) * bitmap.getWidth()) / 2;
        layoutParams.y = loc[1] - (int) ((scale - 1) * bitmap.getHeight()) / 2;

        // The overlay neither takes focus nor receives touches, so the rest of the gesture keeps
        // coming to this grid. It is laid out in screen coordinates to match the getRawX and
        // getRawY values used while moving.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;

        // An overlay left from an earlier drag is detached first, because adding a view that is
        // already attached to the window manager fails.
        if ((Integer)dragImage.getTag() == 1) {
            windowManager.removeView(dragImage);
            dragImage.setTag(0);
        }

        dragImage.setImageBitmap(bitmap);
        dragImage.setTag(1);

        windowManager.addView(dragImage, layoutParams); //在窗口中添加视图
        dragging = true;

        //隐藏拖拽项
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((DragAdapter)getAdapter()).setHiddenPosition(pressedPosition);
            }
        }, 10);
        pressedView.setDrawingCacheEnabled(false);
    }

    /**
     * Created with the view, so the long press runs on the thread that builds the view.
     */
    final Handler handler = new Handler();
    final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger2.info("snowball_log", "action_down");
                downX = ev.getRawX();
                downY = ev.getRawY();

                // pointToPosition returns -1 when the point hits no item.
                pressedPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                pressedView = getChildAt(pressedPosition);

                // The pending runnable is removed by a move beyond 10 px, by ACTION_UP or
                // ACTION_CANCEL, or by cancelPendingDrag.
                handler.postDelayed(longPressRunnable, 200); //延迟加载,手指在200ms内沿X/Y方向的移动量大于10个像素,就不认为是长按了

                // On every touch-down, the soft keyboard is hidden 400 ms later on
                // ThreadUtils.ioWorker.
                ThreadUtils.ioWorker.schedule(new Action0() {
                    @Override
                    public void call() {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getWindowToken(), 0);
                        }
                    }
                }, 400, TimeUnit.MILLISECONDS);

                break;

            case MotionEvent.ACTION_MOVE:
                Logger2.info("snowball_log", String.format(Locale.CHINA, "action_move x: %f  y: %f", ev.getRawX(), ev.getRawY()));
                if (dragging) {
                    // With the example offset (-50,10) and a 220 px overlay, rawX 150 gives
                    // 150+50-110 = 90. That equals the x set in startDrag, so the image does not
                    // jump on the first move.
                    layoutParams.x = (int) (ev.getRawX() - touchOffsetX - dragImage.getWidth() / 2);
                    layoutParams.y = (int) (ev.getRawY() - touchOffsetY - dragImage.getHeight() / 2);
                    windowManager.updateViewLayout(dragImage, layoutParams);

                    // Subtracting the offset from the local coordinates gives roughly the centre
                    // of the dragged image inside the grid. Reordering therefore follows the image
                    // centre rather than the finger.
                    int left = (int) ev.getX() - touchOffsetX;
                    int right = (int) ev.getY() - touchOffsetY;
                    reorderItems(left, right);
                } else {
                    float absX = Math.abs(ev.getRawX() - downX); //手指在X轴方向的移动量
                    float absY = Math.abs(ev.getRawY() - downY); //手指在Y轴方向的移动量
                    // Any movement above 10 px on either axis before the 200 ms pass means no drag
                    // will start for this touch.
                    if ((absX > 10) || (absY > 10)) { //这种情况视为拖动,不视为长按,移除长按事件
                        handler.removeCallbacks(longPressRunnable);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger2.info("snowball_log", "action_up");
                handler.removeCallbacks(longPressRunnable);
                if (dragging) {
                    if (parentLayout != null) {
                        parentLayout.requestDisallowInterceptTouchEvent(false); //还原MotionEvent拦截
                    }
                    ((DragAdapter)getAdapter()).clearHiddenPosition();
                    if ((Integer)dragImage.getTag() == 1) {
                        windowManager.removeView(dragImage); //移除拖动视图
                        dragImage.setTag(0);
                    }

                    dragging = false;
                    // Cleared here so the next drag is not blocked. A shift animation still
                    // running will still reach onAnimationEnd, call moveItem and then clear the
                    // hidden slot.
                    animating = false;
                } else {
                    //判断是不是触发了点击.往意外的方向拖了很小的距离,或者长按了,都不算是点击.
                    if ((ev.getAction() == MotionEvent.ACTION_UP) && (downX == ev.getRawX()) && (downY == ev.getRawY())) {
                        int currentPosition = pointToPosition((int)ev.getX(), (int)ev.getY());
                        ((DragAdapter)getAdapter()).onItemClick(currentPosition);
                    }
                }
                break;
        }
        // Every event is also passed to GridView, so its own scrolling and selection still see the
        // gesture.
        return super.onTouchEvent(ev);
    }

    /**
     * Set when any shift animation starts. It is cleared when the batch's last animation ends or
     * the finger lifts. While it is set, reorderItems ignores new targets.
     */
    private boolean animating = false;

    private void reorderItems(int x, int y) {
        int lastPosition = pointToPosition(x, y); //当前移动到的位置
        //前拖拽项是否有必要移动，或超出范围
        if (lastPosition != dragPosition && lastPosition > -1 ) {
            if (animating) {
                return;
            }
            DragAdapter adapter = (DragAdapter)getAdapter();
            // A position that cannot be dragged is also refused as a drop target.
            if (!adapter.canDrag(lastPosition)) {
                return;
            }
            boolean isForward = lastPosition > dragPosition; //确定移动的方向
            int startPosition = dragPosition;
            int endPosition = lastPosition;
            int nextPosition = isForward ? startPosition + 1 : startPosition - 1;

            View view;
            float toX;
            float toY;
            // Forward example with 3 columns, dragging from 1 to 4: item 2 slides one cell left.
            // Item 3, at column 0, jumps to column 2 of the row above (toX 2w, toY -(h+spacing)).
            // Item 4 slides left, and the loop stops once startPosition reaches 4.
            while (((startPosition < endPosition) && (isForward)) || ((startPosition > endPosition) && (!isForward))) {
                if (isForward) {
                    view = getChildAt(nextPosition);
                    toX = -view.getWidth();
                    toY = 0;
                    int columnNum = getNumColumns();
                    if (nextPosition % columnNum == 0) {
                        toX = view.getWidth() * (columnNum - 1);
                        toY = -view.getHeight() - verticalSpacing;
                    }
                } else {
                    // Backward is the mirror case: items slide one cell right. An item in the last
                    // column wraps to column 0 of the row below.
                    view = getChildAt(nextPosition);
                    toX = view.getWidth();
                    toY = 0;
                    int columnNum = getNumColumns();
                    if ((nextPosition + 1) % columnNum == 0) {
                        toX = -view.getWidth() * (columnNum - 1);
                        toY = view.getHeight() + verticalSpacing;
                    }
                }
                // nextPosition equals endPosition only on the final pass, so only that animation
                // is recorded as pending.
                animateItemMove(view, toX, toY, nextPosition, endPosition);
                startPosition = nextPosition;
                nextPosition = isForward ? startPosition + 1 : startPosition - 1;
            }
        }
    }

    private void animateItemMove(final View view, float toX, float toY, final int fromPosition, final int endPosition) {
        TranslateAnimation translateAnimation = createTranslateAnimation(toX, toY);
        if (fromPosition == endPosition) {
            // toString gives the animation object's identity string. onAnimationEnd compares it,
            // and the ends of earlier animations in the batch do nothing.
            pendingAnimationId = translateAnimation.toString();
        }
        view.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Moves the dragged item from dragPosition to endPosition and keeps its new slot
                // hidden.
                if ((!TextUtils.isEmpty(pendingAnimationId)) && (pendingAnimationId.equals(animation.toString()))) {
                    ((DragAdapter)getAdapter()).moveItem(endPosition, dragPosition);
                    dragPosition = endPosition; //更新手指正在拖拽的项position
                    animating = false;
                    // If the finger lifted during the animation, ACTION_UP has already run, so the
                    // hidden slot is cleared here instead.
                    if (!dragging) {
                        ((DragAdapter)getAdapter()).clearHiddenPosition();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private TranslateAnimation createTranslateAnimation(float toX, float toY) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, toX, 0, toY);
        translateAnimation.setDuration(200);
        // Keeps each shifted view at its end offset after the 200 ms run.
        translateAnimation.setFillAfter(true);
        return translateAnimation;
    }

    /**
     * Holds the item list, the single hidden slot and the hooks that DragGridView calls during a
     * drag.
     */
    public static abstract class DragAdapter<T> extends BaseAdapter {

        /**
         * Copies the given elements into the adapter's own list, so later changes to the argument
         * are not seen.
         */
        public void setItems(List<T> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public T getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View subLayoutId, ViewGroup viewGroup) {
            View view = createItemView(position, subLayoutId, viewGroup);
            return view;
        }

        protected abstract View createItemView(int position, View subLayoutId, ViewGroup viewGroup);

        protected List<T> items = new ArrayList<>();

        /**
         * -1 means no slot is hidden.
         */
        private int hiddenPosition = -1;

        @Override
        public int getItemViewType(int position) {
            // Reports 1 for the hidden slot and 0 otherwise, so createItemView can check
            // getItemViewType to tell which slot to draw as empty.
            if (hiddenPosition == position) {
                return 1;
            } else {
                return 0;
            }
        }

        public void clearHiddenPosition() {
            hiddenPosition = -1;
            notifyDataSetChanged();
        }

        /**
         * from is the target and to is the dragged item's current index. For [A,B,C,D,E],
         * moveItem(1,3) inserts D at 1 and removes index 4, giving [A,D,B,C,E]. moveItem(4,1)
         * inserts B at 5 and removes index 1, giving [A,C,D,E,B].
         */
        public void moveItem(int from, int to) {
            if (from < to) {
                items.add(from, getItem(to));
                items.remove(to + 1);
            } else {
                items.add(from + 1, getItem(to));
                items.remove(to);
            }
            // The dragged item's new slot stays hidden while the overlay still shows it.
            hiddenPosition = from;
            notifyDataSetChanged();
        }

        public void setHiddenPosition(int position) {
            hiddenPosition = position;
            notifyDataSetChanged();
        }

        /**
         * Does nothing by default. It may receive -1 when the click landed between items.
         */
        public void onItemClick(int currentPosition) {

        }

        /**
         * Allows every position by default. It is asked for the pressed item and for each drop
         * target.
         */
        public boolean canDrag(int position) {
            return true;
        }
    }
}
