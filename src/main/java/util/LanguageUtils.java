/*
 * Turns language codes into names to show. A BCP 47 tag is named through Locale, and a printer's
 * numeric character-language code is looked up in two parallel resource arrays.
 */
package util;

import android.content.Context;

import com.dormevo.ixvovex.server.R;

import java.util.Locale;

/** Names of the app's languages and of the printers' character languages. */
public class LanguageUtils {

    /** The language's name in that language, e.g. "Deutsch" for "de". */
    public static String getLanguageName(Context context, String langCode) {
        // Locale.forLanguageTag accepts any tag. Passing the same locale to getDisplayName names
        // the language in itself.
        Locale locale = Locale.forLanguageTag(langCode);
        return locale.getDisplayName(locale);
    }

    /** A printer's character language (R.array.lang, by its code in R.array.langValue). */
    public static String getLanguageName(Context context, int code) {
        String[] names = context.getResources().getStringArray(R.array.lang);
        String[] values = context.getResources().getStringArray(R.array.langValue);
        // values[i] and names[i] describe the same language, so the index found in one array reads
        // the other. A code absent from values falls back to the first name.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(String.valueOf(code))) {
                return names[i];
            }
        }
        return names[0];
    }
}
