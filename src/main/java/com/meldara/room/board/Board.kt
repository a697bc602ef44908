/*
 * Wraps a TEduBoardController whiteboard for one Room. create must run first: it builds
 * credentials from the app config and the room's IM user id and signature, then sets drawing
 * options. It then initialises the controller under the room id, places its render view in the
 * given container, enables data sync and registers the callback. The other methods pass straight
 * through to the controller, and destroy undoes create in reverse.
 */
package com.meldara.room.board

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.meldara.common.AppConfig
import com.meldara.room.Room
import com.meldara.room.board.tic.TICClassroomOption
import com.tencent.teduboard.TEduBoardController

class Board(room: Room, context: Context) {

    /**
     * Supplies the IM identity and room id read in create and is also handed to the callback.
     */
    private var mRoom: Room = room

    var mBoard: TEduBoardController = TEduBoardController(context)
    /**
     * Created with the board but registered only at the end of create and removed again in
     * destroy.
     */
    var callback: BoardCallback = BoardCallback(mRoom)

    fun create(view: FrameLayout, param: BoardParam) {
        val sdkAppId = AppConfig.SOCKET_IM_APP_ID
        val userId = mRoom.roomOption.imUserId
        val tlsSig = mRoom.roomOption.imUserSig
        // The whiteboard authenticates with the IM app id, user id and signature rather than
        // separate credentials.
        val authParam = TEduBoardController.TEduBoardAuthParam(sdkAppId, userId, tlsSig)
        val brushColor = TEduBoardController.TEduBoardColor(Color.BLACK)
        val boardInitParam = TEduBoardController.TEduBoardInitParam()
        boardInitParam.brushColor = brushColor
        boardInitParam.smoothLevel = 0f
        boardInitParam.formulaEnable = true
        boardInitParam.pinchToZoomEnable = true
        // Ratio comes in as a string from BoardParam and is passed on unchanged.
        boardInitParam.ratio = param.ratio
        boardInitParam.timSync = false
        boardInitParam.brushThin = 200
        mBoard.setLogLevel(0)

        // 设置远程自定义鼠标的可见性
        val visible = TEduBoardController.RemoteCursorVisible()
        visible.drawing = false
        visible.moving = false
        boardInitParam.remoteCursorVisible = visible
        boardInitParam.customCursorIcon = true

        // 在这里初始化课堂ID
        val classroomOption = TICClassroomOption()
        // The room id serves as the class id, and init receives it through classroomOption.
        classroomOption.classId = mRoom?.roomId
        classroomOption.boardInitPara = boardInitParam

        //初始化相关参数，boardInitParam初始化白板对象的相关参数
        mBoard.init(
            // 鉴权参数，用于初始化SDK对象
            authParam,
            //Classroom ID，classId是TEduBoardController对象匹配的组别
            classroomOption.getClassId(),
            // boardInitParam用于初始化TEduBoardController对象的相关参数信息
            classroomOption.boardInitPara
        )
//  添加白板作为子View
        val layoutParam = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // The render view exists only after init, so it is fetched after the call above.
        val renderView: View = mBoard.getBoardRenderView()
        mBoard.addBoardViewToContainer(view, renderView, layoutParam)

//        开启数据同步
        mBoard.setDataSyncEnable(true)
        mBoard.addCallback(callback)
    }

    /**
     * Removes the callback first, so later reset and uninit events no longer reach the room, then
     * resets and uninitialises the controller.
     */
    fun destroy() {
        mBoard.removeCallback(callback)
        mBoard.reset()
        mBoard.uninit()
    }

    /**
     * needSwitch is passed through and decides whether the new page becomes current.
     */
    fun addPage(url: String, mode: Int, type: Int, needSwitch: Boolean) {
        mBoard.addBoard(url, mode, type, needSwitch)
    }

    fun clear() {
        mBoard.clear(false)

    }

    fun next() {
        mBoard.nextBoard()

    }
    fun prev() {
      mBoard.prevBoard()
    }
    /**
     * Jumps to the given board of a file at the given index.
     */
    fun switch_(filePath: String,boardId: String,index:Int) {
        mBoard.switchFile(filePath, boardId, index)
    }

    fun setScaleToolRatio(){
        // The ratio passed is always 1.
        mBoard.setScaleToolRatio(1)
    }

    /**
     * Adds the list of images as one file under the given title.
     */
    fun addImageFile(list: List<String>,title:String,newSwitch:Boolean) {
        mBoard.addImagesFile(list, title, newSwitch)
    }

    /**
     * Sets the board zoom with an integer scale.
     */
    fun turnToZoom(scale:Int) {
        mBoard.setBoardScale(scale)
    }
}
