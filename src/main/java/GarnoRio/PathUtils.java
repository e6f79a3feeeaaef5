/*
 * Joins a base path and a child path into one string whose separators are the platform's
 * File.separator.
 */
package GarnoRio;

import java.io.File;

class PathUtils {
    /**
     * Rules in order: an empty or null base returns the child, an empty or null child returns the
     * base, and a child starting with a slash or backslash is returned as is. These early returns
     * keep their separators unconverted. On Windows, "C:\data" and "logs/a.txt" become
     * "C:\data\logs\a.txt".
     */
    public static String joinPath(String path, String child) {
        if (path == null || path.length() == 0) {
            return child;
        }
        if (child == null || child.length() == 0) {
            return path;
        }
        if (child.startsWith("\\") || child.startsWith("/")) {
            return child;
        }
        // Both parts are normalised to forward slashes first, so mixed input such as "a\b" and
        // "c/d" is handled uniformly.
        path = path.replaceAll("\\\\", "/");
        child = child.replaceAll("\\\\", "/");
        // A slash is added only when missing, so "dir/" and "x" give "dir/x", not "dir//x".
        if (!path.endsWith("/")) {
            path += "/";
        }
        // the separator is escaped so it can serve as a regex replacement
        return (path + child).replaceAll("/", File.separator.replaceAll("\\\\", "\\\\\\\\"));
    }
}
