package ru.prilalix.shared.ui.profile

/**
 * Чистый счётчик тапов в секции «О приложении».
 *
 * - `REQUIRED_TAPS = 7`, `TAP_TIMEOUT_MS = 3000`.
 * - [PROGRESS_THRESHOLD_REMAINING] = 3 — начиная с этого остатка до цели [onTap] возвращает
 *   [Result.Progress]; при большем остатке [onTap] возвращает [Result.Idle].
 * - Сброс тапов выполняется ДО инкремента: если между тапами прошло
 *   `now - lastTapMs > timeoutMs` — стартуем заново, текущий тап считается первым.
 * - После unlock все следующие [onTap] возвращают [Result.AlreadyUnlocked].
 */
public class DeveloperUnlockCounter(
    private val requiredTaps: Int = REQUIRED_TAPS,
    private val timeoutMs: Long = TAP_TIMEOUT_MS,
    private val progressThresholdRemaining: Int = PROGRESS_THRESHOLD_REMAINING,
) {
    private var taps: Int = 0
    private var lastTapMs: Long = 0L
    public var unlocked: Boolean = false
        private set

    public fun onTap(nowMs: Long): Result {
        if (unlocked) return Result.AlreadyUnlocked
        // The taps > 0 guard keeps the first tap from being compared with the initial lastTapMs of
        // 0. A gap of exactly timeoutMs still counts as continuous.
        if (taps > 0 && nowMs - lastTapMs > timeoutMs) {
            taps = 0
        }
        lastTapMs = nowMs
        taps += 1
        if (taps >= requiredTaps) {
            unlocked = true
            // unlocked stays true, so later taps stop at the early return and never reach this
            // count.
            taps = 0
            return Result.Unlocked
        }
        // With defaults, taps 1–3 give Idle (remaining 6, 5, 4), taps 4–6 give Progress(3, 2, 1),
        // and tap 7 gives Unlocked.
        val remaining = requiredTaps - taps
        return if (remaining <= progressThresholdRemaining) {
            Result.Progress(remaining)
        } else {
            Result.Idle
        }
    }

    public sealed class Result {
        /** Набор ещё не дошёл до порога; показывать нечего. */
        public data object Idle : Result()

        /** Осталось `remaining` нажатий; вызов показывает Snackbar `"Осталось N …"`. */
        public data class Progress(val remaining: Int) : Result()

        /** Счётчик обнулён и флаг [DeveloperUnlockCounter.unlocked] выставлен — показать Snackbar. */
        public data object Unlocked : Result()

        /** Повторный тап после unlock. */
        public data object AlreadyUnlocked : Result()
    }

    public companion object {
        public const val REQUIRED_TAPS: Int = 7
        public const val TAP_TIMEOUT_MS: Long = 3_000L
        public const val PROGRESS_THRESHOLD_REMAINING: Int = 3
    }
}
