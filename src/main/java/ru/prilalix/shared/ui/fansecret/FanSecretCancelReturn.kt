/*
 * Exposes the view model's cancel-return handler as a plain callback.
 */
package ru.prilalix.shared.ui.fansecret

import ru.prilalix.shared.presentation.fansecret.FanSecretViewModel

internal fun cancelReturnAction(viewModel: FanSecretViewModel): () -> Unit =
    viewModel::cancelReturn
