/*
 * Runs the news feed and detail in the launched app against the backend. It covers a refresh that
 * fails and then recovers, a next page loaded on scroll, a published item held behind a pill, and
 * the markdown detail with its image viewer. It also covers an offline start from the cached feed.
 * Screens are recognised by the texts in the companion object, and the feed list is the first node
 * that can scroll to an index. Refresh uses a real pull gesture dispatched to the activity's decor
 * view, advancing the main looper's clock between moves.
 */
package ru.prilalix.shared.ui.news

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import java.time.Duration
import kotlin.time.Clock
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.prilalix.app.MainActivity
import ru.prilalix.shared.data.local.NewsFeedCache
import ru.prilalix.shared.data.local.NewsFeedCacheSnapshot
import ru.prilalix.stubs.host.ScreenDriver.click
import ru.prilalix.stubs.host.ScreenDriver.hasText
import ru.prilalix.stubs.host.ScreenDriver.nodes
import ru.prilalix.stubs.host.ScreenDriver.texts
import ru.prilalix.stubs.host.ScreenDriver.waitUntil
import ru.prilalix.testing.AppTestCase

class NewsScreensTest : AppTestCase() {
    @Before
    fun noUpdatePrompt() = backend.setLatestVersion(null)

    @Test
    fun feedShowsFirstPageRefreshesAndLoadsNextPage() {
        val activity = launch(NEWEST)
        // The refresh below runs while answering is false and must fail, keeping the shown items
        // but marking them stale; turning answering back on lets the next refresh clear the mark.
        backend.answering = false
        pullToRefresh(activity)
        assertTrue("a failed refresh keeps the items, marked stale", waitUntil { hasText(STALE) && hasText(NEWEST) })
        backend.answering = true
        pullToRefresh(activity)
        assertTrue("a successful refresh clears the mark", waitUntil { !hasText(STALE) })
        // The first page ends at news-06; news-01 comes with the next one, asked for near the end of the list.
        assertTrue(waitUntil { feedList().config[SemanticsActions.ScrollBy].action!!(0f, 4000f); hasText("Новая форма на сезон") })
    }

    @Test
    fun publishedNewsWaitsBehindPillUntilApplied() {
        launch(NEWEST)
        // The publication below is made only once the feed has a stream open to receive it.
        check(waitUntil { backend.openStreams() > 0 }) { "the feed never opened the news stream" }
        // Index 4 moves the newest item off screen, so the fresh item waits behind the pill
        // instead of appearing in the list.
        feedList().config[SemanticsActions.ScrollToIndex].action!!(4)
        check(waitUntil { !hasText(NEWEST) })
        val fresh = backend.news().first().copy(id = "news-15", title = "Открыта продажа абонементов", publishedAt = Clock.System.now())
        backend.publishNews(fresh)
        assertTrue(waitUntil { hasText(PILL) })
        click(PILL)
        // Tapping the pill applies the waiting item: its title shows and the pill disappears.
        assertTrue(waitUntil { hasText(fresh.title) && !hasText(PILL) })
    }

    @Test
    fun newsDetailShowsMarkdownAndOpensImageViewer() {
        launch(NEWEST)
        click(NEWEST)
        // The heading shows without its "#" and the image under its alt text, both from news-14's markdown body.
        assertTrue(waitUntil { "Первый тайм в Рощино" in texts() && hasText(IMAGE_ALT) })
        click(IMAGE_ALT)
        assertTrue(waitUntil { hasText("Закрыть") })
        click("Закрыть")
        assertTrue(waitUntil { !hasText("Закрыть") })
    }

    @Test
    fun offlineStartShowsSavedNewsAsStale() {
        backend.answering = false
        val saved = backend.news().take(2)
        // The application starts Koin, whose cache the feed reads.
        app.let { koin<NewsFeedCache>() }.save(NewsFeedCacheSnapshot(saved, saved.size, true, saved.first().publishedAt, null))
        launch(NEWEST)
        assertTrue(waitUntil { hasText(STALE) && hasText(saved[1].title) })
    }

    private fun feedList() = nodes().first { SemanticsActions.ScrollToIndex in it.config }

    /** Drags the feed down from its top by 480 px, as a finger would. */
    private fun pullToRefresh(activity: ActivityController<MainActivity>) {
        // The touch points are taken from the list's bounds in window coordinates, which is where
        // the decor view receives them.
        val bounds = feedList().boundsInWindow
        val view = activity.get().window.decorView
        // Every event in the gesture shares one down time, while each event gets the current
        // uptime as its event time.
        val downAt = SystemClock.uptimeMillis()
        fun send(action: Int, y: Float) {
            // The finger stays on the list's horizontal centre, and y is measured down from the
            // list's top.
            val event = MotionEvent.obtain(downAt, SystemClock.uptimeMillis(), action, bounds.center.x, bounds.top + y, 0)
            view.dispatchTouchEvent(event)
            // recycle hands the obtained event back to MotionEvent's pool once it has been
            // dispatched.
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 20f)
        // Twelve moves of 40 px from y = 20 reach y = 500, which is the 480 px pull. Each move
        // follows 16 ms of main-looper time, so a frame runs between moves.
        for (step in 1..12) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            send(MotionEvent.ACTION_MOVE, 20f + step * 40)
        }
        // Lifting at y = 500, the last move's position, releases the pull with its full distance.
        send(MotionEvent.ACTION_UP, 500f)
    }

    private companion object {
        const val NEWEST = "Ленинградец ведёт в матче с «Уфой»"
        const val STALE = "Показываем сохранённые данные"
        const val PILL = "Есть новые новости"
        const val IMAGE_ALT = "Трибуны стадиона перед матчем"
    }
}
