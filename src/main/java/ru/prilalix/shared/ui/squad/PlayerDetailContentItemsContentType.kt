/*
 * Maps a list index to a content type by applying contentType to the item at that index.
 */
package ru.prilalix.shared.ui.squad

class PlayerDetailContentItemsContentType(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  public override operator fun invoke(index: Int): Any? = contentType(items[index])
}
