/*
 * Models inline formatting as a tree: Bold, Italic, Strike and Link nest child spans, while Text
 * and Code hold raw strings as leaves.
 */
package ru.prilalix.shared.ui.news

sealed class InlineSpan {
    data class Text(val value: String) : InlineSpan()
    data class Bold(val children: List<InlineSpan>) : InlineSpan()
    data class Italic(val children: List<InlineSpan>) : InlineSpan()
    data class Strike(val children: List<InlineSpan>) : InlineSpan()
    data class Code(val value: String) : InlineSpan()
    data class Link(val children: List<InlineSpan>, val url: String) : InlineSpan() {
        /**
         * Joins each child's plainText result with no separator, and is recomputed on every read.
         */
        val text: String
            get() = children.joinToString("") { plainText(it) }
    }
}
