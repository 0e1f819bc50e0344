/*
 * Property delegates that find a view by id under a root: the window decor view, the Fragment view
 * or the ViewHolder itemView. Each extension supplies only the root lambda, and ViewBinding does
 * the lookup and caching.
 */
package com.galbedex.base

import android.app.Activity
import android.app.Dialog
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * 按 id 找控件的委托属性：`val title: TextView by bindView(R.id.title)`。
 * 第一次读取时查找并缓存；Fragment 的 View 重建后重新查找。找不到时抛出 IllegalStateException。
 */
fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> =
        ViewBinding(id) { activity: Activity -> activity.window?.decorView }

fun <V : View> Fragment.bindView(id: Int): ReadOnlyProperty<Fragment, V> =
        ViewBinding(id) { fragment: Fragment -> fragment.view }

fun <V : View> Dialog.bindView(id: Int): ReadOnlyProperty<Dialog, V> =
        ViewBinding(id) { dialog: Dialog -> dialog.window?.decorView }

fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
        ViewBinding(id) { holder: RecyclerView.ViewHolder -> holder.itemView }

private class ViewBinding<T, V : View>(private val id: Int, private val root: (T) -> View?) : ReadOnlyProperty<T, V> {

    private var cachedRoot: View? = null
    private var cachedView: V? = null

    /**
     * The root is fetched on every read, and the cache counts only when that root is the identical
     * object (===) stored in cachedRoot. A recreated Fragment view therefore triggers a new
     * lookup, and a null root reaches the throw.
     */
    override fun getValue(thisRef: T, property: KProperty<*>): V {
        val rootView = root(thisRef)
        val cached = cachedView
        if (cached != null && rootView === cachedRoot) {
            return cached
        }
        // The cast is unchecked, so an id that points at another view type fails with
        // ClassCastException where the property is used, not here.
        @Suppress("UNCHECKED_CAST")
        val view = rootView?.findViewById<View>(id) as V?
                ?: throw IllegalStateException("View ID $id for '${property.name}' not found.")
        cachedRoot = rootView
        cachedView = view
        return view
    }
}
