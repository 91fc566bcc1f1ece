package com.pelnevio.bibleoffline_pt_ra.android.models

/** A reel: reference title, video and image URLs, description, date, key, book/chapter/verse; or an ad slot. */
data class MediaObject(
    val title: String,
    val mediaUrl: String,
    val thumbnail: String,
    val description: String,
    val date: String,
    val key: String,
    val livro: String,
    val cap: String,
    val ver: String,
    val isAd: Boolean
)
