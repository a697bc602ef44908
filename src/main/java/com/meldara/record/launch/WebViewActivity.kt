/*
 * Web page viewer configured from intent extras: a url to load, an optional title and an optional
 * right-hand title-bar text. onCreate keeps a fixed order: views are looked up first because later
 * steps dereference webView with !!, then the back button, settings and WebViewClient are
 * installed, and the URL loads last so the client already handles its navigation. Links with the
 * tel scheme are handed to another activity instead of loading in the page, and when no title
 * extra is given the title bar shows the page's own title after each load.
 */
package com.meldara.record.launch

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.meldara.common.utils.ClickCheck
import com.meldara.common.utils.log.LogUtil
import com.meldara.network.core.GlobalConst
import com.meldara.record.R
import com.meldara.record.main.activity.HomeActivity
import com.meldara.record.view.TitleBar

class WebViewActivity : AppCompatActivity() {
    private val TAG: String = "WebViewActivity"

    private var webView: WebView? = null
    private var titleBar: TitleBar? = null
    private var title: String? = null
    private var url: String? = null
    /**
     * Set only when not null, so an empty "right" extra still replaces the title bar's right text.
     */
    private var mRight: String? = null
    private var toHomeView: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        setClickEvent()
        webSetting()
        setWebViewClient()
        setData()
    }

    private fun setClickEvent() {
        titleBar?.setBtnBackClickListener(object :TitleBar.OnClickListener{
            override fun onClick(v: View?) {
                // The back button acts only when ClickCheck.isFastClick() returns true; when
                // toHomeView equals "toHomeView", HomeActivity starts before this activity
                // finishes.
                if (ClickCheck.isFastClick()) {
                    if ("toHomeView" == toHomeView) {
                        startActivity(Intent(this@WebViewActivity,HomeActivity::class.java))
                    }
                    finish()
                }
            }
        })
    }
    /*
   Webview 设置
    */
    private fun webSetting() {
        // Requires initView to have run first, since webView is null before that.
        val settings=webView!!.settings
        settings.javaScriptEnabled = true;
        settings.useWideViewPort = true; //关键点
        settings.loadWithOverviewMode = true;
        settings.setSupportZoom(true); // 支持缩放
        settings.builtInZoomControls = true; //设置内置的缩放控件。若为false，则该WebView不可缩放
        // Uses the GlobalConst user agent, the same value SplashActivity passes to Bugly as the
        // device ID.
        settings.userAgentString = GlobalConst.getUserAgent(this)
        settings.displayZoomControls = false //隐藏原生的缩放控件
        // LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE //缓存模式
        settings.allowFileAccess = true //设置可以访问文件
        settings.javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
        settings.loadsImagesAutomatically = true //支持自动加载图片
        settings.defaultTextEncodingName = "utf-8" //设置编码格式
    }

    private fun initView() {
        setContentView(R.layout.activity_web_view)
        titleBar = findViewById(R.id.title_view);
        webView = findViewById(R.id.web_view);
    }

    /*
    设置数据
     */
    private fun setData() {
        val intent: Intent = intent
        title = intent.getStringExtra("title")
        url = intent.getStringExtra("url")
        mRight = intent.getStringExtra("right")
        // A missing or empty title leaves the title bar untouched here; onPageFinished then fills
        // it from the page.
        if (!TextUtils.isEmpty(title)) {
            titleBar?.setTitleText(title)
        }
        if (mRight != null) {
            titleBar?.setRightText(mRight)
        }
        // The url extra is required; without it url!! throws.
        webView!!.loadUrl(url!!);
    }
    /*
  设置 WebViewClient
   */
    private fun setWebViewClient() {
        webView!!.webViewClient = object : WebViewClient(){
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                LogUtil.d("RecordRoom", "request.url.scheme:" + request.url.scheme)
                // A tel link starts an ACTION_VIEW intent with the same URI in a new task and
                // returns true so the WebView does not load it; every other URL gets the default
                // handling.
                if (request.url.scheme == "tel") {
                    // 跳转到拨号界面，同时传递电话号码
                    val dialIntent: Intent = Intent()
                    dialIntent.apply {
                         setAction(Intent.ACTION_VIEW)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        data = request.url
                    }
                    startActivity(dialIntent)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Checks the title field rather than the page, so a title given as an extra is
                // never replaced by the page title.
                if (TextUtils.isEmpty(title)) {
                    titleBar?.setTitleText(view.title);
                }
            }
        }
    }
}
