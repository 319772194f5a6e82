/*
 * Renders a player profile screen that loads one player by id through PlayerDetailViewModel and
 * draws one of three main states: a spinner, an error message with a retry link, or the profile
 * content. The view model exposes two flows. The main state holds the player and a stale flag, and
 * a separate career state drives the collapsible transfer-history section. Every user action
 * (retry, career retry, career toggle) is passed back to the view model as a callback, so the
 * composables here hold no state of their own. Private helpers reformat raw date strings and
 * derive an age before they are shown.
 */
package ru.prilalix.shared.ui.squad

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.time.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.koin.compose.viewmodel.koinViewModel
import ru.prilalix.shared.domain.model.Player
import ru.prilalix.shared.domain.model.PlayerStat
import ru.prilalix.shared.domain.model.displayName
import ru.prilalix.shared.presentation.squad.CareerUiState
import ru.prilalix.shared.presentation.squad.PlayerDetailUiState
import ru.prilalix.shared.presentation.squad.PlayerDetailViewModel
import ru.prilalix.shared.ui.components.ClubAsyncImage
import ru.prilalix.shared.ui.components.CachedDataBanner
import ru.prilalix.shared.ui.components.ClubDetailTopBar
import ru.prilalix.shared.ui.util.collectAsStateWithPlatformLifecycle

/**
 * Player card: header, bio facts, season stats, contract facts and the collapsible career section.
 */
@Composable
fun PlayerDetailScreen(
    playerId: String,
    onBack: () -> Unit,
    viewModel: PlayerDetailViewModel = koinViewModel(),
) {
    // Platform-lifecycle-aware collection.
    val state by viewModel.state.collectAsStateWithPlatformLifecycle()
    // Career state is collected separately from the main state, so expanding, loading or failing
    // the career section never replaces the already shown player content.
    val careerState by viewModel.careerState.collectAsStateWithPlatformLifecycle()
    // Keyed on playerId, the load runs once per id rather than on every recomposition. A new id
    // cancels the previous effect's coroutine and starts a new load.
    LaunchedEffect(playerId) { viewModel.load(playerId) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        // The top bar sits outside the state switch, so back navigation stays available while
        // loading and after an error.
        ClubDetailTopBar("Игрок", onBack)
        // Binding to a local val lets the branches smart-cast, which a delegated property like
        // state does not allow; this is what makes s.message and s.player readable.
        when (val s = state) {
            PlayerDetailUiState.Loading ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }

            is PlayerDetailUiState.Error ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(s.message)
                        Text(
                            "Повторить",
                            modifier = Modifier
                                .padding(top = 12.dp)
                                .clickable(onClick = viewModel::onRetry),
                            color = MaterialTheme.colorScheme.secondary,
                        )
                    }
                }

            is PlayerDetailUiState.Content ->
                PlayerDetailContent(s.player, s.isStale, careerState, viewModel::onRetry, viewModel::onRetryCareer, viewModel::onToggleCareer)
        }
    }
}

/**
 * Builds the lazy list item by item, adding an item only when its source data is present, so the
 * number of rows varies from player to player.
 */
@Composable
private fun PlayerDetailContent(
    player: Player,
    isStale: Boolean,
    careerState: CareerUiState,
    onRetry: () -> Unit,
    onRetryCareer: () -> Unit,
    onToggleCareer: () -> Unit,
) {
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (isStale) {
            // The banner's action re-runs the player-level retry, not the career retry.
            item(key = "stale-warning") { CachedDataBanner("Показываем сохранённые данные", onAction = onRetry) }
        }
        // header
        item {
            // The photo box exists only when photoUrl is non-null. With a null URL the header
            // starts directly at the number and name row.
            player.photoUrl?.let { url ->
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(300.dp)
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                    contentAlignment = Alignment.Center,
                ) {
                    // ContentScale.Fit keeps the whole image inside the 300dp box, and the
                    // surfaceVariant background fills any letterbox space around it.
                    ClubAsyncImage(url = url, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                }
            }
            Row(Modifier.fillMaxWidth().padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("#${player.number}", color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                Text(player.name, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.headlineSmall)
            }
            // A blank or empty positionName falls back to the enum's displayName(), so the
            // subtitle line is never left empty by an unfilled text field.
            Text(
                text = player.positionName.ifBlank { player.position.displayName() },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
        // age, height, weight; "—" when unknown
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                // ageText reads only the first four characters as the birth year and subtracts it
                // from the current year in the system time zone, so month and day are not
                // considered. A null date, an unparsable year, or a difference outside 1..120 all
                // give "—".
                StatBox("Возраст", ageText(player.birthDate))
                // A heightCm of 183 shows "183 см", and null shows "—". Weight follows the same
                // rule.
                StatBox("Рост", player.heightCm?.let { "$it см" } ?: "—")
                StatBox("Вес", player.weightKg?.let { "$it кг" } ?: "—")
            }
        }
        // Birth date and citizenship.
        formatIsoDate(player.birthDate)?.let { dob ->
            item { Text("Дата рождения: $dob", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyMedium) }
        }
        // The birth-date line above appears whenever birthDate is non-null, because formatIsoDate
        // returns null only for null input. A YYYY-MM-DD value becomes DD.MM.YYYY, and anything
        // without exactly three dash-separated parts is shown as given. Citizenship, by contrast,
        // is skipped when blank.
        if (player.citizenship.isNotBlank()) {
            item { Text("Гражданство: ${player.citizenship}", color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyMedium) }
        }
        // Season stats; rendered only when present.
        if (player.stats.isNotEmpty()) {
            item(content = ComposableSingletonsPlayerDetailScreen.seasonStatsTitle)
            items(player.stats.size, PlayerDetailContentItemsKey({ (it as PlayerStat).label }, player.stats), PlayerDetailContentItemsContentType(PlayerDetailContentItemsDefaultContentType, player.stats)) { index ->
                PlayerDetailContentItemsContent(player.stats)(this, index, currentComposer, 0)
            }
        }
        // Contract and market facts; only present fields render.
        val contract = formatTmDate(player.contractUntil)
        // formatTmDate maps blank strings to null, so an empty contract or joined date does not
        // count as present in the check below. Slashes become dots, and any other format passes
        // through unchanged.
        val joined = formatTmDate(player.joinedDate)
        // The "Transfermarkt" heading appears only if at least one of the four facts is present,
        // which is why the two dates are formatted before this check.
        if (contract != null || player.marketValue != null || joined != null || player.onLoanFrom != null) {
            item(content = ComposableSingletonsPlayerDetailScreen.transfermarktTitle)
            // Rows render in the order contract, loan, market value, joined. Each row is added
            // only if its value is non-null.
            contract?.let { c -> item { InfoRow("Контракт до", c) } }
            player.onLoanFrom?.let { club -> item { InfoRow("В аренде из", club) } }
            player.marketValue?.let { v -> item { InfoRow("Стоимость", v) } }
            joined?.let { j -> item { InfoRow("В клубе с", j) } }
        }
        // Collapsible career section — only show if player has Transfermarkt ID
        if (player.tmPlayerId != null) {
            // The career section is the last item. It receives careerState directly, so only this
            // item reacts when the career flow changes.
            item { CareerSection(careerState, onToggleCareer, onRetryCareer) }
        }
    }
}

/**
 * Shows the value above its label, centered, for the age, height and weight row.
 */
@Composable
private fun StatBox(label: String, value: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    }
}

/** Age in whole years from an ISO `YYYY-MM-DD` birth date; `—` when unknown. */
private fun ageText(birthDate: String?): String = birthDate
    ?.take(4)?.toIntOrNull()
    ?.let { it to Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).year - it }
    ?.takeIf { (_, age) -> age in 1..120 }
    ?.second?.toString()
    ?: "—"

/** Reformats `YYYY-MM-DD` as `DD.MM.YYYY`; any other input is returned unchanged, null stays null. */
private fun formatIsoDate(iso: String?): String? =
    iso?.split("-")?.takeIf { it.size == 3 }?.let { "${it[2]}.${it[1]}.${it[0]}" } ?: iso

/** Replaces `/` with `.` in a date; null when missing or blank. */
private fun formatTmDate(raw: String?): String? =
    raw?.takeIf { it.isNotBlank() }?.replace('/', '.')

/** `label : value` row for the contract/market facts block. */
@Composable
internal fun InfoRow(label: String, value: String) {
    // SpaceBetween pushes the label to the left edge and the value to the right edge. Top
    // alignment keeps both aligned at their first line if the value wraps.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        Text(value, color = MaterialTheme.colorScheme.onBackground, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
    }
}

/**
 * Draws a clickable header with an arrow, plus a body chosen by the career state. Expansion lives
 * entirely in the view model: the header only calls onToggle, and the next emitted state decides
 * what appears.
 */
@Composable
private fun CareerSection(
    careerState: CareerUiState,
    onToggle: () -> Unit,
    onRetry: () -> Unit,
) {
    // Every state except Collapsed counts as expanded, so the arrow already shows ▲ while career
    // data is loading.
    val isExpanded = careerState !is CareerUiState.Collapsed
    Column(modifier = Modifier.fillMaxWidth()) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onToggle)
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Карьера",
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                if (isExpanded) "▲" else "▼",
                color = MaterialTheme.colorScheme.secondary,
                style = MaterialTheme.typography.titleMedium,
            )
        }

        // Collapsed renders nothing below the header, so the section is just the title row until
        // it is toggled.
        when (careerState) {
            is CareerUiState.Collapsed -> {}
            is CareerUiState.Loading -> {
                Box(
                    Modifier.fillMaxWidth().padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator() }
            }
            is CareerUiState.Loaded -> {
                // The retry here is the career-specific callback passed from the screen, separate
                // from the stale banner at the top of the list.
                if (careerState.isStale) {
                    CachedDataBanner(
                        "Показываем сохранённые данные",
                        modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
                        onAction = onRetry,
                    )
                }
                // An empty list shows a placeholder text and omits the source attribution line
                // below.
                if (careerState.entries.isEmpty()) {
                    Text(
                        "Нет данных о переходах",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(top = 8.dp),
                    )
                } else {
                    // Entries are laid out with forEach inside a single lazy item, so a long
                    // career list is composed all at once rather than lazily.
                    careerState.entries.forEach { entry ->
                        Column(modifier = Modifier.padding(top = 10.dp)) {
                            Text(
                                "${entry.fromClub} → ${entry.toClub}",
                                color = MaterialTheme.colorScheme.onBackground,
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.Bold,
                            )
                            // Season is kept only when non-blank, and fee only when non-null. For
                            // example, season "23/24" with a null fee gives "23/24", and if both
                            // are missing the Text is still placed with an empty string.
                            val meta = listOfNotNull(
                                entry.season.takeIf { it.isNotBlank() },
                                entry.fee,
                            ).joinToString(" · ")
                            Text(meta, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                    // The attribution appears once after the list, and only when at least one
                    // entry was shown.
                    Text(
                        "Данные: Transfermarkt",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(top = 12.dp),
                    )
                }
            }
        }
    }
}
