/*
 * Fetches one DownloadFile on a background thread. It writes through FileManager.writeToFile into
 * a ".download" temp file in the target folder, then renames that file to its final name. After a
 * non-200 answer or an IOException, the problem is only logged or printed. onPostExecute then
 * calls the delegate's DownloadFile overload just as it does after success, so the delegate must
 * check the file itself.
 */
package church.project.dailybible.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

/**
 * Downloads one file off the main thread, then tells the delegate on the main thread, whether or
 * not the download succeeded. A failed download leaves any stored copy as it was.
 */
public class DownloadSingleFileTask extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private DownloadFile downloadFile;
    private SingleDownloadDelegate delegate;

    public DownloadSingleFileTask(Context context, DownloadFile downloadFile, SingleDownloadDelegate delegate) {
        this.mContext = context;
        this.downloadFile = downloadFile;
        this.delegate = delegate;
    }

    /**
     * The two overloads differ only in argument type. This task calls only the DownloadFile one.
     */
    public interface SingleDownloadDelegate {
        void notifyFinishDownload(String downloadKey) throws JSONException, IOException;

        void notifyFinishDownload(DownloadFile downloadFile) throws JSONException, IOException;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(downloadFile.getUrlDownload()).openConnection();
            // Anything other than 200 skips the write entirely, so an existing file with the final
            // name is left as it was.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                File folder = new File(downloadFile.getSavePathFolder());
                // The mkdirs result is not used: it is false when the folder already exists, and
                // the write then proceeds.
                folder.mkdirs();
                // The file is written under the title with a ".download" suffix, so an interrupted
                // write never carries the final name. For example, "week1" is written as
                // week1.download and then renamed to week1.json.
                File tempFile = new File(folder, downloadFile.getFileTitle() + ".download");
                InputStream inputStream = connection.getInputStream();
                try {
                    FileManager.writeToFile(inputStream, tempFile);
                } finally {
                    inputStream.close();
                }
                // The file takes its final name only after writeToFile has returned without
                // throwing.
                tempFile.renameTo(new File(folder, downloadFile.getFileTitle() + downloadFile.getFileExtension()));
            } else {
                Log.d("LOG_APP", "DOWNLOAD FAILED: " + downloadFile.getUrlDownload());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            // Runs on the main thread after doInBackground, whatever the outcome. Checked
            // exceptions thrown by the delegate are only printed.
            delegate.notifyFinishDownload(downloadFile);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
