/*
 * Drives PlayerDetailViewModel with a repository whose resolve calls each wait on a
 * CompletableDeferred keyed by player or career id, so the test sets the order in which answers
 * arrive. After each release it idles the main looper, so the view model's coroutines run before
 * the assertions read its state.
 */
package ru.prilalix.shared.presentation.squad

import android.os.Looper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.emptyFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import ru.prilalix.shared.domain.model.CareerEntry
import ru.prilalix.shared.domain.model.ContentResult
import ru.prilalix.shared.domain.model.Player
import ru.prilalix.shared.domain.model.PlayerPosition
import ru.prilalix.shared.domain.model.StaffMember
import ru.prilalix.shared.domain.repository.SquadRepository
import ru.prilalix.shared.usecase.GetPlayerByIdUseCase
import ru.prilalix.shared.usecase.GetPlayerCareerUseCase

/** Answers that arrive late, after the screen moved on, leave what the screen shows now alone. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PlayerDetailViewModelTest {
    /**
     * One gate per key, created on first use by either the repository or the test, so a key can be
     * released before its load is even requested.
     */
    private val answers = HashMap<String, CompletableDeferred<Unit>>()
    private fun answer(key: String) = answers.getOrPut(key) { CompletableDeferred() }

    private fun release(key: String) {
        answer(key).complete(Unit)
        // Idling runs the continuations queued on the main looper, where the answers resume.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Each player and career answers only once the test releases its key. */
    private val repository = object : SquadRepository {
        // The plain getters answer at once with nothing; only the two resolve calls below wait on
        // a gate.
        override fun getSquad() = emptyFlow<List<Player>>()
        override suspend fun getSquadWithStats() = emptyList<Player>()
        override suspend fun getById(id: String): Player? = null
        override suspend fun getCoachingStaff() = emptyList<StaffMember>()
        override suspend fun getAdministration() = emptyList<StaffMember>()
        override suspend fun getCareer(tmPlayerId: String) = emptyList<CareerEntry>()
        override suspend fun resolveById(id: String) = answer(id).await().let {
            // The career id is tm- plus the player id, which is why the career gates below are
            // named tm-b, tm-c and tm-d.
            ContentResult.fresh(Player(id, "Игрок $id", 7, PlayerPosition.FORWARD, "Нападающий", null, "Россия", null, null, null, tmPlayerId = "tm-$id"))
        }
        override suspend fun resolveCareer(tmPlayerId: String) = answer(tmPlayerId).await().let {
            ContentResult.fresh(listOf(CareerEntry("2024/25", "Клуб $tmPlayerId", "Ленинградец", null)))
        }
    }

    @Test
    fun lateAnswersAreDropped() {
        val viewModel = PlayerDetailViewModel(GetPlayerByIdUseCase(repository), GetPlayerCareerUseCase(repository))
        viewModel.load("a")
        viewModel.load("b")
        // b is answered before a, so a's late answer must not replace the player the screen now
        // shows.
        release("b")
        release("a")
        assertEquals("b", (viewModel.state.value as PlayerDetailUiState.Content).player.id)

        // The career is collapsed while it loads: it stays collapsed, and opening it again loads it.
        viewModel.onToggleCareer()
        viewModel.onToggleCareer()
        release("tm-b")
        assertEquals(CareerUiState.Collapsed, viewModel.careerState.value)
        // The tm-b gate is already complete, so reopening reaches Loaded without another release.
        viewModel.onToggleCareer()
        assertEquals("Клуб tm-b", (viewModel.careerState.value as CareerUiState.Loaded).entries.single().fromClub)

        // Another player is opened while a career loads: that career shows neither for the new player nor in place of his.
        release("c")
        viewModel.load("c")
        viewModel.onToggleCareer()
        release("d")
        viewModel.load("d")
        viewModel.onToggleCareer()
        // tm-c is answered first; if it were applied without checking its player, c's career would
        // show.
        release("tm-c")
        release("tm-d")
        assertEquals("Клуб tm-d", (viewModel.careerState.value as CareerUiState.Loaded).entries.single().fromClub)
    }
}
