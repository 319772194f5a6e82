package ru.prilalix.stubs.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * What Robolectric, the app's host here, leaves to its caller: idling the main looper while the app's background
 * work finishes, reading the texts that Compose shows in every open window, clicking a node, and drawing a window.
 */
object ScreenDriver {
    /** Runs the main looper in small steps until [done] holds or [timeoutMs] passes; returns whether it held. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    fun idle(ms: Long = 500) {
        waitUntil(ms) { false }
    }

    /** The window views, newest (top) last, e.g. an activity and a dialog over it. */
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val field = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(global) as List<View>).toList()
    }

    private fun rootOf(view: View): RootForTest? =
        view as? RootForTest ?: (view as? ViewGroup)?.let { group ->
            (0 until group.childCount).firstNotNullOfOrNull { rootOf(group.getChildAt(it)) }
        }

    /** Every semantics node of every window, the top window first. */
    fun nodes(): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { walk(it) }
        return windows().reversed().mapNotNull { rootOf(it) }.flatMap { root ->
            root.measureAndLayoutForTest()
            walk(root.semanticsOwner.unmergedRootSemanticsNode)
        }
    }

    fun textOf(node: SemanticsNode): String? {
        // Unlike the Compose test finder hasText, this also counts a content description as text.
        val parts = node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        return parts.joinToString(" ").ifEmpty { null }
    }

    fun texts(): List<String> = nodes().mapNotNull { textOf(it) }

    fun hasText(text: String): Boolean = texts().any { text in it }

    fun find(text: String): SemanticsNode? = nodes().firstOrNull { textOf(it)?.contains(text) == true }

    /**
     * Clicks the nearest node at or above the first one showing [text] (the last one with [last], e.g. a bottom-bar
     * label that a header repeats) that has a click action.
     */
    fun click(text: String, last: Boolean = false) {
        val shown = nodes().filter { textOf(it)?.contains(text) == true }
        var node: SemanticsNode? = requireNotNull(if (last) shown.lastOrNull() else shown.firstOrNull()) {
            "No node shows \"$text\"; on screen: ${texts()}"
        }
        while (node != null && SemanticsActions.OnClick !in node.config) node = node.parent
        requireNotNull(node?.config?.get(SemanticsActions.OnClick)?.action) { "Nothing to click at \"$text\"" }.invoke()
        idle(200)
    }

    /** Scrolls the first vertical list down until [text] shows; fails when it never does. */
    fun scrollTo(text: String) {
        repeat(15) {
            if (hasText(text)) return
            nodes().first { SemanticsProperties.VerticalScrollAxisRange in it.config }
                .config[SemanticsActions.ScrollBy].action!!.invoke(0f, 300f)
            idle(200)
        }
        check(waitUntil { hasText(text) }) { "\"$text\" never showed: ${texts()}" }
    }

    /** Types [value] into the text field whose label or text shows [label]. */
    fun type(label: String, value: String) {
        var node: SemanticsNode? = requireNotNull(find(label)) { "No field \"$label\"; on screen: ${texts()}" }
        while (node != null && SemanticsActions.SetText !in node.config) node = node.parent
        requireNotNull(node?.config?.get(SemanticsActions.SetText)?.action) { "No text field at \"$label\"" }
            .invoke(androidx.compose.ui.text.AnnotatedString(value))
        idle(200)
    }

    /** Draws the top window into a PNG file. */
    fun screenshot(file: File) {
        val view = windows().last()
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
