/*
 * Sets the module's resource root. readBytes and getUri both prepend the fixed composeResources
 * prefix to a relative path. The nested empty objects act as receivers for extension properties
 * such as Res.drawable.sector_47_header_dark.
 */
package ru.prilalix.shared.ui.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

/** Ресурсы UI-модуля. */
object Res {
    @OptIn(InternalResourceApi::class)
    suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/ru.prilalix.shared.ui.resources/$path")

    @OptIn(InternalResourceApi::class)
    fun getUri(path: String): String = getResourceUri("composeResources/ru.prilalix.shared.ui.resources/$path")

    object drawable

    object string

    object plurals

    object array

    object font
}
