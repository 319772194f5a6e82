/*
 * Checks DeveloperUnlockCounter.onTap, which takes the tap time in milliseconds and reports
 * progress toward unlocking. Seven taps, each within the timeout of the last, unlock, and any
 * later tap reports that it is already unlocked.
 */
package ru.prilalix.shared.ui.profile

import org.junit.Assert.assertEquals
import org.junit.Test
import ru.prilalix.shared.ui.profile.DeveloperUnlockCounter.Result.AlreadyUnlocked
import ru.prilalix.shared.ui.profile.DeveloperUnlockCounter.Result.Idle
import ru.prilalix.shared.ui.profile.DeveloperUnlockCounter.Result.Progress
import ru.prilalix.shared.ui.profile.DeveloperUnlockCounter.Result.Unlocked

class DeveloperUnlockCounterTest {
    @Test
    fun sevenTapsUnlockWithProgressFromTheFourth() {
        val counter = DeveloperUnlockCounter()
        // With taps 1 s apart, the first three are idle, the fourth reports 3 taps left, and the
        // count drops to unlock on the seventh.
        assertEquals(
            listOf(Idle, Idle, Idle, Progress(3), Progress(2), Progress(1), Unlocked, AlreadyUnlocked),
            (1..8).map { counter.onTap(1_000L * it) },
        )
    }

    @Test
    fun aPauseLongerThanTheTimeoutStartsOver() {
        val counter = DeveloperUnlockCounter()
        // Five taps at 0, 100, 200, 300 and 400 ms; the next tap comes exactly 3000 ms after the
        // last of them.
        repeat(5) { counter.onTap(100L * it) }
        // A gap of exactly the timeout still counts; one past it restarts at the first tap.
        assertEquals(Progress(1), counter.onTap(400L + 3_000L))
        assertEquals(Idle, counter.onTap(3_400L + 3_001L))
    }
}
