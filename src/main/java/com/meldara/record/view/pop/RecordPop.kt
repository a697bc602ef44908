/*
 * Full-screen popup that lists a task's segments and the roles taking part, with a record button
 * and a back control. Both controls forward to a ViewClickListener. The constructor values are
 * stored in init. onCreate then looks up the views, attaches the listeners and fills in the text.
 * getImplLayoutId chooses the local or the remote layout from the type. setViewClickListener must
 * be called before any tap, because the listener is lateinit and is read without a check.
 */
package com.meldara.record.view.pop

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.log.LogUtil
import com.meldara.record.R
import com.meldara.record.common.CommonConstant
import com.meldara.room.Role
import com.meldara.room.task.Task
import com.meldara.xpopup.impl.FullScreenPopupView
import com.google.gson.Gson

class RecordPop(context: Context, isAgent: Boolean, type: Int, task: Task, roles: ArrayList<Role>) : FullScreenPopupView(context) {
    /**
     * getImplLayoutId compares this with CommonConstant.TYPE_RECORD_LOCAL, and any other value
     * selects pop_remote_record.
     */
    private var mType:Int = 0
    private var mIsAgent = false
    private var mTask: Task
    private lateinit var tvTip: TextView
    private lateinit var tvMessage: TextView
    private lateinit var tvRecord: TextView
    var mRoles: ArrayList<Role>
    private lateinit var lrBack: RelativeLayout
    /**
     * If a control is tapped before setViewClickListener is called, reading this throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mClickListener: ViewClickListener

    init {
        mType = type
        mTask = task;
        mIsAgent = isAgent
        mRoles = roles
    }


    override fun onCreate() {
        super.onCreate()

        initView()
        setListener()

        // initConfig must run after initView because it writes into the TextViews that initView
        // looks up.
        initConfig()
    }

    private fun initView() {
        this.tvTip = findViewById(R.id.tv_tips);
        this.tvMessage = findViewById(R.id.tv_message)
        this.tvRecord = findViewById(R.id.tv_record)
        this.lrBack = findViewById(R.id.back)
    }

    private fun setListener() {
        tvRecord.setOnClickListener {
            if (ClickCheck.isFastClick()){
                mClickListener.onStartRecord();
            }
        }

        lrBack.setOnClickListener {
            if (ClickCheck.isFastClick()){
                mClickListener.back();
            }

        }
    }

    private fun initConfig(){
        val message = StringBuffer();
        // Each segment becomes one line of the form "index .name", and lines are separated by
        // newlines with none at the end. For example, segments (1, Intro) and (2, Main) give "1
        // .Intro\n2 .Main".
        for (m in mTask.segments){
            if (message.isNotEmpty()){
                message.append("\n" + m.mainProcIdx.toString() + " ." + m.name)
            }else{
                message.append(m.mainProcIdx.toString() + " ." + m.name)
            }
        }

        val tips = StringBuffer()
        // This reads mRoles[0], so an empty roles list throws here.
        LogUtil.d("task ----> " + Gson().toJson(mRoles[0].typeList));
        for (n in mRoles){
            val chars = StringBuffer();
            // A role's type names are joined with "/" in ascending type order and placed directly
            // before the role name. For types [2, 1], the result is name(1)/name(2) followed by
            // the role name. Roles are separated by "、".
            for(i in n.typeList.sorted()){
                if (chars.isEmpty()){
                    chars.append(Role.getRoleTypeName(i))
                }else{
                    chars.append("/" + Role.getRoleTypeName(i))
                }
            }

            if (tips.isEmpty()){
                tips.append(chars.toString() + n.name);
            }else{
                tips.append("、" + chars + n.name);
            }
        }

        // The tip text is the c0045 string followed directly by the joined role list.
        tvTip.setText("${context.getString(R.string.c0045)}" + tips)
        tvMessage.setText(message.toString())

        // When mIsAgent is false, the record button is set to GONE, so it is hidden and takes no
        // space.
        if (!mIsAgent){
            tvRecord.setVisibility(View.GONE)
        }
    }

    fun setViewClickListener(clickListener: ViewClickListener){
        mClickListener = clickListener
    }

    override fun getImplLayoutId(): Int {
        return if (mType == CommonConstant.TYPE_RECORD_LOCAL) R.layout.pop_record else R.layout.pop_remote_record
    }

    interface ViewClickListener{
        fun onStartRecord();
        fun back();
    }

}
