/*
 * Its return type Nothing? lets the compiler know every result can only be null.
 */
package ru.prilalix.shared.ui.squad

// Default content type: no type for any item.
object SquadStatsTabItemDefaultContentType : (Any?) -> Nothing? {

	/**
	 * Ignores its argument; one shared instance serves every list.
	 */
	override fun invoke(item: Any?): Nothing? {
		return null
	}
}
