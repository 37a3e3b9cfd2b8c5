/*
 * Limits a text field to whole numbers within a range by checking what the text would become after
 * each edit.
 */
package com.talranor.demo.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private long min, max;

    public InputFilterMinMax(long min, long max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Builds the text as it would be after the edit, then drops commas and plus signs.
            // With a range of 1 to 100, dest 12 and 5 typed at the end gives 125, which is
            // rejected. Text that won't parse, such as an empty field after deleting everything,
            // is rejected too.
            String att = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
            String strDest = att.substring(0, dstart) + source.toString() + att.substring(dstart, att.length());
            String input = strDest.toString().replaceAll(",", "");
            input = input.toString().replaceAll("\\+", "");
            long input1 = Long.parseLong(input);
            //Check if input c falls in range
            if (isInRange(min, max, input1))
                return null;
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return "";
    }

    /**
     * Accepts the bounds in either order, both inclusive.
     */
    private boolean isInRange(long a, long b, long c) {
        return b > a ? c >= a && c <=  b : c >= b && c <= a;
    }

}
