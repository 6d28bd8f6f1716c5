/*
 * Shows an install flow in a bottom sheet that fills the screen edge to edge. The companion's
 * startActivity stores the listener, environment and UI configuration in static fields before
 * launching the activity. attachBaseContext and onCreate then read those fields to pick the
 * locale, footer colours, sheet placement and navigation graph. Back press and hiding the sheet
 * both go through finish(), which blocks until finishInstallation completes. The listener side
 * reads the shared success flag.
 */
package io.weldaria.sdk.install

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import dev.chrisbanes.insetter.applyInsetter
import io.weldaria.sdk.databinding.ActivityInstallBinding
import io.weldaria.sdk.utils.UIConfiguration
import io.weldaria.sdk.utils.enums.HorizontalUI
import io.weldaria.sdk.utils.enums.VerticalUI
import io.weldaria.sdk.utils.getWidthDp
import io.weldaria.sdk.utils.textColor
import io.weldaria.sdk_internal.data.DataEnvironments
import io.weldaria.sdk_store.R
import java.util.Locale
import kotlinx.coroutines.runBlocking

class GoogleInstallActivity : AppCompatActivity(), GoogleInstallListener {

    companion object {
        /**
         * Static state shared with every instance. If these fields are null, the UI code falls
         * back to the DEFAULT placements and the normal footer.
         */
        private var uiConfig: UIConfiguration? = null
        private var environment: DataEnvironments? = null

        internal var listener: InstallListener? = null
        internal var isSuccessfullyInstalled: Boolean = false
        fun startActivity(
            context: Context,
            environment: DataEnvironments,
            uiConfiguration: UIConfiguration,
            installListener: InstallListener
        ) {
            listener = installListener
            // The flag starts true when installing is optional and false when it is mandatory.
            // Only updateValue can later turn it true.
            isSuccessfullyInstalled = !installListener.isMustInstall
            uiConfig = uiConfiguration
            this.environment = environment

            Intent(context, GoogleInstallActivity::class.java).apply {
                // NEW_TASK lets the caller pass a non-activity context such as the application
                // context.
                flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
            }.also {
                context.startActivity(it)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate. On API level 26 exactly, NOSENSOR is requested; every
        // other level gets LOCKED.
        requestedOrientation =
            (if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) ActivityInfo.SCREEN_ORIENTATION_LOCKED else ActivityInfo.SCREEN_ORIENTATION_NOSENSOR)
        super.onCreate(savedInstanceState)
        // binding is lateinit, so every binding access must come after this assignment.
        binding = ActivityInstallBinding.inflate(layoutInflater)
        setContentView(binding.root)

        createUiConfigurations()

        binding.weldariaFooterLayout.weldariaFooterLayout.apply {
            // The footer is padded vertically by the status and navigation bar insets. This is
            // needed because decor fitting is turned off further down.
            applyInsetter {
                type(statusBars = true, navigationBars = true) {
                    padding(horizontal = false, vertical = true)
                }
            }
        }

        binding.weldariaFooterLayout.poweredBy.text = getString(R.string.powered_by)
        binding.weldariaFooterLayout.weldaria.text = getString(R.string.weldaria_sdk)
        binding.weldariaFooterLayout.version.text =
            "2.1.91"
        binding.weldariaFooterLayout.installType.text =
            "Play Store".also {
                binding.weldariaFooterLayout.installType.visibility =
                    View.VISIBLE
            }

        // Names are compared, so a null environment fails the test and the footer keeps its
        // default colours.
        if (environment?.name == DataEnvironments.SANDBOX.name) {
            binding.weldariaFooterLayout.weldariaFooterLayout.setBackgroundColor(
                ContextCompat.getColor(
                    this, R.color.error_red
                )
            )

            binding.weldariaFooterLayout.poweredBy.textColor(this, R.color.white)
            binding.weldariaFooterLayout.weldaria.textColor(this, R.color.white)
            binding.weldariaFooterLayout.version.textColor(this, R.color.white)
            binding.weldariaFooterLayout.installType.textColor(this, R.color.white)
        }


        // Set the status bar icons to dark color for light backgrounds
        val windowInsetsController =
            WindowCompat.getInsetsController(window, window.decorView)

        // This will make the status bar icons dark
        windowInsetsController.isAppearanceLightStatusBars = true


        // Enable edge-to-edge content
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Keep the screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        initBottomSheetBehavior()

        // Back presses are routed into finish() so they follow the same finishInstallation path as
        // hiding the sheet.
        onBackPressedDispatcher.addCallback(this@GoogleInstallActivity, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBack()

            }
        })


        // The cast throws if the container holds anything other than a NavHostFragment. The start
        // destination is changed before the graph is assigned.
        val navHostFragment =
            supportFragmentManager.findFragmentById(binding.fragmentContainer.id) as NavHostFragment
        val navController = navHostFragment.navController
        val navGraph = navController.navInflater.inflate(R.navigation.google_nav_main)
        navGraph.setStartDestination(R.id.google_install_fragment)
        navController.graph = navGraph

    }

    override fun attachBaseContext(newBase: Context) {
        // This runs before onCreate and depends on startActivity having set the listener;
        // otherwise the current default locale is kept. It also changes the default locale for the
        // whole process.
        val locale = listener?.locale ?: Locale.getDefault()
        Locale.setDefault(locale)

        val newConfig = newBase.resources.configuration
        newConfig.setLocale(locale)
        newConfig.setLayoutDirection(locale)

        // The new context is built from the application context with the edited configuration,
        // which also sets the layout direction.
        val context = newBase.applicationContext.createConfigurationContext(newConfig)
        super.attachBaseContext(context)
    }

    override fun finish() {
        // This blocks the calling thread, normally the main thread, until finishInstallation
        // returns.
        runBlocking {
            finishInstallation()
        }
        // The exit animation is suppressed, matching the NO_ANIMATION flag used at launch.
        overridePendingTransition(0, 0)
        super.finish()
    }

    private fun initBottomSheetBehavior() {
        BottomSheetBehavior.from(binding.activityContainer).apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            // With collapsing skipped, a downward drag moves the sheet from expanded straight to
            // hidden.
            skipCollapsed = true
            addBottomSheetCallback(object :
                BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Reaching the hidden state closes the activity through finish().
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        finish()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }

            })
        }
    }

    private fun onBack() {
        finish()
    }

    override fun getName(): String {
        // Returns an empty string when the listener or its plugin name is null.
        return listener?.paymentPluginName.orEmpty()
    }

    override fun updateValue(value: Boolean) {
        // Any call marks the install as successful, whatever value is passed.
        isSuccessfullyInstalled = true
    }

    private fun createUiConfigurations() {
        // Only screens at least 600dp wide are repositioned; narrower ones keep the layout's own
        // gravity. For example, an 800dp screen with a null uiConfig gets the DEFAULT horizontal
        // and vertical gravities combined with or.
        if (getWidthDp() >= 600F) {

            binding.activityContainer.gravity =
                HorizontalUI.horizontalLayoutGravity(
                    (uiConfig?.horizontalUi ?: HorizontalUI.DEFAULT).id
                ) or VerticalUI.verticalLayoutGravity(
                    (uiConfig?.verticalUi ?: VerticalUI.DEFAULT).id
                )

            // mainLayout is nullable because it exists only in some layout variants.
            when (uiConfig?.verticalUi?.id) {
                VerticalUI.TOP.id -> {
                    binding.mainLayout?.background = AppCompatResources.getDrawable(
                        this, R.drawable.round_corners_bottom
                    )
                }

                VerticalUI.BOTTOM.id -> {
                    binding.mainLayout?.background = AppCompatResources.getDrawable(
                        this, R.drawable.round_corners_top
                    )
                }
            }
            // This runs after the vertical case, so its background wins when both match. For
            // example, TOP with LEFT ends with round_corners_right.
            when (uiConfig?.horizontalUi?.id) {
                HorizontalUI.LEFT.id, HorizontalUI.START.id -> {
                    binding.mainLayout?.background = AppCompatResources.getDrawable(
                        this, R.drawable.round_corners_right
                    )
                }

                HorizontalUI.RIGHT.id, HorizontalUI.END.id -> {
                    binding.mainLayout?.background = AppCompatResources.getDrawable(
                        this, R.drawable.round_corners_left
                    )
                }
            }

        }
    }

    private lateinit var binding: ActivityInstallBinding
}
