package com.pelnevio.bibleoffline_pt_ra.android.models

/** A student's course node: mentor key, mentor name and picture. */
data class UserCP(var mentores: String? = null, var nomementor: String? = null, var imgurlmentor: String? = null)
