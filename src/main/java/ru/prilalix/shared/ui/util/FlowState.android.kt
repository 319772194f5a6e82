/*
 * Collects a StateFlow into Compose State through collectAsStateWithLifecycle, which collects only
 * while the lifecycle is at least STARTED.
 */
package ru.prilalix.shared.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.StateFlow

@Composable
fun <T> StateFlow<T>.collectAsStateWithPlatformLifecycle(): State<T> =
    collectAsStateWithLifecycle()
