/*
 * Binds each Tool to a row_tool view for a ListView, inflating a new row only when the list
 * supplies no view to recycle. A private holder caches the title and icon views in the row's tag,
 * so recycled rows skip the findViewById lookups.
 */
package com.lorrizo.hurdlex.tools

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.lorrizo.hurdlex.R

class ToolsAdapter(items: ArrayList<Tool>, ctx: Context) :
    ArrayAdapter<Tool?>(ctx, R.layout.row_tool, items) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View?
        val holder: ToolViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_tool, parent, false)
            holder = ToolViewHolder()
            holder.title = view.findViewById<TextView>(R.id.tvToolName)
            holder.image = view.findViewById<ImageView>(R.id.ivToolIcon)
        } else {
            view = convertView
            // A recycled view always carries a holder, because every row this adapter returns gets
            // its tag set before it is returned.
            holder = view.tag as ToolViewHolder
        }
        // Items come from the list passed to the constructor; the non-null assertion throws if
        // that list holds a null entry.
        val item = getItem(position)!!
        holder.title!!.text = item.title
        holder.image!!.setImageResource(item.image)
        holder.image!!.setOnClickListener { }
        view.tag = holder
        return view
    }

    private class ToolViewHolder {
        internal var title: TextView? = null
        internal var image: ImageView? = null
    }

}
