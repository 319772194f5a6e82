/*
 * Android factory that builds the JSON ticket cache on a file storage and a PDF directory storage.
 */
package ru.prilalix.shared.data.local

fun createFanSecretTicketsCache(): FanSecretTicketsCache =
    JsonFanSecretTicketsCache(
        storage = createJsonFileStorage(fanSecretTicketsCacheFileName()),
        pdfStorage = createBinaryDirStorage(fanSecretPdfCacheDirName()),
    )
