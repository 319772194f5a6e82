/*
 * Wires the Android news feed cache to JSON file storage.
 */
package ru.prilalix.shared.data.local

fun createNewsFeedCache(): NewsFeedCache =
  JsonNewsFeedCache(createJsonFileStorage(newsFeedCacheFileName()))
