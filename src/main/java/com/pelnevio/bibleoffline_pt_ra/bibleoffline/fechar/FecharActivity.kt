package com.pelnevio.bibleoffline_pt_ra.bibleoffline.fechar

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelnevio.bibleoffline_pt_ra.R

/**
 * Closing screen that the homes open on back at the task root: leaving closes the whole task,
 * the home below included; staying just closes this screen.
 */
class FecharActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fechar)
        findViewById<View>(R.id.fechar_sair)!!.setOnClickListener { finishAffinity() }
        findViewById<View>(R.id.fechar_ficar)!!.setOnClickListener { finish() }
    }
}
