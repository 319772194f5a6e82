/*
 * Shows a news notification switch row whose state is driven by a reducer. Each user action or
 * lifecycle observation becomes an event. reducePushPermissionToggle returns the next state plus a
 * list of effects, and dispatch sets the state first and then carries out each effect in order.
 * The effects write the preference, sync push-token registration, or ask for the system
 * permission, and that answer comes back as another event. The permission is read again on every
 * resume.
 */
package ru.prilalix.shared.ui.profile

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import org.koin.compose.koinInject
import ru.prilalix.app.PushPreferences
import ru.prilalix.shared.di.AndroidPlatformInfo
import ru.prilalix.shared.push.PushTokenManager
import ru.prilalix.shared.push.permissionRequestFollowUpGranted
import ru.prilalix.shared.push.routeRequestPermissionEffect
import ru.prilalix.shared.ui.platform.PushPermissionToggleEffect
import ru.prilalix.shared.ui.platform.PushPermissionToggleEvent
import ru.prilalix.shared.ui.platform.PushPermissionToggleState
import ru.prilalix.shared.ui.platform.reducePushPermissionToggle

/**
 * Переключатель уведомлений о новостях. Включён, только когда включена настройка и есть
 * системное разрешение; состояние и побочные эффекты задаёт reducePushPermissionToggle.
 */
@Composable
fun NewsNotificationsToggle() {
    val context = LocalContext.current
    // Built once per composition entry; the initial state, the effects and every resume read and
    // write the preference through this one instance.
    val preferences = remember { PushPreferences(context) }
    val pushTokenManager = koinInject<PushTokenManager>()
    var state by remember {
        // Seeded from the stored preference and the live permission check, so the first frame
        // reflects both before any resume event arrives.
        mutableStateOf(PushPermissionToggleState(preferences.newsNotificationsEnabled, isPostNotificationsGranted(context)))
    }

    // Reads state through the remembered holder, so a dispatch from a late permission callback
    // reduces the latest state rather than the one captured at composition.
    fun dispatch(event: PushPermissionToggleEvent) {
        val transition = reducePushPermissionToggle(state, event)
        state = transition.state
        // Effects run in the order the reducer lists them, and the new state is already set when
        // they run.
        transition.effects.forEach { effect ->
            when (effect) {
                is PushPermissionToggleEffect.PersistPreference -> preferences.newsNotificationsEnabled = effect.enabled
                is PushPermissionToggleEffect.SyncRegistration -> pushTokenManager.registerIfEnabled(effect.enabled)
                PushPermissionToggleEffect.RequestPermission -> {
                    val route = routeRequestPermissionEffect(
                        platformRequest = AndroidPlatformInfo.requestPostNotificationsPermission,
                        requiresRuntimePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU,
                        onFinished = { granted -> dispatch(PushPermissionToggleEvent.PermissionRequestFinished(granted)) },
                    )
                    // When permissionRequestFollowUpGranted yields a value for this route, that
                    // result is dispatched at once rather than waiting for onFinished.
                    permissionRequestFollowUpGranted(route)?.let { dispatch(PushPermissionToggleEvent.PermissionRequestFinished(it)) }
                }
            }
        }
    }

    // The permission can change in system settings while the app is in the background, so it is
    // read again on every resume.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        dispatch(PushPermissionToggleEvent.PermissionObserved(isPostNotificationsGranted(context), preferences.newsNotificationsEnabled))
    }

    // The whole row is the toggle target and carries switch semantics; the Switch below has no
    // handler of its own, so a tap anywhere on the row fires exactly one event.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(
                value = state.isEnabled,
                role = Role.Switch,
                onValueChange = { enabled ->
                    dispatch(if (enabled) PushPermissionToggleEvent.EnableRequested else PushPermissionToggleEvent.DisableRequested)
                },
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "Уведомления о новостях",
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge,
        )
        // onCheckedChange = null keeps the Switch display-only and leaves clicks and accessibility
        // to the row.
        Switch(checked = state.isEnabled, onCheckedChange = null)
    }
}

// Below Android 13 there is no runtime notification permission, so it counts as granted.
private fun isPostNotificationsGranted(context: Context): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
