/*
 * Immutable value pairing shared text with an optional subject.
 */
package at.velravan.fahrtmix.ui

data class SharePayload(val text: String, val subject: String?)
