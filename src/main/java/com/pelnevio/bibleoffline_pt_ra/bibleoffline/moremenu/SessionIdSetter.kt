/*
 * Wraps a shared Ref.ObjectRef so that calling this as a nullable-Int function stores the value
 * there and logs it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu

import android.util.Log
import kotlin.jvm.internal.Ref

class SessionIdSetter(private val sessionIdRef: Ref.ObjectRef<Int?>) : (Int?) -> Unit {

    fun setSessionId(sessionId: Int?) {
        // The !! makes a null argument throw NullPointerException before the reference is changed.
        sessionIdRef.element = sessionId!!
        Log.v("Sessao ID 2", " ==${sessionIdRef.element}")
    }

    override fun invoke(p1: Int?) {
        setSessionId(p1)
    }
}
