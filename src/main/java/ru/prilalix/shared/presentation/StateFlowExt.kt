/*
 * Lets UI code follow a StateFlow by collecting it on the main dispatcher and handing each value
 * to a callback.
 */
package ru.prilalix.shared.presentation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Collection starts with the current value and runs until the returned Job or the scope is
 * cancelled.
 */
fun <T> StateFlow<T>.watch(
    scope: CoroutineScope,
    onEach: (T) -> Unit,
): Job = scope.launch(Dispatchers.Main) {
    collect { value -> onEach(value) }
}
