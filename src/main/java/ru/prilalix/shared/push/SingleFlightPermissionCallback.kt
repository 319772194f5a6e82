package ru.prilalix.shared.push

/**
 * Объединяет коллбэки одновременных запросов разрешения уведомлений, чтобы
 * системный диалог запускался только один раз.
 */
internal class SingleFlightPermissionCallback {
    private val waiters = mutableListOf<(Boolean) -> Unit>()

    val isInFlight: Boolean get() = waiters.isNotEmpty()

    /**
     * @return `true`, если это начало нового запроса (диалог следует
     * запустить); `false`, если коллбэк присоединён к уже идущему запросу.
     */
    fun begin(onResult: (Boolean) -> Unit): Boolean {
        waiters.add(onResult)
        // Only the first waiter sees size 1 and starts the dialog. A second concurrent call sees
        // size 2 and just joins.
        return waiters.size == 1
    }

    /** Доставляет [granted] каждому собранному коллбэку по очереди. */
    fun complete(granted: Boolean) {
        // Copy and clear before invoking, so a callback that calls begin() starts a fresh request
        // instead of joining the finished one.
        val toNotify = waiters.toList()
        waiters.clear()
        toNotify.forEach { it(granted) }
    }

    /**
     * Завершает запрос, только если он действительно идёт.
     * @return `true`, если коллбэки были вызваны
     */
    fun completeIfInFlight(granted: Boolean): Boolean =
        if (isInFlight) {
            complete(granted)
            true
        } else {
            false
        }

    /**
     * Молча отбрасывает ожидающие коллбэки, не вызывая их.
     * @return `true`, если что-то было отброшено
     */
    fun abandonIfInFlight(): Boolean {
        if (!isInFlight) return false
        // Dropped callbacks never run. The next begin() returns true and starts a new request.
        waiters.clear()
        return true
    }
}
