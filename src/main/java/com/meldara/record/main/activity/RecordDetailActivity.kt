/*
 * Shows the detail of one recording order and offers its recording buttons. initialize first gives
 * each of five lists a vertical layout and its adapter. It then registers the recordInfo observer,
 * and only after that reads drId and starts the request. When recordInfo delivers, the observer
 * hides the loading animation, fills the tips row and calls showOrder. showOrder fills all five
 * lists and then sets the buttons, which open EnvironmentMonitorActivity. mDrId is read once and
 * shared with the order list's item click.
 */
package com.meldara.record.main.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldara.common.Const
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.ToastUtils
import com.meldara.library_base.activity.BaseViewBindActivity
import com.meldara.record.R
import com.meldara.record.databinding.ActivityRecordDetailBinding
import com.meldara.record.entity.OrderInfo
import com.meldara.record.main.adapter.ItemClick
import com.meldara.record.main.adapter.OrderInfoAdapter
import com.meldara.record.room.activity.EnvironmentMonitorActivity
import com.meldara.record.room.activity.HistoryActivity
import com.meldara.record.room.entity.DrInfo
import com.meldara.record.util.LottieAnimationUtils
import com.meldara.record.vm.RecordDetailViewModel
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 双录单详情: the order, applicant, insured, guardian and channel of the "drId" extra
 * (/DRecord/GetDRecordDetail), and the local / remote recording buttons.
 */
class RecordDetailActivity : BaseViewBindActivity<ActivityRecordDetailBinding, RecordDetailViewModel>() {

    /**
     * Created in initView, which runs before initData shows the animation and before the observer
     * dismisses it.
     */
    private lateinit var mLottieAnima: LottieAnimationUtils
    private val mOrderAdapter = OrderInfoAdapter()
    private val mApplicantAdapter = OrderInfoAdapter()
    private val mInsuredAdapter = OrderInfoAdapter()
    private val mGuardianAdapter = OrderInfoAdapter()
    private val mChannelAdapter = OrderInfoAdapter()
    /**
     * Stays 0 when the "drId" extra is missing, and 0 is still sent to the view model.
     */
    private var mDrId = 0

    override fun initialize(savedInstanceState: Bundle?) {
        initView()
        setListener()
        // Runs last, so the observer and the animation already exist when the request starts.
        initData()
    }

    private fun initView() {
        mLottieAnima = LottieAnimationUtils(this)
        initList(binding?.rvOrder, mOrderAdapter)
        initList(binding?.rvApplicant, mApplicantAdapter)
        initList(binding?.rvInsured, mInsuredAdapter)
        initList(binding?.rvGuardian, mGuardianAdapter)
        initList(binding?.rvChannel, mChannelAdapter)
    }

    private fun initList(rv: RecyclerView?, adapter: OrderInfoAdapter) {
        rv?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv?.adapter = adapter
    }

    private fun setListener() {
        binding?.titleBar?.setBtnBackClickListener {
            if (ClickCheck.isFastClick()) {
                finish()
            }
        }
        // The 双录状态 row (once recorded) opens the recordings of this order.
        mOrderAdapter.setItemClick(object : ItemClick {
            override fun itemClick() {
                if (ClickCheck.isFastClick()) {
                    val intent = Intent(this@RecordDetailActivity, HistoryActivity::class.java)
                    // Passes the id from the intent extra. By contrast, toEnvironmentPage passes
                    // drComm.drId from the response.
                    intent.putExtra("drId", mDrId)
                    startActivity(intent)
                }
            }
        })
        viewModel?.recordInfo?.observe(this) {
            mLottieAnima.dismiss()
            binding?.tvTips?.text = it.data.showParticipant
            // The text is set even when empty; the row is hidden only when showParticipant is null
            // or empty.
            binding?.llTips?.visibility = if (it.data.showParticipant.isNullOrEmpty()) View.GONE else View.VISIBLE
            showOrder(it.data.drInfo)
        }
    }

    private fun initData() {
        mDrId = intent.getIntExtra("drId", 0)
        mLottieAnima.show()
        viewModel?.getRecordInfo(mDrId)
    }

    private fun showOrder(info: DrInfo) {
        // Four rows in fixed order. The buy id is concatenated onto "" to give a String, and
        // addtime is converted to Long for strToDate.
        mOrderAdapter.setNewData(arrayListOf<OrderInfo?>(
            OrderInfo("产品名称", info.product.productName),
            OrderInfo("投保单号", "" + info.comm.buyId),
            OrderInfo("双录状态", getLabel(info.drComm.status)),
            OrderInfo("创建时间", strToDate(info.drComm.addtime.toLong()))
        ))
        mApplicantAdapter.setNewData(arrayListOf<OrderInfo?>(
            OrderInfo("姓名", info.applicant.name),
            OrderInfo("证件号码", info.applicant.identityId),
            OrderInfo("手机号", info.applicant.phone)
        ))
        val insured = ArrayList<OrderInfo?>()
        info.insured.forEach {
            insured.add(OrderInfo("姓名", it.name))
            insured.add(OrderInfo("证件号码", it.identityId))
            insured.add(OrderInfo("与投保人关系", it.extInfo.relationDesc))
        }
        mInsuredAdapter.setNewData(insured)
        binding?.llInsured?.visibility = if (insured.isEmpty()) View.GONE else View.VISIBLE
        // Two rows per guardian. As with the insured, an empty list hides the guardian section.
        val guardian = ArrayList<OrderInfo?>()
        info.guardian.forEach {
            guardian.add(OrderInfo("姓名", it.name))
            guardian.add(OrderInfo("证件号码", it.identityId))
        }
        mGuardianAdapter.setNewData(guardian)
        binding?.llGuardian?.visibility = if (guardian.isEmpty()) View.GONE else View.VISIBLE
        mChannelAdapter.setNewData(arrayListOf<OrderInfo?>(
            OrderInfo("代理人", info.agent.name),
            OrderInfo("执业证号", info.agent.licence),
            OrderInfo("所属机构", info.agent.instName)
        ))
        // Runs on each delivery, so the buttons always reflect the latest status and remote types.
        setButton(info)
    }

    /**
     * Orders that can still be recorded (0 待录制, 3 驳回重录, 4 驳回补录) show the local button when
     * remote type 1 is allowed and the remote button when 2 is; others show neither.
     */
    private fun setButton(info: DrInfo) {
        val types = info.comm.remoteTypeList
        val canRecord = info.drComm.status == Const.ORDER_STATUS_RECORDING || info.drComm.status == Const.ORDER_STATUS_REJECT_RECORDING || info.drComm.status == Const.ORDER_STATUS_REJECT_ADDITIONAL_RECORDING
        // Both labels are reset on every call, before visibility is decided.
        binding?.tvLocalRecord?.text = resources.getString(R.string.c0011)
        binding?.tvRemoteRecord?.text = resources.getString(R.string.c0010)
        binding?.tvLocalRecord?.visibility = if (canRecord && types.contains(1)) View.VISIBLE else View.GONE
        binding?.tvRemoteRecord?.visibility = if (canRecord && types.contains(2)) View.VISIBLE else View.GONE
        // Each listener captures this delivery's info, and a later call to setButton replaces it.
        binding?.tvLocalRecord?.setOnClickListener {
            if (ClickCheck.isFastClick()) toEnvironmentPage(Const.RECORD_TYPE_LOCAL, info)
        }
        binding?.tvRemoteRecord?.setOnClickListener {
            if (ClickCheck.isFastClick()) toEnvironmentPage(Const.RECORD_TYPE_REMOTE, info)
        }
    }

    /**
     * Passes the record type, the current task type, drComm.drId and the product name as extras.
     */
    private fun toEnvironmentPage(type: Int, info: DrInfo) {
        val intent = Intent(this, EnvironmentMonitorActivity::class.java)
        intent.putExtra("record_type", type)
        intent.putExtra("taskType", info.drComm.currTaskType)
        intent.putExtra("drId", info.drComm.drId)
        intent.putExtra("productName", info.product.productName)
        startActivity(intent)
    }

    //0 待录制， 1 待上传， 2 质检中， 3 驳回重录， 4 驳回补录， 5 已完成
    private fun getLabel(status: Int): String {
        // A status matching none of the six constants, for example 6, shows "已关闭".
        return when (status) {
            Const.ORDER_STATUS_RECORDING -> "待录制"
            Const.ORDER_STATUS_UPLOADING -> "待上传"
            Const.ORDER_STATU_QUALITY -> "质检中"
            Const.ORDER_STATUS_REJECT_RECORDING -> "驳回重录"
            Const.ORDER_STATUS_REJECT_ADDITIONAL_RECORDING -> "驳回补录"
            Const.ORDER_STATUS_PASS -> "已完成"
            else -> "已关闭"
        }
    }

    private fun strToDate(time: Long): String {
        // Treats time as seconds: 60 becomes 60000 ms. The pattern is formatted in the device's
        // default time zone.
        return SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(time * 1000L))
    }

    override fun getViewBinding(): ActivityRecordDetailBinding {
        // Inflates without a parent view.
        return ActivityRecordDetailBinding.inflate(layoutInflater)
    }

    override fun createViewModel(): RecordDetailViewModel {
        return RecordDetailViewModel()
    }

    override fun showLoadingUI(isShow: Boolean?) {
    }

    override fun showEmptyUI(isShow: Boolean?) {
    }

    override fun showError(isShow: String?) {
    }

    override fun backPress(o: Any?) {
    }

    override fun navigate(path: String?) {
    }

    override fun toast(content: String?) {
        // Hides the loading animation first, so a message shown instead of data does not leave it
        // running.
        mLottieAnima.dismiss()
        ToastUtils.showToast(this, content)
    }
}
