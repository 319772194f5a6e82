/*
 * Hosts the Compose app and keeps push registration in step with the user's news preference and,
 * on Android 13 and later, the POST_NOTIFICATIONS runtime permission. On create it publishes
 * itself and its permission-request function through AndroidPlatformInfo, and on destroy it clears
 * them only if it is still the published instance. Each resume turns the preference, the
 * permission state and session flags into one action: nothing, a single permission prompt through
 * the gate, or an enabled flag passed to the application's push token manager. Push intents from
 * launch and from onNewIntent both go to PushIntentHandler.
 */
package ru.prilalix.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import ru.prilalix.app.push.PushIntentHandler
import ru.prilalix.shared.di.AndroidPlatformInfo
import ru.prilalix.shared.push.ColdStartPushAction
import ru.prilalix.shared.push.SingleFlightPermissionCallback
import ru.prilalix.shared.push.applyDestroyInFlightAction
import ru.prilalix.shared.push.applyNotificationPermissionResult
import ru.prilalix.shared.push.resolveColdStartPushAction
import ru.prilalix.shared.push.resolveDestroyInFlightAction

class MainActivity : ComponentActivity() {
    /**
     * Null until applyRegistration first runs in this instance, so the resolver can tell "never
     * synced" apart from a synced false.
     */
    private var lastSyncedRegistrationEnabled: Boolean? = null
    /**
     * Set before the prompt launches and never reset, so for the rest of this instance the
     * resolver is told a prompt already started.
     */
    private var notificationPermissionPromptStarted = false
    /**
     * Shared by resume-time prompts and requests made through AndroidPlatformInfo; begin decides
     * whether the system dialog launches, and complete hands the result to the waiting callback.
     */
    private val permissionRequestGate = SingleFlightPermissionCallback()

    /**
     * Registered as a field initializer, so the launcher exists before the activity starts, as
     * registerForActivityResult requires.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            permissionRequestGate.complete(granted)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AndroidPlatformInfo.activity = this
        AndroidPlatformInfo.requestPostNotificationsPermission = ::requestPostNotificationsPermission
        PushIntentHandler.handleIntent(intent)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.rgb(7, 18, 38)),
        )
        setContent { App() }
    }

    override fun onDestroy() {
        // The identity check keeps an older instance being destroyed from clearing references a
        // newer instance has already installed.
        if (AndroidPlatformInfo.activity === this) {
            AndroidPlatformInfo.activity = null
            AndroidPlatformInfo.requestPostNotificationsPermission = null
        }
        // A request still pending would get no result after this instance is gone, so the
        // permission state at destroy decides what is applied to the gate.
        if (permissionRequestGate.isInFlight) {
            // Below API 33 (TIRAMISU) there is no runtime permission, so the check short-circuits
            // to granted.
            val postNotificationsRequired = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            val permissionGrantedOnDestroy =
                !postNotificationsRequired ||
                    ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.POST_NOTIFICATIONS,
                    ) == PackageManager.PERMISSION_GRANTED
            applyDestroyInFlightAction(
                gate = permissionRequestGate,
                action = resolveDestroyInFlightAction(postNotificationsRequired, permissionGrantedOnDestroy),
            )
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        syncPushRegistrationWithPermission()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent means later reads of intent see this one, not the launch
        // intent.
        setIntent(intent)
        PushIntentHandler.handleIntent(intent)
    }

    private fun requestPostNotificationsPermission(onResult: (Boolean) -> Unit) {
        // Only the caller that opens the gate launches the dialog; the gate decides what happens
        // to other callers' callbacks.
        if (permissionRequestGate.begin(onResult)) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun applyRegistration(enabled: Boolean) {
        lastSyncedRegistrationEnabled = enabled
        (application as LeningradetsApp).pushTokenManager.registerIfEnabled(enabled)
    }

    /**
     * Single application path for push registration after startup / on resume:
     * preferences + Android 13+ permission.
     */
    private fun syncPushRegistrationWithPermission() {
        val preferences = PushPreferences(this)
        val postNotificationsRequired = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        val permissionGranted =
            !postNotificationsRequired ||
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS,
                ) == PackageManager.PERMISSION_GRANTED

        when (
            val action = resolveColdStartPushAction(
                preferenceEnabled = preferences.newsNotificationsEnabled,
                permissionGranted = permissionGranted,
                requiresRuntimePermission = postNotificationsRequired,
                promptStartedThisSession =
                    notificationPermissionPromptStarted || permissionRequestGate.isInFlight,
                lastSyncedEnabled = lastSyncedRegistrationEnabled,
            )
        ) {
            ColdStartPushAction.None -> Unit
            ColdStartPushAction.RequestPermission -> {
                notificationPermissionPromptStarted = true
                // The dialog result is written back into the preference and then synced through
                // applyRegistration.
                requestPostNotificationsPermission { result ->
                    applyNotificationPermissionResult(
                        granted = result,
                        persistPreference = { preferences.newsNotificationsEnabled = it },
                        syncRegistration = ::applyRegistration,
                    )
                }
            }
            is ColdStartPushAction.SyncRegistration -> {
                applyRegistration(action.enabled)
            }
        }
    }
}
