package ru.prilalix.shared.ui.squad

class SquadStatsTabItemKey(
	private val key: (Any?) -> Any,
	private val items: List<*>
) : (Any?) -> Any? {

	operator fun invoke(index: Int): Any {
		return key(items.get(index))
	}

	/**
	 * A non-Number argument throws ClassCastException, and a bad index throws
	 * IndexOutOfBoundsException.
	 */
	override fun invoke(p1: Any?): Any? {
		return invoke((p1 as Number).toInt())
	}
}
