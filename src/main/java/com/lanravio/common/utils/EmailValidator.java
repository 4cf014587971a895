package com.lanravio.common.utils;

import java.util.regex.Pattern;

/**
 * Checks the form of an e-mail address: local part, "@", and a domain with a dot.
 */
public final class EmailValidator {

    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}");

    private EmailValidator() {
    }

    public static boolean isValid(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
