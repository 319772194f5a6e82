/*
 * A stateless singleton, usable wherever a one-argument function returning a nullable value is
 * expected.
 */
package ru.prilalix.shared.ui.squad

/**
 * Maps every item to null, so it gives no per-item key.
 */
object PlayerDetailContentItemsDefaultContentType : Function1<Any?, Any?> {
  public override operator fun invoke(item: Any?): Nothing? = null
}
