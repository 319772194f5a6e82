/*
 * Turns a horizontal drag into a month change. Drag amounts are summed into totalDrag, and when
 * the gesture ends that sum and a 56 dp threshold go to resolveCalendarMonthSwipe, whose result
 * picks the previous or next callback.
 */
package ru.prilalix.shared.ui.matches

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import ru.prilalix.shared.ui.util.CalendarMonthSwipe
import ru.prilalix.shared.ui.util.resolveCalendarMonthSwipe

/**
 * Обработчик горизонтального swipe календаря: накапливает смещение жеста и по его окончании
 * переключает месяц, если смещение превысило порог.
 */
internal class CalendarMonthSwipeHandler(
    private val currentOnPrevious: State<() -> Unit>,
    private val currentOnNext: State<() -> Unit>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Converted with this pointer scope's density, because drag amounts arrive in pixels.
        val thresholdPx = 56.dp.toPx()
        // Reset on both start and cancel, so a cancelled gesture never adds to the next one.
        var totalDrag = 0f
        detectHorizontalDragGestures(
            onDragStart = { totalDrag = 0f },
            onHorizontalDrag = { change, amount ->
                totalDrag += amount
                change.consume()
            },
            onDragEnd = {
                when (resolveCalendarMonthSwipe(totalDrag, thresholdPx)) {
                    // Read through State at gesture end, so the latest lambda runs rather than the
                    // one present at construction.
                    CalendarMonthSwipe.Previous -> currentOnPrevious.value()
                    CalendarMonthSwipe.Next -> currentOnNext.value()
                    // A null result leaves the month unchanged.
                    null -> Unit
                }
            },
            onDragCancel = { totalDrag = 0f },
        )
    }
}
