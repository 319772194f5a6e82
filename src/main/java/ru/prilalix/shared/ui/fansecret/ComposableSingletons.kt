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
  internal val lambda102201430: @Composable
    RowScope.() -> Unit = { Text("Вернуть") }

  internal val lambda_683796460: @Composable
    RowScope.() -> Unit = { Text("Отмена") }

  internal val lambda_1455314193: @Composable
    () -> Unit = { Text(text = "Вернуть билет?") }

  internal val lambda_1848313138: @Composable
    () -> Unit = { Text(text = "Билет снова станет доступен в общем пуле.", color = MaterialTheme.colorScheme.onSurface) }

  internal val lambda1605336595: @Composable
    () -> Unit = { Text(text = "Пароль") }

  internal val lambda_711392824: @Composable
    RowScope.() -> Unit = { Text(text = "Повторить загрузку") }

  internal val lambda_1944224306: @Composable
    RowScope.() -> Unit = { Text(text = "Вернуть") }

  internal val lambda364665785: @Composable
    RowScope.() -> Unit = { Text(text = "Взять ещё") }

  internal val lambda2142816044: @Composable
    () -> Unit = { Text(text = "Телефон") }

  internal val lambda1481226571: @Composable
    () -> Unit = { Text(text = "+7 999 123-45-67") }

  internal val lambda1135494969: @Composable
    () -> Unit = { Text(text = "Формат: +7 999 123-45-67") }

  internal val lambda_1416381303: @Composable
    () -> Unit = { Text(text = "Промокод") }

  internal val lambda1299156070: @Composable
    RowScope.() -> Unit = { Text(text = "\u2212") }

  internal val lambda_176379875: @Composable
    RowScope.() -> Unit = { Text(text = "+") }
}
