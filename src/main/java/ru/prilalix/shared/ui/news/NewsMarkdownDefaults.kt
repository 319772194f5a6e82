/*
 * Holds fixed sizes and shapes for the news markdown body: a height range and crop scaling for
 * images, list indentation and rounded code-block corners.
 */
package ru.prilalix.shared.ui.news

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Sizes and shapes of the news markdown body. */
object NewsMarkdownDefaults {
    val imageMinHeight: Dp = 160.dp
    val imageMaxHeight: Dp = 360.dp
    val imageContentScale: ContentScale = ContentScale.Crop
    val listIndent: Dp = 16.dp
    val codeBlockShape: Shape = RoundedCornerShape(8.dp)
}
