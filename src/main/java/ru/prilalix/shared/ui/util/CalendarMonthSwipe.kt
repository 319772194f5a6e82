package ru.prilalix.shared.ui.util

/** Направление жеста по месяцу календаря. */
enum class CalendarMonthSwipe {
    Previous,
    Next,
}
