/*
 * Declares constants for the fan secret feature: default section title and ticket cap.
 */
package ru.prilalix.shared.domain.model

const val FAN_SECRET_DEFAULT_SECTION_TITLE = "Фанатский секрет"

/** Максимальное число билетов. */
const val FAN_SECRET_MAX_TICKETS = 5
