/*
 * Binds a list of channel triples to inflated rows in a RecyclerView. Each row shows the first
 * element as its name and loads the third element as a logo with Glide. The adapter keeps its own
 * selected index and moves it to whichever row gains focus, marking that row selected. A click
 * hands the row's second element to the supplied callback.
 */
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lanrilio.maxiptv.R

class ChannelAdapter(
    private val channels: List<Triple<String, String, String>>,
    private val onChannelSelected: (String) -> Unit,
    private var currentIndex: Int
) : RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.channel_item, parent, false)
        return ChannelViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val (channelName, _, logoUrl) = channels[position]
        holder.textViewChannelName.text = channelName
        Glide.with(holder.itemView.context).load(logoUrl).into(holder.imageViewChannelLogo)
        // A rebind triggered by notifyItemChanged reads currentIndex again here, so the row that
        // last took focus stays marked selected.
        holder.itemView.isSelected = position == currentIndex
        
        holder.itemView.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                currentIndex = position
                notifyItemChanged(position)
            }
            view.isSelected = hasFocus
        }

        holder.itemView.setOnClickListener {
            onChannelSelected(channels[position].second)
        }
    }

    override fun getItemCount(): Int = channels.size

    class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageViewChannelLogo: ImageView = itemView.findViewById(R.id.image_view_channel_logo)
        val textViewChannelName: TextView = itemView.findViewById(R.id.text_view_channel_name)
    }
}
