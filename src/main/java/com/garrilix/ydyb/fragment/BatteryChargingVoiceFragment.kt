/*
 * Lists charging voices fetched for the current uid and lets the user preview them one at a time.
 * It also lets the user pick one as the charging sound, which plays when charging starts. The pick
 * is stored in ConfigPrefs under KEY_BATTERY_CHARGING_VOICE as the item's mp3Url; an empty value
 * means none, and the list marks the matching item with isUse. A single mediaPlayer field serves
 * both preview and charging playback, and playVoice replaces it after the caller has released the
 * old one. Battery events arrive through EventBus, which is registered in onViewCreated and
 * unregistered in onDestroyView, where the player is also released.
 */
package com.garrilix.ydyb.fragment

import android.annotation.SuppressLint
import android.media.MediaPlayer
import android.os.BatteryManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.garrilix.common.bean.walk.BatteryChangeEvent
import com.garrilix.common.bean.walk.BatteryChargingVoiceBean
import com.garrilix.mvvm.ext.setup
import com.garrilix.walk.base.BaseFragment
import com.garrilix.walk.utils.ActivityUtils
import com.garrilix.ydyb.R
import com.garrilix.ydyb.adapter.BatteryChargingVoiceAdapter

import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.garrilix.common.app.AppConfig
import unnamed.ConfigPrefs
import unnamed.RequestRepository

class BatteryChargingVoiceFragment : BaseFragment(), View.OnClickListener {
    private val recyclerView
        get() = activity?.findViewById<RecyclerView?>(R.id.rvBatteryChargingVoice)
    /**
     * Built on first use, so the request callback and initRecyclerView work on the same adapter
     * whichever runs first.
     */
    private val batteryAdapter by lazy {
        BatteryChargingVoiceAdapter()
    }
    private val repository = RequestRepository()

    /**
     * On success the list is replaced, and then the first item whose mp3Url equals the saved pick
     * is marked. A null result leaves the list untouched, and so does failure.
     */
    private fun requestVoices(uid: String) {
        repository.getVoices(uid, object : RequestRepository.RequestCallback<BatteryChargingVoiceBean.Result> {
            @SuppressLint("NotifyDataSetChanged")
            override fun onSuccess(
                result: BatteryChargingVoiceBean.Result?,
                code: Int,
                message: String
            ) {
                if (result != null) {
                    batteryAdapter.setList(result.list.toMutableList())
                    // An empty saved value means nothing is picked, so the matching loop is
                    // skipped.
                    if (ConfigPrefs.getString(
                            "KEY_BATTERY_CHARGING_VOICE",
                            ""
                        ).isNotEmpty()
                    ) {
                        for (i in 0 until batteryAdapter.data.size) {
                            if (batteryAdapter.data[i].mp3Url == ConfigPrefs.getString(
                                    "KEY_BATTERY_CHARGING_VOICE",
                                    ""
                                )
                            ) {
                                batteryAdapter.data[i].isUse =
                                    true
                                break
                            }
                        }
                    }
                    // One full refresh covers both the new list and the isUse mark.
                    batteryAdapter.notifyDataSetChanged()
                }
            }

            override fun onFailure(error: Boolean, code: Int, message: String) {

            }
        })
    }

    private fun initData() {
        val uid = AppConfig.getInstance().readUid()
        // The request starts before the RecyclerView is set up; the adapter is lazy and shared, so
        // a later callback still reaches the shown list.
        requestVoices(uid)
        initRecyclerView()
    }

    override fun onClick(v: View) {

    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initRecyclerView() {
        val mLayoutManager: LinearLayoutManager = LinearLayoutManager(context)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView?.setup(mLayoutManager, batteryAdapter, false)
        batteryAdapter.addChildClickViewIds(R.id.tvUse)
        // Tapping the same row toggles pause and resume on the current player. Tapping another row
        // clears every isPlay, marks the new row, stops and releases the old player and starts a
        // new one. For example: tap 2 plays row 2, tap 2 again pauses it, tap 2 again resumes it,
        // then tap 5 stops row 2 and plays row 5.
        batteryAdapter.setOnItemClickListener { _, view, position ->
            if (playingPosition == position) {
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer?.pause()
                    batteryAdapter.data[position].isPlay = false
                    batteryAdapter.notifyDataSetChanged()
                    return@setOnItemClickListener
                } else {
                    mediaPlayer?.start()
                    batteryAdapter.data[position].isPlay = true
                    batteryAdapter.notifyDataSetChanged()
                    return@setOnItemClickListener
                }
            } else {
                for (i in 0 until batteryAdapter.data.size) {
                    batteryAdapter.data[i].isPlay = false
                }
                batteryAdapter.data[position].isPlay =
                    true
                batteryAdapter.notifyDataSetChanged()
                mediaPlayer?.stop()
                mediaPlayer?.release()
                playVoice(batteryAdapter.data[position].mp3Url, position)
            }
            // Only the new-row branch gets here, because both same-row branches return first.
            playingPosition = position
        }
        // Tapping tvUse on the picked row clears the saved pick and its mark. Tapping any other
        // row saves its mp3Url and moves the single isUse mark to that row.
        batteryAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tvUse) {
                if (batteryAdapter.data[position].isUse) {
                    ConfigPrefs.putString("KEY_BATTERY_CHARGING_VOICE", "")
                    batteryAdapter.data[position].isUse =
                        false
                    batteryAdapter.notifyDataSetChanged()
                } else {
                    ConfigPrefs.putString(
                        "KEY_BATTERY_CHARGING_VOICE",
                        batteryAdapter.data[position].mp3Url
                    )
                    for (i in 0 until batteryAdapter.data.size) {
                        batteryAdapter.data[i].isUse =
                            false
                    }
                    batteryAdapter.data[position].isUse =
                        true
                    batteryAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun playVoice(voiceUrl: String, position: Int = -1) {
        mediaPlayer = MediaPlayer()
        mediaPlayer?.let {
            try {
                it.setDataSource(voiceUrl)
                // prepareAsync returns at once; playback starts later, in the prepared listener.
                it.prepareAsync()//在子线程中调用
                it.setOnPreparedListener { mediaPlayer -> mediaPlayer.start() }
                //是指mediaplayer播放时是否保持屏幕一直高亮
                it.setScreenOnWhilePlaying(true)
                //播放完成
                it.setOnCompletionListener {
                    if (position == -1) {
                        return@setOnCompletionListener
                    }
                    batteryAdapter.data[position].isPlay =
                        false
                    batteryAdapter.notifyDataSetChanged()
                }
            } catch (e: IOException) {
                // The exception is only printed; nothing plays and the list is not updated.
                e.printStackTrace()
            }
        }
    }

    /**
     * 音频播放器
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * 正在播放的位置
     */
    private var playingPosition: Int = -1

    /**
     * Whether the phone was on the charger at the last battery status, so the voice plays once per plug-in
     */
    private var charging = false


    /**
     * MAIN_ORDERED delivers on the main thread and queues each event, so the player and prefs are
     * used only from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onBatteryChangeEvent(event: BatteryChangeEvent?) {
        // Plays once when charging starts (BatteryManager status), with a voice URL saved; a full
        // battery still counts as plugged in, any other status as unplugged.
        if (event != null && event.isBatteryChanging) {
            // Example: CHARGING while charging is false plays the sound and sets it true, and
            // further CHARGING events don't replay it. FULL keeps it true, while DISCHARGING
            // resets it so the next plug-in plays again.
            if (event.status == BatteryManager.BATTERY_STATUS_CHARGING) {
                if (!charging && ConfigPrefs.getString("KEY_BATTERY_CHARGING_VOICE", "").isNotEmpty()) {
                    // Any preview or earlier playback is released before playVoice replaces the
                    // field.
                    mediaPlayer?.release()
                    playVoice(ConfigPrefs.getString("KEY_BATTERY_CHARGING_VOICE", ""))
                }
                charging = true
            } else if (event.status != BatteryManager.BATTERY_STATUS_FULL) {
                charging = false
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_battery_charging_voice,
            container,
            false
        )
        pageName = "充电提示音界面"
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // The field is set to null so later safe calls on it do nothing.
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Seeding the flag from the current state means opening this screen while already plugged
        // in doesn't play the sound.
        charging = ActivityUtils.isCharging(context)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initData()
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)//状态栏字体是深色
            .statusBarColor("#000000")
            .navigationBarColor("#000000")
            .statusBarDarkFont(false, 0.2f)
            .init();
    }

}
