/*
 * Base ViewHolder whose subclasses receive a value of type T in bind.
 */
package com.lorrizo.hurdlex.main

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseConcatHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(adapter: T)
}
