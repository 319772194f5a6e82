/*
 * Fetches one news item by id from the news repository, and a null result reaches the caller as
 * is.
 */
package ru.prilalix.shared.usecase

import ru.prilalix.shared.domain.model.NewsItem
import ru.prilalix.shared.domain.repository.NewsRepository

class GetNewsByIdUseCase(
    private val repository: NewsRepository,
) {
    suspend operator fun invoke(id: String): NewsItem? = repository.getById(id)
}
