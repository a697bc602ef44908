/*
 * Loads a recording room's data, runs four device checks and lets the user preview a prompt voice
 * at three speeds. In double-recording mode it shares the room link, then enters the room through
 * screen-capture consent, permissions, GPS and headset checks and a location fix, and opens the
 * local or remote recording activity. initialize sets up the adapters and the voice player before
 * the room-data observer and the click listeners use them. That observer fills mRoles, mOwners,
 * participantManId and ownerManId, which the entry chain reads later. The entry chain runs
 * startRecordService, onActivityResult, enterRoom, showAttendantPop, toRecordActivity,
 * getStreamInfo and toRecordPage in that order.
 */
package com.meldara.record.room.activity

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaRouter
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StatFs
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldara.common.AppConfig
import com.meldara.common.Const
import com.meldara.common.isVisible
import com.meldara.common.otherwise
import com.meldara.common.yes
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.ColorTools
import com.meldara.common.utils.CoordinatesTrans
import com.meldara.common.utils.DisplayUtils
import com.meldara.common.utils.FileUtils
import com.meldara.common.utils.LocationUtil
import com.meldara.common.utils.NetworkUtil
import com.meldara.common.utils.SharePreferencesHelper
import com.meldara.common.utils.ThreadUtil
import com.meldara.common.utils.TimerUtil
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.toast
import com.meldara.common.utils.log.LogUtil
import com.meldara.library_base.activity.BaseViewBindActivity
import com.meldara.record.R
import com.meldara.record.databinding.ActivityEnviromentMonitorBinding
import com.meldara.record.entity.EnvironmentEntity
import com.meldara.record.entity.MessageBean
import com.meldara.record.room.adapter.EnvironmentAdapter
import com.meldara.record.room.adapter.EnvironmentAdapter2
import com.meldara.record.room.adapter.IClickListener
import com.meldara.record.room.entity.AppVersionBean
import com.meldara.record.room.entity.ShareUser
import com.meldara.record.room.entity.StreamBean
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.util.StringUtils
import com.meldara.record.view.PermissionInterceptor
import com.meldara.record.view.pop.AttendantPop
import com.meldara.record.view.pop.CheckAppVersionPop
import com.meldara.record.view.pop.ICheckVersionPop
import com.meldara.record.view.pop.IPopClick
import com.meldara.record.view.pop.ISharePopClick
import com.meldara.record.view.pop.NoticePop
import com.meldara.record.view.pop.ShareMessagePop
import com.meldara.record.view.pop.StopRecordPop
import com.meldara.record.vm.EnvironmentMonitorViewModel
import com.meldara.room.Role
import com.meldara.room.RoomOption
import com.meldara.room.socket.Socket
import com.meldara.room.voice.PlayListener
import com.meldara.room.voice.Voice
import com.meldara.xpopup.XPopup
import com.meldara.xpopup.impl.FullScreenPopupView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.hjq.permissions.XXPermissions
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.qcloudtts.VoiceSpeed

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

class EnvironmentMonitorActivity : BaseViewBindActivity<ActivityEnviromentMonitorBinding, EnvironmentMonitorViewModel>() {
    /**
     * Holds one row per string in R.array.environment_item. The check functions write state by
     * fixed index: 0 is server reachability, 1 storage, 2 volume and 3 battery, so that array
     * needs at least four items in this order.
     */
    private var environmentEntities = arrayListOf<EnvironmentEntity>()//检测环境的列表信息
    /**
     * Holds one row per string in R.array.voice_item. Only the selected row has state true, and a
     * row's index is mapped to a speed by setVoiceSpeed and getVoiceSpeed.
     */
    private var voiceEntities = arrayListOf<EnvironmentEntity>()
    /**
     * Holds the VoiceSpeed num for the selected row. It starts as ACCELERATE in initConfig,
     * changes on item clicks and is passed into RoomOption when the recording page opens.
     */
    private var speed = 0
    /**
     * Counts room-data requests for loopGetResource. It starts at 1, the retry button resets it to
     * 1, and the loop stops once it reaches 10.
     */
    private var requestCount = 1//获取资源的请求次数
    private lateinit var environmentAdapter: EnvironmentAdapter2 //环境适配器
    lateinit var voiceAdapter: EnvironmentAdapter //声音适配器
    /**
     * Set from the room data; it is 0 until the first emission arrives. The share paths, enterRoom
     * and getTask all use it.
     */
    private var mRoomId = 0
    private var drId: Int = 0 //双录单ID
    private var taskType: Int = 0 //任务类型
    private var recordType: Int = 0 //录制类型  1 独录 2 双录
    private lateinit var mLottieAnima: LottieAnimationUtils
    private lateinit var mVoice: Voice //语音播放类

    /**
     * Set true by any of the three share paths: the mini-program message, the SMS pick and the
     * copied link. In double-recording mode the enter button does nothing until it is true.
     */
    private var isShare = false //是否分享


    /**
     * The request code for the screen-capture consent; onActivityResult acts only on results
     * carrying this code.
     */
    private val REQUEST_MEDIA_PROJECTION = 0x001
    private var mMediaProjectionManager: MediaProjectionManager? = null
    /**
     * Written only by the XXPermissions callback, and true only when every requested permission
     * was granted. Because the request is asynchronous, enterRoom reads the result of an earlier
     * request, not of the call it has just made.
     */
    private var isPermissionReady = false

    private var shareState = true
    /**
     * Holds every member from the room data, in server order. It supplies the share title, the
     * member count that decides whether the attendant pop is shown, and the RoomOption role list.
     */
    private var mRoles = arrayListOf<Role>() //所有角色 房间成员
    /**
     * Holds the members who enter the room; it is passed to RoomOption as the owner list.
     */
    private var mOwners = arrayListOf<Role>()
    /**
     * Holds the manIds sent to viewModel.enterRoom; it is kept in step with mOwners.
     */
    private var participantManId = arrayListOf<String>()
    /**
     * Assigned the manId of a member with Role.TYPE_AGENT; if several members qualify, the last
     * one wins. Reading it before any assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var ownerManId: String
    /**
     * Holds the members without Role.TYPE_AGENT, each unselected and typed by the first entry of
     * its role list. filtrationShareUserData filters it further.
     */
    var mShareUser = arrayListOf<ShareUser>()
    /**
     * Set from itemName; the mini-program share title reads it.
     */
    private lateinit var mProductName: String
    /**
     * When this is empty, the copy row is hidden in the share sheet. The text that is actually
     * copied is roomUrlMsg.
     */
    private var roomUrl = ""
    private var roomUrlMsg = ""
    /**
     * Order matters here. initConfig reads the intent extras that getRoomData sends, and it builds
     * environmentAdapter, voiceAdapter and mVoice, which setListener and the room-data observer
     * then use.
     */
    override fun initialize(savedInstanceState: Bundle?) {
        initView()
        initConfig()
        getRoomData()
        setListener()
        initData()


    }

    /**
     * Each RecyclerView gets its own LinearLayoutManager, because one layout manager cannot be
     * attached to two lists.
     */
    private fun initView() {
        mLottieAnima = LottieAnimationUtils(this)
        binding?.titleBar?.setTitleText(resources.getString(R.string.c00151))
        val layoutManager = LinearLayoutManager(this@EnvironmentMonitorActivity, RecyclerView.VERTICAL, false)
        val layoutManager2 = LinearLayoutManager(this@EnvironmentMonitorActivity, RecyclerView.VERTICAL, false)
        binding?.rvEnvironment?.layoutManager = layoutManager
        binding?.rvVoice?.layoutManager = layoutManager2
    }

    private fun initConfig() {
         // When extras are missing, the defaults are double recording (2), drId 1018 and taskType
         // 1.
         recordType = intent.getIntExtra("record_type", 2)
        drId = intent.getIntExtra("drId", 1018)
        taskType = intent.getIntExtra("taskType", 1)
        // Only double recording shares a link, so the share button is hidden for every other
        // record type.
        if (recordType != 2)  binding?.tvShare?.visibility = View.GONE
        //开始默认加速播放
        speed = VoiceSpeed.VOICE_SPEED_ACCELERATE.num
        // These adapters must exist before setListener attaches the voice item click and before
        // detectEnvironment writes rows.
        setEnvironmentData()
        setVoiceData()
        initVoicePlay()

    }

    /**
     * 获取房间数据
     */
    private fun getRoomData() {
        // Shows the loading container, requests the room data, and handles each emission in one
        // observer. Both retry paths call getCreateRoomData again and reuse this observer, and
        // each emission appends to the member lists without clearing them.
        binding?.apply {
            rlContainer.visibility = View.VISIBLE
        }
        viewModel?.getCreateRoomData(drId, recordType, taskType)
        viewModel?.createRoomInfo?.observe(this) {
            // A refreshType of 1 posts MessageBean(1, ...) on the default EventBus; the rest of
            // the handling goes on as usual.
            if (it.data.refreshType == 1) EventBus.getDefault().post(MessageBean(1, "双录单状态已变化，请刷新重试"))
            //赋值产品名称
            mProductName = it.data.itemName
            // Starts the permission request early. Its asynchronous result sets isPermissionReady,
            // which enterRoom checks later.
            detectPermissions() //申请权限
            //存在已保存的录制文件路径时删除该文件
            val sharedPreferenceSp = SharePreferencesHelper.getInstance(this@EnvironmentMonitorActivity)
            // The key joins a fixed prefix and the drId, so drId 1018 reads "drId_video_path1018".
            val destPath = sharedPreferenceSp.getString("drId_video_path" + drId)
            if (destPath.isNotEmpty()) {
                // The stored path must contain "room", because split[1] is the text after the
                // first "room" up to any next one. For "/a/room/x.mp4" the file "/x.mp4" is
                // deleted, and the key is then removed.
                val split = destPath.split("room".toRegex()).toTypedArray()
                FileUtils.deleteFile(split[1])
                SharePreferencesHelper.getInstance(this@EnvironmentMonitorActivity).removeForKey("drId_video_path" + drId)

            }
            roomUrl = it.data.roomUrl
            roomUrlMsg = it.data.roomUrlMsg
            // Hides the loader and shows the check page. Once llContainer is visible, toast() only
            // toasts errors and no longer swaps in the error view.
            binding?.rlContainer?.visibility = View.GONE
            binding?.titleBar?.setTitleText(resources.getString(R.string.c0056))
            binding?.llContainer?.visibility = View.VISIBLE
            // Runs the checks and opens the notice pop on every emission.
            detectEnvironment() //检测环境
            showNotice() //提示弹窗
            mRoomId = it.data.roomId
            //分享数组赋值
            for (man in it.data.allMan) {
                //角色类型 1 以外的成员可被分享
                if (!man.partRoleTypeList.contains(Role.TYPE_AGENT)) {
                    // Only members without the agent type can be picked in the SMS share list.
                    mShareUser.add(ShareUser(man.partRoleTypeList[0], man.name, false, man.phone, man.manId))
                }
                // Every member goes into mRoles in both modes, so mRoles.size counts all members.
                mRoles.add(Role(man.manId, man.name, man.partRoleTypeList, null))
                //独录时全员进房，双录时只有角色类型 1 的成员进房
                if (recordType == 1) {
                    participantManId.add(man.manId)
                    if (man.partRoleTypeList.contains(Role.TYPE_AGENT)) {
                        //作为房主进入房间
                        ownerManId = man.manId
                    }
                    mOwners.add(Role(man.manId, man.name, man.partRoleTypeList, null))
                } else {
                    if (man.partRoleTypeList.contains(Role.TYPE_AGENT)) {
                        //需要进房间
                        participantManId.add(man.manId)
                        ownerManId = man.manId
                        mOwners.add(Role(man.manId, man.name, man.partRoleTypeList, null))
                    }
                }
            }

        }

    }


    /**
     * Forwards only a RESULT_OK consent with a non-null Intent. The resultCode and Intent travel
     * through enterRoom to the recording activity as the "resultCode" and "data2" extras.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.d("requestCode, resultCode, data" + requestCode + " , " + REQUEST_MEDIA_PROJECTION)
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            if (resultCode != Activity.RESULT_OK) return
            if (data != null && resultCode != 0) {
                enterRoom(resultCode, data)
            }
        }

    }

    /**
     * Opens the system screen-capture consent dialog; the user's answer comes back in
     * onActivityResult under REQUEST_MEDIA_PROJECTION.
     */
    private fun startRecordService() {
        mMediaProjectionManager = application.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        startActivityForResult(mMediaProjectionManager?.createScreenCaptureIntent()!!, REQUEST_MEDIA_PROJECTION)
    }

    /**
     * Rebuilt on every showSharePop call. The click lambdas capture the field, so they dismiss the
     * sheet that is current.
     */
    lateinit var bottomSheet: BottomSheetDialog
    /**
     * Builds the share bottom sheet from pop_share. Each action is taken only when
     * ClickCheck.isFastClick() returns true, and the mini-program and SMS options first require a
     * network. The mini-program option sends and then dismisses the sheet; the SMS option
     * dismisses the sheet first, so the full-screen pop appears on its own.
     */
    private fun showSharePop() {
        bottomSheet = BottomSheetDialog(this@EnvironmentMonitorActivity, R.style.BottomSheetDialog)
        bottomSheet.setCancelable(true)
        val shareView: View = LayoutInflater.from(this@EnvironmentMonitorActivity).inflate(R.layout.pop_share, null)
        val ivclose: ImageView = shareView.findViewById(R.id.image_close)
        val mllWeixin: LinearLayout = shareView.findViewById(R.id.ll_weixin)
        val mllMessage: LinearLayout = shareView.findViewById(R.id.ll_message)
        val mllCopy: LinearLayout = shareView.findViewById(R.id.ll_copy)
        val mtvCancel: TextView = shareView.findViewById(R.id.tv_cancel)
        ivclose.setOnClickListener {
            if (ClickCheck.isFastClick()) bottomSheet.dismiss()
        }
        // When roomUrl is empty the copy row is hidden, even though the text copied is roomUrlMsg.
        if (TextUtils.isEmpty(roomUrl)) mllCopy.isVisible(false)
        mllWeixin.setOnClickListener(View.OnClickListener {
            if (!NetworkUtil.isAvailable(this@EnvironmentMonitorActivity)) {
                ToastUtils.showToast(this@EnvironmentMonitorActivity, resources.getString(R.string.c00157))
                return@OnClickListener
            }
            if (ClickCheck.isFastClick()) {
                shareTypeWeixin()
                bottomSheet.dismiss()
            }
        })

        mllMessage.setOnClickListener(View.OnClickListener {
            if (!NetworkUtil.isAvailable(this@EnvironmentMonitorActivity)) {
                ToastUtils.showToast(this@EnvironmentMonitorActivity, resources.getString(R.string.c00157))
                return@OnClickListener
            }
            if (ClickCheck.isFastClick()) {
                bottomSheet.dismiss()
                showMessagePop()
            }
        })
        mllCopy.setOnClickListener(View.OnClickListener {
            if (ClickCheck.isFastClick()) {
                bottomSheet.dismiss()
                disposeCopyPath()
            }
        })
        mtvCancel.setOnClickListener(View.OnClickListener { if (ClickCheck.isFastClick()) bottomSheet.dismiss() })
        bottomSheet.setContentView(shareView)
        bottomSheet.show()
    }

    /**
     * 复制链接
     */
    private fun disposeCopyPath() {
        // Puts roomUrlMsg on the clipboard under the label "Label". Setting isShare then lets
        // double recording enter the room without a further check.
        val clipboard: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 将文本内容放到系统剪贴板里。
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", roomUrlMsg))
        isShare = true
        toast("复制成功")
    }

    /***
     * 过滤出有手机号的联系人数据
     * **/
    private fun filtrationShareUserData(): ArrayList<ShareUser> {
        // Keeps the share users whose phone is not empty. For phones "" and "a", only the second
        // user remains.
        val shareUser = arrayListOf<ShareUser>()
        for (share in mShareUser) {
            (share.phone.length > 0).yes { shareUser.add(share) }
        }
        return shareUser
    }

    /**
     * When no member has a phone, nothing is shown and no message appears. isShare is set only
     * when at least one contact was picked and viewModel.touchRecordUrl has been called with the
     * room id.
     */
    private fun showMessagePop() {
        val shareUser = filtrationShareUserData()
        if (shareUser.size > 0) {
            val messagePop = ShareMessagePop(this, shareUser)
            messagePop.setPopClick(object : ISharePopClick {
                override fun itemClick(manId: ArrayList<String>) {
                    if (manId.size > 0) {
                        viewModel?.touchRecordUrl(mRoomId, manId)
                        isShare = true
                        messagePop.dismiss()
                    } else {
                        ToastUtils.showToast(this@EnvironmentMonitorActivity,"未选中联系人")
                    }
                }
            })
            createBasePopupView(messagePop)
        }
    }


    /**
     * Shows a full-screen pop with no animation, which neither the back key nor an outside tap
     * closes. It is destroyed on dismiss, so each call needs a new view.
     */
    private fun createBasePopupView(view: FullScreenPopupView) {
        XPopup.Builder(this).isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
            .dismissOnBackPressed(false) // 按返回键是否关闭弹窗
            .dismissOnTouchOutside(false) // 点击外边是否关闭弹窗
            .hasShadowBg(true) // 是否显示半透明背景
            .isDarkTheme(true) // 是否使用黑暗模式
            .animationDuration(0)
            .asCustom(view)
            .show()
    }

    /*** 设置检测数据的 单列表**/
    private fun setEnvironmentData() {
        // Builds one row per check string, each starting false. The check functions later flip the
        // rows by index.
        val strings = resources.getStringArray(R.array.environment_item)
        environmentAdapter = EnvironmentAdapter2(0,false)
        for (str in strings) environmentEntities.add(EnvironmentEntity(str, false))
        environmentAdapter.addData(environmentEntities)
        binding?.rvEnvironment?.adapter = environmentAdapter
    }

    /*** 设置播放的 单列表 默认选中第二项**/
    private fun setVoiceData() {
        val voiceArray = resources.getStringArray(R.array.voice_item)
        voiceAdapter = EnvironmentAdapter(1,false)
        // Only the index is destructured. The row at index 1 is marked selected, which matches the
        // starting speed of ACCELERATE that setVoiceSpeed maps to position 1.
        for ((key) in voiceArray.withIndex()) voiceEntities.add(EnvironmentEntity(voiceArray[key], key == 1))
        voiceAdapter.addData(voiceEntities)
        binding?.rvVoice?.adapter = voiceAdapter
        // The play button previews bean.name at the speed of the tapped row. It does not change
        // the selection or the speed field, so a preview leaves the value later sent in RoomOption
        // as it was.
        voiceAdapter.setListener(object : IClickListener{
            override fun playVoice(position: Int, bean: EnvironmentEntity) {
                if (!NetworkUtil.isAvailable(this@EnvironmentMonitorActivity)) {
                    ToastUtils.showToast(this@EnvironmentMonitorActivity, resources.getString(R.string.c00157))
                    return
                }
                mVoice.setVoiceSpeed(getVoiceSpeed(position))
                mVoice.play(bean.name, PlayVoiceListener(this@EnvironmentMonitorActivity))
            }
        })
    }

    /**
     * Needs voiceAdapter to have been built by initConfig, and it registers the observer for the
     * version check that initData starts.
     */
    private fun setListener() {
        binding?.detectEnvironment?.setOnClickListener(View.OnClickListener {
            if (!NetworkUtil.isAvailable(this@EnvironmentMonitorActivity)) {
                ToastUtils.showToast(this@EnvironmentMonitorActivity, resources.getString(R.string.c00157))
                return@OnClickListener
            }
            if (ClickCheck.isFastClick()) detectEnvironment()
        })
        binding?.enterRoom?.setOnClickListener(View.OnClickListener {
            if (ClickCheck.isFastClick()) {
                if (!NetworkUtil.isAvailable(this@EnvironmentMonitorActivity)) {
                    ToastUtils.showToast(this@EnvironmentMonitorActivity, resources.getString(R.string.c00157))
                    return@OnClickListener
                }
                //录制类型 1 独录 2 双录
                if (recordType == 1) {
                    startRecordService()
                } else {//走分享流程
                    if (isShare && recordType == 2) {
                        startRecordService()
                    } else {
                        ToastUtils.showToast(this@EnvironmentMonitorActivity,"请先分享链接给投保或被保人")
                    }
                }
            }
        })
        // Selects the tapped row and applies its speed to the speed field and to mVoice. Tapping
        // position 2 gives states [false, false, true] and VERY_FAST.
        voiceAdapter.setOnItemClickListener { adapter, _, position ->
            if (!NetworkUtil.isAvailable(this@EnvironmentMonitorActivity)) {
                ToastUtils.showToast(this@EnvironmentMonitorActivity, resources.getString(R.string.c00157))
                return@setOnItemClickListener
            }
            // voiceEntities now points at the adapter's own list, so the state changes below edit
            // the rows in place before replaceData refreshes them.
            voiceEntities = adapter.data as ArrayList<EnvironmentEntity>
            for ((key, value) in voiceEntities.withIndex()) {
                if (position == key) {
                    setVoiceSpeed(position)
                    mVoice.setVoiceSpeed(speed)
                }
                value.state = position == key
            }
            voiceAdapter.replaceData(voiceEntities)
        }
        binding?.titleBar?.setBtnBackClickListener {
            if (ClickCheck.isFastClick()) finish()
        }
        binding?.tvShare?.setOnClickListener(View.OnClickListener {
            if (!NetworkUtil.isAvailable(this@EnvironmentMonitorActivity)) {
                ToastUtils.showToast(this@EnvironmentMonitorActivity, resources.getString(R.string.c00157))
                return@OnClickListener
            }
            if (ClickCheck.isFastClick()) showSharePop()
        })
        // Resets the loop counter and requests again. The room-data observer registered in
        // getRoomData handles the new result.
        binding?.loadView?.setTvRetryClick {
            if (ClickCheck.isFastClick()) {
                requestCount = 1
                viewModel?.getCreateRoomData(drId, recordType, taskType)
                binding?.loadView?.visibility = View.GONE
                binding?.rlContainer?.visibility = View.VISIBLE
            }
        }
        // Only a forced update opens the version pop; other update types are ignored.
        viewModel?.appVersionData()?.observe(this){
            if (it.versionInfo.updateType == Const.UPDATE_TYPE_FORCED) {
                showAppVersionPop(it)
            }
        }
    }

    /**请求一次最新的版本号*/
    private fun initData() {
        viewModel?.checkAppVersion()
    }


    /*** 检测环境*/
    private fun detectEnvironment() {
        // Marks the adapter as executing, then runs three quick synchronous checks. The ping
        // result is applied afterwards on the UI thread, and only then does setFlag judge all four
        // rows.
        environmentAdapter.setExecute(true)
        checkAvailableInternalMemorySize()
        checkVolume()
        checkElectricQuantity()
        // The reachability check pings the app's own server, set in config.properties, and sets
        // the flag once the ping is done.
        checkInternet(Uri.parse(AppConfig.BASEURL).host)

    }


    /**
     * Builds a mini-program share message for a chat session. The message carries a web page
     * fallback and a path; for room 42 the path is "/pages/landpage/index?roomId=42".
     */
    private fun shareTypeWeixin() {
        //小程序跳转信息
        val miniProgramObj = WXMiniProgramObject()
        //低版本微信打开网页
        miniProgramObj.webpageUrl = AppConfig.BASEURL + "/dRecord/microAppMidPage?roomId=" + mRoomId
        // The config value is turned into its string and then parsed, so its string form must be a
        // plain integer or the parse throws.
        miniProgramObj.miniprogramType = AppConfig.MINIPTOGRAM_TYPE.toString().toInt()// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = AppConfig.WEI_XIN_APP_ID// 小程序原始id
        miniProgramObj.path = "/pages/landpage/index?roomId=" + mRoomId
        val msg = WXMediaMessage(miniProgramObj)


        // The title names the agent; if several members are agents, the last one's name is used.
        // If no member is an agent, the title is never set.
        for (role in mRoles) {
            if (role.typeList.contains(Role.TYPE_AGENT)) {
                msg.title = "代理人(" + role.name + ")邀请您进行" + mProductName + ",请点击进行录制房间"

            }
        }


        //小程序消息封面图片，小于128k
        val options = BitmapFactory.Options()
        // RGB_565 uses 2 bytes a pixel instead of ARGB_8888's 4. This halves the thumbnail bitmap,
        // which helps keep the cover under the stated size limit.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        val thumbBmp = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher, options)
        msg.setThumbImage(thumbBmp)
        val req = SendMessageToWX.Req()
        req.transaction = "miniProgram"
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        val weiXinappId: String = "YOUR_WECHAT_APP_ID"
        val api = WXAPIFactory.createWXAPI(this, weiXinappId, true)
        api.registerApp(weiXinappId)
        // A receiver is registered on each share tap. It registers the app again whenever the
        // refresh broadcast arrives.
        this.registerReceiver(object :BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                api.registerApp(weiXinappId)
            }
        }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
        api.sendReq(req)
        // Marked as shared as soon as the request is handed off, whatever the outcome of the
        // share.
        isShare = true

    }

    /**
     * Requests permissions again but reads the result of the earlier request. If that result was a
     * denial, this tap stops here and the user must tap enter again. Double recording with more
     * than two members asks who attends before entering.
     */
    private fun enterRoom(resultCode: Int, captureData: Intent) {
        detectPermissions()
        if (!isPermissionReady) return
        if (recordType == 1) {
            //独录直接进房
            toRecordActivity(1, null, resultCode, captureData)
        } else {
            //双录成员超过两人时先选择进房人员
            if (shareState) {
                // With agent, applicant and insured (3 members) the attendant pop is shown; with
                // only 2 members both go in directly.
                if (mRoles.size > 2) {
                    showAttendantPop(resultCode, captureData)
                } else {
                    toRecordActivity(2, null, resultCode, captureData)
                }
            } else {
                ToastUtils.showToast(this,getString(R.string.c0068))
            }
        }


    }

    /**
     * 权限申请确认
     */
    private fun detectPermissions() {
        // Skipped while the activity is finishing. isPermissionReady becomes true only when all
        // seven permissions are granted, and PermissionInterceptor takes part in the request.
        if (isFinishing) return
        XXPermissions.with(this)
            .permission(Manifest.permission.RECORD_AUDIO)
            .permission(Manifest.permission.CAMERA)
            .permission(Manifest.permission.ACCESS_FINE_LOCATION)
            .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
            .permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            .permission(Manifest.permission.READ_PHONE_STATE)
            .permission(Manifest.permission.BLUETOOTH_CONNECT)
            .interceptor(PermissionInterceptor())
            .request { _, all -> isPermissionReady = all }
    }


    /**
     * Multiplies the block size by the free block count and divides by 1,048,576. For 4096 ×
     * 200,000 = 819,200,000 bytes that gives 781 MB, which passes the limit of 500.
     */
    private fun checkAvailableInternalMemorySize() {
            val file = Environment.getDataDirectory()
            val stat = StatFs(file.path)
            val size = stat.blockSizeLong
            val availableBlocks = stat.availableBlocksLong
            var available = size * availableBlocks
            val result = available / (1024 * 1024)
            LogUtil.d("result  $result")
            //大于500M启动，可用
            environmentAdapter.data[1].state = (result > 500)
            environmentAdapter.notifyDataSetChanged()
    }

    private fun checkVolume() {
        val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        //当前音量
        val currentVolume = am!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        // 最大音量
        val maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        LogUtil.d("当前音量 $currentVolume maxVolume $maxVolume")
        val rat = currentVolume.toFloat() / maxVolume.toFloat()
        LogUtil.d("rat $rat")
        // Passes only above half of the music-stream maximum. With a maximum of 15, volume 8
        // (0.53) passes and 7 (0.47) fails.
        environmentAdapter.data[2].state = (rat > 0.5f)
        environmentAdapter.notifyDataSetChanged()
    }

    private fun checkElectricQuantity() {
        val mBatteryManager = getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val battery = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) //电量百分比
        LogUtil.d("当前电量百分比 $battery")
        // Needs more than 30 percent battery, so 30 fails and 31 passes.
        environmentAdapter.data[3].state = battery > 30
        environmentAdapter.notifyDataSetChanged()
    }

    /**
     * Passes only when every row, including the ping row, is true. The verdict is computed now and
     * captured by the delayed runnable. Handler() binds to the calling thread's looper, which is
     * the main thread because checkInternet calls this through runOnUiThread.
     */
    private fun setFlag() {
        var mTag = true
        for (bean in environmentAdapter.data) {
            if (!bean.state) mTag = false
        }
        //因为判断都是同步的，则让延迟一下，使结果的显示由差异
        // All checks finish synchronously before this point, so the result is already final. The 3
        // s delay only staggers when the result appears on screen, and each tap of the check
        // button schedules another delayed update.
        Handler().postDelayed({
            if (!mTag) {
                binding?.imageStateApproval?.visibility = View.GONE
                binding?.imageStateUnapproval?.visibility = View.VISIBLE
            } else {
                binding?.imageStateUnapproval?.visibility = View.GONE
                binding?.imageStateApproval?.visibility = View.VISIBLE
            }
            binding?.detectEnvironment?.text = resources.getString(R.string.c00144)
        }, 3000)
    }

    /**
     * Positions outside 0 to 2 leave speed unchanged, while getVoiceSpeed returns 0 for them.
     */
    private fun setVoiceSpeed(position: Int) {

        if (position == 0) speed = VoiceSpeed.VOICE_SPEED_NORMAL.num
        else if (position == 1) speed = VoiceSpeed.VOICE_SPEED_ACCELERATE.num
        else if (position == 2) speed = VoiceSpeed.VOICE_SPEED_VERY_FAST.num
    }

    /**
     * Maps a row position to a VoiceSpeed num for previews without touching the speed field.
     */
    private fun getVoiceSpeed(position: Int): Int {
        return when (position) {
            0 -> VoiceSpeed.VOICE_SPEED_NORMAL.num
            1 -> VoiceSpeed.VOICE_SPEED_ACCELERATE.num
            2 -> VoiceSpeed.VOICE_SPEED_VERY_FAST.num
            else -> 0
        }
    }

    private fun checkInternet(host: String) {
        val runtime = Runtime.getRuntime()
        // Sends one ping with a 5 s deadline on a background thread, so the UI thread is not held
        // until ping exits. The row and then the flag are set on the UI thread.
        ThreadUtil.submit {
            val proc: Process
            try {
                // One packet with a 5 s deadline. waitFor returns the ping exit code, and 0 means
                // a reply arrived.
                proc = runtime.exec("ping -c 1 -w 5 $host")
                val result = proc.waitFor()
                runOnUiThread {
                    //result=0 ping成功 result=1 网络不通
                    environmentAdapter.data[0].state = (result == 0)
                    environmentAdapter.notifyDataSetChanged()
                }
                LogUtil.d("ret $result")
            } catch (ex: Exception) {
            }
            // Runs even when exec or waitFor throws. In that case row 0 keeps its previous state
            // and the verdict is judged with it.
            runOnUiThread { setFlag() }
        }
    }

    override fun showLoadingUI(isShow: Boolean?) {
        // A null argument matches neither branch, so the animation is left as it is.
        isShow?.yes { mLottieAnima.show() }?.otherwise { mLottieAnima.dismiss() }
    }

    override fun toast(content: String?) {
        LogUtil.d("toast $content")
        // Server codes are matched inside the message text. One exact code starts the timed retry
        // loop. Two other codes are removed from the text, and the rest is shown in a dialog.
        // Anything unmatched is toasted on the check page, or shown in the error state before it.
        if ("360801" == content) {
            // Each matching message schedules one more request. The loop goes on only while
            // responses keep producing this message, up to the limit in loopGetResource.
            loopGetResource()
        } else if (content?.contains("2146657") == true) {
            // The code is removed before display, so "ABC2146657" is shown as "ABC".
            handleIdCardExpired(content.replace("2146657", ""))
        } else if (content?.contains("2130273") == true) {
            handleIdCardExpired(content.replace("2130273", ""))
        } else if ("1540449" == content) {
            // Also posts MessageBean(1, ...) on the EventBus, the same event the room-data
            // observer posts when refreshType is 1.
            ToastUtils.showToast(this@EnvironmentMonitorActivity, "双录单状态已变化，请刷新重试")
            EventBus.getDefault().post(MessageBean(1, "双录单状态已变化，请刷新重试"))
        } else {
            // Once the check page is showing, the message is only toasted. Before that, the
            // message goes only to the error view that replaces the loading view.
            val isShow: Boolean = if (null != binding?.llContainer) binding?.llContainer?.visibility == View.VISIBLE else false
            //如果是已经是认证页面则弹窗 否则直接显示状态页面
            if (isShow && !TextUtils.isEmpty(content)) toast(content, Toast.LENGTH_LONG)
            // The loader is hidden in both cases. On the check page the method then returns, so
            // the error view is never shown over it.
            binding?.rlContainer?.visibility = View.GONE
            if (isShow) return
            // Before the check page exists, the error view shows the message and offers the retry
            // button wired in setListener.
            binding?.loadView?.visibility = View.VISIBLE
            binding?.loadView?.showError()
            binding?.loadView?.setTextLoad(content)
            binding?.loadView?.setError(content)
        }
    }

    /**
     * Replaces the loader with the blank state and shows a StopRecordPop with the given text.
     * Unlike the other pops, this one can be closed with the back key.
     */
    private fun handleIdCardExpired(content: String) {
        binding?.rlContainer?.visibility = View.GONE
        binding?.loadView?.visibility = View.VISIBLE
        binding?.loadView?.showBlank()
        val stopRecordPop = StopRecordPop(this, content, null, "立即前往")
        stopRecordPop.setClick(IdCardExpiredClickListener(stopRecordPop, this))
        XPopup.Builder(this)
            .isDestroyOnDismiss(true)
            .dismissOnBackPressed(true)
            .dismissOnTouchOutside(false)
            .popupWidth(DisplayUtils.dp2px(this, 300f))
            .shadowBgColor(resources.getColor(R.color.color_70_282A35))
            .asCustom(stopRecordPop)
            .show()
    }

    /**
     * Only logs; the base class's back callback does nothing else here.
     */
    override fun backPress(t: Any?) {
        LogUtil.d("backPress")
    }

    /***返回键直接关闭页面*/

    override fun onBackPressed() {
        // Finishes without calling super, so leaving this page always closes it outright.
        finish()
        LogUtil.d("onBackPressed")
    }

    override fun createViewModel(): EnvironmentMonitorViewModel {
        return EnvironmentMonitorViewModel()
    }

    override fun getViewBinding(): ActivityEnviromentMonitorBinding {
        return ActivityEnviromentMonitorBinding.inflate(
            layoutInflater
        )
    }

    /**
     * Builds the text-to-speech player with the secret id and key from AppConfig. The play and
     * speed calls above need this to have run first.
     */
    private fun initVoicePlay() {
        mVoice = Voice(this, 0, AppConfig.VOICE_SECRET_ID, AppConfig.VOICE_SECRET_KEY, "")
    }

    override fun navigate(path: String) {
    }

    override fun showEmptyUI(show: Boolean?) {
    }

    override fun showError(isShow: String?) {
    }

    /**
     * Choosing TYPE_ONE adds the role type 2 members, and TYPE_TWO adds role types 3 and 4. They
     * are appended to participantManId and mOwners, so the role type 1 owner added in getRoomData
     * stays in both lists. Members of an earlier choice are taken out first, so a choice made again
     * (after turning GPS on, say, or from a new pop) does not add them twice.
     */
    private fun showAttendantPop(resultCode: Int, captureData: Intent) {
        // Shows the attendant choice in a pop that neither back nor an outside tap closes. For
        // agent A, applicant B and insured C, TYPE_ONE gives [A, B] and a later TYPE_TWO gives [A,
        // C].
        val pop = AttendantPop(this)
        pop.setItemClick(object : IPopClick {
            override fun itemClick(type: String) {
                mOwners.retainAll { it.typeList.contains(Role.TYPE_AGENT) }
                // After the owner list is trimmed, only agent ids remain in the participant list.
                participantManId.retainAll { id -> mOwners.any { it.roleId == id } }
                if (type == IPopClick.TYPE_ONE) {
                    for (role in mRoles) {
                        if (role.typeList.contains(Role.TYPE_APPLICANT)) {
                            participantManId.add(role.roleId)
                            mOwners.add(role)
                        }
                    }
                } else if (type == IPopClick.TYPE_TWO) {
                    for (role in mRoles) {
                        if (role.typeList.contains(Role.TYPE_INSURED) || role.typeList.contains(Role.TYPE_GUARDIAN)) {
                            participantManId.add(role.roleId)
                            mOwners.add(role)
                        }
                    }
                }
                // The pop is handed along so toRecordPage can dismiss it just before launching the
                // recording activity. If a check fails, it stays open for another choice.
                toRecordActivity(2, pop, resultCode, captureData)
            }
        })
        XPopup.Builder(this)
            .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
            .dismissOnBackPressed(false) // 按返回键是否关闭弹窗
            .dismissOnTouchOutside(false) // 点击外边是否关闭弹窗
            .hasShadowBg(false) // 是否显示半透明背景
            .isDarkTheme(false) // 是否使用黑暗模式
            .asCustom(pop)
            .show()
    }

    /**
     * 跳转到录制页面
     */
    private fun toRecordActivity(
        recordType: Int,
        pop: AttendantPop?,
        resultCode: Int,
        captureData: Intent
    ) {
        // When GPS is off, opens the GPS settings and stops here; the user must tap enter again,
        // which asks for capture consent again.
        if (!LocationUtil.getGpsStatus(this)) {
            LocationUtil.goToOpenGps(this)
            return
        }
        if (isWiredHeadset()) {
            // This goes through the overridden toast. The check page is visible at this point, so
            // the text is shown as a long toast and not in the error view.
            toast("请关闭蓝牙耳机或者拔掉有线耳机")
            return
        }
        binding?.rlContainer?.visibility = View.VISIBLE
        // Keeps the loader up while the location is fetched; only the error callback hides it
        // here.
        LocationUtil.autoLocation(this, object : LocationUtil.OnLocationListener {
            override fun location(location: Location) {
                getStreamInfo(location, recordType, pop, resultCode, captureData)
            }

            override fun error(msg: String) {
                binding?.rlContainer?.visibility = View.GONE
                ToastUtils.showToast(this@EnvironmentMonitorActivity, "获取定位信息失败，请稍后再试")
            }
        })
    }

    /**
     * 获取直播流
     */
    private fun getStreamInfo(
        location: Location,
        recordType: Int,
        attendantPop: AttendantPop?,
        resultCode: Int,
        captureData: Intent
    ) {
        // Converts the WGS-84 fix to GCJ-02 and passes elements 0 and 1 to enterRoom in that
        // order.
        val gcj02 =
            CoordinatesTrans.wgs84_To_Gcj02(location.latitude, location.longitude)
        viewModel?.enterRoom(
            mRoomId, ownerManId, participantManId, gcj02[0], gcj02[1]
        )
        // Clears old observers first, so repeated entries do not stack observers and open the
        // recording page twice.
        viewModel?.streamInfo?.removeObservers(this)
        // The branch reads the activity's recordType field, while the recordType parameter is what
        // gets forwarded to toRecordPage.
        viewModel?.streamInfo?.observe(this) { streamBean ->
            if (this.recordType == 2) {
                //双录 进房开启录制
                Socket.singleInstance()
                    .join(this, mRoomId.toString(), ownerManId, streamBean.sigInfo.trtcTermOwnerUserSig) { code, msg ->
                        binding?.rlContainer?.visibility = View.GONE
                        // Code 0 means the socket joined. Any other code shows a message and
                        // finishes the page after 2 s.
                        if (code == 0) {
                            toRecordPage(streamBean, attendantPop, recordType, true, resultCode, captureData)
                        } else {
                            ToastUtils.showToast(this,"双录房间初始化失败")
                            TimerUtil.sleep(2000) { finish() }
                        }
                    }


            } else {
                // Independent recording skips the socket join and opens the local recording page.
                binding?.rlContainer?.visibility = View.GONE
                toRecordPage(streamBean, null, recordType, false, resultCode, captureData)
            }
        }
    }

    /***
     * 获取任务后跳转录制页面
     * **/
    private fun toRecordPage(data: StreamBean, pop: AttendantPop?, type: Int, isRemote: Boolean, resultCode: Int, captureData: Intent) {
        // Requests the task for the room. Each emission builds a RoomOption, sends it as JSON with
        // the ids and capture data, and opens the remote page when isRemote is true, otherwise the
        // local page.
        viewModel?.getTask(mRoomId)
        viewModel?.taskData?.removeObservers(this)
        viewModel?.taskData?.observe(this) { task ->
            val option = RoomOption(type,
                taskType,
                ownerManId,
                data.sigInfo.trtcTermOwnerUserSig,
                data.termId,
                data.sigInfo.trtcUserSig,
                speed,
                AppConfig.VOICE_SECRET_ID,
                AppConfig.VOICE_SECRET_KEY,
                "",
                mRoles,
                mOwners,
                task.checkInABoxCfg)
            var intent: Intent
            //isRemote 区分进入远程录制页面还是本地录制页面
            intent = if (isRemote) Intent(this, RemoteRecordActivity::class.java)
            else  Intent(this, LocalRecordActivity::class.java)
            intent.putExtra("room_option", Gson().toJson(option))
            intent.putExtra("roomId", mRoomId)
            intent.putExtra("termId", data.termId)
            intent.putExtra("drId", drId)
            intent.putExtra("recordType", recordType) //录制类型 1独录  2双录
            intent.putExtra("taskType", taskType) //任务类型

            intent.putExtra("task", Gson().toJson(task))
            intent.putExtra("resultCode", resultCode)
            // The consent Intent and its resultCode are handed on, so the recording activity can
            // start the screen capture.
            intent.putExtra("data2", captureData)
            pop?.dismiss()
            startActivity(intent)
            // Finishing here means the back key on the recording page does not return to this
            // page.
            finish()
        }
    }


    /**
     * Logs every media route, then compares the selected live-audio route's name with "手机". Any
     * other name returns true; below API 16 the name stays "手机" and the result is false.
     */
    private fun linkBlueTooth(): Boolean {
        //根据当前选中的音频路由判断是否连接了蓝牙或有线设备
        val mediaRouter = getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter
        var name = "手机"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //获得路由数量
            val routeCount = mediaRouter.routeCount
            if (routeCount > 0) {
                for (i in 0 until routeCount) {
                    //获得index位置的路由信息
                    val info = mediaRouter.getRouteAt(i)
                    Log.e("RouteInfo", info.toString())
                }
            }
            //当前选中 设备 名
            name = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO).name.toString()
        }
        return !TextUtils.equals(name, "手机")
    }

    private fun linkCurrAudio(): Boolean {
        //切换到通话模式后判断是否插着有线耳机
        var audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // This changes the system-wide audio mode only for the check; the earlier mode is set back.
        val mode = audioManager.mode
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION;
        // The wired-headset flag is read while the communication mode is set.
        val currAudio: Boolean = audioManager.isWiredHeadsetOn
        audioManager.mode = mode
        return currAudio
    }


    /**
     * 耳机是否连接
     */
    private fun isAudioHeadsetOn(): Boolean {
        // On API 23 and later, returns true if any input or output device is wired headphones, a
        // wired headset, Bluetooth SCO or Bluetooth A2DP. Older versions use the AudioManager
        // flags.
        val mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val devices = mAudioManager.getDevices(AudioManager.GET_DEVICES_INPUTS or AudioManager.GET_DEVICES_OUTPUTS)
            for (device in devices) {
                if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                    || device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                ) {
                    return true
                }
            }
            return false
        } else {
            return mAudioManager.isWiredHeadsetOn || mAudioManager.isBluetoothScoOn || mAudioManager.isBluetoothA2dpOn
        }
    }
    /**
     * 是否连接蓝牙耳机或有线耳机
     */
    private fun isWiredHeadset(): Boolean {
        // The results of linkBlueTooth and linkCurrAudio are dropped, and only isAudioHeadsetOn
        // decides.
        linkBlueTooth()
        linkCurrAudio()
        return isAudioHeadsetOn()
    }

    /**
     * Builds four numbered notes, with key phrases colored color_F65348 through
     * StringUtils.toColorSpan.
     */
    private fun createSpannableString(): SpannableStringBuilder {
        val color = ColorTools.getColor(this, R.color.color_F65348)
        var str = SpannableStringBuilder()
        str.append("1.录制前请").append(StringUtils.toColorSpan("关闭来电提醒或设置电话转移、微信通知、禁止戴耳机",color))
        str.append("，否则将导致录制失败。").append("\n")
        str.append("2.录制时需检测是否有来电提醒，如遇系统申请").append(StringUtils.toColorSpan("授权读取电话信息请点击允许",color)).append("。").append("\n")
        str.append("3.参与双录的所有人员全程都要在取景框内，出框可能会导致质检不通过。").append("\n")
        str.append("4.").append(StringUtils.toColorSpan("远程双录链接实时生成，分享给客户后请不要退出此页，否则原远程链接会失效",color)).append("。或可全部准备好后再分享远程链接。")
        return str
    }

    /**
     * Called on every room-data emission. It shows the notice in a 300 dp pop that neither back
     * nor an outside tap closes; NoticeClickListener handles its button.
     */
    fun showNotice() {
        var   mNoticePop: NoticePop = NoticePop(this,
                getString(R.string.c00221),
                createSpannableString(),
                getString(R.string.c00173)
            )
            mNoticePop.setClick(NoticeClickListener())
            XPopup.Builder(this).isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                .dismissOnBackPressed(false) // 按返回键是否关闭弹窗
                .dismissOnTouchOutside(false) // 点击外边是否关闭弹窗
                .popupWidth(DisplayUtils.dp2px(this, 300f)) // 弹窗的宽度
                .shadowBgColor(mNoticePop.resources.getColor(R.color.color_70_282A35))
                .asCustom(mNoticePop)
                .show()

    }

    /**
     * Confirm opens AppConfig.BASEURL joined with UPDATE_APP_URL in a VIEW intent. Cancel does
     * nothing, and an outside tap dismisses the pop even for a forced update.
     */
    private fun showAppVersionPop(appVersionBean: AppVersionBean){
        val appVersionPop = CheckAppVersionPop(this,appVersionBean)
        appVersionPop.setICheckPop(object : ICheckVersionPop{
            override fun confirm(versionBean: AppVersionBean) {
                 val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                val content_url = Uri.parse(AppConfig.BASEURL + AppConfig.UPDATE_APP_URL)
                intent.data = content_url
                startActivity(intent)
            }

            override fun cancel(versionBean: AppVersionBean) {
            }

        })
        XPopup.Builder(this)
            .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
            .dismissOnBackPressed(false) // 按返回键是否关闭弹窗
            .dismissOnTouchOutside(true) // 点击外边是否关闭弹窗
            .hasShadowBg(true) // 是否显示半透明背景
            .isDarkTheme(true) // 是否使用黑暗模式
            .animationDuration(0)
            .asCustom(appVersionPop)
            .show()
    }

    /**
     * 资源未就绪时每5秒重新获取房间数据，最多重试到第10次
     */
    private  fun loopGetResource() {
        // requestCount starts at 1 and is increased before each wait, so at most nine delayed
        // retries run (count 2 to 10). The call that finds 10 shows the error view instead.
        if (requestCount >= 10) {//启动十次
            binding?.rlContainer?.visibility = View.GONE
            binding?.loadView?.visibility = View.VISIBLE
            binding?.loadView?.showError()
            return
        }
        requestCount++
        Observable.timer(5, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {}
                // Runs on the main thread after 5 s. The response goes to the room-data observer,
                // or back to toast() if the server returns the code again.
                override fun onNext(o: Long) {
                    viewModel?.getCreateRoomData(drId, recordType, taskType)
                }

                // Timer errors are ignored, so the loop just stops without showing anything.
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }
}
