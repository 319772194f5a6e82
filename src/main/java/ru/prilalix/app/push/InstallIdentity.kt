/*
 * Returns the per-install id kept in private SharedPreferences, and creates a random UUID on first
 * use.
 */
package ru.prilalix.app.push

import android.content.Context
import ru.prilalix.shared.push.resolveInstallId
import java.util.UUID

/** Per-install id, made once and kept in SharedPreferences so it survives restarts. */
object InstallIdentity {
    private const val PREFS_NAME = "install_identity"
    private const val KEY_INSTALLATION_ID = "installation_id"

    fun getOrCreate(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return resolveInstallId(prefs.getString(KEY_INSTALLATION_ID, null)) {
            // Runs only when the stored value is null or blank. apply() writes in the background,
            // and the new id is returned at once.
            UUID.randomUUID().toString().also { prefs.edit().putString(KEY_INSTALLATION_ID, it).apply() }
        }
    }
}
