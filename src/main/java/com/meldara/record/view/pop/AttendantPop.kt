/*
 * Shows a bottom sheet listing three fixed entries and reports which one the user taps. onCreate
 * binds the views, fills the adapter and attaches listeners in that order, because initData and
 * setListener use the views bound in initView. setItemClick must run before an item is tapped,
 * since mIPopClick is lateinit.
 */
package com.meldara.record.view.pop

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldara.common.utils.ClickCheck
import com.meldara.record.R
import com.meldara.record.room.adapter.BottomAdapter
import com.meldara.xpopup.core.BottomPopupView

/**
 * 助手弹框
 */
class AttendantPop(context: Context) : BottomPopupView(context) {

    private val mAdapter = BottomAdapter()
    private val datas = ArrayList<String>()

    override fun getImplLayoutId(): Int = R.layout.pop_attendant
    private lateinit var recyclerView: RecyclerView
    private lateinit var tvCancel: TextView
    private lateinit var imageCancel: ImageView
    private lateinit var mIPopClick: IPopClick


    override fun onCreate() {
        super.onCreate()
        initView()
        initData()
        setListener()
    }

    fun setItemClick(iPopClick: IPopClick) {
        mIPopClick = iPopClick
    }

    private fun initView() {
        recyclerView = findViewById(R.id.rv_data)
        tvCancel = findViewById(R.id.tv_cancel)
        imageCancel = findViewById(R.id.cancel)
    }

    /**
     * Entries are added in the order TYPE_THREE, TYPE_ONE, TYPE_TWO, so position 0 holds
     * TYPE_THREE.
     */
    private fun initData() {
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        datas.add(IPopClick.TYPE_THREE)
        datas.add(IPopClick.TYPE_ONE)
        datas.add(IPopClick.TYPE_TWO)
        mAdapter.addData(datas)
        recyclerView.adapter = mAdapter
    }

    private fun setListener() {
        tvCancel.setOnClickListener {
            if (ClickCheck.isFastClick())
                dismiss()
        }
        imageCancel.setOnClickListener {
            if (ClickCheck.isFastClick())
                dismiss()
        }

        // Passes the adapter's own string at the tapped position, not the index, to itemClick.
        // Both cancel controls only dismiss and never call mIPopClick.
        mAdapter.setOnItemClickListener { _, _, position ->
            if (ClickCheck.isFastClick()) mIPopClick.itemClick(mAdapter.data[position])
        }
    }

}
