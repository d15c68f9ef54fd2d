/*
 * Looks up one product row's views once, when the row is created, for IAPAdapter to fill. Name and
 * description are nullable, while price and the buy button are declared non-null.
 */
package com.lorrizo.hurdlex.subscriptions

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrizo.hurdlex.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvItemName: TextView? = view.findViewById(R.id.tvProductName)
    val tvItemDescription: TextView? = view.findViewById(R.id.tvProductDescription)
    val tvItemPrice: TextView = view.findViewById(R.id.tvProductPrice)
    val btnBuy: Button = view.findViewById(R.id.button4)
}
