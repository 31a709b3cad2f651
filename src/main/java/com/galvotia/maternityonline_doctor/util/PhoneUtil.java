/*
 * Validates mobile numbers against one precompiled pattern.
 */
package com.galvotia.maternityonline_doctor.util;

import java.util.regex.Pattern;

public class PhoneUtil {

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * 手机号码: 11位数字, 以1开头
     */
    public static boolean isMobileNO(String mobiles) {
        // null gives false; spaces, dashes or a +86 prefix fail the match.
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }
}
