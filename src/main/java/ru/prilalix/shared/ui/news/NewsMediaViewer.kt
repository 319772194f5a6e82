/*
 * Shows a list of news media items in a full-screen horizontal pager that the user can pull
 * downward to dismiss. One vertical drag offset is shared by every page and moves and fades the
 * whole viewer. The offset is reset whenever the page changes or a horizontal swipe starts. When a
 * drag ends without dismissal, a spring coroutine returns the offset to zero. Back presses, the
 * close button and a qualifying drag all end in onDismiss, and the item count decides whether a
 * text counter or page dots are shown.
 */
package ru.prilalix.shared.ui.news

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.prilalix.shared.ui.components.ClubAsyncImage
import ru.prilalix.shared.ui.components.NewsVideoPlayer
import ru.prilalix.shared.ui.platform.PlatformBackHandler

private val ViewerBackground = Color(0xFF05080F)
private val ChromeScrim = Color(0xFF13223E)
private val DotActive = Color(0xFFF4F7FF)
private val DotInactive = Color(0x66AAB8CE)
private val PeekPageSpacing = 12.dp
private val PeekHorizontalPadding = 28.dp
/**
 * Dots are used only for 2 to 15 items; with 16 or more, the text counter in the top bar is shown
 * instead.
 */
private const val MaxDotPageCount = 15

/** Полноэкранный просмотр галереи новости. */
@Composable
fun NewsMediaViewer(
    items: List<NewsMediaItem>,
    initialIndex: Int,
    onDismiss: () -> Unit,
) {
    // An empty list renders nothing, which also keeps lastIndex (-1) out of coerceIn below, where
    // a maximum below the minimum would throw.
    if (items.isEmpty()) return

    // An out-of-range initialIndex is clamped: with 3 items, 7 opens page 2 and -1 opens page 0.
    val pagerState = rememberPagerState(
        initialPage = initialIndex.coerceIn(0, items.lastIndex),
        pageCount = { items.size },
    )
    // With more than one item, neighbouring pages peek in from the sides; a single item fills the
    // screen edge to edge.
    val showPeek = items.size > 1
    val showDots = items.size in 2..MaxDotPageCount
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // Downward drag distance in pixels, never negative; springBackJob holds the running return
    // animation so that a new drag, swipe or page change can cancel it.
    var dragOffsetPx by remember { mutableFloatStateOf(0f) }
    var springBackJob by remember { mutableStateOf<Job?>(null) }
    val dismissThresholdPx = with(density) { NewsMediaViewerGestures.dismissDragThreshold.toPx() }
    val dismissFlingPx = with(density) { NewsMediaViewerGestures.dismissFlingVelocity.toPx() }

    // A page change drops any leftover offset and animation, so the new page starts in place.
    LaunchedEffect(pagerState.currentPage) {
        springBackJob?.cancel()
        springBackJob = null
        dragOffsetPx = 0f
    }

    // Starting a horizontal swipe clears the vertical offset too, so the viewer is not left
    // shifted down while paging.
    LaunchedEffect(pagerState.isScrollInProgress) {
        if (pagerState.isScrollInProgress) {
            springBackJob?.cancel()
            springBackJob = null
            dragOffsetPx = 0f
        }
    }

    // Each delta first stops any spring-back, so the finger and the animation do not both write
    // dragOffsetPx. Upward movement is clamped at 0, so pulling up past the rest position does
    // nothing.
    val verticalDragState = rememberDraggableState { delta ->
        springBackJob?.cancel()
        springBackJob = null
        dragOffsetPx = (dragOffsetPx + delta).coerceAtLeast(0f)
    }

    // Back navigation dismisses the viewer for as long as it stays composed.
    PlatformBackHandler(enabled = true, onBack = onDismiss)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(10f)
            .graphicsLayer {
                translationY = dragOffsetPx
                // Opacity falls linearly to 0.6 at twice the dismiss threshold and stays there;
                // with a 100 px threshold, an offset of 100 px gives 1 - 0.5 × 0.4 = 0.8.
                alpha = 1f - (dragOffsetPx / (dismissThresholdPx * 2f)).coerceIn(0f, 1f) * 0.4f
            }
            .background(ViewerBackground)
            .windowInsetsPadding(WindowInsets.safeDrawing),
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxSize()
                .zIndex(0f),
            contentPadding = if (showPeek) {
                PaddingValues(horizontal = PeekHorizontalPadding)
            } else {
                PaddingValues(0.dp)
            },
            beyondViewportPageCount = if (showPeek) 1 else 0,
            pageSpacing = if (showPeek) PeekPageSpacing else 0.dp,
        ) { page ->
            val item = items[page]
            // Only the current page may play video, so neighbours visible in the peek stay paused.
            val isCurrent = page == pagerState.currentPage
            // Every page attaches the same draggable state, so whichever page is touched drives
            // the one shared offset.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .draggable(
                        state = verticalDragState,
                        orientation = Orientation.Vertical,
                        onDragStopped = { velocity ->
                            val offset = dragOffsetPx
                            val shouldClose = NewsMediaViewerGestures.shouldDismiss(
                                offsetPx = offset,
                                thresholdPx = dismissThresholdPx,
                                velocityY = velocity,
                                flingVelocityPx = dismissFlingPx,
                            )
                            when {
                                // NewsMediaViewerGestures.shouldDismiss decides from the release
                                // offset and velocity; if it returns true, the viewer closes
                                // immediately without animating back.
                                shouldClose -> onDismiss()
                                // A rejected drag that moved the viewer springs back from the
                                // release offset to 0, writing every frame into dragOffsetPx; a
                                // zero offset needs no animation.
                                offset > 0f -> {
                                    springBackJob?.cancel()
                                    springBackJob = scope.launch {
                                        val animatable = Animatable(offset)
                                        animatable.animateTo(0f, spring()) {
                                            dragOffsetPx = animatable.value
                                        }
                                        // Sets the exact rest value once the animation finishes
                                        // and clears the job so later gestures see no pending
                                        // animation.
                                        dragOffsetPx = 0f
                                        springBackJob = null
                                    }
                                }
                            }
                        },
                    ),
            ) {
                // Video plays only while its page is current and the offset is under 1 px, so
                // starting to pull down pauses it.
                when (item) {
                    is NewsMediaItem.Image -> ClubAsyncImage(
                        url = item.url,
                        contentDescription = item.alt,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                    )
                    is NewsMediaItem.Video -> NewsVideoPlayer(
                        url = item.url,
                        isPlaying = isCurrent && dragOffsetPx < 1f,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                    )
                }
            }
        }

        // Top chrome is drawn above the pager through a higher zIndex and stays inside the
        // safe-drawing insets applied to the outer box.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .zIndex(1f)
                .padding(horizontal = 8.dp, vertical = 4.dp),
        ) {
            // The 1-based "current / total" counter appears only with peek on and dots off, that
            // is with 16 or more items.
            if (showPeek && !showDots) {
                Text(
                    text = "${pagerState.currentPage + 1} / ${items.size}",
                    modifier = Modifier.align(Alignment.Center),
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The close button sits at the right end of the top bar on a circular scrim and calls
            // the same onDismiss as back and drag.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .clip(CircleShape)
                    .background(ChromeScrim),
            ) {
                ComposableSingletonsNewsMediaViewer.closeIcon()
            }
        }

        // Dots follow pagerState.currentPage, so they switch once the pager settles on a new page
        // rather than during the swipe.
        if (showDots) {
            NewsMediaPageDots(
                pageCount = items.size,
                currentPage = pagerState.currentPage,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .zIndex(1f)
                    .padding(bottom = 20.dp),
            )
        }
    }
}

/**
 * Draws one dot per page; the selected dot is larger, 8 dp against 6 dp, and uses the brighter
 * colour.
 */
@Composable
private fun NewsMediaPageDots(
    pageCount: Int,
    currentPage: Int,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        repeat(pageCount) { index ->
            val isSelected = index == currentPage
            Box(
                modifier = Modifier
                    .size(if (isSelected) 8.dp else 6.dp)
                    .clip(CircleShape)
                    .background(if (isSelected) DotActive else DotInactive),
            )
        }
    }
}
