/*
 * Runs the profile screen: it shows the user's name, phone, institution, certificate state and
 * avatar, and lets the user change the avatar, log out, check for an update or switch the stored
 * environment flag. initialize wires click listeners and LiveData observers once, while onResume
 * refetches user data on every resume, so handleData re-renders each time the screen returns. An
 * avatar change flows from the picker through compressFile to a base64 string, then to
 * viewModel.uploadHeader and back through the getHeader observer. A Lottie loading animation is
 * shown before slow work and dismissed by the observers, by toast, or by the null paths.
 */
package com.meldara.record.main.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.meldara.common.AppConfig
import com.meldara.common.Const
import com.meldara.common.UserInfoCommon
import com.meldara.common.isVisible
import com.meldara.common.utils.APKVersionInfoUtils
import com.meldara.common.utils.APPInfoUtils
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.NetworkUtil
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.library_base.fragment.BaseViewBindFragment
import com.meldara.network.core.HttpHelper
import com.meldara.network.core.RxSubscriber
import com.meldara.record.R
import com.meldara.record.api.ApiService
import com.meldara.record.databinding.FragmentMineBinding
import com.meldara.record.launch.LoginNewActivity
import com.meldara.record.main.activity.CertificateActivity
import com.meldara.record.main.activity.PrivacyActivity
import com.meldara.record.room.entity.AppVersionBean
import com.meldara.record.room.entity.LogoutEntity
import com.meldara.record.room.entity.UserInfoBean
import com.meldara.record.util.BitmapUtil
import com.meldara.record.util.GlideEngine
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.util.PopUtils
import com.meldara.record.view.pop.CheckAppVersionPop
import com.meldara.record.view.pop.ICheckVersionPop
import com.meldara.record.view.pop.StopRecordPop
import com.meldara.record.vm.MineViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.jaeger.library.StatusBarUtil
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.HashMap
import java.util.Locale
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class MineFragment : BaseViewBindFragment<FragmentMineBinding, MineViewModel>(), View.OnClickListener {
    /**
     * Assigned anew on each showBottomPicture call, so it refers to the most recently built sheet.
     */
    lateinit var bottomSheet: BottomSheetDialog
    /**
     * Created in initView during initialize, so toast and every observer that dismisses it depend
     * on initialize having run first.
     */
    lateinit var mLottieAnima: LottieAnimationUtils
    /**
     * Each resume re-applies the translucent status bar to the root layout and requests user data
     * again; the answer arrives through the getUserBean observer.
     */
    override fun onResume() {
        super.onResume()
        StatusBarUtil.setTranslucentForImageView(activity, 0, binding?.constraintlayout)
        initData()
    }

    companion object {
        fun newInstance() = MineFragment()
    }

    /**
     * initView must come before initObserver because the observers and toast use mLottieAnima.
     */
    override fun initialize(savedInstanceState: Bundle?) {
        initView()
        initObserver()
        setListener()
    }

    private fun initView() {
        mLottieAnima = LottieAnimationUtils(activity)
    }

    private fun setListener() {
        binding?.rlCertificate?.setOnClickListener(this)
        binding?.imageHead?.setOnClickListener(this)
        binding?.rlSetting?.setOnClickListener(this)
        binding?.imageExit?.setOnClickListener(this)
        binding?.rlUpdateVersion?.setOnClickListener(this)
        binding?.tvTest?.setOnClickListener(this)
    }

    /**
     * flag1 names the current setting and flag2 the target, and both are formatted into the prompt
     * text.
     */
    private fun showSwitchPop(flag1: String, flag2: String) {
        val content = resources.getString(R.string.c00158, flag1, flag2);
        var btOk = resources.getString(R.string.c0067);
        var btNo = resources.getString(R.string.c0048);
        val pop = StopRecordPop(requireActivity(), content, btOk, btNo)
        val popUtils = PopUtils()
        popUtils.createCommonPop(requireActivity(), pop)
        // rId 1 only closes the pop; any other value applies the switch and restarts the app.
        pop.setClick { rId ->
            if (rId == 1) {
                pop.dismiss()
            } else {
                pop.dismiss();
                // Switching to BETA writes flag 2 and keeps the other preferences; switching back
                // clears every preference, tokens included, before writing flag 1.
                if (flag2 == "BETA") {
                    SharePreferencesHelper.getInstance(activity)
                        .syncPutInt("ENVIRONMENT_FLAG", 2)
                } else {
                    // clearAll must run before the put, otherwise the new flag would be wiped
                    // along with everything else.
                    SharePreferencesHelper.getInstance(activity).clearAll()
                    SharePreferencesHelper.getInstance(activity).syncPutInt("ENVIRONMENT_FLAG", 1)
                }
                AppConfig.restartApp(activity)
            }
        }
    }

    /**
     * Asks for confirmation and, if confirmed, logs out, opens the login screen and finishes the
     * host activity.
     */
    private fun showExitPop() {
        // Tells the server about the logout and clears the locally stored session
        fun logout() {
            // The request is sent with empty params, and both callbacks ignore the result, so the
            // outcome on the server has no effect here.
            val requestParams = HashMap<String, Any>()
            HttpHelper
                .create(ApiService::class.java, AppConfig.BASEURL)
                .logout(requestParams)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : RxSubscriber<LogoutEntity>(HttpHelper.context) {
                    override fun onSuccess(t: LogoutEntity) {
                    }

                    override fun onFailure(msg: String?, code: Int) {
                    }
                })
            // These local keys are blanked right after subscribing, without waiting for the server
            // reply, so the session is dropped even if the request fails.
            SharePreferencesHelper.getInstance(activity).syncPutString("in_expire", "")
            SharePreferencesHelper.getInstance(activity)
                .syncPutString(Const.REFRESH_TOKEN, "")
            SharePreferencesHelper.getInstance(activity)
                .syncPutString(Const.TOKEN_KEY, "")
            SharePreferencesHelper.getInstance(activity)
                .syncPutString(Const.USERINFO_UID_KEY, "")
        }

        val content = resources.getString(R.string.c00134)
        var btOk = resources.getString(R.string.c0067);
        var btNo = resources.getString(R.string.c0048);
        val pop = StopRecordPop(requireActivity(), content, btOk, btNo)
        // rId 1 cancels; any other value runs the logout sequence.
        pop.setClick { rId ->
            if (rId == 1) {
                pop.dismiss()
            } else {
                pop.dismiss();
                logout()
                // The login screen is started before the current activity is finished so the user
                // does not land on an empty task.
                startActivity(
                    Intent(
                        context,
                        LoginNewActivity::class.java
                    )
                )
                activity?.finish();
            }
        }
        val popUtils = PopUtils()
        popUtils.createCommonPop(requireActivity(), pop)
    }

    private fun initObserver() {
        // Observers use the fragment as lifecycle owner; each user data emission goes straight to
        // handleData.
        viewModel?.getUserBean()?.observe(this, {
            handleData(it)
        })

        // Fires after a successful uploadHeader. It ends the loading animation and reloads the
        // avatar, circle-cropped, from the returned head_url.
        viewModel?.getHeader()?.observe(this, {
            ToastUtils.showToast(activity, "上传成功")
            mLottieAnima.dismiss()

            binding?.imageHead?.run {
                Glide.with(this@MineFragment)
                    .load(it.head_url)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(this)
            }
        })
        // A new CheckAppVersionPop is built for each emission, but it is shown only when
        // hasNewVersion is true, versionInfo is not null and versionCompare(local, server) returns
        // exactly 1.
        viewModel?.appVersionData()?.observe(this, { version ->
            mLottieAnima.dismiss()
            val confirmPop = CheckAppVersionPop(requireActivity(), version)
            confirmPop.setICheckPop(object : ICheckVersionPop {
                // Opens BASEURL plus UPDATE_APP_URL in a VIEW intent; the pop is not dismissed on
                // this path.
                override fun confirm(versionBean: AppVersionBean) {
                    val action = Intent()
                    action.action = "android.intent.action.VIEW"
                    val uri = Uri.parse(AppConfig.BASEURL + AppConfig.UPDATE_APP_URL)
                    action.data = uri
                    startActivity(action)
                }

                // Records the skipped version under a per-version key; for example, version 2.3.0
                // stores "1" under is_ignore_2.3.0.
                override fun cancel(versionBean: AppVersionBean) {
                    SharePreferencesHelper.getInstance(context)
                        .putString("is_ignore_" + versionBean.versionInfo.version, "1")
                    confirmPop.dismiss()
                }
            })
            if (version.hasNewVersion && version.versionInfo != null) {
                val appVersionName = APKVersionInfoUtils.getVersionName(context)
                val serviceVersionName = version.versionInfo.version
                // Any compare result other than 1 gets the same toast as the no-new-version
                // branch.
                if (APPInfoUtils.versionCompare(appVersionName, serviceVersionName) == 1) {
                    val popUtils = PopUtils()
                    popUtils.createCommonPop(requireActivity(), confirmPop)
                } else {
                    ToastUtils.showToast(
                        context,
                        resources.getString(R.string.c00193)
                    )
                }
            } else {
                ToastUtils.showToast(
                    context,
                    resources.getString(R.string.c00193)
                )
            }

        })
    }

    /**
     * Caches the mobile number in UserInfoCommon, then fills the text fields; tvPhone is hidden
     * when the mobile number is empty.
     */
    private fun handleData(it: UserInfoBean) {
        UserInfoCommon.initUserInfoBean(it.mobile)
        binding?.tvName?.text = it.name
        binding?.tvPhone?.text = it.mobile
        binding?.tvPhone?.isVisible(!TextUtils.isEmpty(it.mobile))
        binding?.tvInstitutionName?.text = it.institution_name

        // cert_state 1 counts as approved. tvState is shown only while the certificate is not
        // expired, and an expired one also swaps the tvCetBack image.
        if (it.cert_state == 1) {
            binding?.imageAdvise?.visibility = View.GONE
            binding?.imageState?.setImageDrawable(resources.getDrawable(R.mipmap.icon_approve))
            if (!it.cert_is_exp) {
                binding?.tvState?.visibility = View.VISIBLE
            } else {
                binding?.tvState?.visibility = View.GONE
                binding?.tvCetBack?.setImageDrawable(resources.getDrawable(R.mipmap.icon_out_date))
            }
        } else {
            // The unapproved branch does not touch tvState or tvCetBack, so those keep whatever an
            // earlier call set.
            binding?.imageState?.setImageDrawable(resources.getDrawable(R.mipmap.icon_unapprove))
            binding?.imageAdvise?.visibility = View.VISIBLE
        }

        // icon_person is shown while the avatar loads, and the image is circle-cropped.
        binding?.imageHead?.run {
            Glide.with(this@MineFragment)
                .load(it.head_url)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .placeholder(R.mipmap.icon_person)
                .into(this)
        }

    }

    private fun initData() {
        viewModel?.getUserData()
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentMineBinding {
        // attachToRoot is false because the fragment framework attaches the returned root view
        // itself.
        return FragmentMineBinding.inflate(inflater!!, container, false)
    }

    override fun createViewModel(): MineViewModel {
        return MineViewModel()
    }

    /**
     * This and the two callbacks below are left empty, so error, empty and loading signals from
     * the base class have no visible effect here.
     */
    override fun showError(isShow: String?) {

    }

    override fun showEmptyUI(isShow: Boolean?) {

    }

    override fun showLoadingUI(isShow: Boolean?) {
    }

    /**
     * Dismisses the loading animation before toasting, so any path that reports through toast,
     * such as a compression error, also ends loading.
     */
    override fun toast(msg: String?) {
        mLottieAnima.dismiss()
        ToastUtils.showToast(context, msg)
    }

    /**
     * Reuses dialog_layout and relabels its tv_male and tv_female rows as camera and album. Either
     * choice dismisses the sheet right after launching the picker.
     */
    private fun showBottomPicture(context: Context) {
        bottomSheet = BottomSheetDialog(context, R.style.BottomSheetDialog)
        bottomSheet.setCancelable(true)
        val sheetView: View = LayoutInflater.from(context).inflate(
            R.layout.dialog_layout,
            null
        )
        bottomSheet.setContentView(sheetView)
        val tvCamera: TextView = sheetView.findViewById(R.id.tv_male)
        val tvAlbum: TextView = sheetView.findViewById(R.id.tv_female)
        val tvCancel: TextView = sheetView.findViewById(R.id.tv_cancel)
        tvCamera.text = resources.getString(R.string.c00127)
        tvAlbum.text = resources.getString(R.string.c00126)
        tvCamera.setOnClickListener {
            PictureSelector.create(this@MineFragment)
                .openCamera(SelectMimeType.ofImage())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        // Only the first picked item is compressed and uploaded; nothing is
                        // uploaded if its realPath is null.
                        mLottieAnima.show()
                        result?.get(0)?.realPath?.let { compressFile(it) } ?: mLottieAnima.dismiss()
                    }

                    // Loading has not been shown yet at this point, so there is nothing to dismiss
                    // on cancel.
                    override fun onCancel() {

                    }
                })
            bottomSheet.dismiss()
        }
        tvAlbum.setOnClickListener {
            // The gallery picker is limited to one image and uses the Glide engine for thumbnails.
            PictureSelector.create(this@MineFragment)
                .openGallery(SelectMimeType.ofImage())
                .setMaxSelectNum(1)
                .setImageEngine(GlideEngine.createGlideEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        // Logs the first picked item as JSON before compressing.
                        LogUtil.d("1------" + Gson().toJson(result?.get(0)))
                        mLottieAnima.show()
                        result?.get(0)?.realPath?.let { compressFile(it) } ?: mLottieAnima.dismiss()
                    }


                    override fun onCancel() {
                    }
                })
            bottomSheet.dismiss()
        }
        tvCancel.setOnClickListener {
            bottomSheet.dismiss()
        }
        bottomSheet.show()
    }

    /**
     * Compresses the picked image with Luban, converts the result to base64 and hands it to
     * viewModel.uploadHeader. ignoreBy(100) sets Luban's threshold, in KB, below which files are
     * not compressed.
     */
    fun compressFile(path: String) {
        Luban.with(context)
            .load(path)
            .ignoreBy(100)
            // PNG files are left uncompressed
            .filter { path -> (!TextUtils.isEmpty(path) && !(path.lowercase(Locale.getDefault()).endsWith(".png"))) }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                // If the base64 conversion yields null, no upload is made and the loading
                // animation is closed here instead.
                override fun onSuccess(file: File?) {
                    val base64 = BitmapUtil.fileToBase64(file)
                    if (base64 != null) viewModel?.uploadHeader(base64) else mLottieAnima.dismiss()

                }

                // Routed through toast so the loading animation is dismissed together with the
                // error message.
                override fun onError(e: Throwable?) {
                    toast(e?.message)
                }
            }).launch()
    }

    /**
     * Handles a click only when ClickCheck.isFastClick() returns true; otherwise the click is
     * ignored.
     */
    override fun onClick(p0: View?) {
        if (ClickCheck.isFastClick()) {
            when (p0?.id) {
                R.id.rl_certificate -> {
                    // The certificate screen always opens and receives the current network
                    // availability as the "state" extra.
                    val state = NetworkUtil.isAvailable(activity?.baseContext!!)
                    val intent = Intent(activity, CertificateActivity::class.java)
                    intent.putExtra("state", state)
                    startActivity(intent)
                }
                // The avatar picker needs a connection because a picked image is uploaded straight
                // away; offline, a toast is shown and nothing opens.
                R.id.image_head -> {
                    val isConnected = NetworkUtil.isAvailable(activity?.baseContext!!)
                    if (!isConnected) {
                        ToastUtils.showToast(
                            activity?.baseContext!!,
                            resources.getString(R.string.c00157)
                        )
                        return
                    }
                    activity?.let {
                        showBottomPicture(it)
                    }
                }
                R.id.rl_setting -> {
                    startActivity(Intent(context, PrivacyActivity::class.java))
                }
                R.id.image_exit -> {
                    showExitPop()
                }
                R.id.rl_update_version -> {
                    handleVersionUpdate()
                }
                R.id.tv_test -> {
                    handleTest()
                }


            }
        }
    }

    /**
     * Checks connectivity first, then shows loading. The answer comes back through the
     * appVersionData observer, which dismisses the loading animation.
     */
    private fun handleVersionUpdate() {
        val isConnected = NetworkUtil.isAvailable(activity?.baseContext!!)
        if (!isConnected) {
            ToastUtils.showToast(
                activity?.baseContext!!,
                resources.getString(R.string.c00157)
            )
            return
        }
        mLottieAnima.show()
        viewModel?.checkAppVersion()
    }

    private fun handleTest() {
        // The test row switches between the production and BETA settings (AppConfig).
        if (SharePreferencesHelper.getInstance(activity).getInt("ENVIRONMENT_FLAG") == 2) {
            showSwitchPop("BETA", "PROD")
        } else {
            showSwitchPop("PROD", "BETA")
        }
    }

}
