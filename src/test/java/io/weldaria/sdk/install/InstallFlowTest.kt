/*
 * Robolectric tests of the setup path taken when the payment app is missing. Calling setup should
 * start GoogleInstallActivity, and each test drives that screen through its buttons.
 * `setupListener` records each callback as a string in `events`, and the assertions compare those
 * strings. `setUp` builds a fresh sandbox WeldaRia before every test, and `tearDown` closes it
 * afterwards.
 */
package io.weldaria.sdk.install

import android.content.Intent
import io.weldaria.sdk.Environments
import io.weldaria.sdk.PaymentAppDriver
import io.weldaria.sdk.WeldaRia
import io.weldaria.sdk.utils.enums.AuthenticationData
import io.weldaria.sdk.utils.enums.SetupFailure
import io.weldaria.sdk.utils.listeners.SetupListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class InstallFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    private val plugin = "io.weldaria.softpos.sandbox"
    private val events = mutableListOf<String>()
    private lateinit var weldaRia: WeldaRia

    /**
     * Success is recorded as "setup", and a failure as its class's simple name, such as
     * "NotInstalled".
     */
    private val setupListener = object : SetupListener {
        override fun onSetupCompleted() { events += "setup" }
        override fun onSetupFailed(setupFailure: SetupFailure) { events += "${setupFailure::class.simpleName}" }
    }

    @Before
    fun setUp() {
        weldaRia = WeldaRia.Builder().context(app).authenticationData(AuthenticationData.Email("owner@store.test"))
            .environment(Environments.SANDBOX).build()
    }

    @After
    fun tearDown() = weldaRia.close()

    /** Setup with the payment app absent opens the install screen. */
    private fun openInstallScreen(): ActivityController<GoogleInstallActivity> {
        weldaRia.setup(setupListener)
        var started: Intent? = null
        // Polls for up to 1000 rounds with 5 ms sleeps, about five seconds. Each round idles the
        // main looper so posted work runs, which tolerates the screen being started after setup
        // returns.
        for (i in 0 until 1000) {
            ShadowLooper.idleMainLooper()
            started = shadowOf(app).nextStartedActivity
            if (started != null) break
            Thread.sleep(5)
        }
        // If nothing started within the rounds, `started!!` throws instead of failing the
        // assertion.
        assertEquals(GoogleInstallActivity::class.java.name, started!!.component!!.className)
        // Building the activity from the captured intent gives the screen the same extras that
        // setup sent.
        return Robolectric.buildActivity(GoogleInstallActivity::class.java, started).setup()
    }

    @Test
    fun installingFromTheStoreCompletesTheSetup() {
        val screen = openInstallScreen()
        screen.get().findViewById<android.view.View>(io.weldaria.sdk.R.id.action_btn).performClick()
        // The action button is expected to open the store page of the sandbox payment app's
        // package through a market: URI.
        assertEquals("market://details?id=$plugin", shadowOf(screen.get()).nextStartedActivity.dataString)

        val driver = PaymentAppDriver(app, events)
        // Pausing and then resuming imitates the user coming back from the store. `drive()` is
        // then expected to leave exactly one "setup" event.
        screen.pause().resume()

        assertEquals(listOf("setup"), driver.drive())
    }

    @Test
    fun cancellingTheInstallScreenReportsNotInstalled() {
        val screen = openInstallScreen()

        screen.get().findViewById<android.view.View>(io.weldaria.sdk.R.id.cancel_button_btn).performClick()
        // Uses the same polling as `openInstallScreen`, this time until any listener event
        // arrives.
        for (i in 0 until 1000) {
            ShadowLooper.idleMainLooper()
            if (events.isNotEmpty()) break
            Thread.sleep(5)
        }

        assertEquals(listOf("NotInstalled"), events)
    }
}
