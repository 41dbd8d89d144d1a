/*
 * Lets a source of selection events accept the listener it calls.
 */
package com.sollenex.android.common.widget.selection;

/**
 * 监听事件的注册器
 */
public interface ListenerRegistry {
    void register(SelectionListener listener);
}
