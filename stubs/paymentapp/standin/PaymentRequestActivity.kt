// Stand-in for the payment app (see PaymentAppStandIn): the screen that takes a request. The
// request runs from its start until the screen resumes, then the answer goes back as the result.
package paymentapp.standin

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class PaymentRequestActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PaymentAppStandIn.requestStarted(intent.extras ?: Bundle())
    }

    override fun onResume() {
        super.onResume()
        setResult(RESULT_OK, Intent().putExtras(PaymentAppStandIn.answer(intent.extras ?: Bundle())))
        finish()
    }
}
