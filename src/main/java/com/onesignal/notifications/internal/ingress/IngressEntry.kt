/*
 * One durable notification ingress event as IngressStore keeps it. kind is null when the stored
 * kind name is one no IngressKind has.
 */
package com.onesignal.notifications.internal.ingress

class IngressEntry(
    val id: String,
    val kind: IngressKind?,
    val action: String?,
    val payload: String,
    val timestamp: Long,
    val attempts: Int = 0,
)
