package io.weldaria.sdk

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import io.weldaria.sdk_internal.hiddenApp.CommunicationActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import paymentapp.standin.PaymentAppService
import paymentapp.standin.PaymentAppStandIn
import paymentapp.standin.PaymentRequestActivity

/**
 * Installs the stand-in payment app in Robolectric's package manager and does the system's part
 * of each request: starts the SDK's trampoline, then the app's screen, and hands its result back.
 */
class PaymentAppDriver(private val app: Application, private val events: MutableList<String>) {
    /** Each request the payment app received. */
    val requests = mutableListOf<Bundle>()

    class Request(
        val communication: ActivityController<CommunicationActivity>,
        val intent: Intent,
        val screen: ActivityController<PaymentRequestActivity>,
    )

    init {
        PaymentAppStandIn.reset()
        val plugin = "io.weldaria.softpos.sandbox"
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = plugin
            applicationInfo = ApplicationInfo().apply { packageName = plugin }
        })
        val binder = Robolectric.buildService(PaymentAppService::class.java).create().get().onBind(Intent())
        // As on a device, unbinding does not report a disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        for (action in listOf("pluginService", "dismissService")) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                Intent(action).setPackage(plugin), ComponentName(plugin, PaymentAppService::class.java.name), binder)
        }
    }

    /** The next request that reached the payment app, with the app's screen created, or null. */
    fun nextRequest(): Request? {
        var started = shadowOf(app).nextStartedActivity ?: return null
        while (started.component?.className != CommunicationActivity::class.java.name) {
            started = shadowOf(app).nextStartedActivity ?: return null
        }
        val communication = Robolectric.buildActivity(CommunicationActivity::class.java, started).setup()
        val intent = shadowOf(communication.get()).nextStartedActivityForResult.intent
        requests += intent.extras!!
        return Request(communication, intent, Robolectric.buildActivity(PaymentRequestActivity::class.java, Intent(intent)).create())
    }

    /** The payment app's screen answers, and its result goes back to the trampoline. */
    fun answer(request: Request) {
        val screen = shadowOf(request.screen.start().resume().get())
        shadowOf(request.communication.get()).receiveResult(request.intent, screen.resultCode, screen.resultIntent)
    }

    /** Answers each request as it comes, until count events were reported or millis passed; returns and clears them. */
    fun drive(count: Int = 1, millis: Long = 10_000): List<String> {
        val deadline = System.currentTimeMillis() + millis
        while (events.size < count && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            nextRequest()?.let { answer(it) } ?: Thread.sleep(5)
        }
        ShadowLooper.idleMainLooper()
        return events.toList().also { events.clear() }
    }
}
