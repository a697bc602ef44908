package com.meldara.room.board.tic

import com.tencent.teduboard.TEduBoardController

/**
 * The class a board joins and the board's init parameters. Boards with the same class id share
 * one class; with no id set the class is 0.
 */
class TICClassroomOption {
    @JvmField
    var classId: Int? = null
    var boardInitPara: TEduBoardController.TEduBoardInitParam = TEduBoardController.TEduBoardInitParam()

    fun getClassId(): Int = classId ?: 0
}
