package com.pririza.util;

import java.io.File;

public class FileUtil {

    /**
     * A downloaded package is valid while its file exists and is not empty.
     */
    public static boolean isValidFile(String path) {
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }
}
