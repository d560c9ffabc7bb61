/*
 * Builds a fresh ZipcodeRepository on every call, over the readable database of the app instance.
 */
package data;

import com.dormevo.ixvovex.POSApp;

/** Gives the zip code table of the app's database. */
public class ZipcodeRepositoryProvider {

    public ZipcodeRepository get() {
        return new ZipcodeRepository(POSApp.getInstance().getDatabase().getReadableDatabase());
    }
}
