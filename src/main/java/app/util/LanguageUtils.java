package app.util;

import android.content.Context;

import com.dormevo.ixvovex.server.R;

/** Names of the printers' character languages (R.array.lang, by code in R.array.langValue). */
public class LanguageUtils {

    public static String getLanguageName(Context context, int code) {
        String[] names = context.getResources().getStringArray(R.array.lang);
        String[] values = context.getResources().getStringArray(R.array.langValue);
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(String.valueOf(code))) {
                return names[i];
            }
        }
        return names[0];
    }
}
