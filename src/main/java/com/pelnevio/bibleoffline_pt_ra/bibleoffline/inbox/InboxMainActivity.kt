package com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox

import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.R
import org.json.JSONArray

/**
 * Messages screen opened from the homes' links and push extras, and from the profile tab: the
 * pushes MyFirebaseMessagingService kept (pref "inbox"), newest first; a tap opens one in
 * InboxDetailActivity. With none kept it shows that there are none.
 */
class InboxMainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.more_mensagens)
        val inbox = JSONArray(getSharedPreferences("Options", MODE_PRIVATE).getString("inbox", "[]"))
        val messages = (inbox.length() - 1 downTo 0).map { inbox.getJSONObject(it) }
            .map { mapOf("titulo" to it.optString("titulo"), "conteudo" to it.optString("conteudo")) }
        if (messages.isEmpty()) {
            val empty = TextView(this)
            empty.setPadding(48, 48, 48, 48)
            empty.setText(R.string.inbox_vazia)
            setContentView(empty)
            return
        }
        val list = ListView(this)
        list.adapter = SimpleAdapter(this, messages, android.R.layout.simple_list_item_2,
            arrayOf("titulo", "conteudo"), intArrayOf(android.R.id.text1, android.R.id.text2))
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, InboxDetailActivity::class.java)
                .putExtra("titulo", messages[position]["titulo"]).putExtra("conteudo", messages[position]["conteudo"]))
        }
        setContentView(list)
    }
}
