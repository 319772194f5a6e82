/*
 * Exposes the view model's confirm-return handler as a plain callback.
 */
package ru.prilalix.shared.ui.fansecret

import ru.prilalix.shared.presentation.fansecret.FanSecretViewModel

internal fun confirmReturnAction(viewModel: FanSecretViewModel): () -> Unit =
    viewModel::confirmReturn
