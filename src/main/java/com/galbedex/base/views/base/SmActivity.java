/*
 * Base activity that feeds page analytics from the resume/pause lifecycle and offers status bar
 * styling. onResume and onPause both go through analyzePage with this activity as the context, so
 * app foreground and background are always recorded. Page start and end are recorded under the
 * simple class name only while analyze is true. The setStatusBar overloads all funnel into the
 * three-argument version, which chooses window flags by API level.
 */
package com.galbedex.base.views.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有界面的根 Activity：带 Rx 生命周期（请求回调据此在界面销毁后不再回调），
 * 页面统计（默认开启，{@link #setAnalyze(boolean)} 关闭，例如由内部 Fragment 自己统计的页面），
 * 以及状态栏的设置。
 */
public class SmActivity extends RxAppCompatActivity {

    private boolean analyze = true;

    /**
     * 是否统计本页面（页面名为类名）
     */
    public void setAnalyze(boolean analyze) {
        this.analyze = analyze;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With analyze false the page name is null, so only the context-level
        // MobclickAgent.onResume call is made. The page name is the runtime class name, so each
        // subclass is counted as its own page.
        analyzePage(this, analyze ? getClass().getSimpleName() : null, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        analyzePage(this, analyze ? getClass().getSimpleName() : null, false);
    }

    /**
     * 页面统计：context 不为 null 时记录应用前后台，page 不为 null 时记录页面开始/结束。
     * 统计 SDK 不可用（未初始化、类加载失败）时不影响页面。
     */
    static void analyzePage(Context context, String page, boolean start) {
        try {
            if (page != null) {
                if (start) {
                    MobclickAgent.onPageStart(page);
                } else {
                    MobclickAgent.onPageEnd(page);
                }
            }
            if (context != null) {
                if (start) {
                    MobclickAgent.onResume(context);
                } else {
                    MobclickAgent.onPause(context);
                }
            }
        } catch (RuntimeException | LinkageError e) {
            // 统计失败不影响页面
        }
    }

    /**
     * 状态栏设为 color；透明色（0）时内容延伸到状态栏下面
     */
    public void setStatusBar(int color) {
        // Example: Color.TRANSPARENT (0) gives translucent=true with a clear bar. Any other color
        // gives a non-translucent bar of that color with darkFont false.
        setStatusBar(color == Color.TRANSPARENT, color, false);
    }

    /**
     * @param translucent 内容是否延伸到（透明的）状态栏下面
     * @param darkFont    状态栏文字、图标是否用深色（浅色背景的页面）
     */
    public void setStatusBar(boolean translucent, boolean darkFont) {
        setStatusBar(translucent, Color.TRANSPARENT, darkFont);
    }

    /**
     * @param translucent 内容是否延伸到状态栏下面
     * @param color       状态栏颜色
     * @param darkFont    状态栏文字、图标是否用深色，Android 6.0 以下不支持深色时状态栏保持不透明的深色
     */
    public void setStatusBar(boolean translucent, int color, boolean darkFont) {
        // Before Lollipop the status bar color cannot be set, so only the translucent flag is
        // applied and color and darkFont are ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (translucent) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            return;
        }
        Window window = getWindow();
        // setStatusBarColor only takes effect when the translucent flag is off and the window
        // draws the system bar backgrounds, hence these two lines.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // Starts from the current visibility bits so flags set elsewhere survive; only the layout
        // bits and the light-bar bit are switched.
        int flags = decorView.getSystemUiVisibility();
        if (translucent) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // On 5.x with darkFont the requested color is replaced. For example, setStatusBar(false,
        // Color.WHITE, true) ends with 0x33000000 rather than white.
        int statusBarColor = color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkFont) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else if (darkFont) {
            // 白色的状态栏文字在浅色背景上看不见，低版本给状态栏加一层半透明的黑色
            statusBarColor = 0x33000000;
        }
        decorView.setSystemUiVisibility(flags);
        window.setStatusBarColor(statusBarColor);
    }
}
