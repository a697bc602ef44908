/*
 * Tests SMS login on the login screen and the slider puzzle's hit checks. The session is declared
 * before the screen, so field order points the app at the local server before the screen is built.
 * The account and code fields are looked up once and reused by every test. The happy path goes
 * through smsLogin. The validation test taps commit in a series of bad states and reads each
 * toast. The slider test checks the puzzle data alone, with no screen.
 */
package com.meldara.record.launch

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import com.meldara.common.Const
import com.meldara.record.R
import com.meldara.record.entity.UnionVerifyCheck.BodyBean.HoleCheck.MoveTypeEnum
import com.meldara.record.main.activity.HomeActivity
import com.meldara.record.main.tap
import com.meldara.record.main.waitFor
import com.meldara.record.view.LoginEditText
import com.meldara.record.view.pop.SlidingBlockPop
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhoneLoginTest {
    private val session = LaunchSession()
    private val login = Robolectric.buildActivity(LoginNewActivity::class.java).setup().get()
    private val account = login.findViewById<LoginEditText>(R.id.let_edittext_account)
    private val code = login.findViewById<LoginEditText>(R.id.let_edittext_verification)

    @After
    fun tearDown() = session.stop()

    @Test
    fun smsCodeAfterTheSliderCheckLogsInAndOpensHome() {
        session.smsLogin(login, "13800000002")

        // While the countdown runs, the send control's text ends with the resend suffix, which
        // shows the code was sent.
        assertTrue(code.findViewById<TextView>(R.id.tv_msg).text.endsWith("s后重新发送"))
        waitFor { login.isFinishing }
        assertEquals(HomeActivity::class.java.name, session.started()!!.component!!.className)
        // The stored token carries the Bearer prefix and a refresh token is kept beside it.
        assertTrue(session.preferences.getString(Const.TOKEN_KEY).startsWith("Bearer "))
        assertTrue(session.preferences.getString(Const.REFRESH_TOKEN).isNotEmpty())
        assertEquals("13800000002", session.preferences.getString(Const.USER_ACCOUNT_PHONE))
    }

    private fun commitShows(): String? {
        tap(login.findViewById(R.id.tv_commit))
        return lastToast()
    }

    @Test
    fun emptyOrMalformedFieldsGetTheCodesOwnMessages() {
        // An empty account gives c00211 and shows the warning group; a seven-digit account gives
        // the same, and only an eleven-digit one moves on to the empty code's c00212.
        assertEquals("c00211", commitShows())
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.group_exclamation_point).visibility)
        account.setText("1380000")
        assertEquals("c00211", commitShows())
        account.setText("13800000002")
        assertEquals("c00212", commitShows())
        code.setText("123456")
        // the agreement is not ticked: its own text is the message
        assertEquals(login.findViewById<TextView>(R.id.tv_message).text.toString(), commitShows())

        account.setText("")
        login.sendCode()
        // Send-code checks the account as commit does, so an empty account gives c00211 here too.
        assertEquals("c00211", lastToast())
        // ID mode checks the ID number instead
        tap(login.findViewById(R.id.v_touch_manner))
        // Differs only in its last character from the number IdentityLoginTest logs in with, and
        // is rejected with c00202.
        account.setText("110105198503123011")
        assertEquals("c00202", commitShows())
    }

    @Test
    fun theSliderPassesOnlyFromThePieceToTheGap() {
        // One 1×1 bitmap serves as both images, since only coordinates are checked.
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        // a 680-wide puzzle shown 340 wide: piece at x 50, gap at x 500, side 90
        val puzzle = SlidingBlockPop.DataBean(680, 390, 500, 50, 100, "", "", 78, bitmap, bitmap)
        // The shown sizes are half of 680 and 390, a scale of 0.5, set before initData(): the
        // piece's x 50 then sits at 25 on screen and the gap's x 500 at 250.
        puzzle.screenWidth = 340f
        puzzle.screenHeight = 195f
        puzzle.initData()

        // A start at x 25 or 2.5 counts as on the piece, x 48 does not, nor does y 72.5; for the
        // seek bar y -250 passes and y 50 fails.
        assertTrue(puzzle.checkStartXY(25f, 50f, MoveTypeEnum.BITMAP))
        assertTrue(puzzle.checkStartXY(2.5f, 50f, MoveTypeEnum.BITMAP))
        assertFalse(puzzle.checkStartXY(48f, 50f, MoveTypeEnum.BITMAP))
        assertFalse(puzzle.checkStartXY(25f, 72.5f, MoveTypeEnum.BITMAP))
        assertTrue(puzzle.checkStartXY(0f, -250f, MoveTypeEnum.SEEKBAR))
        assertFalse(puzzle.checkStartXY(0f, 50f, MoveTypeEnum.SEEKBAR))
        // the end must lie within 15 px of start + (500 - 50) / 2
        assertTrue(puzzle.checkEndXY(25f, 250f, 50f, MoveTypeEnum.BITMAP))
        assertTrue(puzzle.checkEndXY(25f, 264f, 50f, MoveTypeEnum.SEEKBAR))
        // 264, which is 14 from 250, passes for the seek bar; 265, 15 from it, fails for the
        // bitmap; 200 falls 50 short.
        assertFalse(puzzle.checkEndXY(25f, 265f, 50f, MoveTypeEnum.BITMAP))
        assertFalse(puzzle.checkEndXY(25f, 200f, 50f, MoveTypeEnum.BITMAP))
    }
}
