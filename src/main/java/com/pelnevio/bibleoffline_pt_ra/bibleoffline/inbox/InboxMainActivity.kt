package com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.R

/**
 * Messages screen opened from the homes' links and push extras, and from the profile tab.
 * The app keeps no received messages, so it shows that there are none.
 */
class InboxMainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.more_mensagens)
        val empty = TextView(this)
        empty.setPadding(48, 48, 48, 48)
        empty.setText(R.string.inbox_vazia)
        setContentView(empty)
    }
}
