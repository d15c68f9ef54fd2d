/*
 * Supplies exactly one row, a header inflated from header_top_posts that hosts a horizontal
 * RecyclerView for TopWaversAdapter's items. onCreateViewHolder inflates the header and gives the
 * nested list a horizontal LinearLayoutManager. onBindViewHolder then hands topWaversAdapter to
 * that list through ConcatViewHolder.bind.
 */
package com.lorrizo.hurdlex.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrizo.hurdlex.R

class BaseGridConcatAdapter(
    private val context: Context,
    private val topWaversAdapter: TopWaversAdapter,
    ) :  RecyclerView.Adapter<BaseConcatHolder<*>>() {

    /**
     * viewType is ignored: every holder made here is a ConcatViewHolder, and with getItemCount
     * fixed at 1 this covers the single header.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseConcatHolder<*> {
        val view = LayoutInflater.from(context).inflate(
            R.layout.header_top_posts,
            parent,
            false
        )

        // set the layout manager of our nested recycler view in the header layout header_top_posts.xml
        view.findViewById<RecyclerView>(R.id.rvTopWavers).also { recyclerView ->
            // add layout manager to our horizontal recycler view
            recyclerView.layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        }

        return ConcatViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseConcatHolder<*>, position: Int) {
        // Rejects any holder type other than ConcatViewHolder, which is the only type this adapter
        // creates.
        if (holder !is BaseGridConcatAdapter.ConcatViewHolder) {
            throw IllegalArgumentException("No viewholder to show this data, did you forgot to add it to the onBindViewHolder?")
        }

        holder.bind(topWaversAdapter)
    }

    override fun getItemCount(): Int {
       return 1
    }

    inner class ConcatViewHolder(itemView:View) : BaseConcatHolder<TopWaversAdapter>(itemView) {
       /**
        * The nested list is looked up again on each bind and its adapter reassigned; its layout
        * manager was already set when the holder was created.
        */
       override fun bind(adapter: TopWaversAdapter) {
           // set the adapter of the nested recycler view in the header_top_posts.xml
           itemView.findViewById<RecyclerView>(R.id.rvTopWavers).also { topPostRecyclerView ->
               topPostRecyclerView.adapter = adapter
           }
       }
    }

}
