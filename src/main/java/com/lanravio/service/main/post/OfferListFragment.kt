package com.lanravio.service.main.post

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.insight.ai.follow.analyzer.follower.app.R
import com.lanravio.service.data.OrderItem
import com.lanravio.service.entity.ItemClickEvent
import org.greenrobot.eventbus.EventBus

/**
 * One offer page of the post page V5: a row per offer of the settings; a tap posts
 * [ItemClickEvent] with the row's [OrderItem].
 */
abstract class OfferListFragment : Fragment() {

    /** The rows: the text shown and the order item a tap posts. */
    protected abstract fun offerRows(): List<Pair<String, OrderItem>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = inflater.inflate(R.layout.fragment_offer_list, container, false) as RecyclerView
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = RowAdapter(offerRows())
        return list
    }

    private class RowAdapter(private val rows: List<Pair<String, OrderItem>>) :
        RecyclerView.Adapter<RowAdapter.RowHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
            RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_offer, parent, false) as TextView)

        override fun onBindViewHolder(holder: RowHolder, position: Int) {
            val (text, item) = rows[position]
            holder.text.text = text
            holder.text.setOnClickListener { EventBus.getDefault().post(ItemClickEvent(item)) }
        }

        override fun getItemCount(): Int = rows.size

        class RowHolder(val text: TextView) : RecyclerView.ViewHolder(text)
    }
}
