/*
 * Builds the shared layer's Koin dependency graph and starts it once per process. Backend API,
 * config, push services, local caches and repositories are singletons that every consumer shares,
 * use cases are factories, and screens get view models through Koin's viewModel DSL. Each get()
 * resolves by the constructor parameter's declared type. Installation id and app version are
 * passed as lambdas, so consumers read them on each call rather than once at registration.
 * initKoin must run before any injection.
 */
package ru.prilalix.shared.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import ru.prilalix.shared.data.local.FanSecretActivationStore
import ru.prilalix.shared.data.local.FanSecretTicketsCache
import ru.prilalix.shared.data.local.MatchesCache
import ru.prilalix.shared.data.local.NewsFeedCache
import ru.prilalix.shared.data.local.StandingsCache
import ru.prilalix.shared.data.local.TeamCache
import ru.prilalix.shared.data.local.createFanSecretActivationStore
import ru.prilalix.shared.data.local.createFanSecretTicketsCache
import ru.prilalix.shared.data.local.createMatchesCache
import ru.prilalix.shared.data.local.createNewsFeedCache
import ru.prilalix.shared.data.local.createStandingsCache
import ru.prilalix.shared.data.local.createTeamCache
import ru.prilalix.shared.data.remote.backend.AppConfigRepository
import ru.prilalix.shared.data.remote.backend.BackendFanSecretRepository
import ru.prilalix.shared.data.remote.backend.BackendMatchRepository
import ru.prilalix.shared.data.remote.backend.BackendNewsRepository
import ru.prilalix.shared.data.remote.backend.BackendSquadRepository
import ru.prilalix.shared.data.remote.backend.BackendStandingsRepository
import ru.prilalix.shared.data.remote.backend.LeningradetsApi
import ru.prilalix.shared.data.remote.backend.NewsLiveSubscription
import ru.prilalix.shared.data.remote.backend.NewsSubscriptionService
import ru.prilalix.shared.domain.model.AppSection
import ru.prilalix.shared.domain.repository.FanSecretRepository
import ru.prilalix.shared.domain.repository.MatchRepository
import ru.prilalix.shared.domain.repository.NewsRepository
import ru.prilalix.shared.domain.repository.SquadRepository
import ru.prilalix.shared.domain.repository.StandingsRepository
import ru.prilalix.shared.presentation.fansecret.FanSecretViewModel
import ru.prilalix.shared.presentation.matches.MatchDetailViewModel
import ru.prilalix.shared.presentation.matches.MatchesViewModel
import ru.prilalix.shared.presentation.news.NewsDetailViewModel
import ru.prilalix.shared.presentation.news.NewsFeedViewModel
import ru.prilalix.shared.presentation.placeholder.PlaceholderViewModel
import ru.prilalix.shared.presentation.squad.PlayerDetailViewModel
import ru.prilalix.shared.presentation.squad.SquadViewModel
import ru.prilalix.shared.push.PushPlatformService
import ru.prilalix.shared.push.PushTokenManager
import ru.prilalix.shared.push.PushTokenRegistrar
import ru.prilalix.shared.push.createPushPlatformService
import ru.prilalix.shared.usecase.GetAdministrationUseCase
import ru.prilalix.shared.usecase.GetCoachingStaffUseCase
import ru.prilalix.shared.usecase.GetFixturesUseCase
import ru.prilalix.shared.usecase.GetLeaguePlayerStatsUseCase
import ru.prilalix.shared.usecase.GetMatchByIdUseCase
import ru.prilalix.shared.usecase.GetNewsByIdUseCase
import ru.prilalix.shared.usecase.GetNewsFeedUseCase
import ru.prilalix.shared.usecase.GetPlayerByIdUseCase
import ru.prilalix.shared.usecase.GetPlayerCareerUseCase
import ru.prilalix.shared.usecase.GetResultsUseCase
import ru.prilalix.shared.usecase.GetSquadStatsUseCase
import ru.prilalix.shared.usecase.GetSquadUseCase
import ru.prilalix.shared.usecase.GetStandingsUseCase
import ru.prilalix.shared.usecase.LoadMoreNewsUseCase
import ru.prilalix.shared.usecase.ObserveLiveMatchUseCase
import ru.prilalix.shared.usecase.RefreshNewsFeedUseCase

/**
 * Koin definitions are lazy, so the order of registrations does not matter; each singleton is
 * built on its first request, together with whatever it needs.
 */
val sharedModule: Module = module {
    single { LeningradetsApi() }
    single { AppConfigRepository(get()) { installationIdProvider() } }
    // The service is registered only under the NewsLiveSubscription interface, so consumers must
    // ask for that type. Asking for NewsSubscriptionService directly will not resolve.
    single<NewsLiveSubscription> { NewsSubscriptionService(get(), get()) { installationIdProvider() } }
    single { createPushPlatformService() }
    // platformPushTarget() is evaluated once, when this singleton is first created. The
    // installation id and app version stay lambdas that the registrar calls later.
    single { PushTokenRegistrar(get(), get(), platformPushTarget(), { installationIdProvider() }, { appVersionProvider() }) }
    single { PushTokenManager() }

    // Caches are singletons, so the repository and any other consumer of the same cache type work
    // on one shared instance.
    single { createNewsFeedCache() }
    single { createMatchesCache() }
    single { createStandingsCache() }
    single { createTeamCache() }
    single { createFanSecretActivationStore { installationIdProvider() } }
    single { createFanSecretTicketsCache() }

    // Each repository is bound to its domain interface. Use cases and view models depend on that
    // interface, and the backend implementation can be swapped here alone.
    single<NewsRepository> { BackendNewsRepository(get(), get()) { installationIdProvider() } }
    single<MatchRepository> { BackendMatchRepository(get(), get()) }
    single<SquadRepository> { BackendSquadRepository(get(), get()) }
    single<StandingsRepository> { BackendStandingsRepository(get(), get()) }
    single<FanSecretRepository> { BackendFanSecretRepository(get(), get()) }

    // Factories give a new use-case instance on every injection, so nothing held inside a use case
    // is shared between view models.
    factory { GetNewsFeedUseCase(get()) }
    factory { GetNewsByIdUseCase(get()) }
    factory { RefreshNewsFeedUseCase(get()) }
    factory { LoadMoreNewsUseCase(get()) }
    factory { GetFixturesUseCase(get()) }
    factory { GetResultsUseCase(get()) }
    factory { GetMatchByIdUseCase(get()) }
    factory { ObserveLiveMatchUseCase(get()) }
    factory { GetSquadUseCase(get()) }
    factory { GetPlayerByIdUseCase(get()) }
    factory { GetPlayerCareerUseCase(get()) }
    factory { GetCoachingStaffUseCase(get()) }
    factory { GetAdministrationUseCase(get()) }
    factory { GetSquadStatsUseCase(get()) }
    factory { GetStandingsUseCase(get()) }
    factory { GetLeaguePlayerStatsUseCase(get()) }

    // The number of get() calls must match the view model's constructor. Adding a parameter there
    // means adding a get() here, and a matching definition of that type must exist in this module.
    viewModel { NewsFeedViewModel(get(), get(), get(), get(), get()) }
    viewModel { NewsDetailViewModel(get()) }
    viewModel { MatchesViewModel(get(), get(), get(), get(), get(), get()) }
    viewModel { MatchDetailViewModel(get(), get()) }
    viewModel { SquadViewModel(get(), get(), get(), get(), get()) }
    viewModel { PlayerDetailViewModel(get(), get()) }
    viewModel { FanSecretViewModel(get(), get(), { installationIdProvider() }) }

    // The caller must pass an AppSection as the first injection parameter. If it is missing or has
    // another type, elementAt fails when the view model is resolved.
    viewModel { params ->
        PlaceholderViewModel(
            section = params.elementAt(0, AppSection::class),
        )
    }
}

/**
 * Top-level flag that makes repeated initKoin calls return without calling startKoin again, since
 * Koin refuses to start twice.
 */
private var koinInitialized = false

fun initKoin() {
    if (koinInitialized) return
    // The flag is set before startKoin, so a later call returns early even if startup threw.
    koinInitialized = true
    startKoin {
        modules(sharedModule)
    }
}
