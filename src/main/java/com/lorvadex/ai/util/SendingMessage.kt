/*
 * Binds a RecyclerView to the chat list shared through SingletonData and appends timestamped
 * messages to that same list. Call showDataToRecyclerView before kirim, so that the insert notice
 * has an adapter to reach.
 */
package com.lorvadex.ai.util

import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvadex.ai.adapter.ChatAdapter
import com.lorvadex.ai.model.PesanChat
import com.lorvadex.ai.model.SingletonData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows the conversation kept in SingletonData and adds messages to it. user 1 is the user,
 * any other value the bot.
 */
class SendingMessage(private val recyclerView: RecyclerView, private val activity: Activity) {

    private val data = SingletonData.instance.data

    fun showDataToRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = ChatAdapter(data)
    }

    fun kirim(user: Int, pesan: String) {
        // Sending time as hours and minutes, for example 14:05, in the default time zone.
        val waktu = SimpleDateFormat("HH:mm", Locale("id", "ID")).format(Date())
        data.add(PesanChat(user, pesan, waktu))
        // Only the new last position is announced. With no adapter set, ?. skips the notice, but
        // the list still grows.
        recyclerView.adapter?.notifyItemInserted(data.size - 1)
        scrollTo()
    }

    fun scrollTo() {
        // The guard keeps an empty list from scrolling to position -1.
        if (data.isNotEmpty()) recyclerView.scrollToPosition(data.size - 1)
    }
}
