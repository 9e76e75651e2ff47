package com.lorvadex.ai

import android.os.Looper
import com.lorvadex.ai.stubs.BackendStub
import com.lorvadex.ai.stubs.DialogflowStub
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import java.io.File

/**
 * Starts the stand-ins of stubs/ once on free ports and points the app's settings at them.
 */
object StandIns {
    lateinit var backend: BackendStub

    fun start() {
        if (::backend.isInitialized) return
        // Robolectric's JVM is not Dalvik: Retrofit, as on a device, is to find Android and call
        // back on the main thread (its platform is fixed when first asked, before OkHttp's).
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Retrofit.Builder()
        System.setProperty("java.vm.name", vm)
        backend = BackendStub(RuntimeEnvironment.getApplication().getString(R.string.token))
        val agent = DialogflowStub(File("stubs/agent.json"), File("target/stub-tls.p12"), "changeit")
        System.setProperty("lorvadex.backend", backend.url)
        System.setProperty("dialogflow.endpoint", "localhost:${agent.port}")
    }

    /** Runs the main looper until condition holds, for work done on other threads. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
