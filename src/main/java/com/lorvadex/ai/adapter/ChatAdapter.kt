/*
 * Shows a list of chat messages in a RecyclerView, with one of two bubble layouts per item.
 * getItemViewType uses each message's user value as the view type. onCreateViewHolder and
 * onBindViewHolder both check that value against VIEW_TYPE_MY_SELF, so the casts while binding
 * match the holder that was created. The adapter keeps the list reference it was given and only
 * reads it, so callers must notify it after changing the list.
 */
package com.lorvadex.ai.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvadex.ai.R
import com.lorvadex.ai.model.PesanChat

class ChatAdapter(private val listChat: List<PesanChat>) : RecyclerView.Adapter<ChatAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder: ViewHolder

        // Example: user 1 gets me_bubble; user 0, 2 or any other value gets bot_bubble.
        if (viewType != VIEW_TYPE_MY_SELF) {
            val view = inflater.inflate(R.layout.bot_bubble, parent, false)
            holder = ViewHolderChatItemBot(view)
        } else {
            val viewUser = inflater.inflate(R.layout.me_bubble, parent, false)
            holder = ViewHolderChatItemMySelf(viewUser)
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        return listChat[position].user
    }

    override fun getItemCount(): Int {
        return listChat.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val chat = listChat[position]

        // This must use the same test as onCreateViewHolder, or the holder cast below throws
        // ClassCastException.
        if (listChat[position].user != VIEW_TYPE_MY_SELF) {
            (holder as ViewHolderChatItemBot).txtMsgBot.text = chat.pesan
            holder.txtTimeBot.text = chat.waktu

            // Bot bubbles always show the logo drawable as the avatar, cropped to a circle and
            // sized to 100 by 100 pixels, whatever the message holds.
            Glide.with(holder.itemView)
                    .load(R.drawable.logo)
                    .apply(RequestOptions().circleCrop())
                    .apply(RequestOptions().override(100, 100))
                    .into(holder.img)
        } else {
            (holder as ViewHolderChatItemMySelf).txtTimeMySelf.text = chat.waktu
            holder.txtMsgMySelf.text = chat.pesan
        }
    }

    /**
     * Sub - Class
     */
    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Looks up the bot bubble's views once, so that binding only sets text and the image.
     */
    inner class ViewHolderChatItemBot(itemView: View) : ViewHolder(itemView) {
        var txtMsgBot: TextView
        var txtTimeBot: TextView
        var img: ImageView

        init {
            txtMsgBot = itemView.findViewById(R.id.botMsg)
            txtTimeBot = itemView.findViewById(R.id.botTime)
            img = itemView.findViewById(R.id.circleImageView)
        }
    }

    inner class ViewHolderChatItemMySelf(userView: View) : ViewHolder(userView) {
        var txtMsgMySelf: TextView
        var txtTimeMySelf: TextView

        init {
            txtMsgMySelf = userView.findViewById(R.id.userMsg)
            txtTimeMySelf = userView.findViewById(R.id.userTime)
        }
    }

    companion object {
        /**
         * The user value that marks the device user's own messages; any other value is shown as a
         * bot message.
         */
        private const val VIEW_TYPE_MY_SELF = 1
    }
}
