/*
 * Android factory that backs BinaryDirStorage with a subdirectory of the app's files directory.
 */
package ru.prilalix.shared.data.local

fun createBinaryDirStorage(dirName: String): BinaryDirStorage = AndroidBinaryDirStorage(dirName)
