package com.talranor.demo.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

import org.apache.commons.lang3.StringEscapeUtils;

public class EmojiUtil {

    public static InputFilter EMOJI_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Checks only the inserted range. A single surrogate or OTHER_SYMBOL char, such as an
            // emoji or ©, rejects the whole insertion by returning an empty string, while null
            // keeps the input unchanged; punctuation such as ! passes.
            for (int index = start; index < end; index++) {

                if (!Character.isLetterOrDigit(source.charAt(index)) && !Character.isSpaceChar(source.charAt(index))) {
                    int type = Character.getType(source.charAt(index));

                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
            }
            return null;
        }
    };

    public static String escapeJava(String str) {
        StringBuilder builder = new StringBuilder();
        try {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                if (Character.isLetterOrDigit(ch) || Character.isSpaceChar(ch) || Character.isWhitespace(ch)) {
                    builder.append(ch);
                } else {
                    String hexString = String.valueOf(ch);
                    int ich = ch;
                    if (ich < 0 || ich > 255) {
                        hexString = String.format("\\u%04x", ich);
                    }
                    builder.append(hexString);
                }

            }
            Log.e("Content with Unicode", builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }


    public static String unescapeJava(String str) {
        String result = "";
        try {
            // Each escape needs four hex digits after it. A non-hex digit falls back to the
            // commons-lang unescape of the whole string, and too few chars or null input return
            // the input unchanged.
            if (str.indexOf("\\u") == -1) {
                return str;
            }
            int intIndex = str.indexOf("\\u");
            String remaining = str;
            while (intIndex != -1) {
                if (intIndex != 0) {
                    result += remaining.substring(0, intIndex);
                }
                int number = Integer.parseInt(remaining.substring(intIndex + 2, intIndex
                        + 6), 16);
                remaining = remaining.substring(intIndex + 6);
                result += getEmijoByUnicode(number);
                intIndex = remaining.indexOf("\\u");
            }

            result += remaining;
        } catch (Exception e) {
            if (e instanceof NumberFormatException) {
                return StringEscapeUtils.unescapeJava(str);
            } else {
                e.printStackTrace();
                return str;
            }
        }
        return result;
    }


    public static String getEmijoByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }


}
