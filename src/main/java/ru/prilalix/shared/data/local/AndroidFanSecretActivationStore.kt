/*
 * Persists two flags in a small key=value file under the no-backup files directory and clears the
 * older preferences store every time an instance is built. Reads parse the file and fall back to
 * defaults unless the stored installation id matches the current one, so a changed id makes both
 * flags read false. Each update reloads the file, applies the change, stamps the current id and
 * writes through a temp file; write failures are swallowed.
 */
package ru.prilalix.shared.data.local

import android.content.Context
import java.io.File

internal class AndroidFanSecretActivationStore(
    context: Context,
    private val installationId: () -> String?,
) : FanSecretActivationStore {
    private val appContext: Context = context.applicationContext
    private val file = File(appContext.noBackupFilesDir, FLAGS_FILE)

    init {
        // Legacy preferences-based storage is wiped; the no-backup file is the only source.
        appContext.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply()
    }

    override fun isActivated(): Boolean = snapshot().activated

    override fun setActivated(activated: Boolean) {
        update { it.copy(activated = activated) }
    }

    override fun isEntryRevealed(): Boolean = snapshot().entryRevealed

    override fun markEntryRevealed() {
        update { it.copy(entryRevealed = true) }
    }

    private fun snapshot(): FanSecretActivationSnapshot =
        loadRaw().forInstallation(installationId())

    private fun loadRaw(): FanSecretActivationSnapshot {
        if (!file.isFile) return FanSecretActivationSnapshot()
        val text = runCatching { file.readText() }.getOrNull() ?: return FanSecretActivationSnapshot()
        return parseFanSecretActivationSnapshot(text)
    }

    private fun update(transform: (FanSecretActivationSnapshot) -> FanSecretActivationSnapshot) {
        // With no usable id nothing is saved; for example, an id of "  " trims to empty and ends
        // the update.
        val currentInstallationId = installationId()?.trim()?.ifEmpty { null } ?: return
        val next = transform(loadRaw().forInstallation(currentInstallationId))
            .copy(installationId = currentInstallationId)
        val dir = file.parentFile ?: return
        // The write goes ahead if the directory already exists, was just created, or turned up
        // after mkdirs failed.
        if (!dir.exists() && !dir.mkdirs() && !dir.exists()) return
        val tmp = File(dir, "$FLAGS_FILE.tmp")
        runCatching {
            tmp.writeText(next.serialize())
            if (!tmp.renameTo(file)) {
                file.writeText(next.serialize())
                tmp.delete()
            }
        }
    }

    private companion object {
        const val LEGACY_PREFS_NAME = "fan_secret_prefs"
        const val FLAGS_FILE = "fan_secret_flags"
    }
}
