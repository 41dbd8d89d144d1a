/*
 * Debounces clicks through one shared timestamp, so a click within 500 ms of the previous click,
 * on any view, is dropped.
 */
package com.sollenex.android.stock.click

import android.view.View

/**
 * 防止重复点击
 */
private var lastClickTime = 0L
private const val clickIntervalMillis = 500L

fun View.setDebouncedClickListener(listener: (View) -> Unit) {
    setOnClickListener {
        if (!isRapidClick()) {
            listener(it)
        }
    }
}

fun isRapidClick(): Boolean {
    val currentTime = System.currentTimeMillis()
    // Rejected clicks still move the timestamp forward.
    val rapidClick = currentTime - lastClickTime <= clickIntervalMillis
    lastClickTime = currentTime
    return rapidClick
}
