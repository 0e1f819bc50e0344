/*
 * Static UI helpers that screens share: an online-status label, pull-to-refresh setup, a photo
 * grid RecyclerView backed by the nested PhotoInsideRvItemAdapter, setup and teardown for both the
 * platform WebView and the com.tencent.smtt.sdk WebView, and image banners. The photo grid runs
 * from initPhotoItemAdapter to the adapter's data, showCount and blur fields, then to
 * onBindItemViewHolder and measureHeight, which stores a measured height back into each
 * SmPhotoJson so later binds reuse it. Both setupWebView overloads send link clicks through the
 * private WebViewClient router. They also expose a JavascriptObject to page script under the name
 * "android", which forwards share, reward, web and cancel requests to an
 * OnWebViewJavascriptInterfaceCallback and opens other screens itself.
 */
package com.galbedex.base.views.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galbedex.base.R;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.TakePhotoUtil;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.widget.SquareImageView;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.PtrSmLoadingHeader;
import com.galbedex.base.views.widget.rv.RvAdapter;
import com.galbedex.base.views.widget.rv.SmPtrHandler;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.common.GsonSingleton;
import com.galbedex.net.loader.glide.ImageLoaderListener;
import com.galbedex.sm.db.entity.MainAskTypeJson;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.SmContextWrap;
import com.galbedex.sm.db.entity.SmPhotoJson;
import com.galbedex.sm.db.entity.SmShare;
import com.galbedex.sm.db.entity.UserSystem;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentUISetUtil {

    /**
     * Status 0 gives the online label, main colour and online icon, and 2 gives the away label.
     * Any other value, such as 1 or -1, falls to the busy label. The icon goes on the left or
     * right depending on drawableLeft.
     */
    public static void setupMasterOnlineStatus(Context view, TextView textView, int status, boolean drawableLeft) {

        String onlineString;
        int color;
        Drawable drawable;
        switch (status) {
            case 0:
                onlineString = "在线";
                color = ScreenUtils.getColorFromRes(view, R.color.app_main_color);
                drawable = ScreenUtils.getDrawable(view, R.drawable.icon_myinfo_online);
                break;
            case 2:
                onlineString = "离开";
                color = ScreenUtils.getColorFromRes(view, R.color.answer_text_color);
                drawable = ScreenUtils.getDrawable(view, R.drawable.icon_myinfo_offline);
                break;
            default:
                onlineString = "忙碌";
                color = ScreenUtils.getColorFromRes(view, R.color.app_yellow_btn_normal_color);
                drawable = ScreenUtils.getDrawable(view, R.drawable.icon_myinfo_basy);
        }
        textView.setTextColor(color);
        textView.setText(onlineString);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to the drawable's minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (drawableLeft) {
            textView.setCompoundDrawables(drawable, null, null, null);
        } else {
            textView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Passes no AppBarLayout and a bgColor of 0, so the existing backgrounds are left as they are.
     */
    public static void initPtrFrameLayout(final PtrFrameLayout ptrFrameLayout, Runnable refreshAction) {
        initPtrFrameLayout(ptrFrameLayout, null, 0, refreshAction);
    }

    /**
     * A null frame returns at once. The header already declared in the layout is reused; otherwise
     * a PtrSmLoadingHeader is created and installed.
     */
    public static void initPtrFrameLayout(final PtrFrameLayout ptrFrameLayout, @Nullable AppBarLayout appBarLayout, @DrawableRes int bgColor, Runnable refreshAction) {
        if (ptrFrameLayout == null) return;
        ptrFrameLayout.requestFocus();

        View headerView = ptrFrameLayout.getHeaderView();
        if (headerView == null) {
            headerView = new PtrSmLoadingHeader(ptrFrameLayout.getContext());
            ptrFrameLayout.setHeaderView(headerView);
        }
        PtrUIHandler loadingHeader;
        // Only a header that implements PtrUIHandler receives pull-progress callbacks from the
        // frame.
        if (headerView instanceof PtrUIHandler) {
            loadingHeader = (PtrUIHandler) headerView;
        } else {
            loadingHeader = null;
        }
        ptrFrameLayout.addPtrUIHandler(loadingHeader);

        // 0 means keep the current backgrounds. The frame and the header both get the resource, so
        // the area revealed while pulling matches the header.
        if (bgColor != 0) {
            ptrFrameLayout.setBackgroundResource(bgColor);
            headerView.setBackgroundResource(bgColor);
        }

        // With resistance 3.0, a 300px finger drag moves the content 100px. Because
        // pull-to-refresh is off, refresh fires on release, and only once the header has been
        // pulled past 1.2 times its height. The header stays visible while refreshing.
        ptrFrameLayout.setResistance(3.0f);
        ptrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrameLayout.setDurationToClose(200);
        ptrFrameLayout.setDurationToCloseHeader(1000);
        ptrFrameLayout.setPullToRefresh(false);
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);

        // The refresh work is the caller's runnable wrapped in SmPtrHandler. Horizontal drags are
        // kept from starting a pull, so horizontal scrolling inside the frame still works.
        ptrFrameLayout.setPtrHandler(new SmPtrHandler(refreshAction));
        ptrFrameLayout.disableWhenHorizontalMove(true);
        if (appBarLayout != null) {
            // 只有AppBarLayout完全展开时才允许下拉刷新
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                    // The reported offset is 0 at full expansion and negative as the bar
                    // collapses. For example, -40 disables the frame until the bar is back at 0.
                    ptrFrameLayout.setEnabled(i >= 0);
                }
            });
        }
    }


    /**
     * Shows every photo and turns privacy blur off.
     */
    public static void initPhotoItemAdapter(SmContextWrap contextWrap, RecyclerView view, List<SmPhotoJson> data,
                                            RvAdapter.OnRvItemClickListener clickListener) {
        initPhotoItemAdapter(contextWrap, view, data, data.size(), false, clickListener);
    }

    public static void initPhotoItemAdapter(SmContextWrap contextWrap, RecyclerView view, List<SmPhotoJson> data, int showCount,
                                            RvAdapter.OnRvItemClickListener clickListener) {
        initPhotoItemAdapter(contextWrap, view, data, showCount, false, clickListener);
    }

    public static void initPhotoItemAdapter(SmContextWrap contextWrap, RecyclerView view, List<SmPhotoJson> data, boolean isPrivacy,
                                            RvAdapter.OnRvItemClickListener clickListener) {
        initPhotoItemAdapter(contextWrap, view, data, data.size(), isPrivacy, clickListener);
    }

    /**
     * If the wrapper has no context, nothing changes. Null data hides the RecyclerView. Otherwise
     * the view is shown, sized, given a 3-column grid, and the adapter is filled and refreshed.
     */
    public static void initPhotoItemAdapter(final SmContextWrap contextWrap, RecyclerView view, final List<SmPhotoJson> data,
                                            int showCount,
                                            final boolean isPrivacy,
                                            RvAdapter.OnRvItemClickListener clickListener) {
        if (contextWrap.getContext() == null) return;
        if (data == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        int spanCount;
        // 1 to 3 photos give that count, more than 3 give 3, and an empty list gives 0. The grid
        // always has 3 columns; spanCount is only compared against 1 below.
        if (data.size() > 0 && data.size() <= 3) {
            spanCount = data.size();
        } else if (data.size() > 3) {
            spanCount = 3;
        } else {
            spanCount = 0;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // A single photo whose height was already measured reserves that height on the
        // RecyclerView up front. Every other case wraps its content.
        if (spanCount == 1 && data.get(0).getHeight() != 0) {
            layoutParams.height = data.get(0).getHeight();
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        view.setVerticalScrollBarEnabled(false);
        RecyclerView.Adapter tmp = view.getAdapter();
        final PhotoInsideRvItemAdapter adapter;
        // An existing PhotoInsideRvItemAdapter is reused when the view is rebound, so only its
        // listener, data and flags are replaced.
        if (tmp instanceof PhotoInsideRvItemAdapter) {
            adapter = (PhotoInsideRvItemAdapter) tmp;
        } else {
            adapter = new PhotoInsideRvItemAdapter(contextWrap);
            view.setAdapter(adapter);

        }
        // A single photo spans 2 of the 3 columns, giving it two-thirds of the width. Otherwise
        // each cell takes one column, so 5 photos lay out as a row of 3 and a row of 2.
        GridLayoutManager lm = new GridLayoutManager(contextWrap.getContext(), 3);
        final int spanCount1 = spanCount;
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (spanCount1 == 1) {
                    return 2;
                }
                return 1;
            }
        });
        view.setLayoutManager(lm);
        // When no listener is given, a tap opens the image viewer at the tapped index with every
        // photo URL. Nothing happens in privacy mode or for positions past the data. The URL list
        // is built on the first tap and reused afterwards.
        adapter.setOnItemClickListener(clickListener == null ? new RvAdapter.OnRvItemClickListener() {
            List<String> images;

            @Override
            public void onClick(RecyclerView.ViewHolder holder, int position) {
                if (position > data.size() - 1 || isPrivacy) return;
                if (images == null) {
                    images = new ArrayList<>();
                    for (SmPhotoJson json : data) {
                        images.add(json.getImage());
                    }
                }
                TakePhotoUtil.openImagesShower(contextWrap.getActivity(), images.toArray(new String[images.size()]), position);
            }
        } : clickListener);
        adapter.setData(data);
        // showCount drives getItemCount, so it must be set before notifyDataSetChanged runs.
        adapter.setShowCount(showCount);
        adapter.setBlur(isPrivacy);
        adapter.unShowFooterView();
        adapter.notifyDataSetChanged();
    }

    /**
     * Grid adapter whose item count is showCount, not the data size. Photos beyond showCount are
     * not bound, and the last visible cell shows how many were left out.
     */
    public static class PhotoInsideRvItemAdapter extends BaseRVAdapter<SmPhotoJson> {

        /**
         * When true, images load through the loader's blurred variant instead of the plain load.
         */
        private boolean blur;
        private SmContextWrap contextWrap;
        /**
         * Number of cells shown. It must not exceed the data size, because binding reads
         * getData().get(position).
         */
        private int showCount;

        public PhotoInsideRvItemAdapter(SmContextWrap contextWrap) {
            this.contextWrap = contextWrap;
        }

        @Override
        protected int getItemLayoutIds(int viewType) {
            return R.layout.layout_rv_grid_image;
        }

        @Override
        protected void onBindItemViewHolder(SparseArrayViewHolder holder, int position, int viewType) {
            SquareImageView imageView = (SquareImageView) holder.getView(R.id.image_item_iv);
            TextView tag = (TextView) holder.getView(R.id.image_item_tag);
            final SmPhotoJson photoJson = getData().get(position);

            SquareImageView.HeightType heightType;
            // A lone photo keeps its aspect ratio: wrap-content height, drawn from the top-left.
            // Several photos get square cells that are centre-cropped.
            if (getData().size() == 1) {
                heightType = SquareImageView.HeightType.TYPE_WARP_CONTENT;
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
            } else {
                heightType = SquareImageView.HeightType.TYPE_1_1;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            imageView.setHeightType(heightType);
            // First pass, with no drawable: applies a cached height, or wrap-content, before
            // loading. onSuccess repeats the measurement with the loaded drawable.
            measureHeight(imageView, photoJson, null, heightType);
            // The placeholder is set before the load so a recycled holder does not keep showing
            // the previous photo.
            imageView.setImageResource(R.drawable.icon_default_vertical);
            final SquareImageView.HeightType heightType1 = heightType;
            // On success the cell is resized to the real image and the image is shown. A failed
            // load leaves the placeholder in place.
            ImageLoaderListener loaderListener = new ImageLoaderListener<Drawable>(imageView) {
                @Override
                public void onSuccess(Drawable resource) {
                    measureHeight(imageView, photoJson, resource, heightType1);
                    imageView.setImageDrawable(resource);
                }

                @Override
                public void onLoadFailed() {

                }
            };
            // The tag is hidden first because holders are recycled; it is shown again only for
            // URLs ending in ".gif".
            tag.setVisibility(View.GONE);
            String image = photoJson.getImage();
            if (blur) {
                com.galbedex.net.loader.ImageLoader.getInstance().loadBlur(contextWrap, HttpStringUtil.getImageRealUrl(image),
                        14, R.drawable.icon_default_vertical, loaderListener);
            } else {
                com.galbedex.net.loader.ImageLoader.getInstance().load(contextWrap, HttpStringUtil.getImageRealUrl(image),
                        R.drawable.icon_default_vertical, loaderListener);
            }
            if (!TextUtils.isEmpty(image) && image.endsWith(".gif")) {
                tag.setVisibility(View.VISIBLE);
            }
            AppCompatTextView lastShowCount = (AppCompatTextView) holder.getView(R.id.image_item_last_count);
            // Example: 7 photos with showCount 4 give 4 cells, and the cell at position 3 shows
            // "+3".
            if (showCount < getData().size() && position == getItemCount() - 1) {
                lastShowCount.setVisibility(View.VISIBLE);
                lastShowCount.setText("+" + (getData().size() - showCount));
            } else {
                lastShowCount.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return showCount;
        }

        public void setBlur(boolean blur) {
            this.blur = blur;
        }

        public void setShowCount(int showCount) {
            this.showCount = showCount;
        }
    }

    public interface OnItemClickListener {
        void onClick(View view, SmPhotoJson photoJson);
    }

    /**
     * A cached photo height always wins. Otherwise, for wrap-content the image's aspect ratio is
     * scaled to the view's measured width, capped at maxHeight; for square cells the height equals
     * the measured width. With no drawable yet, only WRAP_CONTENT is set on the params and nothing
     * is cached.
     */
    private static void measureHeight(ImageView imageView, final SmPhotoJson photoJson, @Nullable Drawable resource, SquareImageView.HeightType heightType1) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (photoJson.getHeight() > 0) {
            layoutParams.height = photoJson.getHeight();
            imageView.setLayoutParams(layoutParams);
            return;
        }
        if (heightType1 == SquareImageView.HeightType.TYPE_WARP_CONTENT) {
            if (resource == null) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                return;
            }
            int w = resource.getIntrinsicWidth();
            int h = resource.getIntrinsicHeight();
            // Example: a 400x800 image in a 300px-wide view gives 800*300/400 = 600. With
            // maxHeight 500 that becomes 500.
            int newHeight = h * imageView.getMeasuredWidth() / w;
            if (newHeight < imageView.getMaxHeight()) {
                layoutParams.height = newHeight;
            } else {
                layoutParams.height = imageView.getMaxHeight();
            }
        } else {
            if (resource == null) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                return;
            }
            layoutParams.height = imageView.getMeasuredWidth();
        }
        // Storing the height on the photo makes later binds take the early-return path above with
        // this value.
        photoJson.setHeight(layoutParams.height);
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * The view is detached from its parent first, then loading is stopped, JavaScript turned off,
     * history and children cleared, and destroy() is called last. The WebView must not be used
     * afterwards.
     */
    public static void destroyWebView(WebView webView) {
        if (webView == null) return;
        ViewParent viewParent = webView.getParent();
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(webView);
        }

        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * Same teardown sequence for the com.tencent.smtt.sdk WebView.
     */
    public static void destroyWebView(com.tencent.smtt.sdk.WebView webView) {
        if (webView == null) return;
        ViewParent viewParent = webView.getParent();
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(webView);
        }

        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * Receives the bridge calls that page script makes. JavaScript-interface methods run on a
     * WebView background thread, so implementations that touch views must post to the main thread.
     */
    public interface OnWebViewJavascriptInterfaceCallback {

        void share(SmShare smShare);

        void toReward(int qid, String price);

        void onCancel();

        void toWeb(String url);

    }

    /**
     * No-op base, so callers override only the callbacks they need.
     */
    public abstract static class SimpleOnWebViewJavascriptInterfaceCallback implements OnWebViewJavascriptInterfaceCallback {

        @Override
        public void share(SmShare smShare) {

        }

        @Override
        public void toReward(int qid, String price) {

        }

        @Override
        public void toWeb(String href) {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Applies the settings, routes URL loads through the shared WebViewClient rules, then turns
     * JavaScript on and registers the bridge as "android". Only the String overload of
     * shouldOverrideUrlLoading is routed here.
     */
    public static void setupWebView(Context context, com.tencent.smtt.sdk.WebView webView,
                                    OnWebViewJavascriptInterfaceCallback webViewJavascriptInterfaceCallback) {
        webView.requestFocus();
        com.tencent.smtt.sdk.WebSettings setting = webView.getSettings();
        //设置是否允许WebView使用屏幕锁
        webView.setKeepScreenOn(true);
        //设置允许JS弹窗
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        //允许访问文件
        setting.setAllowFileAccess(true);
        //启动缓存
        setting.setAppCacheEnabled(true);

        /* 设置自适应屏幕，两者合用 */
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 开启localStorage
        setting.setDomStorageEnabled(true);
        //setSupportZoom()稍微有些区别，为true的时候显示放大缩小的控制，默认为true，一般会在setBuildInZoomControls()设置为false来
        //屏蔽掉放大缩小控制按钮
        setting.setSupportZoom(false);
        setting.setBuiltInZoomControls(false);

        // One router per WebView; it holds the context used for intents and toasts.
        final WebViewClient viewClient = new WebViewClient(context);

        webView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view1, String url) {
                return viewClient.shouldOverrideUrlLoading(view1, url);
            }
        });
        setting.setJavaScriptEnabled(true);
        // An injected object becomes visible to script only on the next page load, so this must
        // run before the caller loads content.
        webView.addJavascriptInterface(new JavascriptObject(context, webViewJavascriptInterfaceCallback), "android");

    }

    /**
     * Platform-WebView version of the setup above; both shouldOverrideUrlLoading overloads go
     * through the same router.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public static void setupWebView(Context context, WebView webView,
                                    OnWebViewJavascriptInterfaceCallback webViewJavascriptInterfaceCallback) {
        webView.requestFocus();
        android.webkit.WebSettings setting = webView.getSettings();
        //设置是否允许WebView使用屏幕锁
        webView.setKeepScreenOn(true);
        //设置允许JS弹窗
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        //允许访问文件
        setting.setAllowFileAccess(true);
        //启动缓存
        setting.setAppCacheEnabled(true);

        /* 设置自适应屏幕，两者合用 */
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 开启localStorage
        setting.setDomStorageEnabled(true);
        //setSupportZoom()稍微有些区别，为true的时候显示放大缩小的控制，默认为true，一般会在setBuildInZoomControls()设置为false来
        //屏蔽掉放大缩小控制按钮
        setting.setSupportZoom(false);
        setting.setBuiltInZoomControls(false);

        final WebViewClient viewClient = new WebViewClient(context);

        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return viewClient.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                boolean result = false;
                // The request overload exists from API 21. Returning false lets the WebView load
                // the URL itself.
                if (Build.VERSION.SDK_INT >= 21) {
                    result = viewClient.shouldOverrideUrlLoading(webView, request.getUrl().toString());
                }
                return result;
            }
        });
        setting.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavascriptObject(context, webViewJavascriptInterfaceCallback), "android");

    }

    private static class JavascriptObject {

        private Context mContext;
        private OnWebViewJavascriptInterfaceCallback callback;

        public JavascriptObject(Context context, OnWebViewJavascriptInterfaceCallback callback) {
            this.mContext = context;
            this.callback = callback;
        }

        /**
         * 系统分享内容
         *
         * @param jsonShareContent
         */
        @JavascriptInterface
        public void share(String jsonShareContent) {
            // Logs an analytics event, then parses the JSON into SmShare and sets its share mode
            // and qid to 4. sharetype is split on '#', and parts that are not numbers become 0, so
            // "1#3#x" gives [1, 3, 0]. When sharetype is empty, the share types are left as
            // parsed.
            MobclickAgent.onEvent(mContext.getApplicationContext(), "share_from_js");
            SmShare smShare = new Gson().fromJson(jsonShareContent, SmShare.class);
            smShare.setShareMode(4);
            smShare.setQid(4);
            if (!TextUtils.isEmpty(smShare.getSharetype())) {
                String[] sts = smShare.getSharetype().split("#");
                List<Integer> types = new ArrayList<>();
                for (String st : sts) {
                    types.add(StringUtil.integerValueOf(st, 0));
                }
                if (!types.isEmpty()) {
                    Integer[] shareTypes = new Integer[types.size()];
                    types.toArray(shareTypes);
                    smShare.setShareType(shareTypes);
                }
            }
            if (callback != null) {
                callback.share(smShare);
            }
        }

        /**
         * 打开抽奖页面，未登录时先跳转登录
         */
        @JavascriptInterface
        public void tolottery() {
            // A user who is not logged in is sent to login instead of the lottery screen.
            if (UserDataManager.getInstance().getUserSystem() == null) {
                ActivityRouter.goToLoginActivity(mContext);
                return;
            }
            // Opened by an implicit action built from the application's ACTION_HEADER prefix.
            Intent intent = new Intent(SmApplication.ACTION_HEADER + ".CounpjonActivity");
            mContext.startActivity(intent);
        }

        /**
         * 系统打开充值页面
         */
        @JavascriptInterface
        public void torecharge() {
            MobclickAgent.onEvent(mContext.getApplicationContext(),"recharge_from_js");
            Intent intent = new Intent(SmApplication.ACTION_HEADER + ".ACTION_CHONGZHI");
            mContext.startActivity(intent);
        }


        /**
         * 系统打赏页面
         *
         * @param qid
         * @param price
         */
        @JavascriptInterface
        public void toReward(int qid, String price) {
            MobclickAgent.onEvent(mContext.getApplicationContext(),"reward_from_js");
            if (callback != null) {
                callback.toReward(qid, price);
            }
        }

        /**
         * 按名称跳转页面
         *
         * @param name
         * @param params
         */
        @JavascriptInterface
        public void toActivity(String name, String params) {
            MobclickAgent.onEvent(mContext.getApplicationContext(),"to_activity_from_js");
            // params is a JSON object of string pairs. Names containing "masterchat" go through
            // the chat checks; every other name is routed directly by ActivityRouter.
            Map<String, String> paramsmap = GsonSingleton.getInstance().fromJson(params,
                    new TypeToken<Map<String, String>>() {
                    }.getType());
            if (!TextUtils.isEmpty(name) && name.contains("masterchat")) {
                checkAndGoToChat(mContext, name, paramsmap);
            } else {
                ActivityRouter.startActivity(mContext, name, paramsmap, false, 0);
            }
        }

        /**
         * WEB-跳转至web
         *
         * @param href
         */
        @JavascriptInterface
        public void toWeb(String href) {
            if (callback != null) {
                callback.toWeb(href);
            }
        }

        /**
         * 跳转提问页面
         *
         * @param params
         */
        @JavascriptInterface
        public void askques(String params) {
            // The page passes a JSON string map. asktype is parsed to an int that defaults to 0,
            // and the analytics event name includes it, so asktype "5" logs "ask_ques_from_5".
            Map<String, String> map = GsonSingleton.getInstance().fromJson(params,
                    new TypeToken<Map<String, String>>() {
                    }.getType());
            SmAskQuestionJson askQuestionJson = new SmAskQuestionJson();
            askQuestionJson.setAskUserRq(map.get("askUserRq"));
            askQuestionJson.setAskUserSex(map.get("askUserSex"));
            askQuestionJson.setAskUserName(map.get("askUserName"));
            askQuestionJson.setCity(map.get("city"));
            askQuestionJson.setPhotoUrl(map.get("photourl"));
            MainAskTypeJson mainAskTypeJson = new MainAskTypeJson();
            mainAskTypeJson.setSmaskquestiontypeid(StringUtil.integerValueOf(map.get("asktype"), 0));
            MobclickAgent.onEvent(mContext.getApplicationContext(),"ask_ques_from_" + mainAskTypeJson.getSmaskquestiontypeid());
            mainAskTypeJson.setSmaskquestiontypename(map.get("typename"));
            mainAskTypeJson.setDescription(map.get("description"));
            // The type data is stored on the question as a JSON string rather than as an object.
            askQuestionJson.setSmAskTypeDescription(GsonSingleton.getInstance().toJson(mainAskTypeJson));
            askQuestionJson.setTypeName(mainAskTypeJson.getSmaskquestiontypename());
            Intent intent = ActivityRouter.getIntent(mContext, ActivityRouterConfig.ACTIVITY_QUES_ASK);
            Bundle bundle = new Bundle();
            bundle.putSerializable("SmAskQuestionJson", askQuestionJson);
            //只是为了给问答一个回调的标记
            intent.putExtra("from_web", true);
            intent.putExtra("sm_bundle", bundle);
            mContext.startActivity(intent);
        }


        /**
         * 取消按钮
         */
        @JavascriptInterface
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }
        }

    }

    /**
     * Without a logged-in user this goes to login. Chatting with oneself, or a user with
     * appraiseType 1, only shows a toast. Otherwise the server checks the pair and onComplete
     * decides the route.
     */
    private static void checkAndGoToChat(Context mContext, String name, Map<String, String> paramsmap) {
        UserSystem userSystem = UserDataManager.getInstance().getUserSystem();
        final int masterId = StringUtil.integerValueOf(paramsmap.get("uid"), 0);
        if (userSystem != null) {
            if (masterId == userSystem.getUserId()) {
                SmToast.showToastRight(mContext, "您不能约聊自己");
            } else {
                if (userSystem.getAppraiseType() == 1) {
                    SmToast.showToastRight(mContext, "您是大师，不能与大师约聊");
                } else {
                    HttpManager.getGetModeImpl().checkChatOrOrder(userSystem.getUserId(), masterId,
                            new ResultUICallback<ReturnJson>(mContext, true) {
                                // Carries the server code from onNext to onComplete. If onComplete
                                // runs without an onNext, it stays 0 and the page route is taken.
                                int code;

                                @Override
                                public void onNext(ReturnJson returnJson) {
                                    super.onNext(returnJson);
                                    code = returnJson.getCode();
                                }

                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    // Code 1 broadcasts a chat request with the master id and
                                    // name. Any other code opens the page by name, as toActivity
                                    // does for other names.
                                    if (code == 1) {
                                        Intent intent = new Intent("com.galbedex.master_chat");
                                        intent.putExtra("masterid", masterId);
                                        intent.putExtra("name", paramsmap.get("name"));
                                        mContext.sendBroadcast(intent);
                                    } else {
                                        ActivityRouter.startActivity(mContext, name, paramsmap, false, 0);
                                    }
                                }
                            }.unShowDefaultMessage());
                }
            }
        } else {
            ActivityRouter.goToLoginActivity(mContext);
        }
    }

    /**
     * URL router shared by both WebView kinds; the view is passed as Object and checked by type
     * before loadUrl.
     */
    private static class WebViewClient {

        private Context mContext;

        public WebViewClient(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * 拦截支付宝、微信的跳转，http链接在当前WebView中加载
         */
        public boolean shouldOverrideUrlLoading(Object view, String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            if (url.contains("alipays://")) {
                if (AppUtil.isAppInstalled(mContext, "com.eg.android.AlipayGphone")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                } else {
                    // Without the app installed, the payment URL is handed back to the same view
                    // and reported as handled.
                    if (view instanceof com.tencent.smtt.sdk.WebView) {
                        ((com.tencent.smtt.sdk.WebView)view).loadUrl(url);
                    } else if (view instanceof WebView) {
                        ((WebView)view).loadUrl(url);
                    }
                    return true;
                }
            }
            if (url.contains("http://")) {
                if (view instanceof com.tencent.smtt.sdk.WebView) {
                    ((com.tencent.smtt.sdk.WebView)view).loadUrl(url);
                } else if (view instanceof WebView) {
                    ((WebView)view).loadUrl(url);
                }
                return true;
            }
            // The URL is handled either way: the app is opened when installed, otherwise a toast
            // says it is missing.
            if (url.contains("weixin://")) {
                Uri uri;
                Intent intent;
                if (AppUtil.isAppInstalled(mContext, "com.tencent.mm")) {
                    uri = Uri.parse(url);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, "您未安装微信", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            return false;
        }

    }

    /**
     * Appends the logged-in user's id. Example: "…/p" becomes "…/p?uid=12" and "…/p?a=1" becomes
     * "…/p?a=1&uid=12". Empty URLs, URLs without "http", and calls with no user are returned
     * unchanged.
     */
    public static String getUrlWithParams(String url) {
        if (TextUtils.isEmpty(url) || UserDataManager.getInstance().getUserSystem() == null) return url;
        if (!url.contains("http")) {
            return url;
        }
        if (url.contains("?")) {
            url += "&uid=" + UserDataManager.getInstance().getUserSystem().getUserId();
        } else {
            url += "?uid=" + UserDataManager.getInstance().getUserSystem().getUserId();
        }
        return url;
    }

    /**
     * 初始化banner
     *
     * @param banner banner控件
     * @param style  对应banner的style
     * @param images 网络图片
     */
    public static void initBanner(Object object, Banner banner, int style, List<String> images, OnBannerListener l) {
        // Uses 6 as the indicator gravity and the default page transformer.
        initBanner(object, banner, style, 6, Transformer.Default, images, l);
    }

    /**
     * @param banner          banner控件
     * @param style           对应banner的style
     * @param indicatorGravity 指示点位置
     * @param images          网络图片
     */
    public static void initBanner(final Object object, Banner banner, int style,
                                  int indicatorGravity,
                                  Class<? extends ViewPager.PageTransformer> banPageTransformer,
                                  List<String> images, OnBannerListener l) {
        // Each image load is tied to the Activity or support Fragment passed as object. Any other
        // object leaves the cell with only its background colour. Paths are cast to String, so
        // images must be URL strings. The banner plays automatically every 5000 ms, and start()
        // comes last, after everything is configured.
        banner.setBannerStyle(style)
                .setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        // The background colour shows until the image arrives.
                        imageView.setBackgroundResource(R.color.line_f2);
                        if (object instanceof Activity) {
                            com.galbedex.net.loader.ImageLoader.getInstance().load((Activity) object, (String)path, imageView);
                        } else if (object instanceof Fragment) {
                            com.galbedex.net.loader.ImageLoader.getInstance().load((Fragment) object, (String)path, imageView);
                        }
                    }
                })
                .setImages(images)
                .setOnBannerListener(l)
                .setBannerAnimation(banPageTransformer)
                .isAutoPlay(true)
                .setViewPagerIsScroll(true)
                .setDelayTime(5000)
                .setIndicatorGravity(indicatorGravity)
                .start();
    }
}
