/*
 * Plays a video from a URL inside Compose by embedding a Media3 PlayerView, building one ExoPlayer
 * per URL, following isPlaying on each recomposition, and releasing the player when it leaves
 * composition or the URL changes.
 */
package ru.prilalix.shared.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

@Composable
fun NewsVideoPlayer(
    url: String,
    isPlaying: Boolean,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    val context = LocalContext.current
    // Keyed on url, so a new URL builds a new player, and the DisposableEffect keyed on the player
    // releases the old one.
    val player = remember(url) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(url))
            playWhenReady = false
            prepare()
        }
    }

    // Set on every recomposition, so toggling isPlaying plays or pauses without rebuilding the
    // player.
    player.playWhenReady = isPlaying

    DisposableEffect(player) {
        onDispose {
            player.pause()
            player.clearMediaItems()
            player.release()
        }
    }

    // Only ContentScale.Fit letterboxes; every other scale, Crop included, zooms to fill the view
    // and crops the overflow.
    val resizeMode = when (contentScale) {
        ContentScale.Fit -> AspectRatioFrameLayout.RESIZE_MODE_FIT
        else -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    }

    // The factory runs once, so update reattaches the current player and resize mode after either
    // changes.
    AndroidView(
        factory = { ctx ->
            PlayerView(ctx).apply {
                this.player = player
                useController = true
                this.resizeMode = resizeMode
            }
        },
        modifier = modifier,
        update = { view ->
            view.player = player
            view.resizeMode = resizeMode
        },
    )
}
