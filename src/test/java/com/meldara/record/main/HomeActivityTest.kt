/*
 * Tests the home screen's two tabs and the certify prompt, each against a HomeSession built for
 * the agent the test needs. session is nullable because each test creates its own, and tearDown
 * stops it only if one was set. pops() lists the StopRecordPop views added straight into the
 * content frame, which is how a test finds the prompt and sees it removed.
 */
package com.meldara.record.main

import android.view.ViewGroup
import android.widget.TextView
import com.meldara.record.R
import com.meldara.record.main.activity.CertificateActivity
import com.meldara.record.main.activity.HomeActivity
import com.meldara.record.main.fragment.ReadyRecordFragment
import com.meldara.record.view.pop.StopRecordPop
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private var session: HomeSession? = null

    @After
    fun tearDown() {
        session?.stop()
    }

    private fun HomeActivity.pops() =
        findViewById<ViewGroup>(android.R.id.content).let { c -> (0 until c.childCount).map { c.getChildAt(it) } }
            .filterIsInstance<StopRecordPop>()

    @Test
    fun taskAndMineTabsSwitchWithTheirIcons() {
        session = HomeSession()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val binding = home.binding!!
        // Waits for the task page's rows so the first server load is done before the tabs switch.
        waitFor { home.page(ReadyRecordFragment::class.java).rows().isNotEmpty() }

        tap(binding.llMe)
        // The mine tab moves the pager to page 1 and swaps both tab icons; the task tab moves it
        // back to 0 and restores them.
        assertEquals(1, binding.viewPager.currentItem)
        assertEquals(R.mipmap.icon_unselect_me, shadowOf(binding.imageMine.background).createdFromResId)
        assertEquals(R.mipmap.icon_unselect_video, shadowOf(binding.imageTask.background).createdFromResId)

        tap(binding.llTask)
        assertEquals(0, binding.viewPager.currentItem)
        assertEquals(R.mipmap.icon_me, shadowOf(binding.imageMine.background).createdFromResId)
        assertEquals(R.mipmap.icon_video, shadowOf(binding.imageTask.background).createdFromResId)
        // a certified agent whose certificate is valid is not prompted
        assertTrue(home.pops().isEmpty())
    }

    @Test
    fun anUncertifiedAgentIsPromptedToCertify() {
        // With this ID the agent is uncertified, so home raises the prompt titled with c00137.
        session = HomeSession("310115199005214029")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitFor { home.pops().isNotEmpty() }
        val pop = home.pops().single()
        assertEquals(home.getString(R.string.c00137), pop.findViewById<TextView>(R.id.tv_title).text.toString())

        // Confirming starts the certificate screen and removes the prompt.
        tap(pop.findViewById(R.id.stop_record))
        assertEquals(CertificateActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.pops().isEmpty())
    }
}
