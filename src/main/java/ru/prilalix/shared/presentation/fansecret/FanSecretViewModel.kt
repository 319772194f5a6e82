/*
 * Drives a screen for a section that must be activated before use, either by password or by a
 * one-time token from an open link, and then handles promo redemption with a phone number, ticket
 * issuing, ticket returns and a PDF ticket viewer. All UI data lives in one MutableStateFlow,
 * which each method replaces through copy. The activation flag is persisted in activationStore,
 * while the repository handles server calls and the locally cached config, tickets and PDFs.
 * Loading runs in this order: read the config, decide between the Activate and Home destinations,
 * list the tickets, then fall back in stages through applyTicketsResult and prefetch owned PDFs.
 * The in-memory pdfCache is shared by the viewer, hydration and prefetch, and a generation counter
 * stops a superseded PDF load from touching the viewer.
 */
package ru.prilalix.shared.presentation.fansecret

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.prilalix.shared.data.local.FanSecretActivationStore
import ru.prilalix.shared.data.remote.backend.FanSecretHttpException
import ru.prilalix.shared.domain.model.FanIssueMode
import ru.prilalix.shared.domain.model.FanMyTicketsResponse
import ru.prilalix.shared.domain.model.FanSecretConfig
import ru.prilalix.shared.domain.model.FanTicketGroup
import ru.prilalix.shared.domain.repository.FanSecretRepository
import ru.prilalix.shared.navigation.FanSecretDeepLink
import ru.prilalix.shared.navigation.FanSecretDeepLinkAuth

/**
 * installationIdProvider may return null or blank, and each server call checks it first.
 * prefetchIssuedPdfs decides whether owned ticket PDFs are downloaded in the background after a
 * successful ticket list.
 */
@Suppress("TooManyFunctions")
class FanSecretViewModel(
    private val repository: FanSecretRepository,
    private val activationStore: FanSecretActivationStore,
    private val installationIdProvider: () -> String?,
    private val prefetchIssuedPdfs: Boolean = true,
) : ViewModel() {

    /**
     * The initial state is seeded from the persisted flag, so the UI knows the activation status
     * at once, before start has reached the server.
     */
    private val _state = MutableStateFlow(
        FanSecretUiState(localActivated = activationStore.isActivated()),
    )
    /**
     * Callers get a read-only view; only this class changes the state, and always through
     * _state.update.
     */
    val state: StateFlow<FanSecretUiState> = _state.asStateFlow()

    /**
     * Holds PDF bytes keyed by ticket id. openTicketPdf, prefetchOwnedPdfs and hydratePdfCache
     * fill it. leaveFlow and an authoritative denial clear it, and confirmReturn removes a single
     * entry. The UI sees it only through the snapshots made by cachedPdfState.
     */
    private val pdfCache = mutableMapOf<String, ByteArray>()
    /**
     * Holds the one viewer load still in flight. It is cancelled before a new load starts and
     * whenever the viewer closes.
     */
    private var pdfLoadJob: Job? = null
    /** Bumped on every open/close so stale PDF loads cannot overwrite the viewer. */
    private var pdfLoadGeneration: Long = 0L

    /**
     * Fire-and-forget entry point. The section counts as activated if either the local store or
     * the server config says so, so a true local flag wins until the ticket list answers 403 "Not
     * activated".
     */
    fun start() {
        viewModelScope.launch {
            // Both error fields are cleared here so that messages from an earlier attempt do not
            // survive a reload.
            _state.update { it.copy(loading = true, activationError = null, error = null) }
            val installationId = installationIdProvider()
            // This may be null when both the network config and the cached config are missing, and
            // every later read uses config?. for that reason.
            val config = loadConfig(installationId)
            val isActivated = activationStore.isActivated() || config?.activated == true
            // The sync only goes one way: a server true is persisted here, but the local flag is
            // lowered only by handleNotActivated.
            if (isActivated && !activationStore.isActivated()) {
                activationStore.setActivated(true)
            }
            // When not activated, the Activate screen is shown with quantity reset to 1, and no
            // ticket request is made.
            if (!isActivated) {
                _state.update {
                    it.copy(
                        loading = false,
                        config = config,
                        localActivated = false,
                        phoneBound = config?.phoneBound == true,
                        phoneMask = config?.phoneMask,
                        destination = FanSecretDestination.Activate,
                        quantity = 1,
                        error = null,
                        cachedTicketsFallback = false,
                    )
                }
                return@launch
            }
            // The section is activated but no installation id exists, so the ticket endpoints
            // cannot be called; Home is shown empty with an error message instead.
            if (installationId.isNullOrBlank()) {
                _state.update {
                    it.copy(
                        loading = false,
                        config = config,
                        localActivated = true,
                        phoneBound = config?.phoneBound == true,
                        phoneMask = config?.phoneMask,
                        destination = FanSecretDestination.Home(),
                        error = "Installation ID недоступен",
                    )
                }
                return@launch
            }
            val ticketsResult = runCatching { repository.listMyTickets(installationId) }
            val notActivated = ticketsResult.exceptionOrNull()
            // Because of short-circuit evaluation, handleNotActivated, which has side effects,
            // runs only for a 403 "Not activated" error. Its true result ends the load on the
            // Activate screen.
            if (notActivated != null && isNotActivated(notActivated) &&
                handleNotActivated(notActivated, config, loading = false)
            ) {
                return@launch
            }
            // Any other outcome, success or failure, goes through applyTicketsResult, which
            // chooses between fresh data, kept groups, local cache or an empty Home. The
            // submitting flag is carried over from the current state.
            _state.update {
                applyTicketsResult(
                    current = it.copy(config = config, localActivated = true, quantity = 1),
                    result = ticketsResult,
                    installationId = installationId,
                    loading = false,
                    submitting = it.submitting,
                    emptyListFallback = "Не удалось загрузить билеты. Проверьте связь и попробуйте ещё раз",
                )
            }
            // This runs after the state update because the prefetch reads the groups from the new
            // Home destination.
            maybePrefetchIssuedPdfs(ticketsResult)
        }
    }

    /**
     * Marks the entry as revealed and stores the link's promo code. Password links take the normal
     * load, while Open links first try to activate with the token in the link.
     */
    fun applyDeepLink(link: FanSecretDeepLink) {
        activationStore.markEntryRevealed()
        // A missing promo code becomes empty, and surrounding spaces are trimmed, so " ABC "
        // becomes "ABC". autoRedeemOnOpen is set only when something remains.
        val promo = link.promoCode?.trim().orEmpty()
        _state.update {
            it.copy(
                promoCode = promo,
                autoRedeemOnOpen = promo.isNotEmpty(),
                activationError = null,
            )
        }
        when (link.auth) {
            FanSecretDeepLinkAuth.Password -> startThenMaybeRedeem(promo)
            FanSecretDeepLinkAuth.Open -> {
                val token = link.openUnlockToken?.trim().orEmpty()
                // Even for a bad link the normal load runs, so the screen ends up consistent. The
                // error is set afterwards because startAndAwait clears activationError at its
                // start, and setting it earlier would erase it.
                if (token.isEmpty()) {
                    viewModelScope.launch {
                        startAndAwait()
                        _state.update { it.copy(activationError = "Некорректная open-ссылка") }
                    }
                    return
                }
                _state.update { it.copy(loading = true, activationError = null) }
                // When already activated locally, the token is not sent; the code loads as usual
                // and may redeem.
                if (activationStore.isActivated()) {
                    startThenMaybeRedeem(promo)
                } else {
                    activateWithOpenToken(token, promo)
                }
            }
        }
    }

    /**
     * Redeem waits for the load because phoneBound is known only after the config or ticket list
     * arrives. Without a bound phone, the promo code stays in the state for the user to complete.
     */
    private fun startThenMaybeRedeem(promo: String) {
        viewModelScope.launch {
            startAndAwait()
            val st = _state.value
            if (promo.isNotEmpty() && st.phoneBound) {
                redeem()
            }
        }
    }

    /**
     * Performs the same load steps as start, but inside the caller's coroutine, so the caller can
     * read the settled state once it returns.
     */
    private suspend fun startAndAwait() {
        _state.update { it.copy(loading = true, activationError = null, error = null) }
        val installationId = installationIdProvider()
        val config = loadConfig(installationId)
        val isActivated = activationStore.isActivated() || config?.activated == true
        if (isActivated && !activationStore.isActivated()) {
            activationStore.setActivated(true)
        }
        if (!isActivated) {
            _state.update {
                it.copy(
                    loading = false,
                    config = config,
                    localActivated = false,
                    phoneBound = config?.phoneBound == true,
                    phoneMask = config?.phoneMask,
                    destination = FanSecretDestination.Activate,
                    quantity = 1,
                    error = null,
                )
            }
            return
        }
        if (installationId.isNullOrBlank()) {
            _state.update {
                it.copy(
                    loading = false,
                    config = config,
                    localActivated = true,
                    phoneBound = config?.phoneBound == true,
                    phoneMask = config?.phoneMask,
                    destination = FanSecretDestination.Home(),
                    error = "Installation ID недоступен",
                )
            }
            return
        }
        val ticketsResult = runCatching { repository.listMyTickets(installationId) }
        val notActivated = ticketsResult.exceptionOrNull()
        if (notActivated != null && isNotActivated(notActivated) &&
            handleNotActivated(notActivated, config, loading = false)
        ) {
            return
        }
        _state.update {
            applyTicketsResult(
                current = it.copy(config = config, localActivated = true, quantity = 1),
                result = ticketsResult,
                installationId = installationId,
                loading = false,
                submitting = it.submitting,
                emptyListFallback = "Не удалось загрузить билеты. Проверьте связь и попробуйте ещё раз",
            )
        }
        maybePrefetchIssuedPdfs(ticketsResult)
    }

    /**
     * On success the activation is persisted and Home is refreshed with
     * keepActivationOnNotActivated, so a 403 "Not activated" right after activation is retried
     * once instead of locking the section again.
     */
    private fun activateWithOpenToken(
        openUnlockToken: String,
        promoCode: String,
    ) {
        // requireInstallationId has already written the error state when it returns null.
        val installationId = requireInstallationId() ?: return
        viewModelScope.launch {
            _state.update { it.copy(submitting = true, activationError = null) }
            runCatching { repository.activate(installationId, openUnlockToken = openUnlockToken) }
                .onSuccess {
                    activationStore.setActivated(true)
                    activationStore.markEntryRevealed()
                    // The extra lambda runs after applyTicketsResult, so the promo code and
                    // autoRedeemOnOpen it sets win over the refreshed values.
                    refreshHome(installationId, submitting = false, keepActivationOnNotActivated = true) { state ->
                        state.copy(
                            loading = false,
                            localActivated = true,
                            promoCode = promoCode,
                            autoRedeemOnOpen = promoCode.isNotEmpty(),
                        )
                    }
                    // This reads phoneBound after the refresh, which has just updated it from the
                    // ticket response.
                    if (promoCode.isNotEmpty() && _state.value.phoneBound) redeem()
                }
                .onFailure { err ->
                    startAndAwait()
                    if (_state.value.localActivated || activationStore.isActivated()) {
                        _state.update {
                            it.copy(
                                submitting = false,
                                promoCode = promoCode,
                                autoRedeemOnOpen = promoCode.isNotEmpty(),
                                activationError = null,
                            )
                        }
                        if (promoCode.isNotEmpty() && _state.value.phoneBound) redeem()
                    } else {
                        // Otherwise the section stays locked, and mapOpenUnlockError turns the
                        // failure into a message. It checks statuses 401, 503 and 403, then any
                        // other HTTP error, then network errors.
                        _state.update {
                            it.copy(
                                submitting = false,
                                activationError = mapOpenUnlockError(err),
                            )
                        }
                    }
                }
        }
    }

    /**
     * This refresh runs without keepActivationOnNotActivated, so a 403 "Not activated" here sends
     * the user back to Activate.
     */
    fun retryLoadTickets() {
        val installationId = requireInstallationId() ?: return
        viewModelScope.launch {
            _state.update { it.copy(loading = true, activationError = null, error = null) }
            refreshHome(installationId, submitting = false)
        }
    }

    fun onPasswordChange(value: String) = _state.update { it.copy(password = value, activationError = null) }
    fun onPromoChange(value: String) = _state.update { it.copy(promoCode = value, activationError = null) }

    /**
     * applyFanSecretPhoneField gets the old text, the new text and a cursor at the new end, and
     * only its formatted result is stored.
     */
    fun onPhoneChange(value: String) = _state.update { current ->
        val applied = applyFanSecretPhoneField(current.phone, value, value.length)
        current.copy(phone = applied.formatted, activationError = null)
    }

    /**
     * Finds the issue session either from the Quantity destination or from the Home group chosen
     * by issuingEventId. In Home with no chosen event or an unknown event, and on every other
     * destination, the change is ignored.
     */
    fun onQuantityChange(value: Int) {
        val current = _state.value
        val session = when (val d = current.destination) {
            is FanSecretDestination.Quantity -> d.session
            is FanSecretDestination.Home -> {
                val eventId = current.issuingEventId ?: return
                val group = d.groups.firstOrNull { it.eventId == eventId } ?: return
                group.toSession()
            }
            else -> return
        }
        // In Home (additional issue) the cap is the remaining capacity, raised to at least 1, so a
        // remaining count of 0 still gives cap 1. On Quantity (initial issue) the cap is
        // allowedMax. resolveIssueQuantity then applies the cap.
        val cap = if (current.destination is FanSecretDestination.Home) {
            val remaining = remainingAdditionalCapacity(session)
            remaining.coerceAtLeast(1)
        } else {
            session.allowedMax
        }
        _state.update { it.copy(quantity = resolveIssueQuantity(value, cap)) }
    }

    /** Drops the promo session and PDF viewer state but keeps activation and phone binding. */
    fun leaveFlow() {
        // Besides invalidating loads, leaving also empties the in-memory PDFs, so later viewing
        // reloads them from the repository's stored copies or the network.
        pdfLoadGeneration++
        pdfLoadJob?.cancel()
        pdfLoadJob = null
        pdfCache.clear()
        // The phone field goes back to the "+7" prefix, and activation and phone binding stay
        // untouched.
        _state.update {
            it.copy(
                submitting = false,
                destination = clearPromoSessionKeepActivation(),
                promoCode = "",
                phone = "+7",
                autoRedeemOnOpen = false,
                quantity = 1,
                issuingEventId = null,
                pdfBytes = null,
                pdfBytesCache = emptyMap(),
                viewingTicketId = null,
                pdfLoadingTicketId = null,
                viewerTicketIds = emptyList(),
                pendingReturnTicketId = null,
                activationError = null,
                error = null,
                cachedTicketsFallback = false,
            )
        }
    }

    /**
     * The password is trimmed, and an empty one gets a local error without any network call.
     */
    fun activate() {
        val installationId = requireInstallationId() ?: return
        val password = _state.value.password.trim()
        if (password.isEmpty()) {
            _state.update { it.copy(activationError = "Введите пароль") }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(submitting = true, activationError = null) }
            runCatching { repository.activate(installationId, password = password) }
                .onSuccess {
                    activationStore.setActivated(true)
                    activationStore.markEntryRevealed()
                    // The refresh runs without keepActivationOnNotActivated, so if the server
                    // still answers "Not activated", handleNotActivated returns the user to
                    // Activate.
                    refreshHome(installationId, submitting = false) { state ->
                        state.copy(
                            localActivated = true,
                            password = "",
                        )
                    }
                    // A promo code left pending from a deep link or typed earlier is redeemed as
                    // soon as the phone is known to be bound.
                    val st = _state.value
                    if (st.promoCode.trim().isNotEmpty() && st.phoneBound) redeem()
                }
                .onFailure {
                    // On failure the destination stays where it is, and mapActivateError picks the
                    // message: 401, then 5xx, then any other HTTP error, then a network error.
                    _state.update { s ->
                        s.copy(
                            submitting = false,
                            activationError = mapActivateError(it),
                        )
                    }
                }
        }
    }

    /**
     * Checks everything locally before the network call. A promo code is always required, but the
     * phone is only needed when no phone is bound yet.
     */
    fun redeem() {
        val installationId = requireInstallationId() ?: return
        val current = _state.value
        val promo = current.promoCode.trim()
        if (promo.isEmpty()) {
            _state.update { it.copy(activationError = "Введите промокод") }
            return
        }
        // The phone is normalised first; when it is incomplete, the normalised text is written
        // back together with the error.
        val phone = formatFanSecretPhoneInput(current.phone)
        if (!current.phoneBound && !isCompleteFanSecretPhone(phone)) {
            _state.update {
                it.copy(
                    activationError = FAN_SECRET_PHONE_ERROR,
                    phone = phone,
                )
            }
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(submitting = true, activationError = null) }
            runCatching {
                // The phone is sent as null when it is already bound. current is a snapshot taken
                // before launch, so later edits do not change this request.
                repository.redeem(
                    promo,
                    installationId,
                    if (current.phoneBound) null else phone,
                )
            }
                .onSuccess { response ->
                    when (val destination = resolveDestinationAfterRedeem(response)) {
                        is FanSecretDestination.Quantity -> {
                            _state.update {
                                it.copy(
                                    submitting = false,
                                    phoneBound = true,
                                    phoneMask = it.phoneMask ?: phone,
                                    destination = destination,
                                    promoCode = "",
                                    autoRedeemOnOpen = false,
                                    quantity = resolveIssueQuantity(1, response.allowedMax),
                                    issuingEventId = null,
                                )
                            }
                        }
                        else -> refreshHome(installationId, submitting = false) { state ->
                            state.copy(
                                phoneBound = true,
                                phoneMask = state.phoneMask ?: phone,
                                promoCode = "",
                                autoRedeemOnOpen = false,
                                quantity = 1,
                                issuingEventId = null,
                            )
                        }
                    }
                }
                .onFailure { error ->
                    val unavailable = isUnavailable(error)
                    _state.update {
                        it.copy(
                            submitting = false,
                            activationError = if (unavailable) null else mapError(error, "Не удалось применить промокод"),
                            destination = if (unavailable) FanSecretDestination.Unavailable else it.destination,
                        )
                    }
                }
        }
    }

    /**
     * Finds the session as onQuantityChange does, except that in Home an explicit eventId takes
     * precedence over issuingEventId.
     */
    fun issue(mode: FanIssueMode, eventId: String? = null) {
        val installationId = requireInstallationId() ?: return
        val current = _state.value
        val session = when (val d = current.destination) {
            is FanSecretDestination.Quantity -> d.session
            is FanSecretDestination.Home -> {
                val id = eventId ?: current.issuingEventId ?: return
                val group = d.groups.firstOrNull { it.eventId == id } ?: return
                group.toSession()
            }
            else -> return
        }

        // requestedQuantityForIssue receives the mode, the session's event, the chosen event and
        // the current quantity, so the typed quantity can be weighed against whether it belongs to
        // this event.
        val requested = requestedQuantityForIssue(
            mode,
            session.eventId,
            current.issuingEventId,
            current.quantity,
        )
        // INITIAL is capped by allowedMax, and ADDITIONAL by the remaining capacity raised to at
        // least 1.
        val cap = when (mode) {
            FanIssueMode.INITIAL -> session.allowedMax
            FanIssueMode.ADDITIONAL -> remainingAdditionalCapacity(session).coerceAtLeast(1)
        }
        val quantity = resolveIssueQuantity(requested, cap)

        // quantity and session are fixed from the snapshot before launch, so state changes during
        // the request do not alter it.
        viewModelScope.launch {
            _state.update { it.copy(submitting = true, activationError = null) }
            runCatching {
                repository.issue(
                    installationId,
                    session.entryPromoCode,
                    quantity,
                    mode,
                )
            }
                .onSuccess {
                    // After success the ticket list is refreshed, and the promo code, quantity and
                    // chosen event are reset.
                    refreshHome(installationId, submitting = false) { state ->
                        state.copy(promoCode = "", quantity = 1, issuingEventId = null)
                    }
                }
                .onFailure { error ->
                    val unavailable = isUnavailable(error)
                    _state.update {
                        it.copy(
                            submitting = false,
                            activationError = if (unavailable) null else mapError(error, "Не удалось выдать билеты"),
                            destination = if (unavailable) FanSecretDestination.Unavailable else it.destination,
                        )
                    }
                }
        }
    }

    /**
     * Works only on Home, and an event id not found among the groups is ignored. The quantity is
     * recomputed against that group's remaining capacity, which is raised to at least 1.
     */
    fun selectGroupForAdditional(eventId: String) {
        val home = _state.value.destination as? FanSecretDestination.Home ?: return
        val group = home.groups.firstOrNull { it.eventId == eventId } ?: return
        val remaining = remainingAdditionalCapacity(group).coerceAtLeast(1)
        val nextQty = requestedQuantityForIssue(
            FanIssueMode.ADDITIONAL,
            eventId,
            _state.value.issuingEventId,
            _state.value.quantity,
        )
        _state.update {
            it.copy(
                issuingEventId = eventId,
                quantity = resolveIssueQuantity(nextQty, remaining),
                activationError = null,
            )
        }
    }

    /**
     * toMap copies the map, so the state holds a snapshot that later cache changes do not alter.
     * The byte arrays themselves are shared.
     */
    private fun cachedPdfState(): Map<String, ByteArray> = pdfCache.toMap()

    /**
     * The viewer's ticket list holds the active ticket ids from Home, or just this id when that
     * list is empty.
     */
    fun openTicketPdf(ticketId: String) {
        val installationId = requireInstallationId() ?: return
        // These ids come from the Home groups as they are at the time of the call.
        val ownedIds = currentIssuedTicketIds()
        val cached = pdfCache[ticketId]
        // On a cache hit the bytes are shown at once. Any pending load is cancelled and
        // invalidated so it cannot replace them.
        if (cached != null) {
            pdfLoadGeneration++
            pdfLoadJob?.cancel()
            pdfLoadJob = null
            _state.update {
                it.copy(
                    pdfBytes = cached,
                    pdfBytesCache = cachedPdfState(),
                    viewingTicketId = ticketId,
                    pdfLoadingTicketId = null,
                    viewerTicketIds = ownedIds.ifEmpty { listOf(ticketId) },
                    activationError = null,
                )
            }
            return
        }

        // The generation is captured here and compared after the network call.
        pdfLoadGeneration++
        val generation = pdfLoadGeneration
        pdfLoadJob?.cancel()
        // The viewer opens at once in a loading state for this ticket, with no bytes yet.
        pdfLoadJob = viewModelScope.launch {
            _state.update {
                it.copy(
                    pdfBytes = null,
                    pdfBytesCache = cachedPdfState(),
                    viewingTicketId = ticketId,
                    pdfLoadingTicketId = ticketId,
                    viewerTicketIds = ownedIds.ifEmpty { listOf(ticketId) },
                    activationError = null,
                )
            }
            try {
                val bytes = repository.ticketPdf(ticketId, installationId)
                // The bytes are cached even if the viewer has moved on, so opening this ticket
                // later is instant.
                pdfCache[ticketId] = bytes
                _state.update {
                    it.copy(
                        pdfBytesCache = cachedPdfState(),
                    )
                }
                // The viewer now belongs to a newer open or a close, so only the cache keeps this
                // result.
                if (generation != pdfLoadGeneration) return@launch
                _state.update {
                    it.copy(
                        pdfBytes = bytes,
                        pdfBytesCache = cachedPdfState(),
                        viewingTicketId = ticketId,
                        pdfLoadingTicketId = null,
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (error: Throwable) {
                // A failure of a superseded load is ignored.
                if (generation != pdfLoadGeneration) return@launch
                val unavailable = isUnavailable(error)
                // A failure closes the viewer, and status 410 moves the user to Unavailable.
                _state.update {
                    it.copy(
                        pdfBytes = null,
                        viewingTicketId = null,
                        pdfLoadingTicketId = null,
                        viewerTicketIds = emptyList(),
                        activationError = if (unavailable) null else mapError(error, "Не удалось открыть билет"),
                        destination = if (unavailable) FanSecretDestination.Unavailable else it.destination,
                    )
                }
            }
        }
    }

    /**
     * Nothing happens when this ticket is already shown with its bytes. If the same ticket is
     * still loading, openTicketPdf restarts the load.
     */
    fun selectViewerTicket(ticketId: String) {
        if (ticketId == _state.value.viewingTicketId && _state.value.pdfBytes != null) return
        openTicketPdf(ticketId)
    }

    /**
     * Closing invalidates any load but keeps pdfCache, so reopening a ticket is served from
     * memory.
     */
    fun closeTicketPdf() {
        pdfLoadGeneration++
        pdfLoadJob?.cancel()
        pdfLoadJob = null
        _state.update {
            it.copy(
                pdfBytes = null,
                pdfBytesCache = cachedPdfState(),
                viewingTicketId = null,
                pdfLoadingTicketId = null,
                viewerTicketIds = emptyList(),
            )
        }
    }

    /**
     * Collects active ticket ids from every Home group in group order. Unlike hydration and
     * prefetch, it does not filter by ownedByCaller.
     */
    private fun currentIssuedTicketIds(): List<String> {
        val home = _state.value.destination as? FanSecretDestination.Home ?: return emptyList()
        return home.groups.flatMap { group ->
            group.activeTickets().map { ticket -> ticket.id }
        }
    }

    /**
     * Only marks the ticket; confirmReturn performs the request, and cancelReturn clears the mark.
     */
    fun requestReturn(ticketId: String) = _state.update { it.copy(pendingReturnTicketId = ticketId) }
    fun cancelReturn() = _state.update { it.copy(pendingReturnTicketId = null) }

    /**
     * The pending mark is cleared in the same update that sets submitting, so the confirmation
     * closes before the request runs.
     */
    fun confirmReturn() {
        val installationId = requireInstallationId() ?: return
        val ticketId = _state.value.pendingReturnTicketId ?: return
        viewModelScope.launch {
            _state.update { it.copy(submitting = true, pendingReturnTicketId = null, activationError = null) }
            runCatching { repository.returnTicket(ticketId, installationId) }
                .onSuccess {
                    // Stored bytes are dropped both in memory and in the repository, so the
                    // returned ticket's PDF cannot be opened.
                    pdfCache.remove(ticketId)
                    repository.dropCachedTicket(ticketId)
                    // The returned ticket is removed from the shown groups before the refresh. A
                    // failed refresh keeps the current Home groups (see applyTicketsResult), so
                    // without this step the ticket would reappear.
                    _state.update { state ->
                        val home = state.destination as? FanSecretDestination.Home
                        val nextDestination = if (home != null) {
                            home.copy(
                                groups = home.groups.map { group ->
                                    group.copy(tickets = group.tickets.filter { it.id != ticketId })
                                },
                            )
                        } else {
                            state.destination
                        }
                        state.copy(
                            destination = nextDestination,
                            pdfBytesCache = cachedPdfState(),
                        )
                    }
                    refreshHome(installationId, submitting = false) { state ->
                        state.copy(
                            pdfBytesCache = cachedPdfState(),
                        )
                    }
                }
                .onFailure { error ->
                    val unavailable = isUnavailable(error)
                    _state.update {
                        it.copy(
                            submitting = false,
                            activationError = if (unavailable) null else mapError(error, "Не удалось вернуть билет"),
                            destination = if (unavailable) FanSecretDestination.Unavailable else it.destination,
                        )
                    }
                }
        }
    }

    /**
     * Reloads the ticket list into the current state. extra runs last over the result, so callers
     * can override any field.
     */
    private suspend fun refreshHome(
        installationId: String,
        submitting: Boolean,
        keepActivationOnNotActivated: Boolean = false,
        extra: (FanSecretUiState) -> FanSecretUiState = { it },
    ) {
        var ticketsResult = runCatching { repository.listMyTickets(installationId) }
        val firstError = ticketsResult.exceptionOrNull()
        // With keepActivationOnNotActivated a "Not activated" answer is retried once instead of locking the section.
        if (firstError != null && isNotActivated(firstError) && keepActivationOnNotActivated) {
            ticketsResult = runCatching { repository.listMyTickets(installationId) }
        }
        // When keepActivationOnNotActivated is set and the retry still answers "Not activated",
        // the error goes on to applyTicketsResult. There it is not authoritative, so kept groups
        // or the local cache are shown.
        val notActivated = ticketsResult.exceptionOrNull()
        if (notActivated != null && isNotActivated(notActivated) && !keepActivationOnNotActivated) {
            // The config already in the state is passed, because this path does not reload it.
            handleNotActivated(notActivated, _state.value.config, false, submitting)
            return
        }
        _state.update {
            extra(
                applyTicketsResult(
                    current = it,
                    result = ticketsResult,
                    installationId = installationId,
                    loading = false,
                    submitting = submitting,
                    emptyListFallback = "Не удалось обновить список билетов. Проверьте связь и попробуйте ещё раз",
                ),
            )
        }
        // The prefetch runs after the state update, which it reads.
        maybePrefetchIssuedPdfs(ticketsResult)
    }

    /**
     * A failed or null network config falls back to the cached config for the same id, and the
     * result is null when both are missing.
     */
    private suspend fun loadConfig(installationId: String?): FanSecretConfig? =
        runCatching { repository.config(installationId) }.getOrNull() ?: repository.cachedConfig(installationId)

    /**
     * Applies tickets payload and/or fallback after load failure.
     * Keeps groups from the `current` destination or locally cached tickets when the server call fails.
     */
    private fun applyTicketsResult(
        current: FanSecretUiState,
        result: Result<FanMyTicketsResponse>,
        installationId: String,
        loading: Boolean,
        submitting: Boolean,
        emptyListFallback: String,
    ): FanSecretUiState {
        // The result is chosen in order: fresh server data, then an authoritative denial, then the
        // Home groups already shown, then locally cached tickets, then an empty Home. For example,
        // a timeout while groups are on screen keeps them and shows the fallback message.
        val resolved = result.getOrNull()
        if (resolved != null) {
            // Stored PDFs are hydrated before cachedPdfState is taken, so they appear in this same
            // update.
            hydratePdfCache(resolved.groups)
            return current.copy(
                loading = loading,
                submitting = submitting,
                phoneBound = resolved.phoneBound,
                phoneMask = resolved.phoneMask ?: current.phoneMask,
                destination = resolved.toHomeDestination(),
                error = null,
                pdfBytesCache = cachedPdfState(),
                cachedTicketsFallback = false,
            )
        }

        val fallbackError = result.exceptionOrNull()
        // 401, 404 or 410, or a 403 other than "Not activated", stops here and skips every cached
        // fallback.
        if (fallbackError != null && isAuthoritativeClientError(fallbackError)) {
            return applyAuthoritativeTicketsDenial(
                current = current,
                error = fallbackError,
                loading = loading,
                submitting = submitting,
                emptyListFallback = emptyListFallback,
            )
        }

        val storedHome = current.destination as? FanSecretDestination.Home
        val storedGroups = storedHome?.groups
        // Groups already on screen are kept with an error message. cachedTicketsFallback stays
        // false because nothing was read from storage.
        if (storedGroups != null && storedGroups.isNotEmpty()) {
            return current.copy(
                loading = loading,
                submitting = submitting,
                destination = FanSecretDestination.Home(storedGroups),
                error = fallbackError?.let { mapError(it, emptyListFallback) },
                cachedTicketsFallback = false,
            )
        }

        // Local tickets carry no error, and cachedTicketsFallback is true only when they contain
        // at least one group.
        val local = repository.cachedMyTickets(installationId)
        if (local != null) {
            hydratePdfCache(local.groups)
            val hasGroups = local.groups.isNotEmpty()
            return current.copy(
                loading = loading,
                submitting = submitting,
                phoneBound = local.phoneBound,
                phoneMask = local.phoneMask ?: current.phoneMask,
                destination = local.toHomeDestination(),
                error = null,
                pdfBytesCache = cachedPdfState(),
                cachedTicketsFallback = hasGroups,
            )
        }

        // With nothing to fall back on, Home is shown empty with the mapped error message, or with
        // no message when there was no exception.
        return current.copy(
            loading = loading,
            submitting = submitting,
            destination = FanSecretDestination.Home(),
            error = fallbackError?.let { mapError(it, emptyListFallback) },
            cachedTicketsFallback = false,
        )
    }

    /**
     * Wipes the persisted tickets, the in-memory PDFs and the viewer. Status 410, or a 403
     * "disabled", gives Unavailable; anything else gives an empty Home with a message, so 404
     * shows the fallback text.
     */
    private fun applyAuthoritativeTicketsDenial(
        current: FanSecretUiState,
        error: Throwable,
        loading: Boolean,
        submitting: Boolean,
        emptyListFallback: String,
    ): FanSecretUiState {
        repository.clearCachedTickets()
        pdfCache.clear()
        val unavailable = isUnavailable(error) || isFanSecretDisabled(error)
        return current.copy(
            loading = loading,
            submitting = submitting,
            destination = if (unavailable) FanSecretDestination.Unavailable else FanSecretDestination.Home(),
            pdfBytesCache = emptyMap(),
            pdfBytes = null,
            viewingTicketId = null,
            pdfLoadingTicketId = null,
            viewerTicketIds = emptyList(),
            activationError = null,
            error = if (unavailable) null else mapError(error, emptyListFallback),
            cachedTicketsFallback = false,
        )
    }

    /** True for auth / tombstone responses that must not fall back to persisted tickets. */
    private fun isAuthoritativeClientError(error: Throwable): Boolean =
        error is FanSecretHttpException &&
            !isNotActivated(error) &&
            error.status in setOf(401, 404, 410, 403)

    /**
     * For each owned active ticket that is missing from memory, the repository's stored PDF is
     * copied in, and an existing entry is never overwritten.
     */
    private fun hydratePdfCache(groups: List<FanTicketGroup>) {
        groups.flatMap { group -> group.activeTickets() }
            .filter { it.ownedByCaller }
            .forEach { ticket ->
                if (!pdfCache.containsKey(ticket.id)) {
                    repository.cachedTicketPdf(ticket.id)?.let { pdfCache[ticket.id] = it }
                }
            }
    }

    /**
     * Runs only after a successful ticket list, and reads the groups from the state, so it must be
     * called after that state was written.
     */
    private fun maybePrefetchIssuedPdfs(result: Result<*>) {
        if (!result.isSuccess) return
        val groups = (_state.value.destination as? FanSecretDestination.Home)?.groups
        prefetchOwnedPdfs(groups ?: emptyList())
    }

    /**
     * Downloads run one after another in a single coroutine, skipping ids already in memory. A
     * failed download is ignored. New bytes reach the state only at the next cachedPdfState call.
     */
    private fun prefetchOwnedPdfs(groups: List<FanTicketGroup>) {
        if (!prefetchIssuedPdfs) return
        val installationId = installationIdProvider() ?: return
        viewModelScope.launch {
            groups.flatMap { group -> group.activeTickets() }
                .filter { it.ownedByCaller && !pdfCache.containsKey(it.id) }
                .forEach { ticket ->
                    runCatching { repository.ticketPdf(ticket.id, installationId) }
                        .onSuccess { pdfCache[ticket.id] = it }
                }
        }
    }

    /**
     * The id is trimmed, and a blank id counts as missing. In that case loading and submitting are
     * turned off and an error is shown, so the caller can just return.
     */
    private fun requireInstallationId(): String? =
        installationIdProvider()?.trim()?.takeIf { it.isNotEmpty() }.also { id ->
            if (id == null) {
                _state.update {
                    it.copy(
                        loading = false,
                        submitting = false,
                        activationError = "Installation ID недоступен",
                    )
                }
            }
        }

    /**
     * Only HTTP 410 counts as unavailable.
     */
    private fun isUnavailable(error: Throwable): Boolean =
        error is FanSecretHttpException && error.status == 410

    /** Server answered 403 with "Not activated". */
    private fun isNotActivated(error: Throwable): Boolean =
        error is FanSecretHttpException &&
            error.status == 403 &&
            (error.message?.contains("Not activated", ignoreCase = true) == true)

    /**
     * A 403 whose message contains "disabled", compared case-insensitively.
     */
    private fun isFanSecretDisabled(error: Throwable): Boolean =
        error is FanSecretHttpException &&
            error.status == 403 &&
            (error.message?.contains("disabled", ignoreCase = true) == true)

    /** Server rejected the phone number (400 "Invalid phone"). */
    private fun isInvalidPhone(error: Throwable): Boolean =
        error is FanSecretHttpException &&
            error.status == 400 &&
            (error.message?.contains("Invalid phone", ignoreCase = true) == true)

    /**
     * Checks the error again itself and returns false for anything else. It lowers the persisted
     * flag, drops the cached tickets and shows Activate. When config is null, the config already
     * in the state is used, and the returned true tells callers to stop.
     */
    private fun handleNotActivated(
        error: Throwable,
        config: FanSecretConfig?,
        loading: Boolean,
        submitting: Boolean = false,
    ): Boolean {
        if (!isNotActivated(error)) return false
        activationStore.setActivated(false)
        repository.clearCachedTickets()
        _state.update {
            val effectiveConfig = config ?: it.config
            it.copy(
                loading = loading,
                submitting = submitting,
                config = effectiveConfig,
                localActivated = false,
                phoneBound = effectiveConfig?.phoneBound == true,
                phoneMask = effectiveConfig?.phoneMask ?: it.phoneMask,
                destination = FanSecretDestination.Activate,
                quantity = 1,
                error = null,
                activationError = null,
                cachedTicketsFallback = false,
            )
        }
        return true
    }

    /**
     * Specific statuses are checked before the general HTTP case, so their order decides the
     * message. Errors that are not HTTP errors are reported as connection problems.
     */
    private fun mapOpenUnlockError(error: Throwable): String = when {
        error is FanSecretHttpException && error.status == 401 ->
            "Ссылка недействительна или устарела"
        error is FanSecretHttpException && error.status == 503 ->
            "Open-ссылки пока не настроены на сервере"
        error is FanSecretHttpException && error.status == 403 ->
            "Фанатский секрет выключен"
        error is FanSecretHttpException ->
            "Не удалось разблокировать по ссылке"
        else -> "Нет связи с сервером. Проверьте интернет и попробуйте ещё раз"
    }

    /**
     * Status 401 means a wrong password, and 5xx means a temporary server problem. Any other HTTP
     * error and any network error each get their own message.
     */
    private fun mapActivateError(error: Throwable): String = when {
        error is FanSecretHttpException && error.status == 401 ->
            "Неверный пароль"
        error is FanSecretHttpException && error.status in 500..599 ->
            "Сервер временно недоступен. Попробуйте ещё раз"
        error is FanSecretHttpException ->
            "Не удалось активировать. Попробуйте ещё раз"
        else ->
            "Нет связи с сервером. Проверьте интернет и попробуйте ещё раз"
    }

    /**
     * Order matters: 410 and 401 first, then a 400 "Invalid phone", then a 403 "disabled" before
     * the general 403, then 5xx. So a 403 "Feature disabled" gets the disabled message, while any
     * other 403 asks the user to activate again.
     */
    private fun mapError(error: Throwable, fallback: String): String = when {
        error is FanSecretHttpException && error.status == 410 -> "Билеты больше недоступны"
        error is FanSecretHttpException && error.status == 401 -> "Неверный пароль"
        isInvalidPhone(error) -> FAN_SECRET_PHONE_ERROR
        isFanSecretDisabled(error) -> "Фанатский секрет выключен"
        error is FanSecretHttpException && error.status == 403 ->
            "Нет доступа к билетам. Попробуйте активировать раздел снова"
        error is FanSecretHttpException && error.status in 500..599 ->
            "Сервер временно недоступен. Проверьте связь и попробуйте ещё раз"
        else -> fallback
    }

}
