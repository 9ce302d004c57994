/*
 * Shows the channel list as a dialog. It inflates a layout holding a RecyclerView and gives it a
 * vertical linear layout and a ChannelAdapter. When a channel is picked, it passes that channel's
 * address to the caller's callback and then closes itself.
 */
package com.lanrilio.maxiptv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ChannelAdapter

/**
 * This is a top-level value shared by the whole process; the adapter receives a copy of it when
 * the list is built.
 */
var currentIndex: Int = 0

class ChannelPickerFragment(
    private val channels: List<Triple<String, String, String>> = emptyList(),
    private val onChannelSelected: (String) -> Unit = {}
) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.menu_channel_list, container, false)
        setupRecyclerView(view)
        return view
    }

    private fun setupRecyclerView(view: View) {
        val tvChannelList: RecyclerView = view.findViewById(R.id.recycler_view)
        tvChannelList.layoutManager = LinearLayoutManager(context)

        val adapter = ChannelAdapter(
            channels,
            { selectedUrl ->
                onChannelSelected(selectedUrl)
                dismiss()
            },
            currentIndex
        )
        tvChannelList.adapter = adapter
    }
}
