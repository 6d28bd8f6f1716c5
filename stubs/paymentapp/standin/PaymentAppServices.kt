// Stand-in for the payment app (see PaymentAppStandIn): its bound services "pluginService"
// (cancel the running request) and "dismissService" (dismiss its screen), over a Messenger.
package paymentapp.standin

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger

class PaymentAppService : Service() {
    private val messenger = Messenger(object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(message: Message) {
            val request = message.data
            val reply = Bundle()
            if (request.containsKey("dismissStatus")) {
                reply.putBoolean("dismissStatus", PaymentAppStandIn.dismiss())
            } else {
                val requestId = request.getString("requestId")
                reply.putString("requestId", requestId)
                reply.putBoolean("cancelStatus", PaymentAppStandIn.cancel(requestId, request.getBoolean("cancelTransactionWithReverse")))
            }
            message.replyTo?.send(Message.obtain(null, 0).apply { data = reply })
        }
    })

    override fun onBind(intent: Intent): IBinder = messenger.binder
}
