/*
 * Turns emoticon codes in text into inline images that match the height of the text. Both public
 * entry points work out a context and a pixel size, then call analytic. analytic scans for codes,
 * looks up each name as a drawable resource and spans the image over the code. The TextView form
 * sets the result on the view; the callback form hands it back.
 */
package com.galbedex.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.galbedex.sm.db.entity.SmContextWrap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情解析：文字中的表情码 "[name]" 换成名为 name 的 drawable 图片，找不到该图片的表情码原样保留。
 */
public class ExpressionUtil {

    /**
     * Only lower-case letters, digits and underscores count as a name, so "[smile_2]" is looked up
     * but "[Smile]" stays as text. Group 1 is the name without brackets.
     */
    private static final Pattern EMOTICON = Pattern.compile("\\[([a-z0-9_]+)\\]");

    /** Emoticon size when no TextView gives one, in sp. */
    private static final float DEFAULT_SIZE_SP = 18f;

    public interface EmoticonToTextViewCallback {
        void onResult(SpannableString spannableString);
    }

    /**
     * 解析 text 中的表情并显示到 textView，表情与文字同高。
     */
    public static void analyticEmoticonToTextView(SmContextWrap contextWrap, TextView textView, String text) {
        if (textView == null) {
            return;
        }
        Context context = contextWrap == null ? null : contextWrap.getContext();
        if (context == null) {
            context = textView.getContext();
        }
        // getTextSize is in pixels, so the emoticons match the view's current font size.
        textView.setText(analytic(context, text, (int) textView.getTextSize()));
    }

    /**
     * 解析 text 中的表情，结果交给 callback。
     */
    public static void analyticEmoticonToTextView(SmContextWrap contextWrap, String text, EmoticonToTextViewCallback callback) {
        if (callback == null) {
            return;
        }
        Context context = contextWrap == null ? null : contextWrap.getContext();
        int size = 0;
        if (context != null) {
            // Converts 18sp to pixels for this screen. With no context the size stays 0, and
            // analytic returns the plain text.
            size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_SIZE_SP,
                    context.getResources().getDisplayMetrics());
        }
        callback.onResult(analytic(context, text, size));
    }

    private static SpannableString analytic(Context context, String text, int size) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        // Null text gives an empty string. A missing context or a non-positive size leaves every
        // code as plain text.
        if (context == null || text == null || size <= 0) {
            return spannable;
        }
        Matcher matcher = EMOTICON.matcher(text);
        while (matcher.find()) {
            int resId = context.getResources().getIdentifier(matcher.group(1), "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, so the code is left as it
            // is.
            if (resId == 0) {
                continue;
            }
            Drawable drawable = ContextCompat.getDrawable(context, resId);
            if (drawable == null) {
                continue;
            }
            // The width keeps the image's aspect ratio at the given height, multiplying before
            // dividing so integer division loses less. Size 54 with a 64x48 drawable gives
            // 54*64/48 = 72.
            int width = drawable.getIntrinsicHeight() > 0
                    ? size * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() : size;
            drawable.setBounds(0, 0, width, size);
            spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
