package ru.prilalix.shared.push

/**
 * The system tray shows the notification on its own only when [systemTrayWillShow] gets a
 * non-blank title.
 */
object NewsPushDisplay {
    /**
     * Null, empty and whitespace-only titles all count as absent.
     */
    fun systemTrayWillShow(notificationTitle: String?): Boolean =
        !notificationTitle.isNullOrBlank()
}
