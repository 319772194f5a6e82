package ru.prilalix.shared.ui.matches

import ru.prilalix.shared.presentation.matches.MatchesViewModel

class MatchesScreenRetry8(private val receiver: MatchesViewModel) : () -> Unit {
    override fun invoke() {
        // Identical to MatchesScreenRetry5; the number changes nothing in behavior.
        receiver.retry()
    }
}
