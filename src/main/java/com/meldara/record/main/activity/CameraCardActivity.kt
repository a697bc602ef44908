/*
 * Shows a back-camera preview with CameraX, takes a photo, crops it to the on-screen card frame,
 * or lets the user pick an image from the gallery instead, then compresses and uploads the chosen
 * file through the view model. Camera setup only starts after window focus and a granted
 * permission request; initCamera builds imageCapture, and bindPreview then binds it to the
 * lifecycle together with the preview. The card bean's two paths are shared state: takePhoto
 * writes the full frame to pictureTempPath, savePicture writes the crop to picturePath, and the
 * upload result observer deletes both. The view model's cameraStatus LiveData drives what the
 * preview image views show.
 */
package com.meldara.record.main.activity

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.Surface
import android.widget.ImageView
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.meldara.common.otherwise
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.common.yes
import com.meldara.library_base.activity.BaseViewBindActivity
import com.meldara.record.databinding.ActivityCameraCardBinding
import com.meldara.record.entity.CameraBean
import com.meldara.record.util.CameraTools
import com.meldara.record.util.GlideEngine
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.view.PermissionInterceptor
import com.meldara.record.vm.CameraCardViewModel
import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.Gson
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jaeger.library.StatusBarUtil
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import org.greenrobot.eventbus.EventBus
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.ArrayList
import java.util.Locale

/**
 * @introduce 拍照界面
 */
class CameraCardActivity : BaseViewBindActivity<ActivityCameraCardBinding, CameraCardViewModel>() {

    /**
     * Stays null until bindPreview binds the camera.
     */
    private var camera: Camera? = null
    /**
     * Set when camera setup starts; while it is non-null, onWindowFocusChanged does not request
     * setup again.
     */
    private var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>? = null
    /**
     * Built in initImageCapture and bound in bindPreview; takePhoto does nothing while it is null.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Created in initialize before any call to showLoadingUI, which uses it.
     */
    private lateinit var mLottieAnima: LottieAnimationUtils

    override fun showEmptyUI(isShow: Boolean?) {
    }

    override fun showError(isShow: String?) {
    }

    override fun navigate(path: String?) {
    }

    /**
     * The binding gets the view model first and the intent is handed to the view model next, then
     * the observers and listeners are attached.
     */
    override fun initialize(savedInstanceState: Bundle?) {
        StatusBarUtil.setTranslucentForImageView(this, 0, binding?.constraintlayout)
        mLottieAnima = LottieAnimationUtils(this)
        initBinding()
        initIntent()
        initViewModel()
        initView()
        initListener()
        initData()

    }

    /**
     * True shows the animation and false dismisses it; a null argument skips both branches and
     * does nothing.
     */
    override fun showLoadingUI(isShow: Boolean?) {

        isShow?.yes {
            mLottieAnima.show()
        }?.otherwise {
            mLottieAnima.dismiss()
        }
    }

    /**
     * 吐丝提示
     */
    override fun toast(content: String?) {
        ToastUtils.showToast(this, content)
    }

    override fun backPress(any: Any?) {
        finish()
    }

    override fun getViewBinding(): ActivityCameraCardBinding {
        return ActivityCameraCardBinding.inflate(layoutInflater)
    }

    override fun createViewModel(): CameraCardViewModel {
        return CameraCardViewModel()
    }

    /**
     * Runs on every focus gain, so setup is retried after returning from the permission settings
     * page until camera setup has started once.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Setup is skipped once the future exists, even when bindPreview leaves camera null
        // because the provider was null.
        if (hasFocus && camera == null && cameraProviderFuture == null) {
            deployPermissions({
                initCamera()
            }, {
                finish()
            })
        }
    }

    private fun initBinding() {
        binding?.viewModel = viewModel
        binding?.activity = this
        binding?.lifecycleOwner = this
    }

    private fun initIntent() {
        viewModel?.initIntent(intent)
    }

    private fun initViewModel() {
        // Maps the card type's drawable resource id to a Drawable for the layout's cardImg
        // binding.
        viewModel?.cardBean?.observe(this) {
            val src = it.cardTypeEnum.src
            viewModel?.cardImg?.value =
                ResourcesCompat.getDrawable(resources, src, null)
        }

        viewModel?.cameraStatus?.observe(this) {
            when (it) {
                //预览
                CameraCardViewModel.CameraStatus.PREVIEW -> {
                    // Clears both result images so only the live preview is visible.
                    binding?.ivPreview?.setImageResource(android.R.color.transparent)
                    binding?.ivPreviewEntire?.setImageResource(android.R.color.transparent)
                }

                //拍照完成
                CameraCardViewModel.CameraStatus.TAKE_CUT -> {
                    // The !! throws if the bean or its cropped path is null when TAKE_CUT arrives.
                    val picturePath = viewModel?.cardBean?.value?.picturePath!!
                    binding?.ivPreview?.apply {
                        // ivPreview shows the cropped card and ivPreviewEntire the full captured
                        // frame.
                        setPicture(this, picturePath)
                    }
                    val pictureTempPath = viewModel?.cardBean?.value?.pictureTempPath!!
                    binding?.ivPreviewEntire?.apply {
                        setPicture(this, pictureTempPath)
                    }


                }

                else -> {}
            }
        }

        // A non-null result means the upload succeeded, and a null result means it failed, so the
        // flow returns to the cancel state.
        viewModel?.upImageResult?.observe(this) { result ->
            (result != null).yes {
                viewModel?.cardBean?.value?.let {
                    // Both local files are removed before the result is passed on, so they are not
                    // left behind after the activity closes.
                    CameraTools.deleteTempFile(it.pictureTempPath)
                    CameraTools.deleteTempFile(it.picturePath)
                }

                showLoadingUI(false)
                runOnUiThread {
                    // Sends the upload result to EventBus subscribers with type 1, then closes the
                    // screen.
                    EventBus.getDefault().post(
                        CameraBean(1, result!!)
                    )
                    finish()
                }


            }?.otherwise {
                showLoadingUI(false)
                viewModel?.clickCancel()
            }
        }
    }

    private fun setPicture(imageView: ImageView, picturePath: String) {
        imageView.setImageBitmap(CameraTools.bitmapClip(this, picturePath, false))
    }

    private fun initListener() {
        //拍照摄像
        binding?.ivCommit?.setOnClickListener {
            // On a saved and cropped photo the status becomes TAKE_CUT. On failure, the message is
            // shown as a toast. Both paths hide the loading animation.
            takePhoto({

                viewModel?.cameraStatus?.postValue(CameraCardViewModel.CameraStatus.TAKE_CUT)
                showLoadingUI(false)
            }, {

                toast(it)
                showLoadingUI(false)
            })
        }

        //上传
        binding?.ivRight?.setOnClickListener {
            // Uploads the cropped file; if no photo has been taken, the path is null and
            // compressFile returns at once.
            compressFile(viewModel?.cardBean?.value?.picturePath)
        }

        //相册
        binding?.ivImage?.setOnClickListener {
            startPictureSelector()
        }

        // Tap-to-focus converts the touch position into a metering point; it returns true for
        // every event, so each move also sends a new focus request.
        binding?.previewView?.setOnTouchListener { _, event ->
            val factory = binding?.previewView?.meteringPointFactory
            val point = factory?.createPoint(event.x, event.y)
            val action = FocusMeteringAction.Builder(point!!).build()
            camera?.cameraControl?.startFocusAndMetering(action)
            true
        }
    }

    /**
     * 初始化权限
     */
    private fun deployPermissions(success: () -> Unit, error: () -> Unit) {
        // Camera and storage are requested together; success runs only when all of them are
        // granted.
        val permissions = arrayOf(
            Permission.CAMERA, Permission.MANAGE_EXTERNAL_STORAGE
        )

        // Any exception here is swallowed, so neither callback runs.
        try {
            XXPermissions.with(this)
                .permission(permissions)
                .interceptor(PermissionInterceptor())
                .request { _: List<String?>?, all: Boolean ->
                    all.yes {
                        success.invoke()
                    }?.otherwise {
                        // The error callback runs before the settings page opens; from
                        // onWindowFocusChanged, this finishes the activity.
                        error.invoke()
                        XXPermissions.startPermissionActivity(this, permissions)
                    }
                }
        } catch (e: Exception) {

        }
    }

    private fun initData() {

    }

    private fun initView() {

    }

    /**
     * 初始化CameraX
     */
    private fun initCamera() {
        // The provider listener is posted to the main executor, so imageCapture, built right after
        // on the same thread, exists by the time bindPreview binds it.
        initCameraProviderFuture()
        initImageCapture()
    }

    /**
     * 图片捕获
     */
    @SuppressLint("UnsafeOptInUsageError")
    private fun initImageCapture() {

        binding?.previewView?.apply {

            // FILL_CENTER fills the view and crops the overflow, which mathRect's scale ratios
            // rely on.
            scaleType = PreviewView.ScaleType.FILL_CENTER

            // Full-quality capture at 16:9 with a fixed ROTATION_0 target rotation.
            imageCapture = ImageCapture.Builder().setCaptureMode(
                ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY
            ) //拍照模式
                .setTargetAspectRatio(AspectRatio.RATIO_16_9) //宽高比
                .setTargetRotation(Surface.ROTATION_0) //Surface输出旋转
                .build()
        }

    }

    private fun initCameraProviderFuture() {
        //Future
        cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        //异步检索相机提供程序
        cameraProviderFuture?.addListener({
            // The listener runs only after the future completes, so get() returns without
            // blocking.
            bindPreview(cameraProviderFuture?.get())
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * 初始化预览
     */
    private fun bindPreview(cameraProvider: ProcessCameraProvider?) {

        val preview = Preview.Builder().build()

        val cameraSelector: CameraSelector =
            CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()

        preview.setSurfaceProvider(binding?.previewView?.surfaceProvider)
        // Binds the preview and capture use cases to the activity lifecycle; if the provider is
        // null, camera stays null.
        camera = cameraProvider?.bindToLifecycle(this, cameraSelector, preview, imageCapture)

        //预览
        viewModel?.cameraStatus?.postValue(CameraCardViewModel.CameraStatus.PREVIEW)
    }

    /**
     * 操作CameraX
     */
    private fun operateCameraX(isOpen: Boolean) {
        isOpen.yes {

        }?.otherwise {

        }
    }

    /**
     * 拍照
     */
    private fun takePhoto(success: () -> Unit, error: (s: String?) -> Unit) {
        // Returns silently before setup, without showing the loading animation.
        if (imageCapture == null) return


        // The full frame goes to pictureTempPath, where savePicture and mathRect read it back.
        val outputFileOptions = ImageCapture.OutputFileOptions.Builder(
            File(viewModel?.cardBean?.value?.pictureTempPath)
        ).build()


        showLoadingUI(true)
        imageCapture?.takePicture(
            outputFileOptions,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // Runs on the main executor, so the crop and its success callback run on the
                    // main thread.
                    savePicture(success, error)
                    LogUtil.d("Dragon", "完成拍照")
                }

                override fun onError(e: ImageCaptureException) {


                    error.invoke("图片生成失败，请重试")
                }
            })

    }


    /**
     * 输出图片
     */
    private fun savePicture(success: () -> Unit, error: (s: String?) -> Unit) {

        try {
            // The crop rectangle comes from where the card frame view sits on screen, scaled to
            // the captured image.
            val cropRect = mathRect(CameraTools.getViewLocal(binding?.ivIdcard!!), binding?.ivIdcard!!)
            // Reads the temp image and writes the region given by cropRect to picturePath.
            CameraTools.saveBitmap(
                this,
                viewModel?.cardBean?.value?.pictureTempPath!!,
                viewModel?.cardBean?.value?.picturePath!!,
                cropRect,
                false
            )


        } catch (e: Exception) {
            e.printStackTrace()
            error.invoke(e.message)
            return
        }


        success.invoke()
        LogUtil.d("Dragon", "剪切成功")
    }


    /**
     * 计算矩阵
     */
    private fun mathRect(location: IntArray, view: ImageView): Rect {
        // The ratios map preview coordinates to bitmap pixels. For example, a 1080x1920 bitmap
        // over a 540x960 preview gives 2.0 on both axes, so location (50, 100) with a 400x250 view
        // yields Rect(100, 200, 800, 500).
        return try {

            val bitmapClip = CameraTools.bitmapClip(
                this,
                viewModel?.cardBean?.value?.pictureTempPath!!,
                false
            )
            // 图片宽度和view的比例
            val mScaleWidth = bitmapClip.width.toFloat() / binding?.previewView?.measuredWidth!!
            val mScaleHeight = bitmapClip.height.toFloat() / binding?.previewView?.measuredHeight!!
            val left = (location[0] * mScaleWidth).toInt()
            val top = (location[1] * mScaleHeight).toInt()
            val width = (view.measuredWidth * mScaleWidth).toInt()
            val height = (view.measuredHeight * mScaleHeight).toInt()
            Rect(left, top, width, height)
        } catch (e: Exception) {
            e.printStackTrace()
            val left = location[0]
            val top = location[1]
            val width = view.measuredWidth
            val height = view.measuredHeight
            Rect(left, top, width, height)
        }
    }

    /**
     * 打开相册
     */
    private fun startPictureSelector() {
        // Gallery limited to a single image, with no camera entry.
        PictureSelector.create(this).openGallery(SelectMimeType.ofImage()).setMaxSelectNum(1)
            .isDisplayCamera(false).setImageEngine(
                GlideEngine.createGlideEngine()
            ).forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: ArrayList<LocalMedia?>?) {

                    LogUtil.d("1------" + Gson().toJson(result?.get(0)))
                    // Only the first result is used; a null real path does nothing.
                    result?.get(0)?.realPath?.let {
                        compressFile(it)
                    }


                }

                override fun onCancel() {

                }
            })
    }

    /**
     * 图片压缩
     */
    private fun compressFile(path: String?) {
        // A null path returns without starting compression or changing the status.
        if (path == null) {
            return
        }
        // Files under 100 KB are not compressed, and only non-empty paths not ending in .png (any
        // case) pass the filter.
        Luban.with(this).load(path).ignoreBy(100).filter(
            CompressionPredicate { path: String? ->
                !TextUtils.isEmpty(path) && !(path!!.lowercase(Locale.getDefault()).endsWith(
                    ".png"
                ))
            }).setCompressListener(object : OnCompressListener {
            override fun onStart() {
                // CHECK status and the loading animation are shown while compression and upload
                // run.
                viewModel?.cameraStatus?.postValue(CameraCardViewModel.CameraStatus.CHECK)
                showLoadingUI(true)
            }

            override fun onSuccess(file: File) {
                // The upload outcome comes back through the upImageResult observer, which hides
                // the loading animation.
                viewModel?.uploadFile(file)
            }

            override fun onError(e: Throwable?) {
                // A compression failure returns to the cancel state without uploading.
                viewModel?.clickCancel()
                showLoadingUI(false)
            }
        }).launch()
    }
}
