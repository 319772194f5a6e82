/*
 * Downloads a news push's image in the background and shows the notification with that bitmap once
 * it arrives. enqueue copies the payload's fields into WorkManager Data and schedules one
 * expedited request per notification id. If expedited quota runs out, the request runs as normal
 * work. doWork rebuilds the payload, downloads the image through NewsPushNotificationPresenter and
 * calls showWithImage.
 */
package ru.prilalix.app.push

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import ru.prilalix.shared.push.NewsPushPayload

internal class NewsPushImageWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // If the stored fields can't be rebuilt into a payload, the work fails. Failure is final,
        // so it is not retried.
        val payload = inputData.toPayload() ?: return Result.failure()
        val imageUrl = payload.imageUrl.takeIf { !it.isNullOrBlank() } ?: return Result.success()

        val bitmap = try {
            NewsPushNotificationPresenter.downloadBitmap(imageUrl)
        } catch (t: Throwable) {
            Log.w(TAG, "push image download failed", t)
            null
        }
        if (bitmap == null) {
            return Result.success()
        }

        NewsPushNotificationPresenter(applicationContext).showWithImage(payload, bitmap)
        return Result.success()
    }

    companion object {
        private const val TAG = "NewsPushImageWorker"

        fun enqueue(context: Context, payload: NewsPushPayload) {
            val imageUrl = payload.imageUrl
            if (imageUrl.isNullOrBlank()) {
                return
            }

            val request = OneTimeWorkRequest.Builder(NewsPushImageWorker::class.java)
                .setInputData(payload.toWorkData())
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build()

            WorkManager.getInstance(context.applicationContext)
                .enqueueUniqueWork(
                    uniqueWorkName(payload),
                    ExistingWorkPolicy.REPLACE,
                    request,
                )
        }

        private fun uniqueWorkName(payload: NewsPushPayload): String =
            "news-push-image-${payload.notificationId()}"

        /**
         * These keys must match the ones toPayload reads back.
         */
        private fun NewsPushPayload.toWorkData(): Data = Data.Builder()
            .putString("title", title)
            .putString("body", body)
            .putString("imageUrl", imageUrl)
            .putString("deepLink", deepLink)
            .putString("newsId", newsId)
            .build()

        private fun Data.toPayload(): NewsPushPayload? =
            NewsPushPayload.fromData(
                buildMap {
                    // Absent keys are left out of the map rather than stored as null.
                    getString("title")?.let { put("title", it) }
                    getString("body")?.let { put("body", it) }
                    getString("imageUrl")?.let { put("imageUrl", it) }
                    getString("deepLink")?.let { put("deepLink", it) }
                    getString("newsId")?.let { put("newsId", it) }
                },
            )
    }
}
