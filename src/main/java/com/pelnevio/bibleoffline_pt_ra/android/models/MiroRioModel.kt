package com.pelnevio.bibleoffline_pt_ra.android.models

import java.util.Date
import mirorio.chat.DeliveryStatus

/** The AI chat's bubbles and its Firestore documents (a prompt written, a prompt with its response read). */
class MiroRioModel {
    data class Message(
        val text: String,
        val isUser: Boolean,
        val deliveryStatus: DeliveryStatus,
        val deliveryTime: String = ""
    )

    data class Prompt(var prompt: String = "")

    data class Status(var state: String? = null)

    data class MessageResponse(
        var prompt: String = "",
        var response: String = "",
        var createTime: Date? = null,
        var status: Status? = null
    )
}
