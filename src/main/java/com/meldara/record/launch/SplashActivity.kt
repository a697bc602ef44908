/*
 * Launch screen that scales a full-screen splash image, drops duplicate launches into an already
 * running task, and gates startup on a stored privacy-consent flag. Without consent it shows the
 * agreement dialog: agreeing runs the network, crash-reporting and WebView setup in initSDk, saves
 * the flag and asks the view model for version data, while refusing closes the activity. The
 * observer from initObserver turns that version data either into an update dialog or into
 * toSelectPage, which after one second opens the login or home screen depending on a stored
 * in_expire string. Toast callbacks also end in toSelectPage.
 */
package com.meldara.record.launch

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.webkit.WebView

import com.meldara.common.AppConfig
import com.meldara.common.Const
import com.meldara.common.utils.APKVersionInfoUtils
import com.meldara.common.utils.APPInfoUtils
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.library_base.activity.BaseViewBindActivity
import com.meldara.monitor.ExceptionHandler
import com.meldara.network.core.GlobalConst
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.HttpHelper2
import com.meldara.record.AppApplication
import com.meldara.record.R
import com.meldara.record.asm.PrivateInfoHandler
import com.meldara.record.databinding.ActivityLaunchBinding
import com.meldara.record.main.activity.HomeActivity
import com.meldara.record.room.entity.AppVersionBean
import com.meldara.record.util.PopUtils
import com.meldara.record.view.pop.CheckAppVersionPop
import com.meldara.record.view.pop.ICheckVersionPop
import com.meldara.record.view.pop.IPop
import com.meldara.record.view.pop.PrivacyAgreementPop
import com.meldara.record.vm.HomeViewModel
import com.meldara.xpopup.XPopup
import com.meldara.xpopup.impl.FullScreenPopupView
import com.jaeger.library.StatusBarUtil
import com.mx.logcollect.crashlog.CrashHelper
import com.tencent.bugly.webank.crashreport.CrashReport

class SplashActivity : BaseViewBindActivity<ActivityLaunchBinding, HomeViewModel>() {

    companion object{
        /**
         * Reads the same preference flag that initialize checks and that the privacy dialog's
         * agree callback sets to true; it needs no activity instance because it goes through the
         * application object.
         */
        fun isAgreePrivacy(): Boolean {
            return SharePreferencesHelper.getInstance(AppApplication.instance)
                .getBoolean(Const.FLAG_PRIVACY_AGREEMENT)
        }
    }

    override fun getViewBinding(): ActivityLaunchBinding {
        return ActivityLaunchBinding.inflate(layoutInflater)
    }

    override fun createViewModel(): HomeViewModel {
        return com.meldara.record.vm.HomeViewModel()
    }

    override fun initialize(savedInstanceState: Bundle?) {
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.constraintlayout))
        // Runs before the duplicate-launch checks, so the image is decoded and scaled even when
        // the activity finishes right away.
        handleScaleImage()
        // When this activity is not the task root, a browsable ACTION_VIEW intent whose data
        // starts with Const.URL_SCHEME, compared ignoring case, finishes at once instead of
        // running the startup flow again on top of the existing task.
        if (!isTaskRoot && intent != null && intent.hasCategory(Intent.CATEGORY_BROWSABLE)) {
            val action = intent.action
            val data = intent.data
            if (action != null && action == Intent.ACTION_VIEW && data != null && data.toString()
                    .startsWith(Const.URL_SCHEME, true)
            ) {
                finish()
                return
            }
        }
        // Same rule for a launcher ACTION_MAIN intent arriving in a task that already has a root:
        // the rest of initialize is skipped.
        if (!isTaskRoot && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            val action = intent.action
            if (action != null && action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }
        // The observer is attached before either branch below calls checkAppVersion, so the
        // version result has a listener by the time it is requested.
        initObserver()
        val isAgreePrivacy =
            SharePreferencesHelper.getInstance(this).getBoolean(Const.FLAG_PRIVACY_AGREEMENT)
        // Without agreement the SDKs stay uninitialised until the dialog's agree callback runs
        // them.
        if (isAgreePrivacy == false) {
            showPrivacyAgreement()
        } else {
            initSDk()
            viewModel?.checkAppVersion()
        }

    }

    /**
     * 处理大图压缩
     */
    private fun handleScaleImage() {
        val matrix = Matrix()
        val widthPixels = resources.displayMetrics.widthPixels
        val heightPixels = resources.displayMetrics.heightPixels
        val options = BitmapFactory.Options()
        // Decoded with default options, so the resource is loaded at its full density-adjusted
        // size before being scaled again.
        val bmp = BitmapFactory.decodeResource(
            resources,
            R.mipmap.splash_logo, options
        )
        //找出缩放比例
        val scaleX = widthPixels.toFloat() / bmp.width
        val scaleY = heightPixels.toFloat() / bmp.height
        // The larger factor is used on both axes so the image covers the screen with its aspect
        // ratio kept; e.g. a 540x960 bitmap on a 1080x2340 screen gives scaleX 2.0 and scaleY
        // 2.4375, so it becomes about 1316x2340 and overflows horizontally.
        if (scaleX > scaleY) {
            matrix.postScale(scaleX, scaleX)
        } else {
            matrix.postScale(scaleY, scaleY)
        }
        //生成缩放后的bitmap
        val newBmp =
            Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
        binding?.imageSplash?.setImageBitmap(newBmp)
    }

    /**
     * 同意隐私政策后初始化SDK
     */
    private fun initSDk() {
        // 网络请求
        HttpHelper.init()
        HttpHelper2.init()

        // 异常日志单例
        CrashHelper.getInstance().init(applicationContext)
        ExceptionHandler.init(applicationContext)

        //Bugly
        CrashReport.initCrashReport(applicationContext, createStrategy());

        try {
            // 避免WebView多进程使用冲突导致崩溃
            if (Build.VERSION.SDK_INT >= 28) {
                // The suffix is the current process name, or the fallback string from
                // getProcessName when no running process matches.
                val process = getProcessName(this)
                if (!TextUtils.equals("com.meldara.record", process)) {
                    WebView.setDataDirectorySuffix(process)
                }
            }
        } catch (e: Exception) {
            // A failure here is logged and swallowed so the user-agent setup after the try block
            // still runs.
            e.printStackTrace()
            LogUtil.d("Dragon", e.message.toString())
        }

        GlobalConst.initUserAgent(applicationContext);
    }

    /**
     * 获取进程名称
     */
    private fun getProcessName(cxt: Context?): String {
        // The fixed fallback name is returned both for a null context and when no process in the
        // list has the current pid.
        if (cxt == null) {
            return "dir_name_no_separato"
        }
        val runningApps = PrivateInfoHandler.getRunningAppProcesses(
            cxt.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        )
        // Matches each entry's pid against android.os.Process.myPid(); the first match is
        // returned.
        for (procInfo in runningApps) {
            if (procInfo.pid == android.os.Process.myPid()) {
                return procInfo.processName
            }
        }
        return "dir_name_no_separato"
    }

    private fun createStrategy(): CrashReport.UserStrategy? {
        val strategy = CrashReport.UserStrategy(applicationContext)
        // The Bugly device ID is set to the user-agent string from GlobalConst.
        strategy.deviceID = GlobalConst.getUserAgent(applicationContext);
        return strategy
    }

    /**
     * 隐私政策展示
     */
    private fun showPrivacyAgreement() {
        val privacyAgreementPop = PrivacyAgreementPop(this)
        privacyAgreementPop.setICheckPop(object : IPop {
            // SDKs are initialised before the consent flag is saved; then the dialog closes and
            // the version check starts, which later reaches toSelectPage through the observer or a
            // toast.
            override fun agree() {
                initSDk()
                SharePreferencesHelper.getInstance(this@SplashActivity)
                    .putBoolean(Const.FLAG_PRIVACY_AGREEMENT, true)
                privacyAgreementPop.dismiss()
                viewModel?.checkAppVersion()
            }

            override fun disagree() {
                privacyAgreementPop.dismiss()
                // Refusal saves no flag, so the agreement dialog is shown again on the next
                // launch.
                com.meldara.common.utils.ActivityManager.getScreenManager()
                    .finishActivity()
            }

        })
        val popUtils = PopUtils()
        popUtils.createCommonPop(this, privacyAgreementPop)
    }

    private fun initObserver() {
        viewModel?.appVersionData()?.observe(this) {
            // No new version, or an update type that is neither optional nor forced, goes straight
            // to toSelectPage.
            if (!it.hasNewVersion) {
                toSelectPage()
                return@observe
            } else if (it.versionInfo.updateType != Const.UPDATE_TYPE_OPTIONAL &&
                it.versionInfo.updateType != Const.UPDATE_TYPE_FORCED
            ) {
                toSelectPage()
                return@observe
            } else {
                val versionName = APKVersionInfoUtils.getVersionName(this@SplashActivity)
                val newestVersion = it.versionInfo.version
                val versionCompare = APPInfoUtils.versionCompare(versionName, newestVersion);
                // Only a versionCompare result of 1 or more, for the installed version name
                // against the server version, leads on to a dialog; anything lower skips it.
                if (versionCompare < 1) {
                    toSelectPage()
                    return@observe
                }
                if (it.versionInfo.updateType == Const.UPDATE_TYPE_OPTIONAL) {
                    // Optional updates can be skipped per version: cancelling stores "1" under
                    // is_ignore_ plus the version, e.g. is_ignore_2.3.0, and a later launch
                    // reading that value goes on without the dialog. The forced branch never reads
                    // this key.
                    val ignoreVersion =
                        SharePreferencesHelper.getInstance(this@SplashActivity)
                            .getString("is_ignore_" + newestVersion)
                    if (ignoreVersion == "1") {
                        toSelectPage()
                    } else {
                        showAppVersionPop(it)
                    }
                } else if (it.versionInfo.updateType == Const.UPDATE_TYPE_FORCED) {
                    showAppVersionPop(it)
                }
            }
        }

    }

    /**
     * 升级弹框
     */
    private fun showAppVersionPop(appVersionBean: AppVersionBean) {
        // Captured so the cancel callback can build the ignore key for this version.
        val newestVersion = appVersionBean.versionInfo.version
        val checkAppVersionPop = CheckAppVersionPop(this, appVersionBean)
        checkAppVersionPop.setICheckPop(object :ICheckVersionPop{
            override fun confirm(versionBean: AppVersionBean) {
                val intent = Intent()
                intent.apply {
                    setAction(Intent.ACTION_VIEW)
                    // Opens the update page from AppConfig through an ACTION_VIEW intent; this
                    // callback neither dismisses the dialog nor calls toSelectPage.
                    data = Uri.parse(AppConfig.BASEURL+AppConfig.UPDATE_APP_URL)
                }
                startActivity(intent)
            }

            // Records the ignore key, closes the dialog and continues to the next screen.
            override fun cancel(versionBean: AppVersionBean) {
                //忽略此版本
                SharePreferencesHelper.getInstance(this@SplashActivity)
                    .putString("is_ignore_" + newestVersion, "1")
                checkAppVersionPop.dismiss()
                toSelectPage()
            }
        })
        createBasePopupView(checkAppVersionPop,appVersionBean)
    }

    private fun toSelectPage() {
        // Handler() binds to the calling thread's looper, here the main thread, and the
        // destination is chosen only when the delayed block runs.
        val handler = Handler()
        handler.postDelayed(
            {
                val inExpire =
                    SharePreferencesHelper.getInstance(this@SplashActivity).getString("in_expire")
                        .toString()
                // An empty in_expire value sends the user to LoginNewActivity and any other value
                // to HomeActivity; both paths finish the splash.
                if (inExpire.isEmpty()) {
                    startActivity(Intent(this@SplashActivity, LoginNewActivity::class.java))
                    finish()
                } else {
                    startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                    finish()
                }
                finish()
            },
            1000 // value in milliseconds
        )
    }

    /**
     * 显示自定义的popView
     */
    private fun createBasePopupView(popView: FullScreenPopupView, appVersionBean: AppVersionBean) {
        // Back press and outside touches are disabled, so the update dialog closes only through
        // its own callbacks; it is destroyed on dismiss and shown without animation.
        XPopup.Builder(this)
            .isDestroyOnDismiss(true)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .hasShadowBg(true)
            .isDarkTheme(true)
            .animationDuration(0)
            .asCustom(popView)
            .show()

    }


    override fun showLoadingUI(isShow: Boolean?) {

    }

    override fun showEmptyUI(isShow: Boolean?) {
    }

    override fun showError(isShow: String?) {
    }

    /**
     * Every toast call also moves on to the next screen; the message "1" is not shown but still
     * triggers navigation.
     */
    override fun toast(content: String?) {
        if (content != "1") ToastUtils.showToast(this@SplashActivity, content)
        toSelectPage()
    }

    override fun navigate(path: String?) {
    }

    override fun backPress(any: Any?) {
    }
}
