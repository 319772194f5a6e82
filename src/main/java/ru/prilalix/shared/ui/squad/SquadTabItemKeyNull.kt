package ru.prilalix.shared.ui.squad

// Default content type: no type for any item.
object SquadTabItemKeyNull : (Any?) -> Nothing? {

	/**
	 * Ignores its argument; one shared instance serves every list.
	 */
	override fun invoke(p1: Any?): Nothing? {
		return null
	}
}
