/*
 * Wraps AnimatedContent so that a section's content slides and fades between target states. The
 * transition spec is rebuilt whenever targetState changes, and its direction depends on whether
 * the content is leaving a null state.
 */
package ru.prilalix.shared.ui.navigation

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * Смена содержимого раздела со сдвигом и затуханием: если исходное состояние было пустым,
 * новое содержимое въезжает справа, иначе — слева.
 */
@Composable
fun <T> SectionTransition(
    targetState: T,
    modifier: Modifier = Modifier,
    content: @Composable (T) -> Unit,
) {
    val transition: AnimatedContentTransitionScope<T>.() -> ContentTransform = remember(targetState) {
        {
            // Only a change from null to non-null takes the first branch, and every other change,
            // including back to null, mirrors it. For example, at a width of 1200 px, entering
            // content starts at 300 px and outgoing content ends at -200 px.
            if (initialState == null && targetState != null) {
                slideInHorizontally(initialOffsetX = { full -> full / 4 }) + fadeIn() togetherWith
                    slideOutHorizontally(targetOffsetX = { full -> -full / 6 }) + fadeOut()
            } else {
                slideInHorizontally(initialOffsetX = { full -> -full / 6 }) + fadeIn() togetherWith
                    slideOutHorizontally(targetOffsetX = { full -> full / 4 }) + fadeOut()
            }
        }
    }

    // The label names this animation in Compose tooling.
    AnimatedContent(
        targetState = targetState,
        modifier = modifier,
        transitionSpec = transition,
        label = "sectionTransition",
    ) { state ->
        content(state)
    }
}
