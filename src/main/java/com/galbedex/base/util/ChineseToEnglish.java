/*
 * Converts Chinese characters to lowercase pinyin without tones using pinyin4j, and classifies
 * strings as digits, a letter, a Chinese character or other. getPingYin and containsChinese test
 * each char against the range 4E00–9FA5, while JudgeType and JudgeIsEnglist match the whole
 * string.
 */
package com.galbedex.base.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ChineseToEnglish {
    /**
     * <p>中文转成拼音,非中文字符原样保留。</p>
     *
     * @param chars 中文字符
     * @return 中文对应的英文
     */
    public static String getPingYin(String chars) {
        char[] charsForChar = chars.toCharArray();//把汉字转成单个字符
        String[] pingYinStr = new String[charsForChar.length];
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);//不加音标
        format.setVCharType(HanyuPinyinVCharType.WITH_V);//把ü输出为v
        String result = "";
        for (char c : charsForChar) {
            try {
                if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {//匹配中文
                    pingYinStr = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    // Only the first reading is used for characters with several pronunciations;
                    // e.g. "中a" becomes "zhong" plus "a", giving "zhonga".
                    result += pingYinStr[0];
                } else {
                    result += Character.toString(c);
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
                // Any format error discards the partial result rather than returning what was
                // converted so far.
                return "";
            }
        }
        return result;
    }


    /**
     * Checks run in order and each pattern must match the whole string, so an empty string matches
     * [0-9]* and returns 0. The letter and Chinese patterns accept exactly one character, so "ab"
     * or "中文" return 3.
     */
    public static int JudgeType(String keyword) {
        // 为数字的话返回0
        if (Pattern.compile("[0-9]*").matcher(keyword).matches()) {
            return 0;
        }

        // 为字母的返回1
        if (Pattern.compile("[a-zA-Z]").matcher(keyword).matches()) {
            return 1;
        }

        // 为汉字的返回2
        if (Pattern.compile("[\u4e00-\u9fa5]").matcher(keyword).matches()) {
            return 2;
        }

        // 为其他的返回3.可以依次类推
        return 3;
    }

    //得到单个汉字的拼音
    public static String pinyin(char ch) {
        // 文档上说 toHanyuPinyinStringArray 方法只对单个汉字有效
        String[] py = PinyinHelper.toHanyuPinyinStringArray(ch);
        // The library gives null when it has no reading for the char, and that null is passed
        // straight back.
        if (py == null) {
            return null;
        }
        return py[0];
    }

    /**
     * 是否包含汉字
     */

    public static boolean containsChinese(String contents){
        // Null or empty input returns false before any char is examined.
        if(TextUtils.isEmpty(contents))return false;
        char []charsForChar = contents.toCharArray();//把汉字转成单个字符
        for (char c : charsForChar) {

            if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {//匹配中文
                return true;
            }

        }
        return false;
    }
    /**
     * True only for a string that is exactly one ASCII letter; "ab" returns false.
     */
    public static boolean JudgeIsEnglist(String keyword){
        if (Pattern.compile("[a-zA-Z]").matcher(keyword).matches()) {
            return true;
        }else {
            return false;
        }
    }
}
