/*
 * Fills a RecyclerView with one inflated row per channel triple, treating the elements as name,
 * stream address and logo address. Each bind sets the name and loads the logo through Glide when
 * one is given. A click on the row calls the callback with that channel's stream address.
 */
package com.lanrilio.maxiptv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

class ChannelAdapter(
    private val channels: List<Triple<String, String, String>>,
    private val onChannelSelected: (String) -> Unit,
    currentIndex: Int
) : RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.channel_item, parent, false)
        return ChannelViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val (channelName, channelUrl, logoUrl) = channels[position]

        holder.textView.text = channelName

        // An empty third element skips the Glide load entirely, so no request is made for channels
        // without a logo.
        if (logoUrl.isNotEmpty()) {
            Glide.with(holder.itemView.context)
                .load(logoUrl)
                .into(holder.logoView)
        }

        holder.itemView.setOnClickListener {
            onChannelSelected(channelUrl)
        }
    }

    override fun getItemCount(): Int = channels.size

    class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.text_view_channel_name)
        val logoView: ImageView = itemView.findViewById(R.id.image_view_channel_logo)
    }
}
