/*
 * Keeps named byte arrays in a map as a BinaryDirStorage; read and write copy the arrays, so later
 * edits by callers leave the stored bytes unchanged.
 */
package ru.prilalix.shared.data.local

/** In-memory file storage. */
class InMemoryBinaryDirStorage : BinaryDirStorage {
    private val files = mutableMapOf<String, ByteArray>()

    override fun read(fileName: String): ByteArray? =
        files[fileName]?.copyOf()

    override fun write(fileName: String, bytes: ByteArray) {
        files[fileName] = bytes.copyOf()
    }

    override fun delete(fileName: String) {
        files.remove(fileName)
    }

    override fun listFileNames(): Set<String> = files.keys.toSet()
}
