/*
 * Adapts an item-based contentType lambda to index lookups by fetching the item at that index from
 * items.
 */
package ru.prilalix.shared.ui.squad

class SquadTabItemContentType(
	private val contentType: (Any?) -> Any?,
	private val items: List<*>
) : (Any?) -> Any? {

	operator fun invoke(index: Int): Any? {
		return contentType(items[index])
	}

	override fun invoke(index: Any?): Any? {
		// Any Number works as the index. Any other argument fails the cast.
		return invoke((index as Number).toInt())
	}
}
