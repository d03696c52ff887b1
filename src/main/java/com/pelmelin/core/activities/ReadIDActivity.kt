/*
 * Runs the flow's single activity. onCreate initialises ServiceLocator first, sets the screenshot
 * policy, adds the starting fragment only on a fresh launch, and styles the system bars from
 * UIResources. Finishing destroys the locator, so its repositories live only as long as this
 * activity. An NFC tag arriving while in the foreground shows a dialog asking to remove the
 * document when the view model asks for it. The locale override comes from the current flow's
 * language.
 */
package com.pelmelin.core.activities

import android.content.Intent
import android.content.res.Configuration
import android.nfc.NfcAdapter
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowInsetsController
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import com.pelmelin.core.R
import com.pelmelin.core.ReadIDData
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.configuration.UIResources.ReadIDBoolean
import com.pelmelin.core.configuration.UIResources.ReadIDColor
import com.pelmelin.core.fragments.RotatableFragment
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.core.utils.setSecureFlag
import com.pelmelin.core.viewmodels.ReadIDViewModel

class ReadIDActivity : BaseActivity() {

    private val viewModel: ReadIDViewModel by viewModels()

    /**
     * Kept so that repeated tags do not stack dialogs and onDestroy can dismiss the one showing.
     */
    private var removeDocumentDialog: AlertDialog? = null

    private fun dismissDialog() {
        if (removeDocumentDialog?.isShowing == true) {
            removeDocumentDialog?.dismiss()
        }
        removeDocumentDialog = null
    }

    /**
     * The OK button has no listener and only closes the dialog.
     */
    private fun showRemoveDocumentDialog() {
        if (removeDocumentDialog?.isShowing == true) return
        removeDocumentDialog = AlertDialog.Builder(this, R.style.readid_dialog_theme)
            .setMessage(R.string.readid_remove_document_message)
            .setPositiveButton(R.string.readid_ok, null)
            .show()
    }

    override fun finish(animate: Boolean) {
        // Clears the locator before finishing; any ServiceLocator access after this throws until
        // init runs again.
        ServiceLocator.destroy()
        super.finish(animate)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recreate unless a visible fragment handles rotation itself.
        if (
            supportFragmentManager.fragments.any { (it is RotatableFragment) && it.isVisible }
        ) return
        // Recreation passes saved state to onCreate, so init keeps the existing container and the
        // start fragment is not added again.
        recreate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and every view model call; a cold start is allowed only on a
        // fresh launch.
        ServiceLocator.init(this, savedInstanceState == null)

        // Apply security settings
        window?.setSecureFlag(!viewModel.getAllowScreenshots())

        super.onCreate(savedInstanceState)

        // Called on every creation, including recreation after rotation.
        viewModel.preloadDeviceNFCLocation()

        // Start the fragment only on the first activity initialization and not on rotation
        if (savedInstanceState == null) {
            // initial is true, so this fragment gets no back-stack entry and going back past it
            // cancels the activity.
            goTo(viewModel.getStartingFragment(), true, null)
        }

        window?.let { applyWindowStyle(it, viewModel.getUIResources()) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A showing dialog is dismissed so its window does not leak.
        dismissDialog()
    }

    /**
     * Foreground dispatch, enabled in onResume, delivers tags here; only ACTION_TAG_DISCOVERED can
     * trigger the dialog.
     */
    override fun onNewIntent(intent: Intent?) {
        LogUtils.i("ReadIDActivity", "On new intent")
        super.onNewIntent(intent)
        if (
            intent?.action == NfcAdapter.ACTION_TAG_DISCOVERED
            && viewModel.shouldShowRemoveDocumentDialog()
        ) {
            showRemoveDocumentDialog()
        }
    }

    private fun applyWindowStyle(window: Window, resources: UIResources) {
        // Set status and navigation bar color
        window.statusBarColor = resources.get(this, ReadIDColor.OS_STATUS_BAR_COLOR)
        window.navigationBarColor = resources.get(this, ReadIDColor.OS_NAVIGATION_BAR_COLOR)
        // The navigation bar divider color exists only from API 28.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            window.navigationBarDividerColor = resources.get(this, ReadIDColor.OS_NAVIGATION_BAR_DIVIDER_COLOR)
        }

        // Apply the status and navigation bar icons color
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            window.decorView.windowInsetsController?.let { windowInsetsController ->
                if (resources.get(this, ReadIDBoolean.OS_WINDOW_LIGHT_STATUS_BAR)) {
                    // The second argument is a mask, so only the light-status bit changes; a value
                    // of 0 clears it and shows light icons.
                    windowInsetsController.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    )
                } else {
                    windowInsetsController.setSystemBarsAppearance(
                        0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    )
                }
                if (resources.get(this, ReadIDBoolean.OS_WINDOW_LIGHT_NAVIGATION_BAR)) {
                    windowInsetsController.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                    )
                } else {
                    windowInsetsController.setSystemBarsAppearance(
                        0,
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                    )
                }
            }
        } else {
            // This older path only adds flags and never clears a light flag already set on the
            // decor view; the light navigation bar flag needs API 26.
            var systemUiVisibility = window.decorView.systemUiVisibility
            // Status bar
            if (resources.get(this, ReadIDBoolean.OS_WINDOW_LIGHT_STATUS_BAR)) {
                systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            // Navigation bar
            if (resources.get(this, ReadIDBoolean.OS_WINDOW_LIGHT_NAVIGATION_BAR) && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)) {
                systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
            window.decorView.systemUiVisibility = systemUiVisibility
        }
    }

    /**
     * Read in attachBaseContext before onCreate; null when no flow exists, and the locale is then
     * left as it is.
     */
    override val language: String?
        get() = ReadIDData.getFlow()?.language
}
