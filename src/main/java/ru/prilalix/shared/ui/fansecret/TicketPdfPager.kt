package ru.prilalix.shared.ui.fansecret

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.prilalix.shared.ui.components.TicketPdfViewer
import ru.prilalix.shared.ui.gestures.SwipeDownDismissGestures
import ru.prilalix.shared.ui.gestures.TicketPdfGestures
import ru.prilalix.shared.ui.platform.PlatformBackHandler

private val ViewerBackground = Color(0xFF05080F)

/** Полноэкранный просмотр PDF билетов: по странице на билет, свайп вниз закрывает. */
@Composable
internal fun TicketPdfPager(
    ticketIds: List<String>,
    viewingTicketId: String,
    label: String?,
    pdfBytesFor: (String) -> ByteArray?,
    onTicketSelected: (String) -> Unit,
    onSave: (ticketId: String, bytes: ByteArray) -> Unit,
    onDismiss: () -> Unit,
) {
    val pagerState = rememberPagerState(
        initialPage = ticketIds.indexOf(viewingTicketId).coerceAtLeast(0),
        pageCount = { ticketIds.size },
    )
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    val dragOffsetPx = remember { mutableFloatStateOf(0f) }
    val springBackJob = remember { mutableStateOf<Job?>(null) }
    val scale = remember { mutableFloatStateOf(1f) }
    val pointerCount = remember { mutableIntStateOf(0) }
    val lastPage = remember { mutableIntStateOf(pagerState.currentPage) }
    val dismissThresholdPx = with(density) { SwipeDownDismissGestures.dismissDragThreshold.toPx() }
    val dismissFlingPx = with(density) { SwipeDownDismissGestures.dismissFlingVelocity.toPx() }

    // A page swipe drops any vertical offset, and a new page starts unzoomed.
    LaunchedEffect(pagerState.currentPage, pagerState.isScrollInProgress) {
        val pageChanged = pagerState.currentPage != lastPage.intValue
        lastPage.intValue = pagerState.currentPage
        if (SwipeDownDismissGestures.shouldClearVerticalDrag(pagerState.isScrollInProgress, pageChanged)) {
            springBackJob.value?.cancel()
            springBackJob.value = null
            dragOffsetPx.floatValue = 0f
        }
        if (pageChanged) scale.floatValue = 1f
    }

    // The ticket is selected once the pager settles, so a swipe across pages loads only the last.
    LaunchedEffect(pagerState.settledPage) {
        val id = ticketIds.getOrNull(pagerState.settledPage) ?: return@LaunchedEffect
        if (id != viewingTicketId) onTicketSelected(id)
    }

    val verticalDragState = rememberDraggableState { delta ->
        if (!TicketPdfGestures.dismissEnabled(scale.floatValue, pointerCount.intValue)) return@rememberDraggableState
        springBackJob.value?.cancel()
        springBackJob.value = null
        dragOffsetPx.floatValue = (dragOffsetPx.floatValue + delta).coerceAtLeast(0f)
    }

    PlatformBackHandler(enabled = true, onBack = onDismiss)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(10f)
            .graphicsLayer {
                translationY = dragOffsetPx.floatValue
                alpha = 1f - (dragOffsetPx.floatValue / (dismissThresholdPx * 2f)).coerceIn(0f, 1f) * 0.4f
            }
            .background(ViewerBackground)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .pointerInput(Unit) {
                awaitPointerEventScope { trackTicketPdfPointerCount(pointerCount) }
            },
    ) {
        Column(Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = label.orEmpty(),
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    style = MaterialTheme.typography.titleMedium,
                    color = Color.White,
                )
                val currentId = ticketIds.getOrNull(pagerState.currentPage)
                val currentBytes = currentId?.let(pdfBytesFor)
                IconButton(
                    onClick = { if (currentId != null && currentBytes != null) onSave(currentId, currentBytes) },
                    enabled = currentBytes != null,
                ) {
                    Icon(Icons.Default.Share, contentDescription = "Сохранить PDF", tint = Color.White)
                }
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, contentDescription = "Закрыть", tint = Color.White)
                }
            }
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                userScrollEnabled = TicketPdfGestures.pagerScrollEnabled(
                    scale = scale.floatValue,
                    pointerCount = pointerCount.intValue,
                    dragOffsetPx = dragOffsetPx.floatValue,
                ),
                flingBehavior = PagerDefaults.flingBehavior(
                    state = pagerState,
                    snapPositionalThreshold = TicketPdfGestures.PagerSnapPositionalThreshold,
                ),
            ) { page ->
                val id = ticketIds[page]
                val bytes = pdfBytesFor(id)
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .draggable(
                            state = verticalDragState,
                            orientation = Orientation.Vertical,
                            onDragStopped = { velocity ->
                                settleTicketPdfDrag(
                                    dismissEnabled = TicketPdfGestures.dismissEnabled(scale.floatValue, pointerCount.intValue),
                                    dismissThresholdPx = dismissThresholdPx,
                                    dismissFlingPx = dismissFlingPx,
                                    onDismiss = onDismiss,
                                    scope = scope,
                                    springBackJob = springBackJob,
                                    dragOffsetPx = dragOffsetPx,
                                    velocity = velocity,
                                )
                            },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    if (bytes != null) {
                        TicketPdfViewer(
                            pdfBytes = bytes,
                            onScaleChange = { if (page == pagerState.currentPage) scale.floatValue = it },
                        )
                    } else {
                        CircularProgressIndicator()
                    }
                }
            }
        }
    }
}

/**
 * On release the viewer closes when dismiss is allowed and the drag went far or fast enough;
 * otherwise a positive offset springs back to zero.
 */
internal suspend fun dismissOrSpringBackTicketPdf(
    dismissEnabled: Boolean,
    dismissThresholdPx: Float,
    dismissFlingPx: Float,
    onDismiss: () -> Unit,
    scope: CoroutineScope,
    springBackJob: MutableState<Job?>,
    dragOffsetPx: MutableFloatState,
    velocityY: Float,
) {
    val offset = dragOffsetPx.floatValue
    val shouldClose = dismissEnabled && SwipeDownDismissGestures.shouldDismiss(
        offsetPx = offset,
        thresholdPx = dismissThresholdPx,
        velocityY = velocityY,
        flingVelocityPx = dismissFlingPx,
    )
    when {
        shouldClose -> onDismiss()
        offset > 0f -> {
            springBackJob.value?.cancel()
            springBackJob.value = scope.launch {
                // The animation starts from the offset captured at release.
                val animatable = Animatable(offset)
                animatable.animateTo(0f, spring()) {
                    dragOffsetPx.floatValue = animatable.value
                }
                dragOffsetPx.floatValue = 0f
                springBackJob.value = null
            }
        }
    }
}
