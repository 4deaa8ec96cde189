/*
 * Filesystem helpers: recursive size and deletion over File trees, free-space lookup through
 * StatFs, 1024-based size text, and Image and Video download directories under external app
 * storage. clearDirectory and deleteRecursively call each other to delete depth-first, and
 * hasEnoughStorage combines getAvailableBytes with formatFileSize.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * Deletes everything inside dir but keeps dir itself; a missing dir is a no-op, and the first
     * entry that can't be deleted throws and stops the walk.
     */
    public static void clearDirectory(File dir) throws IOException {
        if (!dir.exists()) {
            return;
        }
        File[] allContents = dir.listFiles();
        if (allContents != null) {
            for (File file : allContents) {
                deleteRecursively(file);
            }
        }
    }

    public static long getFolderSize(File folder) {
        long size = 0;
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    size += getFolderSize(file);
                }
            }
        } else {
            size = folder.length();
        }
        return size;
    }

    /**
     * Anything that is not an existing file (a directory or a missing path) is cleared first and
     * then deleted; for a missing path both steps do nothing.
     */
    public static void deleteRecursively(File file) throws IOException {
        if (file.isFile() && file.exists()) {
            deleteFile(file);
        } else {
            clearDirectory(file);
            deleteFile(file);
        }
    }

    public static void deleteFile(File file) throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException(String.format("File %s can't be deleted", file.getAbsolutePath()));
        }
    }

    /**
     * The text ends in GB only at 1073741824 bytes or more, so this is true only with at least 1
     * GiB free on the data partition; 500 MiB gives "500.0MB" and false.
     */
    public static boolean hasEnoughStorage() {
        return !formatFileSize(getAvailableBytes(Environment.getDataDirectory().getAbsolutePath())).endsWith("MB")
                && !formatFileSize(getAvailableBytes(Environment.getDataDirectory().getAbsolutePath())).endsWith("KB")
                && getAvailableBytes(Environment.getDataDirectory().getAbsolutePath()) >= 1024L;
    }

    public static File getDownloadImageDir(Context context) {
        return new File(context.getExternalFilesDir("Image"), "Download");
    }

    public static long getAvailableBytes(String fsPath) {
        StatFs stat = new StatFs(fsPath);
        // Both factors are widened to long before multiplying, so large volumes don't overflow
        // int.
        return (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
    }

    public static String formatFileSize(long size) {
        StringBuffer Size = new StringBuffer();
        double value;
        // One decimal place is always shown; for example, 1536 bytes gives 1536/1024 = 1.5,
        // formatted as "1.5KB".
        DecimalFormat df = new DecimalFormat("###.0");
        if (size >= (1024L * 1024L * 1024L)) {
            value = ((double) size / (double) (1024L * 1024L * 1024L));
            Size.append(df.format(value)).append("GB");
        } else if (size >= 1024L * 1024L) {
            value = ((double) size / (double) (1024L * 1024L));
            Size.append(df.format(value)).append("MB");
        } else if (size >= 1024L) {
            value = ((double) size / 1024D);
            Size.append(df.format(value)).append("KB");
        } else if (size < 1024) {
            // Zero and negative sizes both print as 0B.
            if (size <= 0) {
                Size.append("0B");
            } else {
                Size.append((int) size).append("B");
            }
        }
        return Size.toString();
    }

    public static File getDownloadVideoDir(Context context) {
        return new File(context.getExternalFilesDir("Video"), "Download");
    }
}
