/*
 * Binds a list of SkuDetails to RecyclerView rows inflated from row_inapp_product. Each row's
 * ViewHolder receives that product's title, description and price, and the list size sets the row
 * count.
 */
package com.lorrizo.hurdlex.subscriptions

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.lorrizo.hurdlex.R

class IAPAdapter(val items : ArrayList<SkuDetails>, val context: Context) : RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_inapp_product, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size;
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // The name and description views are nullable in ViewHolder, so these writes are skipped
        // when a view is absent; the price view is declared non-null.
        holder.tvItemName?.text = item.title
        holder.tvItemDescription?.text = item.description
        holder.tvItemPrice.text = item.price
    }
}
