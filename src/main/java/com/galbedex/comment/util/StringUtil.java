/*
 * Static string helpers used across the app: lenient number parsing, checks for empty server
 * payloads, full-width to half-width conversion, zero padding and decimal formatting, validation
 * of mobile numbers, ID numbers and names, MD5, URL file-name and query parsing, HTML stripping
 * and emoji removal. Most helpers stand alone. autoGenericCode builds on numberComplement, the
 * with-toast validators use isMobileNO and the toast helper, and converStringWithEmojiToMsg uses
 * emojiFilter and isEmoji. The precompiled patterns and the ID weight and check-code tables are
 * the only shared state, and nothing writes to them.
 */
package com.galbedex.comment.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串工具：数字解析、判空、格式化、校验（手机号、身份证号、姓名）、HTML 与 emoji 处理等。
 */
public class StringUtil {

    /**
     * Anchored, so it matches exactly 11 digits: a 1, then 3-9, then nine more. isMobileNO trims
     * the input before matching.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Matches an opening or closing tag whose name starts with a letter, up to the first ">", such
     * as "<br/>" or "< /p>". Text like "a < 3" is not a tag because a digit follows the "<".
     */
    private static final Pattern HTML_TAG_PATTERN = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>");
    /**
     * Matches one run of Chinese characters, letters or middle dots, then optional runs of
     * letters, each after a single space. "John Smith" passes; "张 三" fails because the part after
     * a space must be letters.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z·•]+( [A-Za-z]+)*$");
    /**
     * Counted in chars, after trimming.
     */
    private static final int NAME_MAX_LENGTH = 10;
    /**
     * Weights for the first 17 digits of an 18-digit ID number; the weighted sum mod 11 indexes
     * ID_CHECK_CODES.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private StringUtil() {
    }

    /** 把 value 解析成 int，为空或不是整数时返回 defaultValue */
    public static int integerValueOf(String value, int defaultValue) {
        // Whitespace-only text passes this check, trims to "", and makes parseInt throw, so it
        // also gets the default. So does an out-of-range value such as "3000000000".
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** 把 value 解析成 long，为空或不是整数时返回 defaultValue */
    public static long longValueOf(String value, long defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            // Same rules as integerValueOf, with the wider long range.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 接口返回的文本是否带有数据：不为 null、去掉空白后不为空，也不是 "null"、"[]"、"{}"。
     */
    public static boolean hasDatas(String data) {
        if (data == null) {
            return false;
        }
        // Trimming first means " null " and " [] " also count as no data. "null" is compared
        // without case, but the brackets must match exactly, so "[ ]" counts as data.
        String text = data.trim();
        return text.length() > 0 && !"null".equalsIgnoreCase(text) && !"[]".equals(text) && !"{}".equals(text);
    }

    /** 同 hasDatas */
    public static boolean HasData(String data) {
        return hasDatas(data);
    }

    /**
     * 全角转半角：全角空格变成普通空格，全角的 ASCII 字符（！到～）变成对应的半角字符，
     * 其余字符不变，长度不变。null 返回 null。
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The ideographic space U+3000 has no fixed offset to the ASCII space, so it is
            // handled on its own.
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                // Full-width forms U+FF01 to U+FF5E lie exactly 0xFEE0 above ASCII 0x21 to 0x7E.
                // For example, full-width A (U+FF21) minus 0xFEE0 is 0x41, which is A.
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    /** 不足两位的数字前面补 0，例如 3 得到 "03" */
    public static String numberComplement(int number) {
        // Only 0 to 9 are padded; -3 stays "-3" and 12 stays "12".
        return number >= 0 && number < 10 ? "0" + number : String.valueOf(number);
    }

    /** 同上，参数是数字文本，例如 "3" 得到 "03"；不是数字时原样返回 */
    public static String numberComplement(String number) {
        if (number == null) {
            return null;
        }
        String text = number.trim();
        // Only a single digit char is padded. Other text is still returned trimmed, so " 12 "
        // becomes "12".
        if (text.length() == 1 && Character.isDigit(text.charAt(0))) {
            return "0" + text;
        }
        return text;
    }

    /** 日期、时间的各段补足两位，例如 "5" 得到 "05"，"12" 不变 */
    public static String autoGenericCode(String code) {
        return numberComplement(code);
    }

    /** 保留 digits 位小数（四舍五入），例如 (3.5, 2) 得到 "3.50" */
    public static String getDecimalPointString(double value, int digits) {
        // BigDecimal.valueOf rejects NaN and the infinities, so they are returned as "NaN" or
        // "Infinity".
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        // BigDecimal.valueOf starts from the double's shortest decimal text, so 2.675 with 2
        // digits gives "2.68" under HALF_UP. A negative digits value acts as 0, and toPlainString
        // avoids exponent notation.
        return BigDecimal.valueOf(value).setScale(Math.max(digits, 0), RoundingMode.HALF_UP).toPlainString();
    }

    /** 金额格式：两位小数，例如 9.9 得到 "9.90" */
    public static String getDecimalFormat(double value) {
        // DecimalFormat rounds HALF_EVEN by default and uses the default locale's symbols, so the
        // decimal separator follows the device locale.
        return new DecimalFormat("0.00").format(value);
    }

    /** 是否是大陆手机号（1 开头的 11 位数字，第二位 3-9） */
    public static boolean isMobileNO(String phone) {
        return phone != null && MOBILE_PATTERN.matcher(phone.trim()).matches();
    }

    /**
     * 是否是有效的身份证号：18 位时校验出生日期和最后一位校验码，15 位（旧号）时校验出生日期。
     */
    public static boolean isIDNum(String idNumber) {
        if (idNumber == null) {
            return false;
        }
        // Upper-casing lets a trailing lowercase x match the X check code.
        String id = idNumber.trim().toUpperCase(Locale.US);
        if (id.matches("^\\d{15}$")) {
            // The old 15-digit form stores a two-digit birth year at index 6 to 11, so "19" is put
            // in front to make yyyyMMdd. This form has no check digit to verify.
            return isValidDate("19" + id.substring(6, 12));
        }
        // The 18-digit form is 17 digits plus a digit or X, with the birth date at index 6 to 13.
        if (!id.matches("^\\d{17}[\\dX]$") || !isValidDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // sum % 11 is always 0 to 10, which fits the 11 entries of ID_CHECK_CODES.
        return ID_CHECK_CODES[sum % 11] == id.charAt(17);
    }

    private static boolean isValidDate(String yyyyMMdd) {
        // Strict parsing rejects dates such as 19990230. A new formatter is made on each call
        // because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // Birth dates later than now are rejected.
            return date != null && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 昵称/姓名是否合规：只含中文、字母、数字和下划线，长度在 [min, max] 之间。
     */
    public static boolean nickNameRegExMatches(String name, int min, int max) {
        if (name == null) {
            return false;
        }
        // min and max are placed into the regex quantifier as given, so min greater than max makes
        // Pattern throw PatternSyntaxException. Length is counted in chars.
        return Pattern.matches("^[\\u4e00-\\u9fa5A-Za-z0-9_]{" + min + "," + max + "}$", name);
    }

    /**
     * 校验姓名：不能为空，只能是中文或英文字母（可含间隔号，英文名可含空格），最多 10 个字；
     * 不合规时弹出提示并返回 false。
     */
    public static boolean checkInputNameWithToast(Context context, String name) {
        // Null is treated as empty. The checks run in order (empty, too long, pattern), so only
        // the first failure is shown.
        String text = name == null ? "" : name.trim();
        String error = null;
        if (text.length() == 0) {
            error = "请输入姓名";
        } else if (text.length() > NAME_MAX_LENGTH) {
            error = "姓名不能超过" + NAME_MAX_LENGTH + "个字";
        } else if (!NAME_PATTERN.matcher(text).matches()) {
            error = "姓名只能填写中文或英文字母";
        }
        if (error != null) {
            toast(context, error);
            return false;
        }
        return true;
    }

    /** 校验手机号：不能为空且格式正确；不合规时弹出提示并返回 false */
    public static boolean checkMobilePhoneWithToast(Context context, String phone) {
        // The trim check catches whitespace-only input, so it gets the "enter a number" message
        // rather than the format error.
        if (TextUtils.isEmpty(phone) || phone.trim().length() == 0) {
            toast(context, "请输入手机号码");
            return false;
        }
        if (!isMobileNO(phone)) {
            toast(context, "请输入正确的手机号码");
            return false;
        }
        return true;
    }

    private static void toast(Context context, String text) {
        // With a null context no toast is shown, but the validators still return false.
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /** 32 位小写十六进制的 MD5；null 按空字符串计算 */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // UTF-8 makes Chinese text hash the same on every device. Null hashes the same as "".
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0 to 255, so %02x always gives two hex
                // digits; byte -1 becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is reached only on a broken runtime.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 链接里的文件名：最后一个 "/" 之后、"?" 和 "#" 之前的部分，例如
     * "http://host/a/b.mp3?x=1" 得到 "b.mp3"；为空时返回空字符串。
     */
    public static String getNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /**
     * 解析链接 "?" 后面的参数（值按 UTF-8 解码），保持原顺序；没有参数时返回空 map，
     * url 为空或参数无法解码时返回 null。
     */
    public static Map<String, String> urlRequest(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<>();
        // Parameters start after the first "?"; without one, an empty map is returned rather than
        // null.
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        String query = url.substring(start + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        try {
            // split drops trailing empty strings, and the empty pairs from "&&" are skipped. A key
            // without "=" maps to "". A repeated key keeps its last value at the position where it
            // first appeared in the LinkedHashMap.
            for (String pair : query.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq >= 0 ? pair.substring(0, eq) : pair;
                String value = eq >= 0 ? pair.substring(eq + 1) : "";
                // URLDecoder turns "+" into a space and throws IllegalArgumentException on a bad
                // escape such as "%zz", which makes the whole result null.
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
        return params;
    }

    /** 文本里是否含有 HTML 标签 */
    public static boolean isHtml(String text) {
        // find() rather than matches(), so one tag anywhere in the text is enough.
        return text != null && HTML_TAG_PATTERN.matcher(text).find();
    }

    /** 去掉所有 HTML 标签，并把常见的字符实体还原 */
    public static String replaceAllHtml(String html) {
        if (html == null) {
            return null;
        }
        // "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        return HTML_TAG_PATTERN.matcher(html).replaceAll("")
                .replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&amp;", "&");
    }

    /** 去掉文本里的 emoji（补充平面的字符、常用符号区的表情、变体选择符和零宽连接符） */
    public static String emojiFilter(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            // Walking by code point tests and drops a surrogate pair as one unit. A lone surrogate
            // comes back as its own char value and is kept.
            int codePoint = text.codePointAt(i);
            if (!isEmoji(codePoint)) {
                sb.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return sb.toString();
    }

    /**
     * 把带 emoji 的文本转成可以提交保存的消息文本：去掉 emoji 和首尾空白，
     * 剩下为空时返回 null（没有可提交的内容）。
     */
    public static String converStringWithEmojiToMsg(String text) {
        String msg = emojiFilter(text);
        if (msg == null) {
            return null;
        }
        // Emoji are removed before trimming, so text such as " 😀 " ends up as null.
        msg = msg.trim();
        return msg.length() == 0 ? null : msg;
    }

    private static boolean isEmoji(int codePoint) {
        // Every code point above U+FFFF counts, which also removes non-emoji supplementary
        // characters such as rare CJK ideographs. The BMP ranges cover Miscellaneous Symbols and
        // Dingbats, Miscellaneous Symbols and Arrows, the variation selectors, the zero-width
        // joiner and the combining keycap.
        return codePoint > 0xFFFF
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                || codePoint == 0x200D
                || codePoint == 0x20E3;
    }
}
