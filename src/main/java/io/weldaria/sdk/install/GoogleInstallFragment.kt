/*
 * The hosting activity must implement GoogleInstallListener, which supplies the package name for
 * both the store link and the installed check. The install is detected in onResume, so coming back
 * from the store ends the flow once the package exists. Finishing the activity is the only way
 * this screen closes.
 */
package io.weldaria.sdk.install

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import io.weldaria.sdk.R
import io.weldaria.sdk.databinding.FragmentInstallBinding

/**
 * The install screen: asks for the payment app, opens its page in the store, and once the app is
 * present tells the activity and closes. Cancel closes without it.
 */
class GoogleInstallFragment : Fragment(R.layout.fragment_install) {
    /**
     * This is a getter, so the cast runs on each use, and a host that is not a
     * GoogleInstallListener throws a ClassCastException at that point.
     */
    private val installListener get() = requireActivity() as GoogleInstallListener

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentInstallBinding.bind(view)
        binding.titleTv.setText(R.string.install_title)
        binding.message.setText(R.string.install_message)
        binding.actionBtn.setText(R.string.install_action)
        binding.cancelButtonBtn.setText(R.string.install_cancel)
        binding.actionBtn.setOnClickListener {
            val page = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + installListener.getName()))
            startActivity(page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        binding.cancelButtonBtn.setOnClickListener { requireActivity().finish() }
    }

    override fun onResume() {
        super.onResume()
        // The store visit returns here, and so does a plain reopen of the screen, so both are
        // checked.
        if (isInstalled()) {
            installListener.updateValue(true)
            requireActivity().finish()
        }
    }

    /**
     * getPackageInfo with flags 0 only tests presence, and NameNotFoundException means the package
     * is absent.
     */
    private fun isInstalled() = try {
        requireContext().packageManager.getPackageInfo(installListener.getName(), 0)
        true
    } catch (_: PackageManager.NameNotFoundException) {
        false
    }
}
