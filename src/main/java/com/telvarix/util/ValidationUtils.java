package com.telvarix.util;

import android.text.TextUtils;
import android.util.Patterns;

public class ValidationUtils {

    /**
     * False for empty text, else whether the whole text is an e-mail address.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
