// Stand-in for AndroidAsync's FileUtility (com.koushikdutta.async, not served here): the recursive
// delete of a directory and everything in it.
package com.koushikdutta.async.util;

import java.io.File;
import java.nio.file.Files;

public class FileUtility {

    public static boolean deleteDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !Files.isSymbolicLink(child.toPath())) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return directory.delete();
    }
}
