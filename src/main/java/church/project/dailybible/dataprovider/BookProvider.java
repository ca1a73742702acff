/*
 * Reads one book's lecture list from DAILY_BIBLE/sach_<bookId>.txt in internal storage, as a JSON
 * array of objects that each carry an integer content_id. One method summarises the array as an
 * element count plus the first element's content_id. The other scans the array for a given
 * content_id, and BookManagerProvider uses that scan to match a book to a week.
 */
package church.project.dailybible.dataprovider;

import android.content.Context;

import church.project.dailybible.model.BookInfo;
import church.project.dailybible.utils.FileManager;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class BookProvider {

    private Context mContext;
    private static final String DOWNLOAD_BOOK_KEY = "sach_";
    private static final String EXTENSION_JSON = ".txt";

    public BookProvider(Context context){
        mContext = context;
    }

    /**
     * Returns null when the file cannot be read. The start number comes from element 0 alone. An
     * empty array makes getJSONObject(0) throw JSONException.
     */
    public BookInfo getBookInfoByBookId(String bookId) throws JSONException {
        BookInfo bookInfo = null;

        String appFolder = mContext.getFilesDir().toString() + "/DAILY_BIBLE";
        String bookFilePath = appFolder + File.separator + DOWNLOAD_BOOK_KEY + bookId + EXTENSION_JSON;
        String jsonString = FileManager.getJsonDataFromStorageWithPath(bookFilePath);

        if(jsonString != null){

            JSONArray lectureJsonArr = new JSONArray(jsonString);
            int startLectureNumber = lectureJsonArr.getJSONObject(0).getInt("content_id");

            bookInfo = new BookInfo();
            bookInfo.setLectureCount(lectureJsonArr.length());
            bookInfo.setStartLectureNumber(startLectureNumber);
        }

        return bookInfo;
    }

    /**
     * Returns true at the first element whose content_id equals lectureNumber. Returns false when
     * the file is missing or nothing matches.
     */
    public boolean checkLectureIsExistedInBook(String bookId, int lectureNumber) throws JSONException {

        String appFolder = mContext.getFilesDir().toString() + "/DAILY_BIBLE";
        String bookFilePath = appFolder + File.separator + DOWNLOAD_BOOK_KEY + bookId + EXTENSION_JSON;
        String jsonString = FileManager.getJsonDataFromStorageWithPath(bookFilePath);

        if(jsonString != null){

            JSONArray lectureJsonArr = new JSONArray(jsonString);
            int lectureNumberItem;
            for(int i = 0; i < lectureJsonArr.length(); i++){
                lectureNumberItem = lectureJsonArr.getJSONObject(i).getInt("content_id");
                if(lectureNumberItem == lectureNumber){
                    return true;
                }
            }
        }

        return false;
    }
}
