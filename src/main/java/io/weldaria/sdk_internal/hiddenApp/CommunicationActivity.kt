package io.weldaria.sdk_internal.hiddenApp

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.weldaria.sdk.databinding.ActivityCommunicationBinding
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The SDK's trampoline to the payment app: it starts the app's activity with the request for a
 * result, holds the request's id while it runs, hands the result's extras to the request's
 * callback and finishes.
 */
class CommunicationActivity : Activity() {
    companion object {
        /** The action the payment app's request activity answers. */
        internal const val ACTION_PLUGIN_REQUEST = "pluginActivity"
        private const val EXTRA_CALL = "io.weldaria.sdk.communicationCall"
        private const val REQUEST_CODE = 1

        private val callbacks = ConcurrentHashMap<String, suspend (Bundle) -> Unit>()

        /** The lower-case id of the request that runs now, or null. */
        @Volatile
        internal var requestId: String? = null

        internal fun send(context: Context, bundle: Bundle, callback: suspend (Bundle) -> Unit) {
            val call = UUID.randomUUID().toString()
            callbacks[call] = callback
            context.startActivity(
                Intent(context, CommunicationActivity::class.java)
                    .putExtras(bundle)
                    .putExtra(EXTRA_CALL, call)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityCommunicationBinding.inflate(layoutInflater).root)
        if (savedInstanceState != null) {
            return
        }
        requestId = intent.getStringExtra("localTransactionId")?.lowercase(Locale.ROOT)
        val request = Intent(ACTION_PLUGIN_REQUEST)
            .setPackage(intent.getStringExtra("paymentPlugin"))
            .putExtras(intent.extras ?: Bundle())
        try {
            startActivityForResult(request, REQUEST_CODE)
        } catch (_: ActivityNotFoundException) {
            reply(Bundle())
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            reply(data?.extras ?: Bundle())
        }
    }

    /** Hands the reply to the request's callback off the main thread, then finishes. */
    private fun reply(bundle: Bundle) {
        requestId = null
        val callback = intent.getStringExtra(EXTRA_CALL)?.let { callbacks.remove(it) }
        if (callback != null) {
            CoroutineScope(Dispatchers.IO).launch { callback(bundle) }
        }
        finish()
    }
}
