/*
 * Hosts a single fragment container and moves between fragments by class, and applies the
 * subclass's language to its context. goTo and nextTo build a fragment through its no-argument
 * constructor and replace the container's content, adding a back-stack entry named after the class
 * plus a count; backTo pops entries from the top until it reaches the target class. The classes
 * Cancel and Finish act as markers that end the activity instead of being shown. Forward and back
 * navigation share one debounce flag, which is cleared on the main looper. NFC foreground dispatch
 * is on only between onResume and onPause.
 */
package com.pelmelin.core.activities

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.TransitionInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.pelmelin.core.R
import com.pelmelin.core.ReadIDUI
import com.pelmelin.core.fragments.Cancel
import com.pelmelin.core.fragments.Finish
import com.pelmelin.core.utils.LogUtils
import java.util.Locale

abstract class BaseActivity : AppCompatActivity() {

    protected abstract val language: String?

    private val handler = Handler(Looper.getMainLooper())
    private var navigationBlocked = false

    /**
     * Counts the back-stack entries whose name starts with the class's canonical name, so each
     * entry gets a distinct name; for example, with com.x.Scan0 and com.x.Scan1 on the stack the
     * new one is com.x.Scan2. Entries of classes whose canonical name begins with this one also
     * count. Returns null for classes with no canonical name.
     */
    private fun createNameForFragment(fragmentManager: FragmentManager, fragmentClass: Class<out Fragment>): String? {
        val fragmentClassName = fragmentClass.canonicalName
        var count = 0
        for (i in 0 until fragmentManager.backStackEntryCount) {
            val fragmentName = fragmentManager.getBackStackEntryAt(i).name
            if (fragmentName != null && fragmentClassName != null && fragmentName.startsWith(fragmentClassName)) {
                count++
            }
        }
        return if (fragmentClassName != null) {
            "$fragmentClassName$count"
        } else {
            null
        }
    }

    /**
     * Needs a public no-argument constructor; any reflection failure is logged and yields null,
     * and goTo then does nothing.
     */
    private fun getFragment(fragmentClass: Class<out Fragment>?, arguments: Bundle?): Fragment? {
        if (fragmentClass == null) return null
        return try {
            val fragment: Fragment = fragmentClass.getConstructor().newInstance()
            fragment.arguments = arguments
            fragment
        } catch (e: Exception) {
            LogUtils.e("BaseActivity", "getFragment: ${e.message}")
            null
        }
    }

    /**
     * Returns null when no language is set or the context has no resources, which leaves the
     * configuration untouched.
     */
    private fun setLocale(context: Context?, newConfiguration: Configuration?): Configuration? {
        val lang = language ?: return null
        val configuration = context?.resources?.configuration ?: return null
        // Underscores become hyphens so a value such as en_GB parses as the tag en-GB.
        val locale = Locale.forLanguageTag(lang.replace("_", "-"))

        LogUtils.i("BaseActivity", "Overriding user set language with ${locale.displayLanguage}")

        // Also changes the JVM default locale for the whole process, which affects later
        // formatting elsewhere.
        Locale.setDefault(locale)

        // Copy the current configuration into the given one, if any, and apply the locale
        return (newConfiguration?.apply { setTo(configuration) } ?: configuration).apply {
            setLocale(locale)
        }
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // On API 25 and lower the override configuration is patched before it reaches super; newer
        // versions rely on attachBaseContext alone.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N_MR1) {
            setLocale(baseContext, overrideConfiguration)
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun attachBaseContext(newBase: Context) {
        // Falls back to newBase when setLocale gives no configuration.
        super.attachBaseContext(setLocale(newBase, null)?.let { newBase.createConfigurationContext(it) } ?: newBase)
    }

    fun backTo(fragmentClass: Class<out Fragment>?) {
        if (fragmentClass == null || isDestroyed || isFinishing) return
        if (fragmentClass == Cancel::class.java) {
            cancel()
            return
        }
        if (fragmentClass == Finish::class.java) {
            setResult(RESULT_OK)
            finish(true)
            return
        }

        if (isNavigationBlocked()) return

        // The initial fragment is added without a back-stack entry, so going back to it pops every
        // entry; for example, with Start shown first and entries A0 and B0 on top, backTo(Start)
        // pops B0 and then A0.
        if (supportFragmentManager.backStackEntryCount > 0) {
            val lastFragment = supportFragmentManager.fragments.firstOrNull()

            // Walks from the top entry down and stops at a fragment of the target class, unless it
            // is the first one the manager lists; entries whose fragment has saved its state are
            // skipped, not popped.
            for (i in supportFragmentManager.backStackEntryCount - 1 downTo 0) {
                val fragmentName = supportFragmentManager.getBackStackEntryAt(i).name
                val fragment = supportFragmentManager.findFragmentByTag(fragmentName)
                if (fragment?.javaClass == fragmentClass && fragment != lastFragment) {
                    return
                }
                if (fragment == null || !fragment.isStateSaved) {
                    supportFragmentManager.popBackStack(fragmentName, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            }
        } else {
            // With nothing on the back stack, going back ends the activity.
            cancel()
        }
    }

    /**
     * Finishes without the forward animation, then plays the slide-back animation.
     */
    protected fun cancel() {
        LogUtils.i("BaseActivity", "Cancel")
        finish(false)
        overridePendingTransition(R.anim.readid_slide_in_left, R.anim.readid_slide_out_right)
    }

    /**
     * Routes plain finish() through finish(animate), so subclass overrides of it also run for it.
     */
    override fun finish() {
        finish(false)
    }

    protected open fun finish(animate: Boolean) {
        LogUtils.i("BaseActivity", "Finish")
        super.finish()
        if (animate) {
            overridePendingTransition(R.anim.readid_slide_in_right, R.anim.readid_slide_out_left)
        }
    }

    /**
     * Debounce with a side effect. A false result starts a [NAVIGATION_BLOCK_MS] window in which
     * every later call returns true.
     */
    fun isNavigationBlocked(): Boolean {
        if (navigationBlocked) return true
        navigationBlocked = true
        handler.postDelayed({
            navigationBlocked = false
        }, NAVIGATION_BLOCK_MS)
        return false
    }

    fun nextTo(fragmentClass: Class<out Fragment>?, arguments: Bundle?) {
        goTo(fragmentClass, false, arguments)
    }

    fun nextTo(fragmentClass: Class<out Fragment>?, arguments: Bundle?, transitionSharedElement: View) {
        goTo(fragmentClass, false, arguments, transitionSharedElement)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.readid_activity_base)
    }

    override fun onPause() {
        // Dispatch is turned off before super.onPause so tags are not delivered while the activity
        // is not in the foreground.
        ReadIDUI.disableForegroundDispatcher(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ReadIDUI.enableForegroundDispatcher(this)
    }

    /**
     * With JvmOverloads, Java callers also get a version without the shared element.
     */
    @JvmOverloads
    protected fun goTo(fragmentClass: Class<out Fragment>?, initial: Boolean, arguments: Bundle?, transitionSharedElement: View? = null) {
        if (fragmentClass == null || isDestroyed || isFinishing) return

        if (fragmentClass == Cancel::class.java) {
            cancel()
            return
        }
        if (fragmentClass == Finish::class.java) {
            setResult(RESULT_OK)
            finish(true)
            return
        }

        // Checked after the Cancel and Finish cases, as in backTo, so those are never debounced.
        if (isNavigationBlocked()) return

        val fragment = getFragment(fragmentClass, arguments) ?: return
        val transaction = supportFragmentManager.beginTransaction()
        // The first fragment is added without a back-stack entry, under its canonical name as tag.
        if (initial) {
            transaction.add(R.id.fragmentContainer, fragment, fragmentClass.canonicalName)
        } else {
            // A shared-element move is used only when the view has a transition name, and it maps
            // that view to transition_name_image in the new fragment; otherwise the slide
            // animations apply, with the last two playing on pop.
            if (transitionSharedElement?.transitionName != null) {
                fragment.sharedElementEnterTransition = TransitionInflater.from(this).inflateTransition(android.R.transition.move)
                transaction.addSharedElement(transitionSharedElement, "transition_name_image")
            } else {
                transaction.setCustomAnimations(
                    R.anim.readid_slide_in_right, R.anim.readid_slide_out_left,
                    R.anim.readid_slide_in_left, R.anim.readid_slide_out_right
                )
            }
            val name = createNameForFragment(supportFragmentManager, fragmentClass)
            transaction.addToBackStack(name)
            transaction.replace(R.id.fragmentContainer, fragment, name)
        }

        transaction.setReorderingAllowed(true)
        // Allowing state loss lets navigation after onSaveInstanceState go through without
        // throwing, at the cost of that change possibly not being restored.
        transaction.commitAllowingStateLoss()
    }

    companion object {
        /** How long a navigation blocks the next one. */
        const val NAVIGATION_BLOCK_MS = 500L
    }
}
