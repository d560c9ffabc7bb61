/*
 * Holds shared regular expressions for checking typed form text, here Android's stock email
 * pattern.
 */
package util;

import android.util.Patterns;

import java.util.regex.Pattern;

/** Patterns that entered text is checked against. */
public class ValidationPatterns {

    public static final Pattern EMAIL = Patterns.EMAIL_ADDRESS;
}
