/*
 * Static text helpers: converting full-width characters, checking e-mail addresses and bank card
 * numbers, colouring part of a string, showing HTML in a TextView and formatting date-picker
 * values as a string. The methods share no state; each returns a new result or sets the given
 * view.
 */
package com.galbedex.base.util;

import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 文本工具：全角转半角、邮箱与银行卡校验、局部着色、HTML 显示、日期拼接。
 */
public class SMTextUtils {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * 将字符串中的全角字符转换为半角字符：全角空格 (12288) 变为半角空格，U+FF01..U+FF5E 各减
     * 65248，例如 '！' 变为 '!'。Other characters and null pass through.
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
            } else if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * 邮箱格式校验，如 "name@example.com"。
     */
    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && EMAIL.matcher(text.trim()).matches();
    }

    /**
     * 银行卡号校验：13 到 19 位数字且通过 Luhn 校验位检查，空格被忽略。
     */
    public static boolean checkBankCard(String card) {
        if (TextUtils.isEmpty(card)) {
            return false;
        }
        // Only spaces are removed; any other separator, such as '-', fails the digit check.
        String digits = card.replace(" ", "");
        if (!digits.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        // From the rightmost digit, every second digit is doubled, and 9 is subtracted when the
        // result exceeds 9 (7 becomes 14, then 5). For "4111111111111111", the eight undoubled 1s
        // give 8, the seven doubled 1s give 14 and the doubled 4 gives 8, a total of 30, so the
        // number passes.
        for (int i = digits.length() - 1; i >= 0; i--) {
            int n = digits.charAt(i) - '0';
            if (doubleIt) {
                n *= 2;
                if (n > 9) {
                    n -= 9;
                }
            }
            sum += n;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    /**
     * text 中 [start, end) 一段以 color（如 "#FF0303"）着色。The range is clamped to the text, so
     * an empty or reversed range colours nothing.
     */
    public static SpannableStringBuilder getBuilder(String text, String color, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        // Clamping to 0..length means text "abc" with start -2 and end 10 colours all of "abc".
        int s = Math.max(0, Math.min(start, builder.length()));
        int e = Math.max(0, Math.min(end, builder.length()));
        if (s < e) {
            // Color.parseColor throws IllegalArgumentException for a colour string it cannot
            // parse.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), s, e,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * HTML 内容显示到 TextView；null 显示为空。
     */
    @SuppressWarnings("deprecation")
    public static void loadHtml(TextView textView, String html) {
        if (textView == null) {
            return;
        }
        // Null or empty HTML clears the view instead of leaving its previous text.
        if (TextUtils.isEmpty(html)) {
            textView.setText("");
            return;
        }
        Spanned spanned;
        // From API 24 the two-argument form with legacy mode is used; older versions have only the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }
        textView.setText(spanned);
    }

    /**
     * 日期时间选择器给出的 {年, 月, 日, 时, 分} 拼成 "1990-05-16 08:30"；只有年月日时为
     * "1990-05-16 08时"，只有年月日为 "1990-05-16"。solar 为 false 时（选的是阴历）前缀 "阴历 "。
     */
    public static String getDataStringFromIntArray(int[] values, boolean solar) {
        if (values == null || values.length < 3) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (!solar) {
            sb.append("阴历 ");
        }
        sb.append(String.format(Locale.CHINESE, "%04d-%02d-%02d", values[0], values[1], values[2]));
        // Values past the fifth are ignored. %04d pads the year, so {990, 5, 16} gives
        // "0990-05-16".
        if (values.length >= 5) {
            sb.append(String.format(Locale.CHINESE, " %02d:%02d", values[3], values[4]));
        } else if (values.length == 4) {
            sb.append(String.format(Locale.CHINESE, " %02d时", values[3]));
        }
        return sb.toString();
    }
}
