/*
 * Checks that each agreement link in the login screen's message text opens WebViewActivity. The
 * page loaded must be the matching one on the server that LaunchSession set up, under the
 * agreement's title, and that server must actually serve it.
 */
package com.meldara.record.launch

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.TextView
import com.meldara.common.AppConfig
import com.meldara.record.R
import com.meldara.record.view.AgreementView
import com.meldara.record.view.TitleBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AgreementPagesTest {
    private val session = LaunchSession()

    @After
    fun tearDown() = session.stop()

    @Test
    fun eachLinkOpensTheServersPage() {
        val login = Robolectric.buildActivity(LoginNewActivity::class.java).setup().get()
        val message = login.findViewById<AgreementView>(R.id.av_view).findViewById<TextView>(R.id.tv_message)
        val text = message.text as Spanned

        for (agreement in AgreementView.Agreement.values()) {
            val at = text.indexOf(agreement.title)
            // The span is looked up at the title's first character; single() fails if no span or
            // several spans cover it.
            text.getSpans(at, at + 1, ClickableSpan::class.java).single().onClick(message)

            // started() takes the next started intent off the queue, so each pass sees only its
            // own click.
            val intent: Intent = session.started()!!
            assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
            val page = session.open<WebViewActivity>(intent)
            val url = AppConfig.BASEURL + agreement.url
            assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
            assertEquals(agreement.title, page.findViewById<TitleBar>(R.id.title_view).findViewById<TextView>(R.id.tv_title).text)
            // Fetched straight from the server, the page must be HTML with a title element.
            assertTrue(URL(url).readText().contains("<title>"))
        }
    }
}
