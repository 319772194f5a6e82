/*
 * Draws one row of a lazy list of player stats. invoke takes the item scope, the index and the
 * change flags, and decides whether to run the content. If it runs, it casts the item at index to
 * PlayerStat and shows it through statRow as an InfoRow of label and value text.
 */
package ru.prilalix.shared.ui.squad

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import ru.prilalix.shared.domain.model.PlayerStat

class PlayerDetailContentItemsContent(
  private val items: List<Any?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  private val statRow: @Composable (PlayerStat) -> Unit = { stat ->
    InfoRow(stat.label, stat.value.toString())
  }

  @OptIn(InternalComposeApi::class)
  public override operator fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int,
  ) {
    sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    var dirty = changed
    // The bits masked by 6 describe scope and those masked by 0x30 describe index. When the caller
    // left them zero, the composer is asked and the result is stored as 4 or 2 (32 or 16). With
    // changed = 0 and neither argument changed, dirty becomes 2 or 16 = 18.
    if (changed and 6 == 0) dirty = (if (composer.changed(scope)) 4 else 2) or changed
    if (changed and 0x30 == 0) dirty = dirty or (if (composer.changed(index)) 32 else 16)
    if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
      if (isTraceInProgress()) traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
      // Throws if the item is not a PlayerStat or if index is outside items.
      val stat = items[index] as PlayerStat
      // This group must be closed by the endReplaceGroup call below before returning.
      composer.startReplaceGroup(136816730)
      sourceInformation(composer, "CN(stat)*203@7647L42:PlayerDetailScreen.kt#qusyvj")
      // A composable lambda runs as a function of (arguments, Composer, changed flags); a cast to a
      // three-argument function type fails, since the lambda reports the arity of its first invoke.
      (statRow as ComposableLambda)(stat, composer, 0)
      composer.endReplaceGroup()
      if (isTraceInProgress()) traceEventEnd()
      return
    }
    // When execution is skipped, the group's earlier output is kept.
    composer.skipToGroupEnd()
  }
}
