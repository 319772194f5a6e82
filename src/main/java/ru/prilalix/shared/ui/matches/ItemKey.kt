package ru.prilalix.shared.ui.matches

// Maps a list index to the key of the item at that index.
public class ItemKey(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  /**
   * Throws IndexOutOfBoundsException when index is outside 0 until items.size.
   */
  public override operator fun invoke(index: Int): Any? = key(items[index])
}
