/*
 * Helpers for files and paths: reading a file into an in-memory stream, joining a relative path
 * onto another path's directory, checking "file:" paths, and querying the external storage mount
 * state. Reads go openFileStream, then readFile, then readAll. I/O failures are rethrown unchecked
 * through sneakyThrow, so callers need no throws clause.
 */
package com.mivorio.dev130378.app241568;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    /**
     * Returns null for a null path. Otherwise the file's bytes, capped as in readAll, are loaded
     * before the stream is returned.
     */
    static ByteArrayInputStream openFileStream(final String path, final int maxLength) {
        try {
            return path == null ?
                    null :
                    new ByteArrayInputStream(readFile(path, maxLength));
        } catch (FileNotFoundException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Joins relPath onto the directory of absPath, e.g. "a.mp3" with "/sdcard/list.m3u" gives
     * "/sdcard/a.mp3". A "file:" relPath is returned unchanged. A null relPath gives "", as does
     * an absPath that is null or has no separator after index 0.
     */
    public static String resolveRelativePath(final String relPath, final String absPath) {
        if (relPath == null) {
            return "";
        }

        if (isFileUri(relPath)) {
            return relPath;
        }

        String relDir = "";

        if (absPath != null) {
            int pos = absPath.lastIndexOf(File.separator);

            if (pos > 0) {
                pos += 0;
                relDir = absPath.substring(0, pos);
            }
        }

        if (relDir != null && relDir.length() > 0) {
            return relDir + File.separator + relPath;
        }

        return "";
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean fileExists(String fileName) {
        return null != fileName &&
                fileName.length() > 0 &&
                new File(fileName.replaceFirst("file://", "/")).exists();
    }

    public static boolean isFileUri(String fName) {
        // At least five characters are required, so substring(0, 5) cannot fail; the match ignores
        // case.
        return null != fName &&
                fName.length() > 4 && "file:".equalsIgnoreCase(fName.substring(0, 5));
    }

    public static String withTrailingSeparator(String oldPath) {
        if (null == oldPath) {
            return File.separator;
        }
        // An empty string stays empty, because lastIndexOf gives -1, which equals length - 1.
        if (oldPath.lastIndexOf(File.separatorChar) != oldPath.length() - 1) {
            oldPath += File.separator;
        }
        return oldPath;
    }

    private static byte[] readFile(final String path, final int maxLength)
            throws FileNotFoundException {
        final FileInputStream inputStream = new FileInputStream(path);
        try {
            return readAll(inputStream, maxLength);
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] readAll(final InputStream inputStream, final int maxLength) {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte[] tmpBuffer = new byte[8192];
        int byteCount;

        do {
            try {
                byteCount = inputStream.read(tmpBuffer);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }

            if (byteCount != -1) {
                byteBuffer.write(tmpBuffer, 0, byteCount);
                // Reading stops once the size reaches maxLength, so up to one 8192-byte chunk
                // beyond the cap may be kept. A maxLength of zero or less means no cap.
                if ((maxLength > 0) && (byteBuffer.size() >= maxLength)) {
                    break;
                }
            }
        } while (byteCount != -1);

        return byteBuffer.toByteArray();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
