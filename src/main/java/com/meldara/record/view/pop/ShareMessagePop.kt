/*
 * Full-screen popup that lets the user pick people from a list of ShareUser entries and sends the
 * chosen manIds to an ISharePopClick callback. onCreate creates and fills the adapter first,
 * because initView attaches it to the RecyclerView, and then wires the listeners. A selection is
 * held in each ShareUser's state flag. Tapping an item flips that flag, then recounts mData to
 * enable or dim the confirm button.
 */
package com.meldara.record.view.pop

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldara.common.utils.ClickCheck
import com.meldara.record.R
import com.meldara.record.room.adapter.ShareAdapter
import com.meldara.record.room.entity.ShareUser
import com.meldara.xpopup.impl.FullScreenPopupView

class ShareMessagePop(context: Context, shareUsers: ArrayList<ShareUser>) :
    FullScreenPopupView(context) {
    private lateinit var rvPerson: RecyclerView
    private lateinit var tvTips: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView
    /**
     * Set this through setPopClick before confirm can be tapped, because it is lateinit.
     */
    lateinit var mIPopClick: ISharePopClick
    private lateinit var mAdapter: ShareAdapter
    var mData: ArrayList<ShareUser>
    fun setPopClick(click: ISharePopClick) {
        mIPopClick = click
    }

    override fun onCreate() {
        super.onCreate()
        initData()
        initView()
        setListener()
    }

    private fun initData() {
        mAdapter = ShareAdapter()
        mAdapter.replaceData(mData)
    }

    private fun setListener() {
        tvCancel.setOnClickListener { if (ClickCheck.isFastClick()) dismiss() }
        tvConfirm.setOnClickListener {
            if (ClickCheck.isFastClick() && mIPopClick != null) {
                // This collects the manId of every entry whose state is true, in list order. The
                // list is passed to itemClick even when it is empty.
                val userId = ArrayList<String>()
                for (m in mData) {
                    if (m.state) {
                        userId.add(m.manId)
                    }
                }
                mIPopClick.itemClick(userId)
            }
        }
        // 确认按钮不可点击状态（setOnClickListener 会把按钮设为可点击）
        tvConfirm.isClickable = false
        mAdapter.setOnItemClickListener { adapter, view, position ->  // 更改数据状态  所选用户
            val shareUser = mAdapter.getItem(position)
            // If the adapter returns no item for the position, nothing is flipped. Otherwise the
            // item's state is inverted.
            shareUser?.state = !(mAdapter.getItem(position)?.state ?: false)
            mAdapter.notifyItemChanged(position)
            // 判定确定按钮 是否可以点击
            var size = 0
            for (m in mData) {
                if (m.state) {
                    size++
                }
            }
            // For example, selecting one item gives size 1, which makes confirm clickable at full
            // opacity. Deselecting it gives 0, which makes confirm unclickable again at alpha 0.5.
            if (size > 0) {
                tvConfirm.isClickable = true
                tvConfirm.alpha = 1f
            } else {
                tvConfirm.isClickable = false
                tvConfirm.alpha = 0.5f
            }
        }
    }

    private fun initView() {
        tvTips = findViewById(R.id.tv_tips)
        rvPerson = findViewById(R.id.rv_person)
        tvCancel = findViewById(R.id.tv_cancel)
        tvConfirm = findViewById(R.id.tv_confirm)
        // 确认按钮不可点击状态
        tvConfirm.alpha = 0.5f
        rvPerson.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvPerson.adapter = mAdapter
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_share_message
    }

    init {
        // mData has no initializer, so it is assigned here. This runs at construction time, before
        // onCreate reads it in initData.
        mData = shareUsers
    }
}
