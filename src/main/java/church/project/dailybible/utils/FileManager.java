/*
 * Static file helpers: checking and creating folders under getFilesDir, reading a whole file as
 * UTF-8 text, asking a server for a file's size with a HEAD request, and copying an asset to the
 * database path. All byte copying goes through the private copy method, which writeToFile also
 * uses for DownloadSingleFileTask. The public helpers handle failures themselves, returning null,
 * 0, false or nothing. writeToFile instead throws to its caller.
 */
package church.project.dailybible.utils;

import android.content.Context;
import android.util.Log;

import church.project.dailybible.dataprovider.SQLITEREADER;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File helpers for the app's internal storage (context.getFilesDir()) and the server.
 */
public class FileManager {

    public static boolean checkFolderInInternalStorage(Context context, String folderName) {
        return new File(context.getFilesDir(), folderName).isDirectory();
    }

    /**
     * Returns true when the folder exists afterwards.
     */
    public static boolean checkAndCreateFolderInInternalStorage(Context context, String folderName) {
        File folder = new File(context.getFilesDir(), folderName);
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists. If a plain file has that name, both calls give false.
        return folder.isDirectory() || folder.mkdirs();
    }

    public static boolean checkFileInInternalStorage(Context context, String folderName, String fileName) {
        // getFilesDir() is joined to folderName as a String, so folderName needs a leading
        // separator. For example, filesDir plus "/books" gives .../files/books, while "books"
        // gives .../filesbooks.
        return new File(context.getFilesDir() + folderName, fileName).isFile();
    }

    /**
     * Returns the file's UTF-8 text, or null when there is no such file.
     */
    public static String getJsonDataFromStorageWithPath(String filePath) {
        File file = new File(filePath);
        // Returns null rather than throwing when the path is missing or is a directory.
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream inputStream = new FileInputStream(file);
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                copy(inputStream, outputStream);
                // The whole file is buffered in memory before it is decoded as UTF-8.
                return outputStream.toString("UTF-8");
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the Content-Length of a 200 answer; any other answer or a failed request gives 0.
     */
    public static int getContentLengthOfFileFromURL(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // HEAD asks only for the headers, so the body is not downloaded.
            connection.setRequestMethod("HEAD");
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // getContentLength returns -1 when the server sends no length, and that -1 is
                // passed on unchanged instead of 0.
                return connection.getContentLength();
            }
        } catch (IOException e) {
            Log.d("LOG_APP", "CANNOT REACH: " + url);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached after a non-200 answer or an IOException; callers cannot tell these two apart.
        return 0;
    }

    /**
     * Copies an asset to SQLITEREADER.PATH_INTERNAL + folderName + fileName, the path the
     * database is opened from.
     */
    public static void copyFileFromAssetToInternalStorage(Context context, String folderName, String fileName) {
        // Joined by plain concatenation, so PATH_INTERNAL and folderName must supply their own
        // separators.
        File outFile = new File(SQLITEREADER.PATH_INTERNAL + folderName + fileName);
        // Creates any missing parent folders. If this fails, the FileOutputStream constructor
        // throws, and the catch below prints the error.
        outFile.getParentFile().mkdirs();
        try {
            // The asset is opened by fileName alone from the assets root; folderName affects only
            // the target path.
            InputStream inputStream = context.getAssets().open(fileName);
            try {
                writeToFile(inputStream, outFile);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * FileOutputStream truncates any existing file, so a rerun overwrites it. Both streams'
     * IOExceptions reach the caller.
     */
    static void writeToFile(InputStream inputStream, File outFile) throws IOException {
        OutputStream outputStream = new FileOutputStream(outFile);
        try {
            copy(inputStream, outputStream);
        } finally {
            outputStream.close();
        }
    }

    private static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        // read returns -1 at end of stream. With a non-empty buffer it returns at least 1
        // otherwise, so > 0 stops only at the end.
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }
    }
}
