/*
 * Downloads an image from a URL on the IO dispatcher and shows one of three things: a tinted box
 * while loading, the decoded bitmap on success, or an error drawable on failure. The load state is
 * keyed to url, so a new url resets it to Loading and starts a fresh download. Nothing is cached,
 * so the image downloads again each time the composable re-enters composition.
 */
package ru.prilalix.shared.ui.components

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.prilalix.app.R

/**
 * Картинка по http(s)-адресу: пока грузится — фон-заглушка, при ошибке — ic_error_placeholder.
 */
@Composable
fun ClubAsyncImage(
    url: String,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    // Keyed on url, so a changed url shows Loading instead of the previous image while the new one
    // loads.
    var image by remember(url) { mutableStateOf<ClubImageLoad>(ClubImageLoad.Loading) }
    LaunchedEffect(url) {
        // Any exception, or bytes that don't decode, become Failed.
        image = withContext(Dispatchers.IO) {
            runCatching { downloadClubBitmap(url) }.getOrNull()
        }?.let { ClubImageLoad.Loaded(it) } ?: ClubImageLoad.Failed
    }
    when (val current = image) {
        ClubImageLoad.Loading -> Box(modifier.background(MaterialTheme.colorScheme.surfaceVariant))
        // Inside keeps the error icon at its own size instead of cropping it like the photo.
        ClubImageLoad.Failed -> Image(
            painter = painterResource(R.drawable.ic_error_placeholder),
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = ContentScale.Inside,
        )
        is ClubImageLoad.Loaded -> Image(
            bitmap = current.bitmap.asImageBitmap(),
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = contentScale,
        )
    }
}

/**
 * Private load state; Loaded carries the decoded bitmap.
 */
private sealed class ClubImageLoad {
    data object Loading : ClubImageLoad()
    data object Failed : ClubImageLoad()
    data class Loaded(val bitmap: Bitmap) : ClubImageLoad()
}

/**
 * Returns null on a non-2xx status or on bytes BitmapFactory cannot decode. Network errors throw,
 * and ClubAsyncImage turns them into Failed.
 */
private fun downloadClubBitmap(url: String): Bitmap? {
    val connection = URL(url).openConnection() as HttpURLConnection
    connection.connectTimeout = 8_000
    connection.readTimeout = 12_000
    connection.instanceFollowRedirects = true
    try {
        // Reading responseCode opens the connection itself, so no explicit connect call is needed.
        if (connection.responseCode !in 200..299) return null
        val bytes = connection.inputStream.use { it.readBytes() }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } finally {
        connection.disconnect()
    }
}
