/*
 * Shows a local PDF inside a WebView by loading a viewer page bundled in the app assets, with the
 * file path as a query parameter. Setup happens in initViewsAndEvents, which reads the title and
 * path from the launching intent, configures the view, shows a progress dialog and starts the
 * load. The page-finished callback closes the dialog, and onDestroy releases the WebView.
 */
package com.galbedex.base.views

import android.annotation.SuppressLint
import android.net.Uri
import com.galbedex.base.R
import com.galbedex.base.bindView
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.views.base.BaseActivity
import com.galbedex.base.views.impl.IBaseView
import com.galbedex.base.views.utils.CommentUISetUtil
import com.galbedex.base.views.widget.dialog.SmProgressDialog
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class PDFWebViewActivity : BaseActivity<BasePresenter<IBaseView>>() {

    private val mWebView: WebView by bindView(R.id.pdf_wb)
    private var pdfFileUrl = ""

    private val loadingDialog: SmProgressDialog by lazy {
        SmProgressDialog.Builder(this)
                .setDimBehind(false).setMessage("请稍等...").create()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pdf_webview
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun initViewsAndEvents() {
        val intent = intent
        setToolBarTitle(intent?.getStringExtra("title"))
        pdfFileUrl = intent?.getStringExtra("url") ?: ""

        val settings = mWebView!!.settings
        settings.javaScriptEnabled = true
        settings.allowFileAccess = true
        settings.setAllowFileAccessFromFileURLs(true)
        settings.setAllowUniversalAccessFromFileURLs(false)
        settings.domStorageEnabled = true

        // the bundled pdf.js viewer renders the local file
        val url = "file:///android_asset/pdfjs/viewer.html?file=" + Uri.encode("file://$pdfFileUrl")
        com.orhanobut.logger.Logger.d("pdf url:$url")
        mWebView!!.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: com.tencent.smtt.sdk.WebView?, url: String?) {
                loadingDialog.dismiss()
            }
        })
        // The dialog is shown before loadUrl, so onPageFinished has an open dialog to dismiss; the
        // lazy dialog is built on this first use.
        loadingDialog.show()
        mWebView!!.loadUrl(url)
    }


    override fun onDestroy() {
        super.onDestroy()
        CommentUISetUtil.destroyWebView(mWebView)
    }
}
