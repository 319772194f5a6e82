/*
 * Builds maps from resource name to resource. Each map is built once, on first access, through a
 * lazy delegate, and is exposed as an extension property on Res. Only the drawable map gets
 * entries, which _collectCommonMainDrawable0Resources adds. The string, string-array, plural and
 * font maps stay empty.
 */
package ru.prilalix.shared.ui.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@OptIn(InternalResourceApi::class)
private val allDrawableResourcesDelegate: Map<String, DrawableResource> by lazy {
    // The map is filled in place by the collector and then returned as the lazy value.
    val map = mutableMapOf<String, DrawableResource>()
    // Keys are the bare names, such as "sector_47_header_dark", without the "drawable:" prefix
    // that the resource id carries.
    _collectCommonMainDrawable0Resources(map)
    map
}

private val allStringResourcesDelegate: Map<String, StringResource> by lazy { mutableMapOf<String, StringResource>() }

private val allStringArrayResourcesDelegate: Map<String, StringArrayResource> by lazy { mutableMapOf<String, StringArrayResource>() }

private val allPluralStringResourcesDelegate: Map<String, PluralStringResource> by lazy { mutableMapOf<String, PluralStringResource>() }

private val allFontResourcesDelegate: Map<String, FontResource> by lazy { mutableMapOf<String, FontResource>() }

/**
 * Each getter returns the same cached map. The first read through Res triggers the one-time build.
 */
public val Res.allDrawableResources: Map<String, DrawableResource> get() = allDrawableResourcesDelegate

public val Res.allStringResources: Map<String, StringResource> get() = allStringResourcesDelegate

public val Res.allStringArrayResources: Map<String, StringArrayResource> get() =
    allStringArrayResourcesDelegate

public val Res.allPluralStringResources: Map<String, PluralStringResource> get() =
    allPluralStringResourcesDelegate

public val Res.allFontResources: Map<String, FontResource> get() = allFontResourcesDelegate
