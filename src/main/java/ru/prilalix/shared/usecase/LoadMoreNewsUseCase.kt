/*
 * Forwards a load-more request to the news repository and returns its Result unchanged.
 */
package ru.prilalix.shared.usecase

import ru.prilalix.shared.domain.repository.NewsRepository

class LoadMoreNewsUseCase(
    private val repository: NewsRepository,
) {
    suspend operator fun invoke(): Result<Boolean> = repository.loadMore()
}
