package ru.prilalix.shared.data.remote.backend

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.utils.io.readLine
import kotlinx.coroutines.flow.FlowCollector

/**
 * Читает SSE-тело ответа от /api/v1/news/stream построчно
 * и перекладывает валидные сообщения в переданный [flow]-коллектор.
 *
 * Строки без префикса `data: ` и строки, которые не удалось разобрать,
 * пропускаются; ответ с кодом вне 2xx приводит к исключению.
 */
internal class NewsStreamReader(
    private val flow: FlowCollector<NewsStreamMessage>,
) {
    suspend operator fun invoke(response: HttpResponse) {
        // Checked before reading the body, so error responses never reach the parser.
        if (response.status.value !in 200..299) {
            throw IllegalStateException("HTTP ${response.status.value} for /api/v1/news/stream")
        }
        val channel = response.bodyAsChannel()
        while (!channel.isClosedForRead) {
            // Null means no more input, so the loop ends.
            val line = channel.readLine() ?: break
            // Only the exact "data: " prefix, space included, is read; other SSE lines are
            // dropped.
            if (!line.startsWith("data: ")) continue
            val payload = line.removePrefix("data: ")
            val message =
                runCatching {
                    AppJson.json.decodeFromString(
                        NewsStreamMessage.serializer(),
                        payload,
                    )
                }.getOrNull() ?: continue
            flow.emit(message)
        }
    }
}
