/*
 * Checks isAppVersionOlder(installed, latest), which is true only when the latest version is
 * strictly higher than the installed one.
 */
package ru.prilalix.shared.ui.update

import org.junit.Assert.assertEquals
import org.junit.Test

class AppVersionCompareTest {
    @Test
    fun onlyAStrictlyHigherVersionIsNewer() {
        val cases = mapOf(
            "1.1.0" to true,
            "1.0.7+12" to true,
            "1.0.10" to true, // parts compare as numbers, not text
            "1.0.6" to false,
            "1.0.6.0" to false,
            "1.0.6-beta" to false,
            "1.0.5" to false,
            "0.9.9" to false,
        )
        // Comparing the whole map reports every wrong case at once. Here "1.0.10" beats "1.0.6",
        // while a trailing ".0" and a "-beta" suffix do not count as newer.
        assertEquals(cases, cases.mapValues { (latest, _) -> isAppVersionOlder("1.0.6", latest) })
        // A missing trailing part counts as equal to zero, so "1.2.0" is not newer than "1.2".
        assertEquals(false, isAppVersionOlder("1.2", "1.2.0"))
    }
}
