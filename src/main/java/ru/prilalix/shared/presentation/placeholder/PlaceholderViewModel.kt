/*
 * Builds an unchanging placeholder state for one app section, with the title from the section's
 * title function and a subtitle chosen per section.
 */
package ru.prilalix.shared.presentation.placeholder

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.prilalix.shared.domain.model.AppSection
import ru.prilalix.shared.domain.model.title

class PlaceholderViewModel(section: AppSection) : ViewModel() {

    private val _state =
        MutableStateFlow(
            PlaceholderUiState(
                title = section.title(),
                subtitle = when (section) {
                    AppSection.MATCHES -> "Календарь, результаты и турнирная таблица — скоро."
                    AppSection.SQUAD -> "Состав команды и профили игроков — скоро."
                    AppSection.PROFILE -> "Настройки, ссылки клуба и информация о приложении — скоро."
                    AppSection.NEWS -> "Новости"
                },
            ),
        )
    val state: StateFlow<PlaceholderUiState> = _state.asStateFlow()
}
