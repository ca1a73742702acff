/*
 * Plain holder for one chapter: its order number, its verse list and an int verseMark, with
 * getters and setters and no checks.
 */
package church.project.dailybible.model;

import java.util.ArrayList;

public class ChapterObj {
	private int Order;
	private ArrayList<VerseObj> Verses;
	private int verseMark;

	public int getOrder() {
		return Order;
	}

	public void setOrder(int order) {
		Order = order;
	}

	public ArrayList<VerseObj> getVerses() {
		return Verses;
	}

	public void setVerses(ArrayList<VerseObj> verses) {
		Verses = verses;
	}

	public int getVerseMark() {
		return verseMark;
	}

	public void setVerseMark(int verseMark) {
		this.verseMark = verseMark;
	}
	
	
}
