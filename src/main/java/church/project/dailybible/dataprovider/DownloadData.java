/*
 * Downloads a set of quarterly JSON files into the app's DAILY_BIBLE folder in internal storage,
 * one file at a time. execute makes sure the folder exists, shows the delegate's indicator and
 * starts a background task that builds the file list for the chosen DownloadType; for init, that
 * list is found by probing the server quarter by quarter. The first file is then handed to
 * DownloadSingleFileTask, and each finish callback starts the next file by its order. When the
 * list is used up, the delegate is told the download is complete. The list field is shared between
 * the background task and these callbacks.
 */
package church.project.dailybible.dataprovider;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import church.project.dailybible.utils.DownloadFile;
import church.project.dailybible.utils.DownloadSingleFileTask;
import church.project.dailybible.utils.FileManager;
import church.project.dailybible.utils.ServerUtils;
import church.project.dailybible.utils.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

public class DownloadData implements DownloadSingleFileTask.SingleDownloadDelegate {

    /**
     * Every summary and details URL is built from this root plus the file title, and each asks the
     * server for JSON; the files are saved with the .txt extension below.
     */
    private static final String URL_DOWNLOAD_ROOT = "http://content.example/doc-sach/KTHN";
    private static final String EXTENSION_JSON = ".txt";

    /**
     * Chooses which list getDownloadFileList builds: every quarter from the fixed start onward,
     * the quarter of the current month, or the quarter of the following month.
     */
    public enum DownloadType {
        INIT_DATA,
        UPDATE_CURRENT_QUARTER,
        UPDATE_NEXT_QUARTER,
    }

    private Context mContext;
    private ServerUtils.NotifyIndicatorDownloadDataTaskDelegate notifyDownloadDataTaskDelegate;

    /**
     * Files to fetch, in download order; each entry's order is its 1-based position, which
     * notifyFinishDownload uses as the index of the next entry. The background task replaces this
     * list before the first download starts.
     */
    private ArrayList<DownloadFile> arrayDownloadFiles;
    private int countDownloadBook;

    private DownloadType downloadType;

    public DownloadData(Context context,
                        ServerUtils.NotifyIndicatorDownloadDataTaskDelegate notifyDownloadDataTaskDelegate,
                        DownloadType downloadType) throws IOException {
        this.mContext = context;
        this.notifyDownloadDataTaskDelegate = notifyDownloadDataTaskDelegate;
        this.downloadType = downloadType;
        this.arrayDownloadFiles = new ArrayList<>();
    }

    /**
     * If the folder can't be found or created, only a log line is written: the indicator is not
     * shown and no delegate callback follows.
     */
    public void execute() {
        boolean isExistedRootFolder = FileManager.checkAndCreateFolderInInternalStorage(mContext, "DAILY_BIBLE");
        if (isExistedRootFolder) {
            notifyDownloadDataTaskDelegate.showIndicatorDownloadData();
            new TaskGetDownloadFile(downloadType).execute();
        } else {
            Log.d("LOG_APP", "Root Not Existed ---");
        }
    }

    @Override
    public void notifyFinishDownload(String downloadKey) throws JSONException, IOException {

    }

    /**
     * Chains the downloads: orders are 1-based, so the order of the file just finished is the
     * 0-based index of the next one. With two entries, order 1 finishing fetches index 1, the
     * details file; order 2 finishing fails 2 < 2 and reports completion with the download type.
     */
    @Override
    public void notifyFinishDownload(DownloadFile downloadFile) throws JSONException, IOException {
        if (downloadFile.getOrder() < arrayDownloadFiles.size()) {
            downloadFile(arrayDownloadFiles.get(downloadFile.getOrder()));
        } else {
            notifyDownloadDataTaskDelegate.onDownloadDataComplete(downloadType);
        }
    }


    /**
     * Init is the fallback for any type other than the two update types; only the init list
     * touches the network and can throw IOException.
     */
    private ArrayList<DownloadFile> getDownloadFileList(DownloadType downloadType) throws IOException {
        return downloadType == DownloadType.UPDATE_CURRENT_QUARTER ? getArrayFileDownloadInCurrentQuarterForUpdate() :
                downloadType == DownloadType.UPDATE_NEXT_QUARTER ? getArrayFileDownloadInNextQuarterForUpdate() : getArrayDownloadFileForInit();
    }

    /**
     * Builds the summary and details entries for the quarter holding today's month; Calendar
     * months are 0-based, hence the +1 before the quarter lookup.
     */
    private ArrayList<DownloadFile> getArrayFileDownloadInCurrentQuarterForUpdate() {
        ArrayList<DownloadFile> arrayDownloadFile = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentYear = calendar.get(Calendar.YEAR);
        int currentQuarter = Utilities.getQuarterFromMonth(currentMonth);

        /**** INIT DOWNLOAD FILE *****/
        String titleFile = "svtk-quy-" + currentQuarter + "-" + currentYear;
        String urlDownloadFile = URL_DOWNLOAD_ROOT + "/" + titleFile + "?format=json";

        // The details file uses the quarter's path with /all added and is saved under the summary
        // title plus -details, the name LectureProvider reads.
        String titleDownloadDetails = titleFile + "-details";
        String urlDownloadDetailsFile = URL_DOWNLOAD_ROOT + "/" + titleFile + "/all?format=json";

        DownloadFile downloadFile = new DownloadFile();
        downloadFile.setFileTitle(titleFile);
        downloadFile.setUrlDownload(urlDownloadFile);
        downloadFile.setFileExtension(EXTENSION_JSON);
        // Same folder that execute creates, so LectureProvider finds the saved files there.
        downloadFile.setSavePathFolder(mContext.getFilesDir().toString() + "/" + "DAILY_BIBLE");
        downloadFile.setDownloadKey(titleFile);
        // Orders 1 and 2 match the entries' positions in the returned list, as
        // notifyFinishDownload requires.
        downloadFile.setOrder(1);

        DownloadFile downloadDetailsFile = new DownloadFile();
        downloadDetailsFile.setFileTitle(titleDownloadDetails);
        downloadDetailsFile.setUrlDownload(urlDownloadDetailsFile);
        downloadDetailsFile.setFileExtension(EXTENSION_JSON);
        downloadDetailsFile.setSavePathFolder(mContext.getFilesDir().toString() + "/" + "DAILY_BIBLE");
        downloadDetailsFile.setDownloadKey(titleDownloadDetails);
        downloadDetailsFile.setOrder(2);

        arrayDownloadFile.add(downloadFile);
        arrayDownloadFile.add(downloadDetailsFile);

        return arrayDownloadFile;
    }


    /**
     * Same as the current-quarter list, but for whichever quarter Utilities.getQuarterFromMonth
     * gives for the month after today. Example: in December the month becomes 13, wraps to 1 and
     * the year goes up by one, so the quarter holding January of next year is fetched.
     */
    private ArrayList<DownloadFile> getArrayFileDownloadInNextQuarterForUpdate() {
        ArrayList<DownloadFile> arrayDownloadFile = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentMonth += 1;
        int currentYear = calendar.get(Calendar.YEAR);

        if (currentMonth > 12) {
            //Wrap to January of the next year
            currentMonth = 1;
            currentYear += 1;
        }

        int currentQuarter = Utilities.getQuarterFromMonth(currentMonth);

        /**** INIT DOWNLOAD FILE *****/
        String titleFile = "svtk-quy-" + currentQuarter + "-" + currentYear;
        String urlDownloadFile = URL_DOWNLOAD_ROOT + "/" + titleFile + "?format=json";

        String titleDownloadDetails = titleFile + "-details";
        String urlDownloadDetailsFile = URL_DOWNLOAD_ROOT + "/" + titleFile + "/all?format=json";

        DownloadFile downloadFile = new DownloadFile();
        downloadFile.setFileTitle(titleFile);
        downloadFile.setUrlDownload(urlDownloadFile);
        downloadFile.setFileExtension(EXTENSION_JSON);
        downloadFile.setSavePathFolder(mContext.getFilesDir().toString() + "/" + "DAILY_BIBLE");
        downloadFile.setDownloadKey(titleFile);
        downloadFile.setOrder(1);

        DownloadFile downloadDetailsFile = new DownloadFile();
        downloadDetailsFile.setFileTitle(titleDownloadDetails);
        downloadDetailsFile.setUrlDownload(urlDownloadDetailsFile);
        downloadDetailsFile.setFileExtension(EXTENSION_JSON);
        downloadDetailsFile.setSavePathFolder(mContext.getFilesDir().toString() + "/" + "DAILY_BIBLE");
        downloadDetailsFile.setDownloadKey(titleDownloadDetails);
        downloadDetailsFile.setOrder(2);

        arrayDownloadFile.add(downloadFile);
        arrayDownloadFile.add(downloadDetailsFile);

        return arrayDownloadFile;
    }

    /**
     * Probes the server from the fixed starting quarter onward, year by year, and lists every
     * quarter whose summary file reports a non-zero content length, stopping at the first zero.
     * Only the summary URL is probed; the details entry is added next to it without a check. A
     * network failure in a probe propagates as IOException, and the whole list is lost.
     */
    private ArrayList<DownloadFile> getArrayDownloadFileForInit() throws IOException {

        ArrayList<DownloadFile> arrayDownloadFile = new ArrayList<>();

        //Example: svtk-quy-2-2017-details.txt
        int startYear = 2017;
        int startQuarter = 2; // Start from second quarter

        int startIndexYear = startYear;
        int startIndexQuarter = startQuarter;
        // Counts across all quarters and years, so every entry's order equals its 1-based position
        // in the list.
        int order = 1;

        int numberOfFileNotReadable = 0;

        //Checking available file
        boolean toContinue = true;
        boolean isStop = false;

        // Each pass handles one year; a pass that reaches quarter 4 without a zero size moves on
        // to quarter 1 of the next year. Example: with summaries from quarter 2 of 2017 through
        // quarter 1 of 2018, the list holds orders 1-8, and the probe of quarter 2 of 2018 stops
        // the search.
        while (toContinue) {

            if (numberOfFileNotReadable == 0 && !isStop) {

                Log.d("LOG_APP", "GET FILE IN YEAR: " + startIndexYear);

                for (int quarter = startIndexQuarter; quarter <= 4; quarter++) {

                    String titleFile = "svtk-quy-" + quarter + "-" + startIndexYear;
                    String urlDownloadFile = URL_DOWNLOAD_ROOT + "/" + titleFile + "?format=json";

                    String titleDownloadDetails = titleFile + "-details";
                    String urlDownloadDetailsFile = URL_DOWNLOAD_ROOT + "/" + titleFile + "/all?format=json";

                    int fileSize = FileManager.getContentLengthOfFileFromURL(urlDownloadFile);
                    Log.d("LOG_APP", "URL DOWNLOAD: " + urlDownloadFile);
                    Log.d("LOG_APP", "FILE SIZE: " + fileSize);

                    // A zero length ends the search: the year counters below are still advanced,
                    // but the flag sends the next while pass to the else branch.
                    if (fileSize == 0) {
                        isStop = true;
                        break;
                    }

                    DownloadFile downloadFile = new DownloadFile();
                    downloadFile.setFileTitle(titleFile);
                    downloadFile.setUrlDownload(urlDownloadFile);
                    downloadFile.setFileExtension(EXTENSION_JSON);
                    downloadFile.setSavePathFolder(mContext.getFilesDir().toString() + "/" + "DAILY_BIBLE");
                    downloadFile.setDownloadKey(titleFile);
                    downloadFile.setOrder(order);
                    order++;

                    DownloadFile downloadDetailsFile = new DownloadFile();
                    downloadDetailsFile.setFileTitle(titleDownloadDetails);
                    downloadDetailsFile.setUrlDownload(urlDownloadDetailsFile);
                    downloadDetailsFile.setFileExtension(EXTENSION_JSON);
                    downloadDetailsFile.setSavePathFolder(mContext.getFilesDir().toString() + "/" + "DAILY_BIBLE");
                    downloadDetailsFile.setDownloadKey(titleDownloadDetails);
                    downloadDetailsFile.setOrder(order);
                    order++;

                    arrayDownloadFile.add(downloadFile);
                    arrayDownloadFile.add(downloadDetailsFile);
                }

                // Only the first year starts partway through; every later year is checked from
                // quarter 1.
                startIndexQuarter = 1; // Checking all quarters
                startIndexYear++;

            } else {

                toContinue = false;
            }
        }

        return arrayDownloadFile;
    }

    /**
     * Passes this object as the task's SingleDownloadDelegate, which is how notifyFinishDownload
     * receives each finished file.
     */
    private void downloadFile(DownloadFile downloadFile) {
        DownloadSingleFileTask downloadSingleFileTask = new DownloadSingleFileTask(mContext, downloadFile, this);
        downloadSingleFileTask.execute();
    }

    /**
     * Builds the file list in doInBackground, then starts the first download from onPostExecute,
     * which AsyncTask runs on the main thread.
     */
    private class TaskGetDownloadFile extends AsyncTask<Void, Void, Void> {

        private DownloadType downloadType;

        public TaskGetDownloadFile(DownloadType downloadType) {
            this.downloadType = downloadType;
        }

        /**
         * Runs off the main thread because building the init list makes a network request per
         * probed quarter. On IOException the list keeps its earlier value, which on a first run is
         * the empty list from the constructor, and onPostExecute hides the indicator.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            try {
                arrayDownloadFiles = getDownloadFileList(downloadType);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // With an empty list no download starts, so the completion callback is never
            // reached; the delegate is told by hiding the indicator instead.
            if (arrayDownloadFiles.size() > 0) {
                downloadFile(arrayDownloadFiles.get(0));
            } else {
                Log.d("LOG_APP", "NO DOWNLOAD LIST ---");
                notifyDownloadDataTaskDelegate.hideIndicatorDownloadData();
            }
        }
    }
}
