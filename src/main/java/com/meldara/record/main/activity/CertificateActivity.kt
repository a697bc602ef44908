/*
 * Lets the user attach both sides of an identity certificate and save them. Each side is picked
 * through a bottom sheet, either by the camera screen or from the gallery. A gallery image is
 * compressed, Base64-encoded and uploaded through the view model. Upload results arrive on the
 * ocrBeanData LiveData, which also takes CameraBean events posted through EventBus; they set the
 * per-side flags and ocr ids, and saving needs both flags before the two ids go to
 * saveCertificate. A Lottie animation is shown before each request, and each observer and every
 * toast dismisses it.
 */
package com.meldara.record.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.library_base.activity.BaseViewBindActivity
import com.meldara.record.R
import com.meldara.record.databinding.ActivityCertificateBinding
import com.meldara.record.entity.CameraBean
import com.meldara.record.entity.CertOCR
import com.meldara.record.util.BitmapUtil
import com.meldara.record.util.CameraTools
import com.meldara.record.util.GlideEngine
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.util.PopUtils
import com.meldara.record.view.pop.StopRecordPop
import com.meldara.record.vm.CameraCardViewModel
import com.meldara.record.vm.CertificateViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener

import java.io.File
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class CertificateActivity : BaseViewBindActivity<ActivityCertificateBinding, CertificateViewModel>() {
    /**
     * Replaced by a new dialog on each showBottomPicture call, so it only refers to the most
     * recently opened sheet.
     */
    lateinit var bottomSheet: BottomSheetDialog
    /**
     * Set only by the ocrBeanData observer and cleared after a successful save, so images loaded
     * from certificateBean never count as uploaded.
     */
    private var hasUploadFront = false
    private var hasUploadBack = false
    /**
     * The ocr_id values taken from upload results; saveCertificate receives them as front and
     * back.
     */
    private var mFrontId = 0
    private var mBackId = 0
    /**
     * Read from the "state" intent extra, which defaults to true when the extra is absent.
     */
    private var mNetworkAvailable = true
    private val REQUEST_CAMERA = 100001
    /**
     * Assigned in initView; every observer and toast call dismisses it, so it must exist before
     * any of them runs.
     */
    lateinit var mLottieAnima: LottieAnimationUtils
    /**
     * EventBus registration comes first so camera events can reach onEvent, and initView runs
     * before initData and the observers, which use mLottieAnima.
     */
    override fun initialize(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        initView()
        initObserver()
        initData()
        setListener()
    }

    private fun setListener() {
        binding?.titleBar?.setBtnBackClickListener {
            if (ClickCheck.isFastClick()) {
                // The exit confirmation appears only when a side was uploaded in this session;
                // otherwise back closes the screen directly.
                if (hasUploadFront || hasUploadBack) {
                    back()
                } else {
                    finish()
                }

            }
        }
        binding?.rlFrontage?.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                // The rlFrontage area uploads as IDENTITY_PEOPLE and rlContrary as
                // IDENTITY_FRONTAGE, matching how the ocrBeanData observer routes each type to an
                // image view.
                showBottomPicture(this, CertOCR.SideTypeEnum.IDENTITY_PEOPLE)
            }
        }
        binding?.rlContrary?.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                showBottomPicture(this, CertOCR.SideTypeEnum.IDENTITY_FRONTAGE)
            }
        }

        binding?.tvSave?.setOnClickListener {
            if (ClickCheck.isFastClick()) {
                // The back side is checked before the front, so with neither uploaded only the
                // back-side message is shown.
                if (hasUploadBack.not()) {
                    toast("国徽面未选择")
                    return@setOnClickListener
                }

                if (hasUploadFront.not()) {
                    toast("人像面未选择")
                    return@setOnClickListener
                }
                if(hasUploadBack && hasUploadFront){
                    viewModel?.saveCertificate(mFrontId, mBackId)
                }
            }
        }
    }

    private fun back() {
        // The pop takes three string resources; a click with rId 1 only dismisses it, and any
        // other id dismisses it and closes the screen.
        val stopRecordPop: StopRecordPop = StopRecordPop(this, resources.getString(R.string.c00135), resources.getString(R.string.c00136), resources.getString(R.string.c0048))
        stopRecordPop.let {
            it.setClick(object : StopRecordPop.ViewClickListener {
                override fun onClick(rId: Int) {
                    if (rId == 1) {
                        stopRecordPop.dismiss()
                    } else {
                        stopRecordPop.dismiss()
                        finish()
                    }
                }
            })
        }
        PopUtils().createCommonPop(this, stopRecordPop)
    }

    private fun initData() {
        // When offline, the error view is shown, but the certificate request below is still sent.
        mNetworkAvailable = intent.getBooleanExtra("state", true)
        if (mNetworkAvailable) {
            binding?.rlContainer?.visibility = View.VISIBLE
        } else {
            binding?.rlEmpty?.visibility = View.VISIBLE
            binding?.loadView?.apply {
                visibility = View.VISIBLE
                showNetError("网络连接失败")
            }
        }
        mLottieAnima.show()
        viewModel?.getCertificateInfo()
    }

    private fun initObserver() {
        // An emission whose cert_url is null changes no flag or id and only refreshes the
        // placeholders below.
        viewModel?.ocrBeanData()?.observe(this) {
            mLottieAnima.dismiss()
            if (it?.type == CertOCR.SideTypeEnum.IDENTITY_FRONTAGE && it.cert_url != null) {
                mBackId = it.ocr_id
                hasUploadBack = true
                binding?.tvSave?.setAlpha(1F)
                binding?.imageContrary?.let { it1 ->
                    Glide.with(this).load(it.cert_url).into(it1)
                }
                binding?.llContrary?.visibility = View.GONE
            } else if (it?.type == CertOCR.SideTypeEnum.IDENTITY_PEOPLE && it.cert_url != null) {
                binding?.llFrontage?.visibility = View.GONE
                hasUploadFront = true
                binding?.tvSave?.setAlpha(1F)
                binding?.imageFrontage?.let { it1 ->
                    Glide.with(this).load(it.cert_url).into(it1)
                }
                mFrontId = it.ocr_id
            }
            // Runs after every emission: any side whose flag is still false gets the placeholder
            // image and its prompt again, even if certificateBean had loaded an image into it.
            if (hasUploadBack.not()) {
                binding?.llContrary?.visibility = View.VISIBLE
                binding?.imageContrary?.setImageResource(R.mipmap.icon_frontage)
            }
            if (hasUploadFront.not()) {
                binding?.llFrontage?.visibility = View.VISIBLE
                binding?.imageFrontage?.setImageResource(R.mipmap.icon_frontage)
            }
        }

        // Shows the stored certificate. Tips are hidden only when cert_state is 1, and the expiry
        // views are only ever made visible here, never hidden.
        viewModel?.certificateBean?.observe(this) {
            mLottieAnima.dismiss()
            if (it.cert_state == 1) {
                binding?.tvTips?.visibility = View.GONE
            } else {
                binding?.tvTips?.visibility = View.VISIBLE
            }

            if (it.cert_is_exp) {
                binding?.rlExp?.visibility = View.VISIBLE
                binding?.rlEp?.visibility=View.VISIBLE
            }


            // Each URL is loaded only when non-empty, and its prompt overlay is hidden at the same
            // time.
            if (it.front_url.isNotEmpty()) {
                binding?.imageFrontage?.let { it1 -> Glide.with(this).load(it.front_url).into(it1) }
                binding?.llFrontage?.visibility = View.GONE
            }
            if (it.back_url.isNotEmpty()) {
                binding?.imageContrary?.let { it1 -> Glide.with(this).load(it.back_url).into(it1) }
                binding?.llContrary?.visibility = View.GONE
            }
            if (it.license_url.isNotEmpty()) {
                binding?.tvState?.visibility = View.GONE
                binding?.rlCertificate?.visibility = View.GONE
                binding?.imageCertificate?.let { it1 -> Glide.with(this).load(it.license_url).into(it1) }
            }

        }

        // Clearing the flags first means the back button no longer asks for confirmation while the
        // screen closes.
        viewModel?.saveCertificateBean()?.observe(this) {
            mLottieAnima.dismiss()
            hasUploadBack = false
            hasUploadFront = false
            ToastUtils.showToast(this, "保存成功")
            finish()
        }
    }

    private fun initView() {
        binding?.titleBar?.getTitleText()?.setText(resources.getString(R.string.c00125))
        mLottieAnima = LottieAnimationUtils(this)
    }

    /**
     * Builds a fresh bottom sheet whose two options both carry side, so the chosen side decides
     * the upload type and the card type.
     */
    private fun showBottomPicture(context: Context, side: CertOCR.SideTypeEnum) {
        bottomSheet = BottomSheetDialog(this, R.style.BottomSheetDialog)
        bottomSheet.setCancelable(true)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null)
        bottomSheet.setContentView(view)
        val tvCamera: TextView = view.findViewById(R.id.tv_male)
        val tvAlbum: TextView = view.findViewById(R.id.tv_female)
        val tvCancel: TextView = view.findViewById(R.id.tv_cancel)
        tvCamera.setText(this.resources.getString(R.string.c00127))
        tvAlbum.setText(this.resources.getString(R.string.c00126))
        tvCamera.setOnClickListener {
            val intent = Intent(this, CameraCardActivity::class.java)
            // The DataBean holds a temporary path, a final picture path and a card type mapped
            // from side by CardTypeEnum.find.
            intent.putExtra(CameraCardViewModel.EXTRA_DATA, CameraCardViewModel.DataBean(
                CameraTools.getPictureTempPath(this),
                CameraTools.getPicturePath(this),
                CameraCardViewModel.CardTypeEnum.find(side)
            ))
            // REQUEST_CAMERA is only the request code (100001).
            startActivityForResult(intent, REQUEST_CAMERA)
            bottomSheet.dismiss()
        }
        tvAlbum.setOnClickListener {
            PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setMaxSelectNum(1)
                .isDisplayCamera(false)
                .setImageEngine(GlideEngine.createGlideEngine())
                .forResult(object : OnResultCallbackListener<LocalMedia> {
                    // Only the first selected item is used, since the selection is capped at one
                    // image. If it has no realPath, the animation is dismissed right away.
                    override fun onResult(result: ArrayList<LocalMedia>?) {
                        LogUtil.d("1------${Gson().toJson(result?.get(0))}")
                        mLottieAnima.show()
                        result?.get(0)?.realPath?.let { compressFile(side, it) } ?: mLottieAnima.dismiss()

                    }

                    // The animation has not been started yet when the gallery is cancelled, so
                    // nothing needs undoing.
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

    fun uploadFile(bodyBean: CertOCR.BodyBean) {
        viewModel?.uploadFile(bodyBean)
    }

    /**
     * Luban skips files under 100 KB and, through the filter, PNG files and empty paths. For
     * example, "IMG_1.JPG" lowercases to ".jpg" and is compressed if it is 100 KB or larger.
     * Compression ends in onSuccess or onError.
     */
    fun compressFile(side: CertOCR.SideTypeEnum, path: String) {
        Luban.with(this)
            .load(path)
            .ignoreBy(100)
            // PNG files are left uncompressed
            .filter(object : CompressionPredicate {
                override fun apply(path: String): Boolean {
                    return if (TextUtils.isEmpty(path)) {
                        false
                    } else {
                        !(path.lowercase(Locale.getDefault()).endsWith(".png"))
                    }
                }

            })
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {

                }

                override fun onSuccess(file: File?) {
                    // Nothing is uploaded if the Base64 conversion returns null; the animation ends.
                    BitmapUtil.fileToBase64(file)?.let { uploadFile(CertOCR.BodyBean(side, it)) } ?: mLottieAnima.dismiss()
                }

                // The overridden toast also dismisses the animation started in onResult.
                override fun onError(e: Throwable?) {
                    toast("图片处理失败")
                }
            }).launch()
    }

    /**
     * Dismissing first means every error message also ends the loading animation.
     */
    override fun toast(content: String) {
        mLottieAnima.dismiss()
        ToastUtils.showToast(this, content)
    }

    override fun getViewBinding(): ActivityCertificateBinding {
        return ActivityCertificateBinding.inflate(layoutInflater)
    }

    override fun createViewModel(): CertificateViewModel {
        return CertificateViewModel()

    }

    override fun navigate(path: String?) {
    }

    override fun backPress(any: Any?) {
    }

    override fun showEmptyUI(isShow: Boolean?) {
    }

    override fun showError(isShow: String?) {
    }

    override fun showLoadingUI(isShow: Boolean?) {
    }

    /**
     * Runs on the main thread. Only CameraBean data that casts to CertOCR.ResponseBean.DataBean is
     * forwarded; anything else is dropped silently.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(cameraBean: CameraBean) {
        LogUtil.d("onEvent ================")
        (cameraBean.data as? CertOCR.ResponseBean.DataBean)?.let {
            // postValue sends the result through the same ocrBeanData observer as a gallery
            // upload, so both routes update the flags and ids alike.
            viewModel?.ocrBeanData()?.postValue(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initialize, so no events are delivered once the activity is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }
}
