package mirorio.chat

/** The state a chat bubble shows. */
enum class DeliveryStatus { Sent, Delivered, Read, Error }
