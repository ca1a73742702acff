/*
 * Reads lecture data from the quarterly JSON files that the download code saves in the DAILY_BIBLE
 * folder, and checks whether those files exist locally or on the server. Each lookup maps a month
 * to its quarter with Utilities.getQuarterFromMonth and builds a svtk-quy-<quarter>-<year> name.
 * The summary file (.txt) holds a version and a contents object keyed by date, while the -details
 * file is keyed by date at its top level and holds the full lecture fields. The server checks only
 * start asynchronous tasks, which report through the given delegates.
 */
package church.project.dailybible.dataprovider;

import android.content.Context;
import android.util.Log;

import church.project.dailybible.model.Lecture;
import church.project.dailybible.utils.FileManager;
import church.project.dailybible.utils.ReadJsonUtil;
import church.project.dailybible.utils.ServerUtils;
import church.project.dailybible.utils.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LectureProvider {

    /**
     * Field names of each lecture object in a details file; each is read with getString, so a
     * lecture missing any of them makes getLectureWithDay throw.
     */
    private static String KEY_CONTENT_ID = "content_id";
    private static String KEY_CATEGORY_ID = "category_id";
    private static String KEY_CATEGORY_NAME = "category_name";
    private static String KEY_BOOK_ID = "book_id";
    private static String KEY_BOOK_NAME = "book_name";
    private static String KEY_NAME = "name";
    private static String KEY_DATE = "date";
    private static String KEY_TITLE = "title";
    private static String KEY_PASSAGE = "passage";
    private static String KEY_AUDIO_URL = "audio_url";
    private static String KEY_VERSE = "verse";
    private static String KEY_QUESTION = "question";
    private static String KEY_CONTENT = "content";
    private static String KEY_QUESTION_ENDDING = "question_endding";
    private static String KEY_PRAY = "pray";
    private static String KEY_READ_BIBLE = "read_bible";

    private Context mContext;

    public LectureProvider(Context context) {
        this.mContext = context;
    }

    /**
     * Returns one Lecture per day of the month, in day order, each with only its date key and name
     * set. Returns null when the summary file can't be read, and throws JSONException if the
     * contents object lacks any day. Example: if numberOfDaysInMonth gives 28, keys for days 1
     * through 28 are built and all 28 must exist.
     */
    public ArrayList<Lecture> getLectureListInMonth(int month, int year) throws JSONException {
        ArrayList<Lecture> lecturesInMonth = null;

        int quarter = Utilities.getQuarterFromMonth(month);
        // Summary file, without the -details suffix; the quarter picks the file, so every month of
        // one quarter reads the same file.
        String jsonFilePath = mContext.getFilesDir().toString() + "/" + "DAILY_BIBLE" + File.separator + "svtk-quy-" + quarter + "-" + year + ".txt";

        String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);
        if (jsonString != null) {
            lecturesInMonth = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject listLectureObj = jsonObject.getJSONObject("contents");

            int dayNumber = Utilities.numberOfDaysInMonth(month, year);
            String monthString = Utilities.getStringFromNumber(month);

            for (int i=1; i<=dayNumber; i++) {
                String dayString = Utilities.getStringFromNumber(i);
                // Key is year, month and day joined by hyphens, with month and day formatted by
                // getStringFromNumber; it has to match the keys stored in the file.
                String keyLecture = year + "-" + monthString + "-" + dayString;
                JSONObject lectureObj = listLectureObj.getJSONObject(keyLecture);
                String name = lectureObj.getString(KEY_NAME);

                Lecture lecture = new Lecture();
                lecture.setDay(keyLecture);
                lecture.setName(name);
                lecturesInMonth.add(lecture);
            }
        }

        return lecturesInMonth;
    }


    /**
     * Returns the full lecture for one date from the quarter's details file, or null when that
     * file can't be read. A missing date key or any missing field throws JSONException instead of
     * returning null.
     */
    public Lecture getLectureWithDay(int day, int month, int year) throws JSONException {

        Lecture lecture = new Lecture();
        int quarter = Utilities.getQuarterFromMonth(month);
        String jsonFilePath = mContext.getFilesDir().toString() + "/" + "DAILY_BIBLE" + File.separator + "svtk-quy-" + quarter + "-" + year + "-details.txt";

        String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);
        if (jsonString != null) {

            Log.d("LOG_APP", "TRUE URL: " + jsonFilePath);

            String dayString = Utilities.getStringFromNumber(day);
            String monthString = Utilities.getStringFromNumber(month);
            String key_lecture = year + "-" + monthString + "-" + dayString;

            // Unlike the summary file, the date keys here sit at the top level, with no contents
            // wrapper.
            JSONObject listLectureObj = new JSONObject(jsonString);
            if (listLectureObj != null) {

                JSONObject lectureObj = listLectureObj.getJSONObject(key_lecture);
                String content_id = lectureObj.getString(KEY_CONTENT_ID);
                String category_id = lectureObj.getString(KEY_CATEGORY_ID);
                String category_name = lectureObj.getString(KEY_CATEGORY_NAME);
                String book_id = lectureObj.getString(KEY_BOOK_ID);
                String book_name = lectureObj.getString(KEY_BOOK_NAME);
                String name = lectureObj.getString(KEY_NAME);
                String date = lectureObj.getString(KEY_DATE);
                String title = lectureObj.getString(KEY_TITLE);
                String passage = lectureObj.getString(KEY_PASSAGE);
                String audio_url = lectureObj.getString(KEY_AUDIO_URL);
                String question = lectureObj.getString(KEY_QUESTION);
                String verse = lectureObj.getString(KEY_VERSE);
                String content = lectureObj.getString(KEY_CONTENT);
                String questionEnding = lectureObj.getString(KEY_QUESTION_ENDDING);
                String pray = lectureObj.getString(KEY_PRAY);
                String read_bible = lectureObj.getString(KEY_READ_BIBLE);

                lecture.setContentId(content_id);
                lecture.setCategoryId(category_id);
                lecture.setCategoryName(category_name);
                lecture.setBookId(book_id);
                lecture.setBookName(book_name);
                lecture.setName(name);
                // The day comes from the lecture's own date field, not from the lookup key as in
                // getLectureListInMonth.
                lecture.setDay(date);
                lecture.setTitle(title);
                lecture.setPassage(passage);
                lecture.setAudioUrl(audio_url);
                lecture.setVerse(verse);
                lecture.setQuestion(question);
                lecture.setContent(content);
                lecture.setQuestionEnding(questionEnding);
                lecture.setPray(pray);
                lecture.setReadBible(read_bible);
            }


        } else {

            Log.d("LOG_APP", "WRONG URL: " + jsonFilePath);
            lecture = null;
        }

        return lecture;
    }

    /**
     * Decides whether the current month is covered locally by testing only the first day's key in
     * the current quarter's details file. Returns false when the file can't be read or that key is
     * missing; a file that isn't valid JSON still throws from the JSONObject constructor.
     */
    public boolean checkingCurrentMonthDataExisted() throws JSONException {

        boolean result = true;

        Calendar calendar = Calendar.getInstance();
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentYear = calendar.get(Calendar.YEAR);
        int quarter = Utilities.getQuarterFromMonth(currentMonth);

        String jsonFilePath = mContext.getFilesDir().toString() + "/" + "DAILY_BIBLE" + File.separator + "svtk-quy-" + quarter + "-" + currentYear + "-details.txt";

        String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);
        if (jsonString != null) {

            Log.d("LOG_APP", "TRUE URL: " + jsonFilePath);

            JSONObject listLectureObj = new JSONObject(jsonString);
            if (listLectureObj != null) {

                String dayString = Utilities.getStringFromNumber(1);
                String monthString = Utilities.getStringFromNumber(currentMonth);
                String key_lecture = currentYear + "-" + monthString + "-" + dayString;

                Log.d("LOG_APP", "QUARTER DATA JSON - " + key_lecture);

                // Throws when the first day of the current month is missing
                try {
                    listLectureObj.getJSONObject(key_lecture);
                    result = true;

                } catch (JSONException e) {
                    e.printStackTrace();
                    result = false;
                }

            } else {
                Log.d("LOG_APP", "WRONG JSON DATA ---");
                result = false;
            }


        } else {

            result = false;
        }

        return result;
    }

    /**
     * Checks only that the current quarter's details file is present in the folder; unlike
     * checkingCurrentMonthDataExisted, it doesn't parse the content.
     */
    public boolean checkCurrentQuarterDataExisted() throws JSONException {

        Calendar calendar = Calendar.getInstance();
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentYear = calendar.get(Calendar.YEAR);
        int currentQuarter = Utilities.getQuarterFromMonth(currentMonth);

        String jsonFileName = "svtk-quy-" + currentQuarter + "-" + currentYear + "-details.txt";
        return FileManager.checkFileInInternalStorage(mContext, "/DAILY_BIBLE", jsonFileName);
    }

    /**
     * Reads the version field of the current quarter's local summary file; returns an empty string
     * when that file can't be read, and throws if the file has no version field.
     */
    public String getVersionDataOfCurrentQuarter() throws JSONException{
        Calendar calendar = Calendar.getInstance();
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentYear = calendar.get(Calendar.YEAR);
        int currentQuarter = Utilities.getQuarterFromMonth(currentMonth);

        String jsonFilePath = mContext.getFilesDir().toString() + "/" + "DAILY_BIBLE" + File.separator + "svtk-quy-" + currentQuarter + "-" + currentYear + ".txt";

        String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);
        if (jsonString != null) {
            JSONObject jsonObject = new JSONObject(jsonString);
            return jsonObject.getString("version");

        } else {
            return "";
        }
    }

    /**
     * Reads the version key from the server copy of the same summary document; the result is
     * delivered through the given delegate, not returned.
     */
    public void checkCurrentQuarterDataVersion(Context context, ReadJsonUtil.ReadJsonUtilDelegate delegate) {

        Calendar calendar = Calendar.getInstance();
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentYear = calendar.get(Calendar.YEAR);
        int currentQuarter = Utilities.getQuarterFromMonth(currentMonth);

        // Same URL that DownloadData builds for the current quarter's summary file.
        String urlDownloadFile = "http://content.example/doc-sach/KTHN/" + "svtk-quy-" + currentQuarter + "-" + currentYear + "?format=json";
        ReadJsonUtil.readStringFromUrlWithKey(context, urlDownloadFile, "version", delegate);
    }

    /**
     * Static because it needs no stored context: it only starts a task that checks the size of the
     * current quarter's summary file at its server URL and reports to the delegate.
     */
    public static void checkCurrentQuarterJSONExistedFromServer(ServerUtils.CheckingFileFromUrlDelegate delegate) throws IOException {

        Calendar calendar = Calendar.getInstance();
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentYear = calendar.get(Calendar.YEAR);
        int currentQuarter = Utilities.getQuarterFromMonth(currentMonth);

        String urlDownloadFile = "http://content.example/doc-sach/KTHN/" + "svtk-quy-" + currentQuarter + "-" + currentYear + "?format=json";
        new ServerUtils.CheckSizeOfJSONFileFromUrlTask(delegate, false).execute(urlDownloadFile);
    }

    /**
     * Looks at the quarter of the month after today, the same one DownloadData fetches for
     * UPDATE_NEXT_QUARTER; in December, month 13 wraps to January of next year.
     */
    public boolean checkNextQuarterDataExisted() throws JSONException {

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

        String jsonFileName = "svtk-quy-" + currentQuarter + "-" + currentYear + "-details.txt";
        return FileManager.checkFileInInternalStorage(mContext, "/DAILY_BIBLE", jsonFileName);
    }

    /**
     * Server counterpart of checkNextQuarterDataExisted: it uses the same month-plus-one step and
     * year wrap to pick the quarter, then probes that quarter's summary URL.
     */
    public static void checkNextQuarterJSONExistedFromServer(ServerUtils.CheckingFileFromUrlDelegate delegate) throws IOException {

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

        String urlDownloadFile = "http://content.example/doc-sach/KTHN/" + "svtk-quy-" + currentQuarter + "-" + currentYear + "?format=json";
        new ServerUtils.CheckSizeOfJSONFileFromUrlTask(delegate, false).execute(urlDownloadFile);
    }
}
