/*
 * Builds a device information page that shows phone name, Android version, network, CPU, memory,
 * storage, battery and uptime details. onCreateView inflates the layout, and onViewCreated
 * registers the fragment with EventBus and then calls bindDeviceInfo, which fills every label once
 * through the helper methods. onResume resets the charging label from the current battery state.
 * While registered, battery change events update the status and uptime labels, and registration
 * ends in onDestroyView. Views are looked up through the host activity on each access, so a label
 * is set only while that activity holds the inflated layout.
 */
package com.garrilix.ydyb.fragment

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garrilix.common.bean.walk.BatteryChangeEvent
import com.garrilix.walk.base.BaseFragment
import com.garrilix.ydyb.R
import com.garrilix.ydyb.activity.ToolUserActivity
import java.io.File
import java.io.FileFilter
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Enumeration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AppStatsReporter
import unnamed.BatteryUtils
import unnamed.DeviceUtils

/**
 * Acts as its own click listener; bindDeviceInfo wires the settings icon to it.
 */
class DeviceInfoDetailFragment : BaseFragment(), View.OnClickListener {

    /**
     * Each lookup runs on every use, so a view made again is found; null while no view is shown.
     */
    private val view4 get() = activity?.findViewById<View>(R.id.view4)
    private val view3 get() = activity?.findViewById<View>(R.id.view3)
    private val view2 get() = activity?.findViewById<View>(R.id.view2)
    private val tvBatteryVoltage get() = activity?.findViewById<TextView>(R.id.tvBatteryVoltage)
    private val llBatteryVoltage get() = activity?.findViewById<LinearLayout>(R.id.llBatteryVoltage)
    private val tvBatteryTemperature get() = activity?.findViewById<TextView>(R.id.tvBatteryTemperature)
    private val llBatteryTemperature get() = activity?.findViewById<LinearLayout>(R.id.llBatteryTemperature)
    private val tvBatteryPower get() = activity?.findViewById<TextView>(R.id.tvBatteryPower)
    private val llBatteryPower get() = activity?.findViewById<LinearLayout>(R.id.llBatteryPower)
    private val tvBatteryStatus get() = activity?.findViewById<TextView>(R.id.tvBatteryStatus)
    private val llBatteryStatus get() = activity?.findViewById<LinearLayout>(R.id.llBatteryStatus)
    private val tvBatteryInformation get() = activity?.findViewById<TextView>(R.id.tvBatteryInformation)
    private val tvPhoneStore get() = activity?.findViewById<TextView>(R.id.tvPhoneStore)
    private val llPhoneStore get() = activity?.findViewById<LinearLayout>(R.id.llPhoneStore)
    private val tvRunMemory get() = activity?.findViewById<TextView>(R.id.tvRunMemory)
    private val llRunMemory get() = activity?.findViewById<LinearLayout>(R.id.llRunMemory)
    private val tvCoreNum get() = activity?.findViewById<TextView>(R.id.tvCoreNum)
    private val llCoreNum get() = activity?.findViewById<LinearLayout>(R.id.llCoreNum)
    private val tvCpuType get() = activity?.findViewById<TextView>(R.id.tvCpuType)
    private val llCpuType get() = activity?.findViewById<LinearLayout>(R.id.llCpuType)
    private val tvHardwareInformation get() = activity?.findViewById<TextView>(R.id.tvHardwareInformation)
    private val tvSubnetMask get() = activity?.findViewById<TextView>(R.id.tvSubnetMask)
    private val llSubnetMask get() = activity?.findViewById<LinearLayout>(R.id.llSubnetMask)
    private val tvIpAddress get() = activity?.findViewById<TextView>(R.id.tvIPAddress)
    private val llIpAddress get() = activity?.findViewById<LinearLayout>(R.id.llIPAddress)
    private val tvNetworkType get() = activity?.findViewById<TextView>(R.id.tvNetworkType)
    private val llNetworkType get() = activity?.findViewById<LinearLayout>(R.id.llNetworkType)
    private val tvNetworkInformation get() = activity?.findViewById<TextView>(R.id.tvNetworkInformation)
    private val tvTurnedOnTime get() = activity?.findViewById<TextView>(R.id.tvTurnedOnTime)
    private val llTurnedOnTime get() = activity?.findViewById<LinearLayout>(R.id.llTurnedOnTime)
    private val tvLastBootTime get() = activity?.findViewById<TextView>(R.id.tvLastBootTime)
    private val llLastBootTime get() = activity?.findViewById<LinearLayout>(R.id.llLastBootTime)
    private val tvBasicInformation get() = activity?.findViewById<TextView>(R.id.tvBasicInformation)
    private val tvRemainingMemory get() = activity?.findViewById<TextView>(R.id.tvRemainingMemory)
    private val tvUseMemory get() = activity?.findViewById<TextView>(R.id.tvUseMemory)
    private val tvPhoneAndroidVer get() = activity?.findViewById<TextView>(R.id.tvPhoneAndroidVer)
    private val tvPhoneName get() = activity?.findViewById<TextView>(R.id.tvPhoneName)
    private val ivPhone get() = activity?.findViewById<ImageView>(R.id.ivPhone)
    private val ivTopBg get() = activity?.findViewById<ImageView>(R.id.ivTopBg)
    private val ivSetting get() = activity?.findViewById<ImageView>(R.id.ivDeviceSetting)

    // Accepts only directories named "cpu" followed by digits (cpu0, cpu1, ...)
    private val cpuDirFilter =
        FileFilter { file ->
            val cpuDir = file.name
            if (!cpuDir.startsWith("cpu")) return@FileFilter false
            // Each character after the prefix must be an ASCII digit, so cpufreq and cpuidle are
            // rejected while cpu12 passes.
            for (i in 3 until cpuDir.length) {
                if (cpuDir[i] < '0' || cpuDir[i] > '9') {
                    return@FileFilter false
                }
            }
            true
        }
    @SuppressLint("SimpleDateFormat")
    private fun updateTimeInfo() {
        // elapsedRealtime counts milliseconds since boot, including deep sleep, so subtracting it
        // from the wall clock gives the boot moment; a later change to the wall clock shifts that
        // shown time.
        val turnedOnTime = SystemClock.elapsedRealtime()
        val lastBootTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            .format(Date(System.currentTimeMillis() - turnedOnTime))
        tvTurnedOnTime?.text = formatDuration(turnedOnTime)
        tvLastBootTime?.text = lastBootTime
    }

    @SuppressLint("SetTextI18n")
    private fun updateStorageInfo() {
        val storagePath = Environment.getExternalStorageDirectory().absolutePath
        val sf = StatFs(storagePath)
        // Converting to Long before multiplying keeps block count times block size from
        // overflowing Int on large volumes.
        val blockSize = sf.blockSize.toLong()
        val blockCount = sf.blockCount.toLong()
        val availCount = sf.availableBlocks.toLong()
        // Chained integer divisions truncate to whole GiB, so a volume of 63.8 GiB shows as 63.
        val total = blockCount * blockSize / 1024 / 1024 / 1024
        val availSize = availCount * blockSize / 1024 / 1024 / 1024
        tvRemainingMemory?.text = "${availSize}G "
        // Total is 0 for a volume under 1 GiB, and this guard keeps the percentage from dividing
        // by zero.
        if (total > 0) {
            // Example: total 64 and available 20 gives (44*100)/64 = 68, so the label reads 68%.
            tvUseMemory?.text = "${((total - availSize)*100 / total).toInt()}%"
        } else {
            tvUseMemory?.text = "100%"
        }
        tvPhoneStore?.text = "${availSize}G可用；${total}G总共"
    }

    private  fun getCoreCount(): Int {
        // On API level 10 or lower the count is fixed at 1 and sysfs is not read.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1
        } else {
            try {
                val dir = File("/sys/devices/system/cpu/")
                // Counts the cpuN entries under /sys/devices/system/cpu; if listFiles returns
                // null, reading size throws a NullPointerException that is caught below.
                val files = dir.listFiles(cpuDirFilter)
                return files.size
            } catch (e: SecurityException) {
            } catch (e2: NullPointerException) {
            }
        }
        // Reached only after one of the caught exceptions, so 0 means the count could not be read.
        return 0
    }


    private fun formatDuration(timestamp: Long): String {
        // Unit sizes are in milliseconds, and the quotients are Long because timestamp is Long.
        val day = 24 * 60 * 60 * 1000
        val hour = 60 * 60 * 1000
        val minute = 60 * 1000

        // Example: 90061000 ms gives d=1, leaves 3661000 for h=1, then m=1, so the result is
        // 1天1小时1分钟.
        val d = timestamp / day
        val h = (timestamp - day * d) / hour
        val m = (timestamp - day * d - hour * h) / minute

        val sb = StringBuffer()
        // Zero parts are left out, so an input under one minute returns an empty string.
        if (d > 0) {
            sb.append("$d" + "天")
        }
        if (h > 0) {
            sb.append("$h" + "小时")
        }
        if (m > 0) {
            sb.append("$m" + "分钟")
        }
        return sb.toString()
    }

    @SuppressLint("SetTextI18n")
    private fun bindDeviceInfo() {
        ivSetting?.setOnClickListener(this)
        tvPhoneName?.text = AppStatsReporter.getPhoneName()
        tvPhoneAndroidVer?.text = "Android ${Build.VERSION.RELEASE}"
        tvNetworkType?.text = AppStatsReporter.getNetworkType(activity)
        tvIpAddress?.text = DeviceUtils.getNetIp()
        // This field shows the subnet mask of the first up IPv4 interface (not loopback), not an address.
        tvSubnetMask?.text = getSubnetMask()

        // The first ABI in the list is the one the device prefers.
        tvCpuType?.text = Build.SUPPORTED_ABIS[0]
        tvCoreNum?.text = getCoreCount().toString()
        tvRunMemory?.text = getTotalMemory()

        // Battery level is shown as a whole percentage from BatteryUtils.
        tvBatteryPower?.text = "${BatteryUtils.getBatteryLevel(activity)}%"
        // The raw value is divided by ten, so a reading of 315 shows as 31.5℃.
        tvBatteryTemperature?.text = String.format("%.1f℃", BatteryUtils.getBatteryTemperature(context) / 10.0)
        // The raw value is divided by 1000, so a reading of 4200 shows as 4.2V.
        tvBatteryVoltage?.text = String.format("%.1fV", BatteryUtils.getBatteryVoltage(context) / 1000.00)

        // Storage and time labels are filled last through their own helpers, which also write the
        // summary labels.
        updateStorageInfo()
        updateTimeInfo()
    }

    private fun getTotalMemory(): String {
        val act = activity
        val am = act?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        // getMemoryInfo fills mi in place, and totalMem holds the total RAM in bytes.
        am.getMemoryInfo(mi)
        // formatFileSize turns the byte count into a short text with units suited to the context's
        // locale.
        return Formatter.formatFileSize(act, mi.totalMem)
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onBatteryChangeEvent(event: BatteryChangeEvent?) {
        // Delivered on the main thread through the queue, so the views can be touched directly.
        // Only charging and discharging change the label; other values leave the last text in place.
        if (event?.isBatteryChanging == true) {
            // Each change event also refreshes the uptime label, so it stays current while battery
            // events arrive.
            tvTurnedOnTime?.text = formatDuration(SystemClock.elapsedRealtime())
            if (event.status == BatteryManager.BATTERY_STATUS_CHARGING) {
                tvBatteryStatus?.text = "充电中"
            }
            if (event.status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                tvBatteryStatus?.text = "放电中"
            }
        }
    }

    // Returns the subnet mask of the first IPv4 address on an interface that is up, loopback aside
    private fun getSubnetMask(): String {
        try {
            val networks: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
            while (networks.hasMoreElements()) {
                val network = networks.nextElement()
                // Interfaces are checked in enumeration order, and the first one that is up, is
                // not loopback and has an IPv4 address wins.
                if (network.isUp() && !network.isLoopback) {
                    for (interfaceAddress in network.getInterfaceAddresses()) {
                        if (interfaceAddress.address is Inet4Address) {
                            // The prefix length is the count of leading one bits, for example 24
                            // for a /24 network.
                            return prefixToMask(interfaceAddress.networkPrefixLength.toInt())
                        }
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }
        // Fallback when no interface matches or the enumeration fails.
        return "0.0.0.0"
    }

    // Converts a network prefix length to a dotted-decimal mask
    private fun prefixToMask(prefixLength: Int): String {
        // Infix shl binds more loosely than minus, so this is -1 shifted left by 32 minus the
        // prefix; a prefix of 24 gives 0xFFFFFF00.
        val mask = -0x1 shl 32 - prefixLength

        val ipByte = IntArray(4)
        for (i in 0..3) {
            // Fills the array from the last slot to the first: shift 0 gives the lowest byte into
            // slot 3; with 0xFFFFFF00 the slots become 255, 255, 255 and 0.
            ipByte[ipByte.size - 1 - i] = mask shr 8 * i and 255
        }

        // Joins the four octets with dots, highest first, so the example gives 255.255.255.0.
        var netmask = "" + ipByte[0]
        for (i in 1..3) {
            netmask += "." + ipByte[i]
        }

        return netmask
    }
    override fun onClick(v: View) {
        when (v.id) {
            // Only the settings icon is handled; any other id is ignored.
            R.id.ivDeviceSetting -> startActivity(Intent(activity, ToolUserActivity::class.java))
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_device_info_detail, container, false)
        // pageName is set here, before the inflated view is returned.
        pageName = "设备详细信息界面"
        return root
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // The isRegistered check matches the one in onViewCreated, so each view lifetime registers
        // and unregisters exactly once; EventBus throws if a subscriber registers twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Events arrive only on a change, so each resume reads the current charging state to
        // correct a label that may be stale.
        if (BatteryUtils.isCharging(context)) {
            tvBatteryStatus?.text = "充电中"
        } else {
            tvBatteryStatus?.text = "放电中"
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration comes before bindDeviceInfo, so battery events can reach the fragment from
        // the moment its labels are filled.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        bindDeviceInfo()
    }
}
