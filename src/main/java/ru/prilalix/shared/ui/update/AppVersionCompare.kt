/*
 * Decides whether the current version string is older than the latest by comparing dot-separated
 * numbers from left to right.
 */
package ru.prilalix.shared.ui.update

internal fun isAppVersionOlder(current: String, latest: String): Boolean {
    // Drops any suffix after '-' or '+' and keeps only the digits of each segment, so "1.2.3-beta"
    // gives [1, 2, 3]. A segment that is empty or too large for an Int counts as 0.
    fun parts(value: String) =
        value
            .substringBefore('-')
            .substringBefore('+')
            .split('.')
            .map { it.filter { ch -> ch.isDigit() }.toIntOrNull() ?: 0 }
    val c = parts(current)
    val l = parts(latest)
    // Absent trailing segments count as 0, so "1.2" and "1.2.0" compare equal, and the function
    // returns false.
    val n = maxOf(c.size, l.size)
    for (i in 0 until n) {
        val cv = c.getOrElse(i) { 0 }
        val lv = l.getOrElse(i) { 0 }
        if (cv < lv) return true
        if (cv > lv) return false
    }
    return false
}
