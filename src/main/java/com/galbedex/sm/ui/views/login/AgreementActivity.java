/*
 * Shows an agreement page whose HTML comes from HttpManager's getDefaultValues request. When the
 * response arrives, it is rendered into the WebView, but only if it has data; otherwise the view
 * stays blank.
 */
package com.galbedex.sm.ui.views.login;

import android.webkit.WebView;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.R;

public class AgreementActivity extends BaseActivity {

    private WebView xyText;

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("认证大师管理细则及分成结算办法");
        xyText=(WebView) findViewById(R.id.xy_txt);
        HttpManager.getGetModeImpl().getDefaultValues(new ResultUICallback<String>(this){
            @Override
            public void onNext(String s) {
                super.onNext(s);
                if (StringUtil.hasDatas(s)){
                    // A null base URL and HTML MIME type let the raw string render as a page with
                    // UTF-8 text.
                    xyText.loadDataWithBaseURL(null,s, "text/html", "utf-8", null);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.agreement;
    }
}
