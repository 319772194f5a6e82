/*
 * Formatted phone text and its selection; selection reports the end offset.
 */
package ru.prilalix.shared.presentation.fansecret

data class FanSecretPhoneField(
    val formatted: String,
    val selectionStart: Int,
    val selectionEnd: Int = selectionStart,
) {
    val selection: Int get() = selectionEnd
}
