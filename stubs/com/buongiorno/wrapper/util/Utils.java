// Replacement for an outside library's file helper: deletes the file and says whether it did.
package com.buongiorno.wrapper.util;

import java.io.File;

public class Utils {
    public static boolean fileDelete(File file) {
        return file.delete();
    }
}
