package com.pelnevio.bibleoffline_pt_ra.android.models

/** A verse of the day: day of the year (julian), book code, chapter and verse. */
data class VerseDayModel(val julian: Int?, val livro: String?, val cap: Int?, val ver: String?)
