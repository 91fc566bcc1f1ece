package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** Vertical list layout kept by the reader for its verse list. */
class PagerLayoutManager(context: Context) : LinearLayoutManager(context)
