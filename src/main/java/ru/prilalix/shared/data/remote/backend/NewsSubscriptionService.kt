package ru.prilalix.shared.data.remote.backend

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.prilalix.shared.domain.repository.NewsRepository

/**
 * Keeps a single in-process news subscription alive: opens the news stream
 * for the current installation id, merges live `news_item` payloads via
 * [NewsRepository.mergeLiveItem], and falls back to
 * [NewsRepository.catchUpSince] on every `feed_updated` marker or stream failure.
 *
 * Reconnects with exponential backoff after failures.
 */
class NewsSubscriptionService(
    private val api: LeningradetsApi,
    private val repository: NewsRepository,
    private val installationIdProvider: () -> String? = { null },
) : NewsLiveSubscription {

    private var subscriptionJob: Job? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun start() {
        if (subscriptionJob?.isActive == true) return
        subscriptionJob = scope.launch {
            var backoffMs = INITIAL_BACKOFF_MS
            // If the stream ends without an error, it reconnects at once, with no delay.
            while (isActive) {
                try {
                    api.newsStream(installationIdProvider())
                        .catch { throw it }
                        .collect { message ->
                            backoffMs = INITIAL_BACKOFF_MS
                            handleMessage(message)
                        }
                } catch (e: Throwable) {
                    // A Throwable catch also catches the cancellation from stop(), so leave the
                    // loop then instead of catching up and retrying.
                    if (!isActive) break
                    // Network/mapping failure — reconcile via catch-up, then retry.
                    catchUp()
                    delay(backoffMs)
                    // Consecutive failures wait 1s, 2s, 4s, 8s, 16s, then 30s each. Any received
                    // message resets the wait to 1s.
                    backoffMs = (backoffMs * 2).coerceAtMost(MAX_BACKOFF_MS)
                }
            }
        }
    }

    override fun stop() {
        subscriptionJob?.cancel()
        // Clearing the job lets a later start() launch again on the same scope.
        subscriptionJob = null
    }

    private suspend fun handleMessage(message: NewsStreamMessage) {
        when (message.type) {
            NewsStreamMessage.TYPE_NEWS_ITEM -> message.item?.let { repository.mergeLiveItem(it) }
            NewsStreamMessage.TYPE_FEED_UPDATED -> catchUp()
            else -> { /* unknown type — ignore */ }
        }
    }

    private suspend fun catchUp() {
        // With no watermark there is nothing to catch up from, so this is skipped.
        val since = repository.feedWatermark() ?: return
        repository.catchUpSince(since)
    }

    private companion object {
        const val INITIAL_BACKOFF_MS = 1_000L
        const val MAX_BACKOFF_MS = 30_000L
    }
}
