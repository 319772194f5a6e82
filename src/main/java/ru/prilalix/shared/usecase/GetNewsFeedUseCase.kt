/*
 * Exposes the news repository's feed flow unchanged, so each emitted list reaches collectors
 * directly.
 */
package ru.prilalix.shared.usecase

import kotlinx.coroutines.flow.Flow
import ru.prilalix.shared.domain.model.NewsItem
import ru.prilalix.shared.domain.repository.NewsRepository

class GetNewsFeedUseCase(
    private val repository: NewsRepository,
) {
    operator fun invoke(): Flow<List<NewsItem>> = repository.getFeed()
}
