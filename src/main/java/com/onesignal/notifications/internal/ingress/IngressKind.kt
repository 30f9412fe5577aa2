/*
 * What an ingress entry records; stored by name.
 */
package com.onesignal.notifications.internal.ingress

enum class IngressKind {
    FCM,
    DISMISS,
    ;

    companion object {
        /** The kind stored as [name]; null when no kind has that name. */
        fun fromName(name: String?): IngressKind? = entries.firstOrNull { it.name == name }
    }
}
