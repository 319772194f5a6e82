/*
 * Checks once, on first composition, whether the remote app config announces a newer version, and
 * if so shows a dialog that can open a store page. The fetched update lives in remembered state:
 * the effect fills it, and both the dismiss request and the later button clear it. Once it is null
 * the composable draws nothing.
 */
package ru.prilalix.shared.ui.update

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalUriHandler
import org.koin.compose.koinInject
import ru.prilalix.shared.data.remote.backend.AppConfigRepository
import ru.prilalix.shared.di.AndroidPlatformInfo
import ru.prilalix.shared.di.appVersionProvider
import ru.prilalix.shared.domain.model.AppUpdateInfo

/**
 * Мягкое предложение обновиться: диалог, когда в конфигурации приложения указана версия новее
 * установленной. «Позже» скрывает его.
 */
@Composable
fun SoftUpdatePromptHost() {
    val appConfigRepository = koinInject<AppConfigRepository>()
    val uriHandler = LocalUriHandler.current
    var update by remember { mutableStateOf<AppUpdateInfo?>(null) }
    // Keyed on Unit, the effect runs once per entry into composition and not on recomposition, so
    // the config is fetched only once while this host stays shown.
    LaunchedEffect(Unit) {
        // A missing piece (no config, no update section, or no known installed version) returns
        // early and leaves the dialog hidden.
        val info = appConfigRepository.fetch()?.update ?: return@LaunchedEffect
        val current = appVersionProvider() ?: return@LaunchedEffect
        // The state is set only when the installed version compares as older than latestVersion,
        // and that change recomposes into the dialog.
        if (isAppVersionOlder(current, info.latestVersion)) update = info
    }
    // Returning here emits nothing, so no dialog is drawn while update is null.
    val info = update ?: return
    // When message is null the text slot gets null, and the dialog shows only its two buttons.
    AlertDialog(
        onDismissRequest = { update = null },
        confirmButton = {
            TextButton(
                onClick = {
                    // The Google Play build opens its own store page, any other channel RuStore's;
                    // the generic Android URL covers a missing one.
                    val storeUrl = if (AndroidPlatformInfo.storeChannel == "GOOGLE") info.androidGoogleStoreUrl else info.androidRuStoreUrl
                    (storeUrl ?: info.androidStoreUrl)?.let(uriHandler::openUri)
                },
                content = ComposableSingletonsSoftUpdatePromptHost.updateButtonLabel,
            )
        },
        dismissButton = {
            TextButton(onClick = { update = null }, content = ComposableSingletonsSoftUpdatePromptHost.laterButtonLabel)
        },
        text = info.message?.let { message -> { Text(message) } },
    )
}
