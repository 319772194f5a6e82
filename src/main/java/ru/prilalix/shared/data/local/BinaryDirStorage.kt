/*
 * Contract for a flat store of byte blobs keyed by file name; only write is declared to throw
 * IOException.
 */
package ru.prilalix.shared.data.local

import java.io.IOException

interface BinaryDirStorage {
    fun read(fileName: String): ByteArray?

    @Throws(IOException::class)
    fun write(fileName: String, bytes: ByteArray)

    fun delete(fileName: String)

    fun listFileNames(): Set<String>
}
