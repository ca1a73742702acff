/*
 * Defines the callback interfaces that screens implement to hear about downloads, local data
 * transfer and server file checks, plus two background tasks that answer the file check. Each task
 * takes the URL as its first argument, decides in `doInBackground` whether the file is there, and
 * hands that boolean to the shared `onPostExecute`. That method passes it to the delegate on the
 * main thread, along with the `isConnectionChange` flag given to the constructor. The two tasks
 * differ only in how they judge existence: by reported size or by HTTP status.
 */
package church.project.dailybible.utils;

import android.os.AsyncTask;

import church.project.dailybible.dataprovider.DownloadData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

/**
 * Delegates for downloads and transfers, and tasks that ask the server whether a file exists.
 */
public class ServerUtils {

    /**
     * `onDownloadDataComplete` may throw `JSONException`, so a caller that triggers it has to
     * handle or declare it.
     */
    public interface NotifyIndicatorDownloadDataTaskDelegate {
        void showIndicatorDownloadData();

        void hideIndicatorDownloadData();

        void onDownloadDataComplete(DownloadData.DownloadType downloadType) throws JSONException;
    }

    /**
     * `TransferData` calls `showIndicatorBeginTransferLocalData` only when there is data to move,
     * and then exactly one of the other two methods.
     */
    public interface NotifyIndicatorTransferLocalDataDelegate {
        void showIndicatorBeginTransferLocalData();

        void onTransferLocalDataError();

        void onTransferLocalDataComplete();
    }

    public interface CheckingFileFromUrlDelegate {
        void checkingFileFromServerWithResult(boolean isExisted, boolean isConnectionChange) throws IOException;
    }

    /**
     * Checks a url off the main thread and reports the result to the delegate on the main thread.
     */
    private abstract static class CheckUrlTask extends AsyncTask<String, Void, Boolean> {

        private CheckingFileFromUrlDelegate delegate;
        /**
         * The task never reads this flag itself; it only echoes it back so the delegate can tell
         * which situation started the check.
         */
        private boolean isConnectionChange;

        CheckUrlTask(CheckingFileFromUrlDelegate delegate, boolean isConnectionChange) {
            this.delegate = delegate;
            this.isConnectionChange = isConnectionChange;
        }

        @Override
        protected void onPostExecute(Boolean isExisted) {
            super.onPostExecute(isExisted);
            try {
                // An `IOException` from the delegate is printed and dropped, so a failing delegate
                // never crashes the main thread.
                delegate.checkingFileFromServerWithResult(isExisted, isConnectionChange);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A JSON file exists when the server reports a size above 0.
     */
    public static class CheckSizeOfJSONFileFromUrlTask extends CheckUrlTask {

        public CheckSizeOfJSONFileFromUrlTask(CheckingFileFromUrlDelegate delegate, boolean isConnectionChange) {
            super(delegate, isConnectionChange);
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            // Only `urls[0]` is read. A reported length of 0 or below counts as missing.
            return FileManager.getContentLengthOfFileFromURL(urls[0]) > 0;
        }
    }

    /**
     * A file, such as a lecture's audio, exists when the server answers 200.
     */
    public static class CheckFileFromUrlTask extends CheckUrlTask {

        public CheckFileFromUrlTask(CheckingFileFromUrlDelegate delegate, boolean isConnectionChange) {
            super(delegate, isConnectionChange);
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                // `HEAD` asks only for the status line and headers, so no file body is downloaded.
                connection.setRequestMethod("HEAD");
                // Only exactly 200 counts as present; any other code, such as 404, gives false.
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } catch (IOException e) {
                // A malformed URL or a network failure is also an `IOException`, so it reads as
                // "file missing" rather than an error.
                return false;
            } finally {
                if (connection != null) {
                    // This runs on every path, including the early returns, so the connection is
                    // always released.
                    connection.disconnect();
                }
            }
        }
    }
}
