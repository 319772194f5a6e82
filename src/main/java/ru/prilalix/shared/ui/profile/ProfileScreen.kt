/*
 * Builds the «Ещё» tab and switches between its list and the fan-secret screen through
 * SectionTransition, driven by one saveable flag. The flag is set by tapping the fan-secret entry
 * or by a pending deep link, which is consumed and handed to the FanSecretViewModel. Tapping «О
 * приложении» feeds timestamps to DeveloperUnlockCounter, and its Unlocked result reveals
 * ServiceInfo. All messages go through one SnackbarHostState, which is shared with ServiceInfo.
 */
package ru.prilalix.shared.ui.profile

import android.content.ClipData
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.time.Clock
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import ru.prilalix.shared.data.local.FanSecretActivationStore
import ru.prilalix.shared.di.appVersionProvider
import ru.prilalix.shared.di.installationIdProvider
import ru.prilalix.shared.navigation.FanSecretDeepLinkHandler
import ru.prilalix.shared.presentation.fansecret.FanSecretViewModel
import ru.prilalix.shared.presentation.fansecret.shouldShowFanSecretEntry
import ru.prilalix.shared.ui.components.ClubScreenHeader
import ru.prilalix.shared.ui.fansecret.FanSecretScreen
import ru.prilalix.shared.ui.navigation.SectionTransition
import ru.prilalix.shared.ui.util.collectAsStateWithPlatformLifecycle

/**
 * Вкладка «Ещё»: карточка клуба с уведомлениями, вход в фанатский секрет, «О приложении» и,
 * после семи нажатий на него, служебная информация.
 */
@Composable
fun ProfileScreen() {
    val fanSecretViewModel: FanSecretViewModel = koinViewModel()
    val activationStore = koinInject<FanSecretActivationStore>()
    val fanSecretState by fanSecretViewModel.state.collectAsStateWithPlatformLifecycle()
    val pendingFanSecretLink by FanSecretDeepLinkHandler.pending.collectAsStateWithPlatformLifecycle()
    // rememberSaveable keeps the open section across activity recreation, while the counter and
    // the unlock flag below use plain remember and start over when that happens.
    var fanSecretOpen by rememberSaveable { mutableStateOf(false) }
    val counter = remember { DeveloperUnlockCounter() }
    // Copied from the counter once and afterwards set only on the Unlocked result, so
    // recomposition follows this flag rather than the counter.
    var developerUnlocked by remember { mutableStateOf(counter.unlocked) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // A fan-secret link opens the section here and is consumed, so it is applied only once.
    LaunchedEffect(pendingFanSecretLink) {
        // The effect also runs with a null key at first composition and after the link is
        // consumed; returning early stops those runs from opening the section.
        if (pendingFanSecretLink == null) return@LaunchedEffect
        fanSecretOpen = true
        // If consume returns null, the section still opens but nothing is applied to the view
        // model.
        FanSecretDeepLinkHandler.consume()?.let(fanSecretViewModel::applyDeepLink)
    }

    // takeIf turns false into null, so the transition target is either true or null; for example,
    // closing sets false, the target becomes null and the list branch is shown.
    SectionTransition(fanSecretOpen.takeIf { it }) { open ->
        if (open != null) {
            FanSecretScreen(fanSecretViewModel, onClose = { fanSecretOpen = false })
        } else {
            // The Box lets the snackbar host overlay the bottom of the scrolling column instead of
            // being laid out after it.
            Box(Modifier.fillMaxSize()) {
                Column(Modifier.fillMaxSize()) {
                    ClubScreenHeader("Ещё")
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // The content lambda comes from a singleton object, so the same instance
                        // is passed on every recomposition.
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp),
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                            content = ComposableSingletonsProfileScreen.clubCardNewsNotifications,
                        )
                        // Visibility combines local activation, the developer unlock and the
                        // store's revealed flag; isEntryRevealed is read directly on each
                        // recomposition rather than observed as state.
                        if (shouldShowFanSecretEntry(
                                localActivated = fanSecretState.localActivated,
                                developerUnlocked = developerUnlocked,
                                entryRevealed = activationStore.isEntryRevealed(),
                            )
                        ) {
                            ProfileItem(fanSecretState.sectionTitle) { fanSecretOpen = true }
                        }
                        ProfileItem("О приложении") {
                            // The tap time in epoch milliseconds goes to the counter, whose result
                            // decides between showing progress, unlocking, or doing nothing.
                            when (val result = counter.onTap(Clock.System.now().toEpochMilliseconds())) {
                                is DeveloperUnlockCounter.Result.Progress -> scope.launch { snackbarHostState.showProgressRemaining(result) }
                                // The flag is flipped before the snackbar is launched, so
                                // ServiceInfo appears on the next recomposition.
                                DeveloperUnlockCounter.Result.Unlocked -> {
                                    developerUnlocked = true
                                    scope.launch { snackbarHostState.showServiceInfoOpened() }
                                }
                                // Idle and AlreadyUnlocked show nothing, so taps after unlocking
                                // stay silent.
                                DeveloperUnlockCounter.Result.Idle,
                                DeveloperUnlockCounter.Result.AlreadyUnlocked,
                                -> Unit
                            }
                        }
                        // Passing the shared host state lets ServiceInfo's copy message appear in
                        // this screen's bottom host.
                        if (developerUnlocked) ServiceInfo(snackbarHostState)
                    }
                }
                SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
            }
        }
    }
}

/**
 * A full-width clickable card used for each list entry; the whole card receives the click, not
 * only its text.
 */
@Composable
private fun ProfileItem(title: String, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Text(
            title,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/** Installation ID and app version, with a button that copies the ID. */
@Composable
private fun ServiceInfo(snackbarHostState: SnackbarHostState) {
    val clipboard = LocalClipboard.current
    val scope = rememberCoroutineScope()
    // Read once per composition; a null ID shows a dash and makes the copy button do nothing.
    val installationId = installationIdProvider()
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Служебная информация", color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            Text("Installation ID", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            Text(installationId ?: "—", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
            Text("Версия приложения", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            // The version is fetched inline and shown as a dash when it is null.
            Text(appVersionProvider() ?: "—", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
            OutlinedButton(
                onClick = {
                    if (installationId != null) {
                        // setClipEntry suspends, so copying and the confirmation snackbar run in
                        // order inside a coroutine from this composable's scope.
                        scope.launch {
                            clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("Installation ID", installationId)))
                            snackbarHostState.showInstallationIdCopied()
                        }
                    }
                },
                content = ComposableSingletonsProfileScreen.copyButtonContent,
            )
        }
    }
}
