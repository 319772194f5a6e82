package ru.prilalix.shared.data.local

import java.io.IOException

/**
 * writePdf declares IOException so Java and Swift callers can catch write failures.
 */
interface FanSecretTicketsCache {
    fun load(): FanSecretTicketsCacheSnapshot?

    fun save(snapshot: FanSecretTicketsCacheSnapshot)

    fun clear()

    fun readPdf(ticketId: String): ByteArray?

    @Throws(IOException::class)
    fun writePdf(ticketId: String, bytes: ByteArray)

    fun retainPdfs(ticketIds: Set<String>)
}
