/*
 * Provides the fixed Russian labels, titles, placeholder and hints as composable lambdas for a
 * ticket-return dialog, password, phone and promo code fields, and retry, return, take-more and
 * quantity buttons. Lambdas typed with a RowScope receiver fill row-shaped slots, and the rest
 * fill slots without a receiver.
 */
package ru.prilalix.shared.ui.fansecret

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda is built once and shared, so every composable receiving one gets the same instance
 * on every recomposition.
 */
object ComposableSingletons {
  /**
   * The RowScope receiver lets these lambdas fill RowScope-typed content slots directly.
   */
  internal val returnDialogConfirmLabel: @Composable
    /**
     * Holds the same text as ticketReturnLabel, but the two are separate lambdas, so editing one
     * leaves the other unchanged.
     */
    RowScope.() -> Unit = { Text("Вернуть") }

  internal val returnDialogCancelLabel: @Composable
    RowScope.() -> Unit = { Text("Отмена") }

  internal val returnDialogTitle: @Composable
    () -> Unit = { Text(text = "Вернуть билет?") }

  /**
   * The color is read from MaterialTheme when the text composes, so it follows the current theme's
   * onSurface.
   */
  internal val returnDialogText: @Composable
    () -> Unit = { Text(text = "Билет снова станет доступен в общем пуле.", color = MaterialTheme.colorScheme.onSurface) }

  internal val passwordLabel: @Composable
    () -> Unit = { Text(text = "Пароль") }

  internal val retryLoadLabel: @Composable
    RowScope.() -> Unit = { Text(text = "Повторить загрузку") }

  internal val ticketReturnLabel: @Composable
    RowScope.() -> Unit = { Text(text = "Вернуть") }

  internal val takeMoreLabel: @Composable
    RowScope.() -> Unit = { Text(text = "Взять ещё") }

  internal val phoneLabel: @Composable
    () -> Unit = { Text(text = "Телефон") }

  /**
   * Shows the same number pattern as phoneFormatHint, so a change to one needs a matching change
   * to the other.
   */
  internal val phonePlaceholder: @Composable
    () -> Unit = { Text(text = "+7 999 123-45-67") }

  internal val phoneFormatHint: @Composable
    () -> Unit = { Text(text = "Формат: +7 999 123-45-67") }

  internal val promoCodeLabel: @Composable
    () -> Unit = { Text(text = "Промокод") }

  internal val decreaseQuantityLabel: @Composable
    RowScope.() -> Unit = { Text(text = "\u2212") }

  internal val increaseQuantityLabel: @Composable
    RowScope.() -> Unit = { Text(text = "+") }
}
