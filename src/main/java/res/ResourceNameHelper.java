/*
 * Resolves names against the string resources of the package that holds R, keeping no state of its
 * own.
 */
package res;

import android.content.res.Resources;

import com.dormevo.ixvovex.server.R;

/** Looks up the string resource that a setting's value names. */
public class ResourceNameHelper {

    /** The string resource with the given entry name, or the name itself when there is none. */
    public static String getName(Resources resources, String name) {
        // Null or empty names skip the lookup; getIdentifier returns 0 when no string has that
        // entry name.
        int id = name == null || name.isEmpty() ? 0
                : resources.getIdentifier(name, "string", R.class.getPackage().getName());
        return id == 0 ? name : resources.getString(id);
    }
}
