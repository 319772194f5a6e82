package ru.prilalix.shared.ui.matches

// Maps a list index to the content type of the item at that index.
public class ItemContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  /**
   * An out-of-range index throws IndexOutOfBoundsException before contentType is ever called.
   */
  public override operator fun invoke(index: Int): Any? = contentType(items[index])
}
