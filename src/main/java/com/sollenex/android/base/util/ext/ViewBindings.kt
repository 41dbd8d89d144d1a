package com.sollenex.android.base.util.ext

import android.app.Activity
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A view of the activity's layout, looked up by id on first use (after setContentView).
 */
fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> = object : ReadOnlyProperty<Activity, V> {
    private var view: V? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Activity, property: KProperty<*>): V =
        view ?: (thisRef.findViewById<View>(id) as V).also { view = it }
}
