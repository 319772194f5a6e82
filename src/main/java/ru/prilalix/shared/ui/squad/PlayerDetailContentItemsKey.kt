/*
 * Maps a list index to a key by passing the item at that index to key.
 */
package ru.prilalix.shared.ui.squad

class PlayerDetailContentItemsKey(
  private val key: Function1<Any?, Any>,
  private val items: List<Any?>,
) : Function1<Int, Any> {
  public override operator fun invoke(index: Int): Any = key(items[index])
}
