/*
 * Declares the module's single drawable, a PNG whose path is built on the MD prefix. It also
 * registers that drawable, under its bare name, in a map that a collector passes in.
 */
package ru.prilalix.shared.ui.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

private const val MD = "composeResources/ru.prilalix.shared.ui.resources/"
@OptIn(InternalResourceApi::class)
internal val Res.drawable.sector_47_header_dark: DrawableResource by lazy {
      // This is created lazily, on first use. Its only ResourceItem has an empty qualifier set, so
      // it is not tied to any configuration.
      DrawableResource("drawable:sector_47_header_dark", setOf(
        ResourceItem(setOf(), "${MD}drawable/sector_47_header_dark.png", -1, -1),
      ))
    }

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // If a key is put again, the later entry replaces the earlier one.
  map.put("sector_47_header_dark", Res.drawable.sector_47_header_dark)
}
