/*
 * Supplies the install step for the SDK logic. install() launches GoogleInstallActivity with the
 * data environment and UI configuration, hands it a listener, and waits for the activity's
 * outcome. The listener answers the activity's questions from this object's state: its locale,
 * whether installation is required, and the payment plugin name.
 */
package io.weldaria.sdk

import android.content.Context
import io.weldaria.sdk.install.GoogleInstallActivity
import io.weldaria.sdk.install.InstallListener
import io.weldaria.sdk.utils.SecondDisplayConfiguration
import io.weldaria.sdk.utils.UIConfiguration
import io.weldaria.sdk.utils.enums.AuthenticationData
import io.weldaria.sdk.utils.enums.DevApi
import io.weldaria.sdk.utils.enums.NetworkConfiguration
import io.weldaria.sdk.utils.enums.SupportSecondDisplay
import io.weldaria.sdk_internal.WeldaRiaLogicBase
import io.weldaria.sdk_internal.data.DataEnvironments
import java.util.Locale
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow

internal class WeldaRiaLogic(
    private val context: Context,
    authenticationData: AuthenticationData,
    private val locale: Locale,
    private val dataEnvironment: DataEnvironments,
    private val uiConfiguration: UIConfiguration,
    secondDisplayUiConfiguration: SecondDisplayConfiguration,
    supportSecondDisplay: SupportSecondDisplay?,
    loadingUi: Boolean,
    networkConfiguration: NetworkConfiguration,
    devApi: DevApi,
) : WeldaRiaLogicBase(
    context,
    authenticationData,
    locale,
    dataEnvironment,
    uiConfiguration,
    supportSecondDisplay,
    secondDisplayUiConfiguration,
    loadingUi,
    networkConfiguration,
    devApi
) {

    /**
     * Returns the first Boolean taken from the channel. The channel is created with no arguments,
     * so it is a rendezvous channel: onInstallCompleted's send and this receive meet directly,
     * with nothing buffered.
     */
    override suspend fun install(): Boolean {
        // Suspends until the install activity reports its result through the listener.
        val isInstalled = Channel<Boolean>()
        GoogleInstallActivity.startActivity(
            context,
            dataEnvironment,
            uiConfiguration,
            object : InstallListener {
                override val locale: Locale
                    get() = this@WeldaRiaLogic.locale
                // Installation is mandatory only when isPackageExist() is false. It is evaluated
                // on every read, so it reflects the state at the moment the activity asks.
                override val isMustInstall: Boolean
                    get() = !isPackageExist()

                // Forwards the inherited paymentPlugin value on each access.
                override val paymentPluginName: String
                    get() = paymentPlugin

                override suspend fun onInstallCompleted(isSuccess: Boolean) {
                    // Suspends until install() is waiting in first(), then hands over the result.
                    isInstalled.send(isSuccess)
                }

            })
        return isInstalled.receiveAsFlow().first()
    }
}
