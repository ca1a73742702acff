/*
 * Reads the verses of one chapter from a JSON array stored as a text file at
 * DAILY_BIBLE/<shortName>/<bookId>-<chapterOrder>.txt under the app's files directory, and builds
 * VerseObj instances from each entry's id, title and content. One getVerseById overload searches
 * the array by id, and the other indexes it by position. getRawTextFromVerse turns verse markup
 * into plain text.
 */
package church.project.dailybible.dataprovider;

import android.content.Context;

import church.project.dailybible.model.VerseObj;
import church.project.dailybible.utils.FileManager;
import church.project.dailybible.utils.Utilities;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class VerseProvider {

	private static String KEY_ID = "id";
	private static String KEY_TITLE = "title";
	private static String KEY_CONTENT = "content";
	
	/**
	 * Non-greedy, so two notes in one verse match separately instead of as one span that also
	 * covers the text between them.
	 */
	private static String NOTE_PATTERN = "\\[note\\].*?\\[/note\\]";

	private Context mContext;
	
	public VerseProvider(Context context){
		mContext = context;
	}
	
	/**
	 * Returns the first entry whose id string equals verseId, with its order set to the 1-based
	 * array position. Returns null when the file is absent or no id matches. A missing title or
	 * content key throws JSONException.
	 */
	public VerseObj getVerseById(String shortName, String bookId, int chapterOrder, String verseId)
			throws JSONException {
		VerseObj  verseObj = null;
		
		// For example, shortName "VI", bookId "1" and chapterOrder 3 resolve to
		// files/DAILY_BIBLE/VI/1-3.txt.
		String jsonFilePath = mContext.getFilesDir().toString() + "/DAILY_BIBLE"+File.separator+ shortName
				+ File.separator + bookId+"-"+chapterOrder +".txt";
		String jsonString = FileManager
				.getJsonDataFromStorageWithPath(jsonFilePath);
		if (jsonString != null) {
			JSONArray verseArr = new JSONArray(jsonString);

			JSONObject verseJson;
			for (int i = 0; i < verseArr.length(); i++) {
				verseJson = verseArr.getJSONObject(i);
				if (verseJson.getString(KEY_ID).equals(verseId)) {
					
					String id = verseJson.getString(KEY_ID);
					String title = verseJson.getString(KEY_TITLE);
					String content = verseJson.getString(KEY_CONTENT);
					
					verseObj = new VerseObj();
					verseObj.setId(id);
					verseObj.setTitle(title);
					verseObj.setContent(content);
					verseObj.setOrder(i+1);
					return verseObj;
				}
			}
		}

		return verseObj;
	}
	
	
	/**
	 * Takes the entry at verseNumber-1 without searching, so verse 1 is index 0. A number outside
	 * 1..length makes getJSONObject throw JSONException.
	 */
	public VerseObj getVerseById(String shortName, String bookId, int chapterOrder, int verseNumber)
			throws JSONException {
		VerseObj  verseObj = null;
		
		String jsonFilePath = mContext.getFilesDir().toString() + "/DAILY_BIBLE"+File.separator+ shortName
				+ File.separator + bookId+"-"+chapterOrder +".txt";
		
		
		String jsonString = FileManager
				.getJsonDataFromStorageWithPath(jsonFilePath);
		if (jsonString != null) {
			JSONArray verseArr = new JSONArray(jsonString);

			JSONObject verseJson = verseArr.getJSONObject(verseNumber-1);
			
			
			if (verseJson != null) {
					
					String id = verseJson.getString(KEY_ID);
					String title = verseJson.getString(KEY_TITLE);
					String content = verseJson.getString(KEY_CONTENT);
					
					verseObj = new VerseObj();
					verseObj.setId(id);
					verseObj.setTitle(title);
					verseObj.setContent(content);
					verseObj.setOrder(verseNumber);
				}
		
		}

		return verseObj;
	}
	
	
	/**
	 * Replaces every regex match with replaceNoteString, then lets Jsoup drop the HTML tags, then
	 * passes the text through Utilities.deAccent.
	 */
	public String getRawTextFromVerse(String verseContent, String regex, String replaceNoteString){
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(verseContent);
		
		String replaceText = verseContent;
		
		
		while (matcher.find()) {
			// String.replace swaps every literal copy of the matched text. The matcher keeps
			// scanning the original verseContent, so later finds are unaffected.
			replaceText = replaceText.replace(matcher.group(), replaceNoteString);
		}
		
		
		String rawText = Jsoup.parse(replaceText).text();
		
		String result = Utilities.deAccent(rawText);
		return result;
		
	}
	
}
