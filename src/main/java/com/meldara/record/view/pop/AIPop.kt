/*
 * Shows a full-screen report of recording results: each SegmentResult becomes one header row
 * followed by one row per procList entry, with an error-count summary above the list. The
 * constructor supplies all the data. onCreate binds the views, adds rows to the list the adapter
 * already holds, then sets the subtitle and whether the replenish controls are visible. Button
 * taps go to the ViewClickListener passed to setClick, which must be set before the user taps
 * anything.
 */
package com.meldara.record.view.pop

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldara.common.otherwise
import com.meldara.common.utils.ClickCheck
import com.meldara.common.yes
import com.meldara.record.R
import com.meldara.record.common.CommonConstant
import com.meldara.record.room.adapter.AIPopAdapter
import com.meldara.record.room.entity.QualityEntity
import com.meldara.record.view.ShadowBtView
import com.meldara.room.task.SegmentResult
import com.meldara.room.task.SubsegmentResult
import com.meldara.xpopup.impl.FullScreenPopupView

/**
 * ai报告
 */
@SuppressLint("ViewConstructor")
class AIPop(
    context: Context,
    private val mType: Int,
    private val mSegmentResults: ArrayList<SegmentResult>,
    private val errCount: Int,
    private val mIsReplenish: Boolean
) : FullScreenPopupView(context) {

    /**
     * This list is handed to the adapter in initView, and fillRows fills the same instance
     * afterwards, so its rows are what the report shows.
     */
    private var mQualityEntities = ArrayList<QualityEntity>()
    private lateinit var mAdapter: AIPopAdapter
    /**
     * Unset until setClick runs, so a tap before then throws UninitializedPropertyAccessException
     * from the handlers in setListener.
     */
    private lateinit var mClick: ViewClickListener

    override fun onCreate() {
        super.onCreate()
        // Order matters: fillRows and setListener both use views that initView binds, so calling
        // either first throws on an unset lateinit property.
        initView()
        fillRows()
        setListener()
    }

    override fun getImplLayoutId(): Int {
        // The layout depends on whether mType equals TYPE_RECORD_LOCAL, but initView looks up the
        // same ids whichever layout is inflated.
        return (mType == CommonConstant.TYPE_RECORD_LOCAL).yes { R.layout.pop_ai_local_report }.otherwise { R.layout.pop_ai_report }
    }

    fun setClick(viewClickListener: ViewClickListener) {
        mClick = viewClickListener
    }

    private lateinit var tvSubtitle: TextView
    private lateinit var tvTitle: TextView
    private lateinit var rvReport: RecyclerView
    private lateinit var tvFinish: ShadowBtView

    /**本次录制通过状态*/
    private lateinit var tvPassStatus: TextView

    /**补充录制*/
    private lateinit var tvAdditional: ShadowBtView

    private fun initView() {
        tvSubtitle = findViewById(R.id.tv_subtitle)
        tvTitle = findViewById(R.id.tv_title)
        rvReport = findViewById(R.id.rv_report)
        tvFinish = findViewById(R.id.tv_finish)
        tvPassStatus = findViewById(R.id.tv_pass_state)
        tvAdditional = findViewById(R.id.tv_additional)

        rvReport.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapter = AIPopAdapter(mQualityEntities)
        rvReport.adapter = mAdapter
    }

    /**
     * Rows come out in segment order. Each segment first gets a type 0 row whose name is
     * "mainProcIdx.mainProcName" with an empty message. Then each procList item gets a type 1 row
     * with its own name, state and errmsg. For example, two segments with three and zero procs
     * give five rows: header, three children, header. An empty mSegmentResults makes the range
     * 0..-1, so no rows are added.
     */
    private fun fillRows() {
        for (i in 0..mSegmentResults.size - 1) {
            mQualityEntities.add(
                QualityEntity(
                    0,
                    SubsegmentResult(
                        mSegmentResults[i].loopIdx,
                        mSegmentResults[i].mainProcId,
                        "${mSegmentResults[i].mainProcIdx}.${mSegmentResults[i].mainProcName}",
                        mSegmentResults[i].state,
                        ""
                    )
                )
            )
            // Child rows take loopIdx from their parent segment.
            for (j in 0..mSegmentResults[i].procList.size - 1) {
                var result = SubsegmentResult(
                    mSegmentResults[i].loopIdx,
                    mSegmentResults[i].procList[j].procId,
                    mSegmentResults[i].procList[j].procName,
                    mSegmentResults[i].procList[j].state,
                    mSegmentResults[i].procList[j].errmsg,
                )
                mQualityEntities.add(
                    QualityEntity(
                        1,
                        result
                    )
                )
            }
        }
        // Runs after the rows are built, but reads only errCount and mIsReplenish, not the rows.
        refreshTitleView()
    }

    /**
     * Each handler calls mClick only when ClickCheck.isFastClick() returns true. The back control
     * is looked up here by R.id.back rather than bound in initView.
     */
    private fun setListener() {
        tvFinish.setOnClickListener(OnClickListener {
            if (ClickCheck.isFastClick())
                mClick.finishRecord()
        })

        tvAdditional.setOnClickListener {
            if (ClickCheck.isFastClick())
               mClick.additionalRecord()
        }

        findViewById<RelativeLayout>(R.id.back).setOnClickListener {
            if (ClickCheck.isFastClick())
                mClick.back()
        }

    }

    /**
     * Any nonzero errCount, including a negative one, takes the second branch and fills the c0082
     * format argument; zero shows c0081 instead. mIsReplenish shows or hides the replenish button
     * and the pass-status text together.
     */
    private fun refreshTitleView() {
        if (errCount == 0) {
            tvSubtitle.text = resources.getString(R.string.c0081)
            tvSubtitle.setTextColor(ColorStateList.valueOf(resources.getColor(R.color.color_0FC58F)))
        } else {
            tvSubtitle.text =
                resources.getString(R.string.c0082, errCount)
            tvSubtitle.setTextColor(ColorStateList.valueOf(resources.getColor(R.color.color_F65348)))
        }
        if (!mIsReplenish) {
            tvAdditional.visibility = View.GONE
            tvPassStatus.visibility = View.GONE
        } else {
            tvAdditional.visibility = View.VISIBLE
            tvPassStatus.visibility = View.VISIBLE
        }
    }
}
