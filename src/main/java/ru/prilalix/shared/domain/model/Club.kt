/*
 * Holds fixed club constants: a display name, a short name and a logo address.
 */
package ru.prilalix.shared.domain.model

object Club {
    const val NAME = "Ленинградец"
    const val SHORT_NAME = "Ленинградец"
    const val LOGO_URL = "https://s3.fnl.pro:9000/fnl/team/team-200-291"
}
