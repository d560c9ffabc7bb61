package files;

import java.io.File;

/** Files on the device. */
public class FileUtils {

    public static boolean exists(String path) {
        return new File(path).exists();
    }
}
