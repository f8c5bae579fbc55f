/*
 * Wraps a start action so that, on API 33 and above, the notification permission is checked and
 * requested if missing before starting. The request result then calls either onStart or onDenied.
 */
package at.velravan.fahrtmix.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

/** Fordert vor dem Start zuerst die Benachrichtigungs-Berechtigung an (nur API 33+). */
@Composable
fun rememberStartMonitor(onStart: () -> Unit, onDenied: () -> Unit): () -> Unit {
    val context = LocalContext.current
    // The launcher is registered during composition so that the returned lambda can launch it
    // later, for example on a click.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { granted -> if (granted) onStart() else onDenied() },
    )
    return {
        // Below API 33 the check short-circuits to false, so onStart runs at once without a
        // request.
        val needsRequest = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        if (needsRequest) launcher.launch(Manifest.permission.POST_NOTIFICATIONS) else onStart()
    }
}
