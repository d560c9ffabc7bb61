package util;

import android.content.Context;

import java.util.Locale;

/** Names of the app's languages. */
public class LanguageUtils {

    /** The language's name in that language, e.g. "Deutsch" for "de". */
    public static String getLanguageName(Context context, String langCode) {
        Locale locale = Locale.forLanguageTag(langCode);
        return locale.getDisplayName(locale);
    }
}
