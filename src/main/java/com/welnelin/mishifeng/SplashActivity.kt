/*
 * Runs the launch screen: it requests remote app config while a two-second timeout and a
 * six-second skip countdown run, then routes to city selection, login or the home page. The config
 * reply and the timeout race through one AtomicBoolean, so only the first of them goes on to
 * navigation or an ad. A config reply that wins fetches a boot-screen ad, whose remaining show
 * count per ad id is kept in the "ad_storage" preferences. Config handling also stores the
 * force-login flag, refreshes or restores the cached city list and sets a default city from the IP
 * city. navigateNext picks the route, and home finishes the splash once it has launched a
 * destination.
 */
package com.welnelin.mishifeng

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.welnelin.android.arch.http.BaseResult
import com.welnelin.android.arch.platform.BaseApplication
import com.welnelin.mishifeng.common.JumpService
import com.welnelin.mishifeng.common.api.ApiService
import com.welnelin.mishifeng.common.base.MSFBaseActivity
import com.welnelin.mishifeng.common.event.AdNotifyEvent
import com.welnelin.mishifeng.common.event.NotifyEvent
import com.welnelin.mishifeng.common.model.AdLauncher
import com.welnelin.mishifeng.common.model.AppConfig
import com.welnelin.mishifeng.common.model.Page
import com.welnelin.mishifeng.common.provider.Settings
import com.welnelin.mishifeng.common.util.AccountUtils
import com.welnelin.mishifeng.common.util.CacheUtils
import com.welnelin.mishifeng.common.util.HttpUtils
import com.welnelin.mishifeng.common.util.LocateUtils
import com.welnelin.mishifeng.common.util.PhoneUtils
import com.welnelin.mishifeng.common.util.PreferenceUtils
import com.welnelin.mishifeng.common.util.TimeFormatUtils
import com.welnelin.mishifeng.common.widget.SimpleImageView
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar

import java.util.concurrent.atomic.AtomicBoolean

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class SplashActivity : MSFBaseActivity() {
    /**
     * Set when the ad image is tapped. After that, the skip button and the countdown's onFinish no
     * longer navigate, because the tap already did.
     */
    private var clickedAd = false
    private var cacheUtils: CacheUtils? = null
    /**
     * Taken from the config's force-login flag. It stays false if no successful config arrives, so
     * routing then never opens login from here.
     */
    private var forceLogin = false
    private lateinit var mImageAd: SimpleImageView
    private lateinit var mIvAdlogo: ImageView
    private lateinit var mIvSplash: ImageView
    private lateinit var mCountDownView: TextView
    private var timer: CountDownTimer? = null
    /**
     * One-shot latch shared by the config callback and the NEXT_PAGE timeout. Whichever calls
     * getAndSet first sees false and proceeds, and the other sees true.
     */
    private val finished = AtomicBoolean(false)
    /**
     * Receives the delayed NEXT_PAGE message armed in getAppConfig. Every message is reported as
     * handled.
     */
    private val handler = Handler(
        Handler.Callback { msg ->
            if (msg.what == NEXT_PAGE) {
                // If the config reply already claimed the latch, the timeout is ignored. Otherwise
                // config took longer than SPLASH_DELAY_MILLIS, and the splash moves on without an
                // ad.
                if (finished.getAndSet(true)) return@Callback true
                Timber.tag(TAG).d("config update timeout.")
                navigateNext()
            }
            true
        }
    )

    private fun initView() {
        clickedAd = false
        mImageAd = findViewById(R.id.iv_ad)
        mIvAdlogo = findViewById(R.id.iv_logo)
        mIvSplash = findViewById(R.id.iv_splash)
        mCountDownView = findViewById(R.id.countDownView)
        // Skip button: it does nothing after an ad tap or once the activity is destroyed.
        // Otherwise it stops the countdown and routes at once.
        mCountDownView.setOnClickListener {
            if (clickedAd || isDestroyed) {
                return@setOnClickListener
            }
            if (timer != null) {
                timer!!.cancel()
            }
            navigateNext()
        }
        // The six-second countdown starts immediately and does not depend on config. If nothing
        // else navigates first, its onFinish does.
        startCodeTimer(6)
        mIvSplash.visibility = View.VISIBLE
    }

    /**
     * 沉浸设置
     */
    private fun translateStatusBar() {
        // Lays the window out over the whole screen and hides the status bar. It is used only on
        // screens without a notch, as chosen in onAttachedToWindow.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        val attributes = window.attributes
        attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.attributes = attributes
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 2 goes home only if the user is now logged in. Request code 3, the city
        // list opened in navigateNext, goes home only if a city was chosen. In both cases the
        // splash finishes even when the check fails.
        if (requestCode == 2) {
            if (AccountUtils.isLoggedIn()) {
                home()
            }
            finish()
        } else if (requestCode == 3) {
            if (LocateUtils.getSelectedCity() != null) {
                home()
            }
            finish()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 判断刘海屏
        if (PhoneUtils.hasNotch(this)) {
            val bar = ImmersionBar.with(this)
            bar.transparentStatusBar()
            bar.init()
        } else {
            translateStatusBar()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        initView()
        // The config request starts right after the views, so it runs in parallel with the
        // countdown.
        getAppConfig()
        val preOpenTime = PreferenceUtils.getString("preOpenAppTime", "")
        // "preOpenAppTime" holds a yyyy-MM-dd string. When one is stored and differs from today's,
        // the cached "homeAd" entry is removed. The date itself is written only when none is
        // stored.
        if (preOpenTime!!.isNotEmpty()) {
            val todayTime =
                TimeFormatUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd")
            // 移除昨天之前缓存(广告) 保留当天的
            if (PreferenceUtils.getString("preOpenAppTime", "") != todayTime) { // 首页广告页面不是当天的则移除
                PreferenceUtils.remove2("homeAd")
            }
        } else {
            PreferenceUtils.putString2(
                "preOpenAppTime",
                TimeFormatUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd")
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown and drops any pending timeout, so neither can navigate after the
        // activity is gone.
        timer?.cancel()
        handler.removeMessages(NEXT_PAGE)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: NotifyEvent) {
        // A NotifyEvent of this type closes the splash.
        if (event.eventType == -293) {
            finish()
        }
    }

    /**
     * 首页
     */
    private fun home() {
        // With force login on and no session, login opens instead of home. Either way, the
        // first-launch key is set to "false" and the splash finishes.
        if (forceLogin && !AccountUtils.isLoggedIn()) {
            JumpService.startLogin(null)
        } else {
            JumpService.navigateFrom(this, "/main/home", Bundle.EMPTY, false)
        }
        Settings.putString(firstLaunchKey, "false")
        finish()
    }

    private fun navigateNext() {
        // Cancels the countdown so that its onFinish cannot route a second time.
        timer?.cancel()
        // On a first launch, or with no selected city, the user goes to login when it is forced,
        // or else to the city list under request code 3, whose result onActivityResult handles.
        // Otherwise the user goes straight home.
        if (LocateUtils.getSelectedCity() == null || Settings.getBoolean(
                firstLaunchKey,
                true
            )
        ) {
            if (forceLogin) {
                JumpService.startLogin(null)
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out)
            } else {
                JumpService.navigateForResult(
                    this@SplashActivity,
                    3,
                    "/city/list", Bundle.EMPTY
                )
            }
        } else {
            home()
        }
    }

    private fun startCodeTimer(time: Int) {
        timer = object : CountDownTimer(time * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (!isFinishing) {
                    // Integer division truncates, so 5999 ms left shows "跳过 5". The span from
                    // index 2 to 4 colours the space and the digit red.
                    val hintText = String.format("跳过 %s", millisUntilFinished / 1000)
                    val span = SpannableString(hintText)
                    val redColor = Color.parseColor("#FF4242")
                    span.setSpan(ForegroundColorSpan(redColor), 2, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    mCountDownView.text = span
                }
            }

            override fun onFinish() {
                // Skipped after an ad tap, because the tap already navigated.
                if (!isFinishing && !clickedAd) {
                    navigateNext()
                }
            }
        }
        timer!!.start()
    }

    /**
     * 启动广告
     */
    private fun getAdConfig() {
        val service = HttpUtils.createService(ApiService::class.java)
        // Shows left for each ad are kept in this preference file, keyed by the ad id as a string.
        val preferences = BaseApplication.instance.getSharedPreferences("ad_storage", Context.MODE_PRIVATE)
        service.fetchBootScreen()
            .observe(
                this,
                object : Observer<BaseResult<Page<AdLauncher>?>?> {
                    override fun onChanged(result: BaseResult<Page<AdLauncher>?>?) {
                        // A missing or failed reply goes straight to navigation, unless the
                        // activity is already destroyed.
                        if (result == null || !result.isSuccess || isDestroyed) {
                            if (!isDestroyed) {
                                navigateNext()
                            }
                            return
                        }
                        Timber.tag(TAG).d("ad config update completed.")
                        try {
                            // A null list or an empty list means there is no ad to show.
                            if (result.result!!.list == null) {
                                navigateNext()
                                return
                            }
                            if (result.result!!.list!!.size == 0) {
                                navigateNext()
                                return
                            }
                            // Only the first ad on the page is used.
                            val launcher = result.result!!.list!![0]
                            var showNum = preferences.getInt(
                                java.lang.String.valueOf(
                                    launcher.id
                                ),
                                -1
                            )
                            // -1 means this ad id was never stored, so the server's showNum seeds
                            // the count. 0 means its shows are used up. Example: with showNum 3,
                            // the first three launches store 2, 1 and 0 and show the ad; the
                            // fourth launch skips it.
                            if (showNum == -1) {
                                showNum = launcher.showNum
                            } else if (showNum == 0) {
                                navigateNext()
                                return
                            }
                            // The count is decremented and saved before the image loads, so a
                            // launch counts as soon as the ad is chosen.
                            showNum--
                            preferences.edit().putInt(
                                java.lang.String.valueOf(
                                    launcher.id
                                ), showNum
                            ).apply()
                            // A tap stops the countdown, posts the ad's link as a sticky
                            // AdNotifyEvent, and routes on. A sticky event stays available to
                            // subscribers that register later.
                            mImageAd.setOnClickListener {
                                clickedAd = true
                                if (timer != null) {
                                    timer!!.cancel()
                                }
                                EventBus.getDefault().postSticky(AdNotifyEvent(launcher.linkUrl))
                                navigateNext()
                            }
                            mImageAd.loadImage(launcher.pic, launcher.width, launcher.height)
                            // The ad replaces the splash image. From here, the running countdown,
                            // the skip button or a tap on the ad decides when to leave.
                            mIvSplash.visibility = View.GONE
                            mImageAd.visibility = View.VISIBLE
                            mIvAdlogo.visibility = View.VISIBLE
                            mCountDownView.visibility = View.VISIBLE
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            )
    }

    private fun getAppConfig() {
        val service = HttpUtils.createService(ApiService::class.java)
        service.fetchAppConfig("amap", "")
            .observe(
                this,
                object : Observer<BaseResult<AppConfig?>?> {
                    override fun onChanged(result: BaseResult<AppConfig?>?) {
                        // A failed reply leaves the latch untouched, so the two-second timeout
                        // still moves on.
                        if (result == null || !result.isSuccess) {
                            return
                        }
                        // Claims the latch. true means the timeout already navigated; the config
                        // is still stored below, but no ad is fetched.
                        val success = finished.getAndSet(true)
                        // The raw dataJson is parsed only for the force-login flag and is stored
                        // whole under "config" in Settings.
                        if (!TextUtils.isEmpty(result.dataJson)) {
                            val config = Gson().fromJson(result.dataJson, AppConfig::class.java) as AppConfig
                            forceLogin = config.isForceLogin
                            PreferenceUtils.putBoolean2("isForceLogin", forceLogin)
                            Settings.putString("config", result.dataJson)
                        }
                        if (cacheUtils == null) {
                            cacheUtils = CacheUtils.getInstance(this@SplashActivity)
                        }
                        // A changed cityListVersion starts a city list download, saved through
                        // saveProvince. The new version is stored at once, before the download
                        // replies.
                        if (PreferenceUtils.getLong(
                                "cityListVersion",
                                0
                            ) != result.result!!.cityListVersion
                        ) { // 不相等,更新 城市列表版本号
                            service.fetchCityList()
                                .observe(
                                    this@SplashActivity,
                                    object : Observer<BaseResult<String?>?> {
                                        override fun onChanged(result: BaseResult<String?>?) {
                                            if (result == null || !result.isSuccess) {
                                                return
                                            }
                                            if (result.isSuccess) {
                                                cacheUtils!!.saveProvince(result.result)
                                            }
                                        }
                                    }
                                )
                            PreferenceUtils.putLong2(
                                "cityListVersion",
                                result.result!!.cityListVersion
                            )
                        } else {
                            // 相等，说明没有更新。判断缓存是否存在,若缓存为空则将assets中的拷贝过来
                            var cacheExist = false
                            // With the same version, city.json is rewritten from the cached
                            // province data. When that cache is null or empty, the bundled asset
                            // copy is used instead.
                            if (cacheUtils!!.loadProvince() != null && cacheUtils!!.loadProvince() != "") {
                                cacheExist = true
                                cacheUtils!!.writeString(
                                    this@SplashActivity,
                                    cacheUtils!!.loadProvince(),
                                    "city.json",
                                    false
                                )
                            }
                            if (!cacheExist) {
                                // 缓存不存在，将assets中的文件拷贝到缓存文件夹
                                val cityJson = cacheUtils!!.readAsset(this@SplashActivity, "city.json")
                                cacheUtils!!.writeString(
                                    this@SplashActivity,
                                    cityJson,
                                    "city.json",
                                    false
                                )
                            }
                        }
                        // With no selected city yet, the config's ipCity becomes the selection
                        // after reset().
                        if (LocateUtils.getSelectedCity() == null) {
                            val appConfig = result.result
                            if (appConfig != null) {
                                appConfig.reset()
                                LocateUtils.saveSelectedCity(appConfig.ipCity)
                            }
                        }
                        if (success) return
                        Timber.tag(TAG).d("config update completed.")
                        getAdConfig()
                    }
                }
            )
        // Arms the timeout: if no successful config claims the latch within SPLASH_DELAY_MILLIS
        // (2000 ms), the handler navigates without an ad.
        handler.sendEmptyMessageDelayed(NEXT_PAGE, SPLASH_DELAY_MILLIS)
    }

    companion object {
        val TAG = SplashActivity::class.java.simpleName
        private const val SPLASH_DELAY_MILLIS = 2000L
        private val firstLaunchKey = "first"
        /**
         * Message id shared by the delayed timeout post, its handler check and the removal in
         * onDestroy.
         */
        val NEXT_PAGE = 102
    }
}
