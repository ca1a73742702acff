/*
 * Loads a chapter's verse array from DAILY_BIBLE/<bookShortName>/<chapter id>.txt. Each selected
 * element becomes a VerseObj with id, title, content and an order equal to its array index plus
 * one. Passage reading picks one or two inclusive verse ranges by position, and whole-chapter
 * reading takes every element. The multi-chapter method calls the whole-chapter reader twice and
 * concatenates the results, prefixing each chapter's first verse id with its chapter number. Each
 * call rereads its file, and the two single-file readers return null when the file is missing.
 */
package church.project.dailybible.dataprovider;

import android.content.Context;

import church.project.dailybible.model.ChapterObj;
import church.project.dailybible.model.VerseObj;
import church.project.dailybible.utils.FileManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterProvider {

    Context mContext;
    private static String KEY_ID = "id";
    private static String KEY_TITLE = "title";
    private static String KEY_CONTENT = "content";
    public ChapterProvider(Context context){
        mContext = context;
    }

    /**
     * get all verses in passage, if There are 2 different, get those 2
     */
    public ChapterObj getPassageFromChapter(String bookShortName, String bookIdOrder, int fromVerseFirst,
                                            int toVerseFirst, int fromVerseSecond, int toVerseSecond, boolean isMidlePassageEmpty) throws JSONException {
        // Verse positions are 1-based and ranges are inclusive: fromVerseFirst 3 and toVerseFirst
        // 5 read array indices 2, 3 and 4. With isMidlePassageEmpty set, only the two endpoints of
        // the first range are kept, so 3 to 7 yields verses 3 and 7.
        ChapterObj chapterObj = null;

        String jsonFilePath = mContext.getFilesDir().toString() + "/DAILY_BIBLE" + File.separator + bookShortName +
                File.separator + bookIdOrder + ".txt";
        String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);

        if(jsonString != null){
            chapterObj = new ChapterObj();
            ArrayList<VerseObj> verseList = new ArrayList<>();

            JSONArray verseArr = new JSONArray(jsonString);
            JSONObject verseJson;

            // check first verse passage
            int verseOrder;
            for(int i = fromVerseFirst - 1; i < toVerseFirst; i ++){
                verseOrder = i + 1;
                if(verseOrder >= fromVerseFirst && verseOrder <= toVerseFirst){
                    if(isMidlePassageEmpty){
                        if(verseOrder > fromVerseFirst && verseOrder < toVerseFirst){
                            continue;
                        }
                    }

                    // Indices past the end of the array are skipped rather than failing, so a
                    // range that runs beyond the chapter is cut short. For example, toVerseFirst
                    // 40 on a 35-element array stops at verse 35.
                    if(i < verseArr.length()){
                        verseJson = verseArr.getJSONObject(i);
                    } else {
                        continue;
                    }

                    String id = verseJson.getString(KEY_ID);
                    String title = verseJson.getString(KEY_TITLE);
                    String content = verseJson.getString(KEY_CONTENT);
                    VerseObj verseObj = new VerseObj();
                    verseObj.setId(id);
                    verseObj.setTitle(title);
                    verseObj.setContent(content);
                    verseObj.setOrder(verseOrder);

                    verseList.add(verseObj);
                }
            }

            // read second verse passage, if there are 2 different
            if(fromVerseSecond != 0 && toVerseSecond != 0) {
                // The second range is read only when both of its bounds are nonzero. Its verses
                // are appended after the first range, so the list follows argument order, not
                // verse order. The endpoint-only option never applies to this range.
                for (int i = fromVerseSecond - 1; i < toVerseSecond; i++) {
                    verseOrder = i + 1;

                    if (verseOrder >= fromVerseSecond && verseOrder <= toVerseSecond) {

                        if(i < verseArr.length()){
                            verseJson = verseArr.getJSONObject(i);
                        } else {
                            continue;
                        }

                        String id = verseJson.getString(KEY_ID);
                        String title = verseJson.getString(KEY_TITLE);
                        String content = verseJson.getString(KEY_CONTENT);
                        VerseObj verseObj = new VerseObj();
                        verseObj.setId(id);
                        verseObj.setTitle(title);
                        verseObj.setContent(content);
                        verseObj.setOrder(verseOrder);

                        verseList.add(verseObj);
                    }
                }
            }

            chapterObj.setOrder(android.R.attr.order);
            chapterObj.setVerses(verseList);
        }

        return chapterObj;
    }

    /**
     * get all verse in a chapter
     */
    public ChapterObj getAllVerseInSingleChapter(String bookShortName, String chapterId) throws JSONException {
        // Every element is read in array order. A verse's order is its index plus one, whatever
        // its id field holds.
        ChapterObj chapterObj = null;

        String jsonFilePath = mContext.getFilesDir().toString() + "/DAILY_BIBLE" + File.separator + bookShortName +
                File.separator + chapterId + ".txt";
        String jsonString = FileManager.getJsonDataFromStorageWithPath(jsonFilePath);

        if(jsonString != null){
            chapterObj = new ChapterObj();
            ArrayList<VerseObj> verseList = new ArrayList<>();

            JSONArray verseArr = new JSONArray(jsonString);
            JSONObject verseJson;

            int verseOrder;
            for(int i = 0; i < verseArr.length(); i ++){
                verseOrder = i + 1;
                verseJson = verseArr.getJSONObject(i);

                String id = verseJson.getString(KEY_ID);
                String title = verseJson.getString(KEY_TITLE);
                String content = verseJson.getString(KEY_CONTENT);
                VerseObj verseObj = new VerseObj();
                verseObj.setId(id);
                verseObj.setTitle(title);
                verseObj.setContent(content);
                verseObj.setOrder(verseOrder);

                verseList.add(verseObj);
            }

            chapterObj.setOrder(android.R.attr.order);
            chapterObj.setVerses(verseList);
        }

        return chapterObj;
    }

    /**
     * Chapter ids are built as bookId + "-" + number, so chapter numbers "3" and "4" read the
     * files <bookId>-3.txt and <bookId>-4.txt in the same book folder.
     */
    public ChapterObj getVersesInMultiChapter(String bookShortName, String bookId, String firstChapterNumber, String secondChapterNumber) throws JSONException {
        ChapterObj chapterObj = null;

        ArrayList<VerseObj> verseSecondList;
        String firstChapterId = bookId + "-" + firstChapterNumber;
        String secondChapterId = bookId + "-" + secondChapterNumber;
        ArrayList<VerseObj> verseList = getAllVerseInSingleChapter(bookShortName, firstChapterId).getVerses();
        // The first verse's id is replaced with "<b>" + chapter number + "</b><br>" followed by
        // the old id. A display that renders this markup then shows the chapter number as a
        // heading before that verse. The list returned by the single-chapter reader is modified in
        // place.
        String verseDes = "<b>" + firstChapterNumber + "</b><br>" + verseList.get(0).getId();
        verseList.get(0).setId(verseDes);

        verseSecondList = getAllVerseInSingleChapter(bookShortName, secondChapterId).getVerses();
        verseDes = "<b>" + secondChapterNumber + "</b><br>" + verseSecondList.get(0).getId();
        verseSecondList.get(0).setId(verseDes);

        // The second chapter's verses follow the first. Their order fields restart at 1 because
        // each list was numbered separately.
        verseList.addAll(verseSecondList);

        if(verseList.size() > 0){
            chapterObj = new ChapterObj();
            chapterObj.setVerses(verseList);
        }
        return chapterObj;
    }
}
