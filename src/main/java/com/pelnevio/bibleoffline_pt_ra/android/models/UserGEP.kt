package com.pelnevio.bibleoffline_pt_ra.android.models

/** A student of a teacher's class; key is the node key, cancelado hides the student. */
data class UserGEP(var key: String? = null, var cancelado: Boolean? = null, var displayName: String? = null)
