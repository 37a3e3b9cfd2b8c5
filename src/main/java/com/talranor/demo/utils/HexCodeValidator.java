package com.talranor.demo.utils;

import java.util.regex.Pattern;

/**
 * Checks a colour string before it goes to Color.parseColor: "#RRGGBB" or "#AARRGGBB" in hex
 * digits of either case. Null, empty and other forms (such as "#RGB" or a colour name) are
 * rejected.
 */
public class HexCodeValidator {

    private static final Pattern HEX_PATTERN = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{8})$");

    public boolean validate(String hexColorCode) {
        return hexColorCode != null && HEX_PATTERN.matcher(hexColorCode).matches();
    }
}
