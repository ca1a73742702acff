/*
 * Reads the book catalog stored as JSON in DAILY_BIBLE/TCN-ALL-BOOK.txt under the app's internal
 * files directory. The root is a JSON object, and each of its values is a book object whose nine
 * string fields are copied into a Book. Every public method rereads and reparses the whole file on
 * each call. It then either lists all books or scans for the first entry that matches an exact id,
 * a year-and-week test or a year-and-number test. The week test asks BookProvider to open that
 * book's own lecture file. An unreadable file gives an empty list or null; a malformed entry
 * throws JSONException.
 */
package church.project.dailybible.dataprovider;

import android.content.Context;

import church.project.dailybible.model.Book;
import church.project.dailybible.utils.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BookManagerProvider {

    /**
     * Used only to resolve the internal files directory where the catalog is read on every call.
     */
    private Context mContext;

    /**
     * These are the field names read from each book object. getString throws JSONException if any
     * of the nine is absent, so one incomplete entry aborts the whole call instead of being
     * skipped.
     */
    private static String KEY_ID = "id";
    private static String KEY_NAME = "name";
    private static String KEY_CATEGORY_NAME = "category_name";
    private static String KEY_CATEGORY_ID = "category_id";
    private static String KEY_AUTHOR = "author";
    private static String KEY_PUBLISHER = "publisher";
    private static String KEY_PUBLISH_YEAR = "publish_year";
    private static String KEY_DESCRIPTION = "description";
    private static String KEY_VERSION = "version";

    public BookManagerProvider(Context context) {
        mContext = context;
    }

    /**
     * Builds one Book per top-level entry. The entry keys themselves are ignored, and the id comes
     * from the nested object. The result is an empty list, not null, when the file cannot be read.
     */
    public ArrayList<Book> getAllBooks() throws JSONException {
        ArrayList<Book> allBookArr = new ArrayList<>();

        // The path is filesDir + "/DAILY_BIBLE/TCN-ALL-BOOK.txt". The same expression is repeated
        // in all five lookups, so moving the file means changing each of them.
        String jsonFilePath = mContext.getFilesDir().toString() + "/DAILY_BIBLE" + File.separator + "TCN-ALL-BOOK.txt";
        String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);

        // A null string means the file could not be read, so the loop is skipped and the empty
        // list is returned.
        if(jsonString != null){
            JSONObject jsonAllBookObj = new JSONObject(jsonString);

            Iterator<String> iterator = jsonAllBookObj.keys();
            String key;
            JSONObject bookItemObj;
            while (iterator.hasNext()){
                key = iterator.next();
                // Every value in the root object must itself be a JSON object, or getJSONObject
                // throws.
                bookItemObj = jsonAllBookObj.getJSONObject(key);

                String id = bookItemObj.getString(KEY_ID);
                String name = bookItemObj.getString(KEY_NAME);
                String categoryName = bookItemObj.getString(KEY_CATEGORY_NAME);
                String categoryId = bookItemObj.getString(KEY_CATEGORY_ID);
                String author = bookItemObj.getString(KEY_AUTHOR);
                String publisher = bookItemObj.getString(KEY_PUBLISHER);
                String publishYear = bookItemObj.getString(KEY_PUBLISH_YEAR);
                String description = bookItemObj.getString(KEY_DESCRIPTION);
                String version = bookItemObj.getString(KEY_VERSION);

                Book book = new Book();
                book.setId(id);
                book.setName(name);
                book.setCategoryName(categoryName);
                book.setCategoryId(categoryId);
                book.setAuthor(author);
                book.setPublisher(publisher);
                book.setPublishYear(publishYear);
                book.setDescription(description);
                book.setVersion(version);

                allBookArr.add(book);
            }
        }

        return allBookArr;
    }

    /**
     * Scans the entries and compares the nested id field for exact equality. Returns the first
     * matching Book, or null when the file is missing or no id matches.
     */
    public Book getBookById(String bookId) throws JSONException {

        String jsonFilePath = mContext.getFilesDir().toString() + "/DAILY_BIBLE" + File.separator + "TCN-ALL-BOOK.txt";
        String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);

        if(jsonString != null){

            JSONObject jsonAllBookObj = new JSONObject(jsonString);

            Iterator<String> iterator = jsonAllBookObj.keys();
            String key;
            JSONObject bookItemObj;
            while (iterator.hasNext()){
                key = iterator.next();
                bookItemObj = jsonAllBookObj.getJSONObject(key);
                String id = bookItemObj.getString(KEY_ID);

                // Non-matching entries only have their id field read, so the other eight fields
                // are checked only for the book that is returned.
                if(id.equals(bookId)){
                    String name = bookItemObj.getString(KEY_NAME);
                    String categoryName = bookItemObj.getString(KEY_CATEGORY_NAME);
                    String categoryId = bookItemObj.getString(KEY_CATEGORY_ID);
                    String author = bookItemObj.getString(KEY_AUTHOR);
                    String publisher = bookItemObj.getString(KEY_PUBLISHER);
                    String publishYear = bookItemObj.getString(KEY_PUBLISH_YEAR);
                    String description = bookItemObj.getString(KEY_DESCRIPTION);
                    String version = bookItemObj.getString(KEY_VERSION);

                    Book book = new Book();
                    book.setId(id);
                    book.setName(name);
                    book.setCategoryName(categoryName);
                    book.setCategoryId(categoryId);
                    book.setAuthor(author);
                    book.setPublisher(publisher);
                    book.setPublishYear(publishYear);
                    book.setDescription(description);
                    book.setVersion(version);

                    return book;
                }
            }
        }

        return null;
    }

    /**
     * Finds the first book whose id contains the year as text and whose lecture file lists week as
     * a content_id. Each candidate makes BookProvider read and parse another file, so the cost
     * grows with the number of ids that pass the year test.
     */
    public Book getBookByYearAndWeek(int year, int week) throws JSONException {

        String jsonFilePath = mContext.getFilesDir().toString() + "/DAILY_BIBLE" + File.separator + "TCN-ALL-BOOK.txt";
        String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);

        if(jsonString != null){

            // Created once per call and reused for every candidate in the loop.
            BookProvider bookProvider = new BookProvider(mContext);
            JSONObject jsonAllBookObj = new JSONObject(jsonString);

            Iterator<String> iterator = jsonAllBookObj.keys();
            String key;
            JSONObject bookItemObj;
            while (iterator.hasNext()){
                key = iterator.next();
                bookItemObj = jsonAllBookObj.getJSONObject(key);
                String id = bookItemObj.getString(KEY_ID);

                // This is a substring test, not a parse: year 7 matches any id containing the
                // digit 7. The && short-circuits, so a lecture file is opened only for ids that
                // pass the year test. A missing lecture file makes checkLectureIsExistedInBook
                // return false, and the scan moves on.
                if(id.contains("" + year) && bookProvider.checkLectureIsExistedInBook(id, week)){
                    String name = bookItemObj.getString(KEY_NAME);
                    String categoryName = bookItemObj.getString(KEY_CATEGORY_NAME);
                    String categoryId = bookItemObj.getString(KEY_CATEGORY_ID);
                    String author = bookItemObj.getString(KEY_AUTHOR);
                    String publisher = bookItemObj.getString(KEY_PUBLISHER);
                    String publishYear = bookItemObj.getString(KEY_PUBLISH_YEAR);
                    String description = bookItemObj.getString(KEY_DESCRIPTION);
                    String version = bookItemObj.getString(KEY_VERSION);

                    Book book = new Book();
                    book.setId(id);
                    book.setName(name);
                    book.setCategoryName(categoryName);
                    book.setCategoryId(categoryId);
                    book.setAuthor(author);
                    book.setPublisher(publisher);
                    book.setPublishYear(publishYear);
                    book.setDescription(description);
                    book.setVersion(version);

                    return book;
                }
            }
        }

        return null;
    }

    /**
     * Same scan as getBookByYearAndWeek, but both year and bookNumber are tested as substrings of
     * the id. No per-candidate file is opened.
     */
    public Book getBookByYearAndNumber(int year, String bookNumber) throws JSONException {

        String jsonFilePath = mContext.getFilesDir().toString() + "/DAILY_BIBLE" + File.separator + "TCN-ALL-BOOK.txt";
        String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);

        if(jsonString != null){

            JSONObject jsonAllBookObj = new JSONObject(jsonString);

            Iterator<String> iterator = jsonAllBookObj.keys();
            String key;
            JSONObject bookItemObj;
            while (iterator.hasNext()){
                key = iterator.next();
                bookItemObj = jsonAllBookObj.getJSONObject(key);
                String id = bookItemObj.getString(KEY_ID);

                // The two checks are independent substring tests. For year 21 and bookNumber "1",
                // any id containing "21" also contains "1", so the first such id in iteration
                // order is returned.
                if(id.contains("" + year) && id.contains(bookNumber)){
                    String name = bookItemObj.getString(KEY_NAME);
                    String categoryName = bookItemObj.getString(KEY_CATEGORY_NAME);
                    String categoryId = bookItemObj.getString(KEY_CATEGORY_ID);
                    String author = bookItemObj.getString(KEY_AUTHOR);
                    String publisher = bookItemObj.getString(KEY_PUBLISHER);
                    String publishYear = bookItemObj.getString(KEY_PUBLISH_YEAR);
                    String description = bookItemObj.getString(KEY_DESCRIPTION);
                    String version = bookItemObj.getString(KEY_VERSION);

                    Book book = new Book();
                    book.setId(id);
                    book.setName(name);
                    book.setCategoryName(categoryName);
                    book.setCategoryId(categoryId);
                    book.setAuthor(author);
                    book.setPublisher(publisher);
                    book.setPublishYear(publishYear);
                    book.setDescription(description);
                    book.setVersion(version);

                    return book;
                }
            }
        }

        return null;
    }

    /**
     * Returns only the id, using the same year-substring and lecture-week test as
     * getBookByYearAndWeek. Keeping the two conditions identical makes both methods pick the same
     * book.
     */
    public String getBookIdByYearAndWeek(int year, int week) throws JSONException {
        String jsonFilePath = mContext.getFilesDir().toString() + "/DAILY_BIBLE" + File.separator + "TCN-ALL-BOOK.txt";
        String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);

        if(jsonString != null){
            BookProvider bookProvider = new BookProvider(mContext);
            JSONObject jsonAllBookObj = new JSONObject(jsonString);

            Iterator<String> iterator = jsonAllBookObj.keys();
            String key;
            JSONObject bookItemObj;
            String id;
            while (iterator.hasNext()){
                key = iterator.next();
                bookItemObj = jsonAllBookObj.getJSONObject(key);
                id = bookItemObj.getString(KEY_ID);
                if(id.contains(year + "") && bookProvider.checkLectureIsExistedInBook(id, week)){
                    return id;
                }
            }
        }

        return null;
    }
}
