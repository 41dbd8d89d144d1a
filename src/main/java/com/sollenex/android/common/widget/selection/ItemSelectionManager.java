/*
 * Keeps single selection over a list of SelectableItem objects. The constructor registers
 * innerListener with the given ListenerRegistry, and dispatch feeds that same listener directly;
 * either path updates the items and then forwards the event unchanged to the listener set through
 * setListener. setItems must come first, since with no items an event is dropped before reaching
 * that listener.
 */
package com.sollenex.android.common.widget.selection;

import android.view.View;

import java.util.ArrayList;

public class ItemSelectionManager {

    private ListenerRegistry registrar;
    private SelectionListener listener;
    private ArrayList<SelectableItem> items;

    /**
     * 这里只处理单选情况
     */
    SelectionListener innerListener = new SelectionListener() {
        @Override
        public void onItemChanged(View view, String key, int index, boolean selected) {
            //判断状态可用
            if (items == null || items.isEmpty()) {
                return;
            }

            if (!selected) {
                // 各item的状态首先初始化
                resetItems();
                // 然后将选中item的状态变为选中状态
                if(0 <= index && index < items.size() && items.get(index) != null){
                    items.get(index).onSelected();
                }

            }else{
                // 将该item的状态变为取消选中状态
                if(0 <= index && index < items.size() && items.get(index) != null){
                    items.get(index).onDeselected();
                }
            }

            if (listener != null) {
                listener.onItemChanged(view, key, index, selected);
            }
        }
    };

    /**
     * Registering here lets the registry call innerListener as soon as the manager exists.
     */
    public ItemSelectionManager(ListenerRegistry registrar) {
        this.registrar = registrar;
        registrar.register(innerListener);
    }

    /**
     * 分发消息
     */
    public void dispatch(View view, String key, int index, boolean selected) {
        innerListener.onItemChanged(view, key, index, selected);
    }

    /**
     * 注册item
     */
    public void setItems(ArrayList<SelectableItem> items) {
        // The list is held by reference, so later changes to it are seen by the next event.
        this.items = items;
    }

    /**
     * 初始化所有的item为未选中状态
     */
    public void resetItems() {
        if (items == null || items.size() == 0) {
            return;
        }

        for (SelectableItem item : items) {
            if (item != null) {
                item.clearState();
            }
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

}
