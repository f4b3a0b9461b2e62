/*
 * Lets the user pick one of four power modes and applies that mode's brightness, screen timeout,
 * Bluetooth, sound and vibration settings through BrightnessHelper, ScreenTimeout and
 * BoostController. The chosen mode and the custom-mode toggles are stored in ConfigPrefs.
 * onViewCreated calls setupViews, which restores the saved selection without touching the device.
 * Clicking a mode card stores the mode and checks permissions. Without permission, a usage-access
 * request is chained to a write-settings request, and the step still waiting is kept in
 * pendingActions until onActivityResult or onRequestPermissionsResult reports a grant.
 */
package com.garrilix.ydyb.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.gyf.immersionbar.ImmersionBar
import com.garrilix.walk.base.BaseFragment
import com.garrilix.walk.dialog.DialogAskPermission
import com.garrilix.walk.utils.PermissionUtils
import com.garrilix.ydyb.R
import com.garrilix.ydyb.activity.SettingGuideActivity
import com.xw.repo.BubbleSeekBar

import java.util.concurrent.Callable

import unnamed.BoostController
import unnamed.BrightnessHelper
import unnamed.ConfigPrefs
import unnamed.ScreenTimeout

/**
 * Acts as its own click listener for the mode cards and the toggle switches. onClick tells them
 * apart by view id, not by which field was registered.
 */
class SwitchPowerModelFragment : BaseFragment(), View.OnClickListener {

    /**
     * Each view lookup goes through the host activity on every access, so a view made again is
     * found; it is null while the layout is not attached.
     */
    private val cbSelectSleep
        get() = activity?.findViewById<TextView>(R.id.cb_select_sleep)

    private val cbSelectSuper
        get() = activity?.findViewById<TextView>(R.id.cb_select_super)

    private val cbSelectSmart
        get() = activity?.findViewById<TextView>(R.id.cb_select_smart)

    private val cbSelectDiy
        get() = activity?.findViewById<TextView>(R.id.cb_select_diy)

    private val swVibration
        get() = activity?.findViewById<TextView>(R.id.sw_vibration)

    private val swTouch
        get() = activity?.findViewById<TextView>(R.id.sw_touch)

    private val swSound
        get() = activity?.findViewById<TextView>(R.id.sw_sound)

    private val swBluetooth
        get() = activity?.findViewById<TextView>(R.id.sw_bluetooth)

    private val tvLight
        get() = activity?.findViewById<TextView>(R.id.tv_light)

    private val llLight
        get() = activity?.findViewById<LinearLayout>(R.id.ll_light)

    private val llBluetooth
        get() = activity?.findViewById<LinearLayout>(R.id.ll_bluetooth)

    private val llSound
        get() = activity?.findViewById<LinearLayout>(R.id.ll_sound)

    private val llTouch
        get() = activity?.findViewById<LinearLayout>(R.id.ll_touch)

    private val llVibration
        get() = activity?.findViewById<LinearLayout>(R.id.ll_vibration)

    private val clPowerSleep
        get() = activity?.findViewById<ConstraintLayout>(R.id.cl_power_sleep)

    private val clPowerSuper
        get() = activity?.findViewById<ConstraintLayout>(R.id.cl_power_super)

    private val clPowerSmart
        get() = activity?.findViewById<ConstraintLayout>(R.id.cl_power_smart)

    private val clPowerDiy
        get() = activity?.findViewById<ConstraintLayout>(R.id.cl_power_diy)

    private val bubbleSeekbar
        get() = activity?.findViewById<BubbleSeekBar>(R.id.bubble_seekbar)

    private val tvLock
        get() = activity?.findViewById<TextView>(R.id.tv_lock)

    private val llLock
        get() = activity?.findViewById<LinearLayout>(R.id.ll_lock)

    /**
     * Holds 50 until restoreSavedState reads KEY_SET_BOOST_LIGHT or the seek bar listener reports
     * progress.
     */
    private var lightLevel = 50
    /**
     * requestWriteSettingsThen and requestUsageAccessThen each clear this list before adding, so
     * those paths leave at most one action in it. runPendingActions does not clear it, so that
     * action stays until the next request replaces it or onRequestPermissionsResult empties it.
     */
    private val pendingActions: MutableList<Callable<Void>> = ArrayList()

    // 1 = smart, 2 = sleep, 3 = super saving, 4 = custom (diy)
    private var boostMode = 1

    /**
     * Passing true to updateModeSelection only marks the saved mode's card, so opening the screen
     * neither prompts for permissions nor reapplies a mode. Only mode 4 has its controls enabled
     * here. For the other modes the views keep whatever enabled state the layout gives them.
     */
    private fun setupViews() {
        boostMode = ConfigPrefs.getInt("KEY_SET_BOOST_MODE", 1)
        updateModeSelection(true)
        restoreSavedState()
        if (boostMode == 4) setControlsEnabled(true)

        cbSelectDiy?.setOnClickListener(this)
        cbSelectSleep?.setOnClickListener(this)
        cbSelectSmart?.setOnClickListener(this)
        cbSelectSuper?.setOnClickListener(this)
        swBluetooth?.setOnClickListener(this)
        swSound?.setOnClickListener(this)
        swTouch?.setOnClickListener(this)
        swVibration?.setOnClickListener(this)

        // The listener updates the label, lightLevel, the screen brightness and
        // KEY_SET_BOOST_LIGHT only when PermissionUtils.hasPermission passes. It does not check
        // boostMode, so a change here sets the brightness in any mode.
        bubbleSeekbar?.setOnProgressChangedListener(object : BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(
                bubbleSeekBar: BubbleSeekBar,
                progress: Int,
                progressFloat: Float,
                fromUser: Boolean
            ) {
                if (PermissionUtils.hasPermission(activity)) {
                    tvLight?.text = "${progress}%"
                    lightLevel = progress
                    BrightnessHelper.setBrightness(activity, progress.toFloat())
                    ConfigPrefs.putInt("KEY_SET_BOOST_LIGHT", lightLevel)
                }
            }
        })
    }

    /**
     * Callers pass true only for mode 4. The last line runs after the others so that a missing
     * permission keeps the seek bar off even when enabled is true.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        bubbleSeekbar?.isEnabled = enabled
        swBluetooth?.isEnabled = enabled
        swTouch?.isEnabled = enabled
        swSound?.isEnabled = enabled
        swVibration?.isEnabled = enabled

        if (!PermissionUtils.hasPermission(activity)) bubbleSeekbar?.isEnabled = false
    }

    /**
     * Opens the usage access settings under request code 112, which onActivityResult handles, and
     * then starts SettingGuideActivity straight away.
     */
    private fun launchUsageAccessSettings(fragment: SwitchPowerModelFragment) {
        fragment.startActivityForResult(
            Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
            112
        )
        fragment.startActivity(Intent(fragment.activity, SettingGuideActivity::class.java))
    }

    /**
     * This is the second step of the permission chain: once usage access is settled, it asks for
     * write-settings permission and then applies the mode. It returns null only to satisfy
     * Callable<Void>.
     */
    private fun runAfterUsagePermission(fragment: SwitchPowerModelFragment): Void? {
        fragment.requestWriteSettingsThen(Callable { applyModeAndRefresh(fragment) })
        return null
    }

    /**
     * Without permission, the mode is applied only after both requests finish, via
     * runAfterUsagePermission and then applyModeAndRefresh. Exceptions thrown while starting that
     * chain, such as the !! on a null activity, are printed and swallowed. With permission, the
     * mode is applied at once.
     */
    private fun checkUsagePermission() {
        if (!PermissionUtils.hasPermission(activity)) {
            try {
                requestUsageAccessThen { runAfterUsagePermission(this@SwitchPowerModelFragment) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            applyBoostMode()
            setControlsEnabled(boostMode == 4)
        }
    }

    /**
     * Presets: mode 1 sets brightness 50, a 30000 ms timeout and sound on. Mode 2 sets brightness
     * 5 with sound off. Mode 3 sets brightness 30, a 15000 ms timeout and sound off. Modes 1 to 3
     * all turn Bluetooth and vibration off. Any value outside 1 to 4 changes nothing.
     */
    private fun applyBoostMode() {
        when (boostMode) {
            1 -> {
                BrightnessHelper.setBrightness(activity, 50f)
                ScreenTimeout.setScreenTimeout(activity, 30000)
                BoostController.disableBluetooth()
                activity?.let {
                    BoostController.enableSound(it)
                    BoostController.disableVibration(it)
                }
            }
            2 -> {
                BrightnessHelper.setBrightness(activity, 5f)
                ScreenTimeout.setScreenTimeout(activity, 30000)
                BoostController.disableBluetooth()
                activity?.let {
                    BoostController.disableSound(it)
                    BoostController.disableVibration(it)
                }
            }
            3 -> {
                BrightnessHelper.setBrightness(activity, 30f)
                ScreenTimeout.setScreenTimeout(activity, 15000)
                BoostController.disableBluetooth()
                activity?.let {
                    BoostController.disableSound(it)
                    BoostController.disableVibration(it)
                }
            }
            // Custom mode reads its toggles from ConfigPrefs, defaulting to true. For example, a
            // saved KEY_SET_BOOST_BLUETOOTH of false turns Bluetooth off. lightLevel is saved
            // first, so a level of 70 is stored and applied as 70f. Touch feedback is not set
            // here, only when its toggle is clicked.
            4 -> {
                ConfigPrefs.putInt("KEY_SET_BOOST_LIGHT", lightLevel)
                BrightnessHelper.setBrightness(activity, lightLevel.toFloat())
                ScreenTimeout.setScreenTimeout(activity, 30000)
                if (ConfigPrefs.getBoolean("KEY_SET_BOOST_BLUETOOTH", true)) BoostController.enableBluetooth() else BoostController.disableBluetooth()
                if (ConfigPrefs.getBoolean("KEY_SET_BOOST_SOUND", true)) {
                    activity?.let { BoostController.enableSound(it) }
                } else {
                    activity?.let { BoostController.disableSound(it) }
                }
                if (ConfigPrefs.getBoolean("KEY_SET_BOOST_VIBRATION", true)) {
                    activity?.let { BoostController.enableVibration(it) }
                } else {
                    activity?.let { BoostController.disableVibration(it) }
                }
            }
        }
    }

    /**
     * Takes the fragment as a parameter because it runs later from the pending queue. The controls
     * are refreshed after the mode is applied, so they end up enabled only for mode 4.
     */
    private fun applyModeAndRefresh(fragment: SwitchPowerModelFragment): Void? {
        fragment.applyBoostMode()
        fragment.setControlsEnabled(fragment.boostMode == 4)
        return null
    }

    /**
     * Clearing all four cards first leaves exactly one selected for modes 1 to 4 and none for any
     * other value. Passing false goes on to the permission check and applies the mode.
     */
    private fun updateModeSelection(skipPermissionCheck: Boolean) {
        cbSelectDiy?.isSelected = false
        cbSelectSmart?.isSelected = false
        cbSelectSuper?.isSelected = false
        cbSelectSleep?.isSelected = false
        when (boostMode) {
            1 -> cbSelectSmart?.isSelected = true
            2 -> cbSelectSleep?.isSelected = true
            3 -> cbSelectSuper?.isSelected = true
            4 -> cbSelectDiy?.isSelected = true
        }
        if (!skipPermissionCheck) checkUsagePermission()
    }

    /**
     * The package URI opens this app's own write-settings page. The result comes back under
     * request code 115.
     */
    private fun openWriteSettings(fragment: SwitchPowerModelFragment) {
        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
        intent.data = Uri.parse("package:${fragment.activity?.packageName}")
        fragment.startActivityForResult(intent, 115)
    }

    // type: 1 = bluetooth, 2 = sound, 3 = touch, 4 = vibration; only applied in custom mode
    private fun applyToggleEffect(type: Int, enable: Boolean) {
        if (boostMode != 4) return
        when (type) {
            1 -> if (enable) BoostController.enableBluetooth() else BoostController.disableBluetooth()
            2 -> activity?.let { if (enable) BoostController.enableSound(it) else BoostController.disableSound(it) }
            // Touch feedback takes the flag directly, while the other three toggles choose between
            // separate enable and disable calls.
            3 -> activity?.let { BoostController.setTouchFeedback(it, enable) }
            4 -> activity?.let {
                if (enable) BoostController.enableVibration(it) else BoostController.disableVibration(it)
            }
        }
    }

    /**
     * The defaults match the ones applyBoostMode uses in mode 4, plus touch defaulting to false.
     * The label reads KEY_SET_BOOST_LIGHT a second time instead of using lightLevel, but both give
     * the same number.
     */
    @SuppressLint("SetTextI18n")
    private fun restoreSavedState() {
        lightLevel = ConfigPrefs.getInt("KEY_SET_BOOST_LIGHT", 50)
        bubbleSeekbar?.setProgress(lightLevel.toFloat())
        tvLight?.text = "${ConfigPrefs.getInt("KEY_SET_BOOST_LIGHT", 50)}%"
        swBluetooth?.isSelected = ConfigPrefs.getBoolean("KEY_SET_BOOST_BLUETOOTH", true)
        swSound?.isSelected = ConfigPrefs.getBoolean("KEY_SET_BOOST_SOUND", true)
        swTouch?.isSelected = ConfigPrefs.getBoolean("KEY_SET_BOOST_TOUCH", false)
        swVibration?.isSelected = ConfigPrefs.getBoolean("KEY_SET_BOOST_VIBRATION", true)
    }

    /**
     * Each request code re-checks its own permission and runs the queue only when it is now
     * granted; a denial leaves the action queued. Codes 113 and 115 require API 23 because
     * Settings.canDrawOverlays and Settings.System.canWrite exist only from then on, so on older
     * versions nothing runs. Code 114 checks overlay permission through PermissionUtils instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            114 -> {
                if (PermissionUtils.hasOverlayPermission(activity)) runPendingActions()
                return
            }
            112 -> {
                if (PermissionUtils.hasUsageAccess(activity)) runPendingActions()
                return
            }
            113 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(activity)) runPendingActions()
                return
            }
            115 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(activity)) runPendingActions()
                return
            }
        }
    }

    /**
     * Each mode branch stores the mode before updateModeSelection(false), which may apply it at
     * once through checkUsagePermission. When permission is present, checkUsagePermission calls
     * setControlsEnabled again, so the final enabled state does not depend on the order of the two
     * calls.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.cb_select_smart) {
            boostMode = 1
            ConfigPrefs.putInt("KEY_SET_BOOST_MODE", boostMode)
            setControlsEnabled(false)
            updateModeSelection(false)
            return
        }
        if (v.id == R.id.cb_select_sleep) {
            boostMode = 2
            ConfigPrefs.putInt("KEY_SET_BOOST_MODE", boostMode)
            updateModeSelection(false)
            setControlsEnabled(false)
            return
        }
        if (v.id == R.id.cb_select_super) {
            boostMode = 3
            ConfigPrefs.putInt("KEY_SET_BOOST_MODE", boostMode)
            setControlsEnabled(false)
            updateModeSelection(false)
            return
        }
        if (v.id == R.id.cb_select_diy) {
            boostMode = 4
            ConfigPrefs.putInt("KEY_SET_BOOST_MODE", boostMode)
            setControlsEnabled(true)
            updateModeSelection(false)
            return
        }
        if (v.id == R.id.sw_bluetooth) {
            val swBluetooth = swBluetooth
            if (swBluetooth != null) {
                // true xor the current state flips the switch, and the new state is both saved and
                // passed on. For example, a selected switch becomes unselected, false is stored,
                // and Bluetooth is turned off, but only in mode 4.
                swBluetooth.isSelected = true xor swBluetooth.isSelected
                ConfigPrefs.putBoolean("KEY_SET_BOOST_BLUETOOTH", swBluetooth.isSelected)
                applyToggleEffect(1, swBluetooth.isSelected)
            }
            return
        }
        if (v.id == R.id.sw_sound) {
            val swSound = swSound
            if (swSound != null) {
                swSound.isSelected = true xor swSound.isSelected
                ConfigPrefs.putBoolean("KEY_SET_BOOST_SOUND", swSound.isSelected)
                applyToggleEffect(2, swSound.isSelected)
            }
            return
        }
        if (v.id == R.id.sw_touch) {
            val swTouch = swTouch
            if (swTouch != null) {
                swTouch.isSelected = true xor swTouch.isSelected
                ConfigPrefs.putBoolean("KEY_SET_BOOST_TOUCH", swTouch.isSelected)
                applyToggleEffect(3, swTouch.isSelected)
            }
            return
        }
        if (v.id == R.id.sw_vibration) {
            val swVibration = swVibration
            if (swVibration != null) {
                swVibration.isSelected = true xor swVibration.isSelected
                ConfigPrefs.putBoolean("KEY_SET_BOOST_VIBRATION", swVibration.isSelected)
                applyToggleEffect(4, swVibration.isSelected)
            }
        }
    }

    /**
     * Only inflates the layout and sets title. Views are wired up later in onViewCreated, once the
     * layout can be found through the activity.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_switch_power_model, container, false)
        title = "切换模式界面"
        return view
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only 111 and 118 are handled. On denial the actions stay queued.
        if (requestCode != 111 && requestCode != 118) return
        // An empty grantResults, as when the request is cancelled, and a denial both leave the
        // queue untouched. Only the first result is checked. After a grant, each action runs with
        // its failure logged, and the list is cleared, unlike in runPendingActions.
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            for (pending in pendingActions) {
                try {
                    pending.call()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            pendingActions.clear()
        }
    }

    /**
     * setupViews must run here rather than in onCreateView, because every view getter looks up
     * through the activity and finds nothing until the layout is attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Uses black status and navigation bars with light status-bar content, and fitsSystemWindows
     * so the layout is not drawn under the bars.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor("#000000")
            .navigationBarColor("#000000")
            .statusBarDarkFont(false, 0.2f)
            .init()
    }

    /**
     * Replaces the queue with action. On API 23 and above without write permission, it shows
     * DialogAskPermission, whose callback opens the settings page. The action then waits for
     * result 115. Otherwise the action runs at once but also stays in the list. A null activity or
     * fragment manager makes the !! throw.
     */
    fun requestWriteSettingsThen(action: Callable<Void>) {
        pendingActions.clear()
        pendingActions.add(action)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            val dialog = DialogAskPermission.create(Settings.ACTION_MANAGE_WRITE_SETTINGS) { openWriteSettings(this) }
            dialog.show(activity?.supportFragmentManager!!, DialogAskPermission::class.java.name)
        } else {
            action.call()
        }
    }

    /**
     * Follows the same pattern as requestWriteSettingsThen, but for usage access from API 21, with
     * the result returned under code 112. The gate here is PermissionUtils.hasUsageAccess, while
     * checkUsagePermission decides whether to call this by using PermissionUtils.hasPermission.
     */
    fun requestUsageAccessThen(action: Callable<Void>) {
        pendingActions.clear()
        pendingActions.add(action)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !PermissionUtils.hasUsageAccess(activity)) {
            DialogAskPermission.create(Settings.ACTION_USAGE_ACCESS_SETTINGS) { launchUsageAccessSettings(this) }
                .show(activity?.supportFragmentManager!!, DialogAskPermission::class.java.name)
        } else {
            action.call()
        }
    }

    /**
     * Each action is wrapped on its own, so one that throws is logged and the rest still run.
     */
    fun runPendingActions() {
        for (pending in pendingActions) {
            try {
                pending.call()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
