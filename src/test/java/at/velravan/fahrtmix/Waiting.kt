package at.velravan.fahrtmix

import android.os.Looper

import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds; Room and DataStore work on their own threads meanwhile. */
fun awaitUntil(done: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("condition not met in time")
}
