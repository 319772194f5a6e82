/*
 * Shows the pages of a PDF ticket as a vertical column of images that can be pinch-zoomed, panned
 * and double-tapped, or a message if no pages could be loaded. Pages, scale and offset are all
 * remembered per byte array, so a new document starts unzoomed and centred. One pointer-input loop
 * reads each gesture and applies pinch and pan through TicketPdfGestures. After the fingers lift,
 * it decides whether the gesture finished a double tap. Scale and offset are applied to the column
 * through a graphics layer, and every scale change is reported through onScaleChange.
 */
package ru.prilalix.shared.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import ru.prilalix.shared.ui.gestures.TicketPdfGestures

@Composable
fun TicketPdfViewer(
    pdfBytes: ByteArray,
    modifier: Modifier = Modifier,
    onScaleChange: (Float) -> Unit = {},
) {
    val pages = remember(pdfBytes) {
        // Any exception while decoding becomes an empty list, which sends the UI to the error
        // branch below.
        runCatching { loadTicketPdfPages(pdfBytes) }.getOrDefault(emptyList())
    }
    val scale = remember(pdfBytes) { mutableFloatStateOf(1f) }
    val offset = remember(pdfBytes) { mutableStateOf(Offset.Zero) }
    // Reports the reset scale of 1 whenever a new document arrives, matching the freshly
    // remembered state.
    LaunchedEffect(pdfBytes) { onScaleChange(1f) }

    if (pages.isEmpty()) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(Color.White),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "Не удалось открыть PDF",
                color = Color.Black,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(12.dp),
            )
        }
        // The early return skips the gesture box, so an unreadable PDF gets no zoom handling at
        // all.
        return
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.White)
            .pointerInput(pdfBytes) {
                // Declared outside awaitEachGesture so the last tap survives into the next
                // gesture; keying pointerInput on pdfBytes restarts the block and clears it.
                var lastTapUp = 0L
                var lastTapPos = Offset.Unspecified
                // Passed as the maximum distance between the two taps, so it is looser than plain
                // drag slop; with a slop of 8 px it allows 24 px.
                val doubleTapSlop = viewConfiguration.touchSlop * 3f

                awaitEachGesture {
                    // With requireUnconsumed = false, a down already consumed elsewhere still
                    // starts a gesture here.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    var pinchOrPan = false
                    var totalDrag = 0f

                    do {
                        val event = awaitPointerEvent()
                        val pointerCount = event.changes.count { it.pressed }
                        val zoomChange = event.calculateZoom()
                        val panChange = event.calculatePan()
                        // Sums the length of every pan step rather than the net displacement, so a
                        // back-and-forth wiggle still counts as a drag.
                        totalDrag += panChange.getDistance()

                        if (pointerCount >= 2) {
                            pinchOrPan = true
                        }

                        val currentScale = scale.floatValue
                        // At base scale a single finger is ignored and left unconsumed; one finger
                        // only moves content once isZoomed reports the scale as zoomed.
                        val canPanOrZoom = pointerCount >= 2 || TicketPdfGestures.isZoomed(currentScale)

                        if (canPanOrZoom) {
                            val newScale = TicketPdfGestures.nextScale(currentScale, zoomChange)
                            scale.floatValue = newScale
                            onScaleChange(newScale)
                            // When canPanContent rejects the new scale, the offset snaps back to
                            // zero.
                            val nextOffset = if (TicketPdfGestures.canPanContent(newScale)) {
                                offset.value + panChange
                            } else {
                                Offset.Zero
                            }
                            offset.value = nextOffset
                            // Events are consumed only while this block handles zoom or pan, so
                            // other handlers still see unhandled single-finger touches.
                            event.changes.forEach { it.consume() }
                        }
                    } while (event.changes.any { it.pressed })

                    // Checked once per gesture after all pointers are up, comparing this gesture's
                    // first down with the last remembered stationary tap.
                    if (TicketPdfGestures.shouldCommitDoubleTap(
                            previousUptimeMillis = lastTapUp,
                            previousPosition = lastTapPos,
                            currentUptimeMillis = down.uptimeMillis,
                            currentPosition = down.position,
                            timeoutMillis = viewConfiguration.doubleTapTimeoutMillis,
                            minTimeMillis = viewConfiguration.doubleTapMinTimeMillis,
                            maxDistancePx = doubleTapSlop,
                            sawSecondPointer = pinchOrPan,
                            dragDistancePx = totalDrag,
                            touchSlopPx = viewConfiguration.touchSlop,
                        )
                    ) {
                        // Clearing the remembered tap makes a third tap start a new pair instead
                        // of chaining another double tap.
                        lastTapUp = 0L
                        lastTapPos = Offset.Unspecified
                        val before = scale.floatValue
                        val after = TicketPdfGestures.scaleAfterDoubleTap(before)
                        scale.floatValue = after
                        // The new offset is derived from the tap point, viewport size and both
                        // scales, so the result depends on where the second tap landed.
                        offset.value = TicketPdfGestures.offsetAfterDoubleTap(
                            tap = down.position,
                            viewportSize = Size(size.width.toFloat(), size.height.toFloat()),
                            fromScale = before,
                            toScale = after,
                            currentOffset = offset.value,
                        )
                        onScaleChange(after)
                    } else if (!pinchOrPan && TicketPdfGestures.isStationaryTap(totalDrag, viewConfiguration.touchSlop)) {
                        // A still, single-pointer tap becomes the candidate first half of the next
                        // double tap.
                        lastTapUp = down.uptimeMillis
                        lastTapPos = down.position
                    } else {
                        // Any drag or multi-touch gesture discards the candidate tap.
                        lastTapUp = 0L
                        lastTapPos = Offset.Unspecified
                    }
                }
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // Reading state here means any change to scale or offset recomposes the column.
        val currentScale = scale.floatValue
        val currentOffset = offset.value
        Column(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // The graphics layer changes only drawing, around its default centre origin;
                    // layout size and padding stay as measured.
                    scaleX = currentScale
                    scaleY = currentScale
                    translationX = currentOffset.x
                    translationY = currentOffset.y
                }
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Every page is composed at once rather than lazily.
            pages.forEach { page: ImageBitmap ->
                Image(
                    bitmap = page,
                    contentDescription = "Билет",
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth,
                )
            }
        }
    }
}
