package com.zalvirex.gallery.domain;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Email {

    /**
     * Whole-address match: "anon_" prefix, any middle (even empty), then the fixed domain.
     */
    public static final Pattern ANON_EMAIL_PATTERN = Pattern.compile("^anon_.*@gallery.example$");

    /**
     * Gets a flowery name for anon emails
     * @param from the e-mail address
     * @return May return the input as it is OR may return the string "Anonymous"
     */
    public static CharSequence getFloweryName(CharSequence from) {
        // Null and empty are tested first, so isAnon never gets null here.
        if (from == null || from.length() == 0
                || isAnon(from))
            return "Anonymous";
        return from;
    }

    /**
     * matches() needs the entire input to fit, and from must be non-null.
     */
    public static boolean isAnon(CharSequence from) {
        Matcher matcher = ANON_EMAIL_PATTERN.matcher(from);
        return matcher.matches();
    }

    /**
     * These checks run only when assertions are enabled with -ea.
     */
    public static void main(String[] args) {
        assert !isAnon("abc");
        assert !isAnon("anon_1@gallery.examplex");
        assert isAnon("anon_@gallery.example");
    }
}
