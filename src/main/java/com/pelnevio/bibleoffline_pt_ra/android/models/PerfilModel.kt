package com.pelnevio.bibleoffline_pt_ra.android.models

/** A profile / podcast menu entry: icon resource, title, value text and count. */
data class PerfilModel(val imageInt: Int, val titleLabel: String?, val valueLabel: String?, val count: Int)
