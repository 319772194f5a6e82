/*
 * Android factory that returns an AndroidJsonFileStorage for the file name.
 */
package ru.prilalix.shared.data.local

fun createJsonFileStorage(fileName: String): JsonFileStorage =
    AndroidJsonFileStorage(fileName)
