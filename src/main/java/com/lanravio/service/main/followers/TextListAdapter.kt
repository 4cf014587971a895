/*
 * Shows a list of strings in a RecyclerView, one TextView per row, with every row styled alike by
 * the constructor's highlighted flag: highlighted rows get a background and one text color, the
 * others only a different text color.
 */
package com.lanravio.service.main.followers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.insight.ai.follow.analyzer.follower.app.R

class TextListAdapter(private val context: Context, private val highlighted: Boolean) :
    RecyclerView.Adapter<TextListAdapter.ViewHolder?>() {
    /**
     * The adapter's own copy of the strings, replaced only through setData.
     */
    private val textList: ArrayList<String> = ArrayList()
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val text = textList[position]
        holder.textView?.text = text
        if (highlighted) {
            holder.textView?.setBackgroundResource(R.drawable.kd)
            val color = context.resources.getColor(R.color.az)
            holder.textView?.setTextColor(color)
        } else {
            val color = context.resources.getColor(R.color.hb)
            holder.textView?.setTextColor(color)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.di, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return textList.size
    }

    /**
     * A null or empty list is ignored, so the adapter keeps showing its previous rows rather than
     * clearing them.
     */
    fun setData(stringList: List<String>?) {
        if (stringList != null && !stringList.isEmpty()) {
            textList.clear()
            textList.addAll(stringList)
            notifyDataSetChanged()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Null when the row layout has no such view; binding then skips its text and styling.
         */
        val textView: TextView?

        init {
            textView = itemView.findViewById(R.id.nj)
        }
    }
}
