/*
 * Holds one verse's id, title, text and order, plus highlight and selection state. highLight,
 * highLightColor and selected have getters but no setters in this class, so through its own
 * methods they stay false, null and false.
 */
package church.project.dailybible.model;

/**
 * One verse of a stored chapter, with its 1-based order and display state.
 */
public class VerseObj {
	private String id;
	private String title;
	private String content;
	/**
	 * Set by the caller; nothing here checks the value.
	 */
	private int order;
	private boolean highLight;
	private String highLightColor;
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isHighLight() {
		return highLight;
	}

	public String getHighLightColor() {
		return highLightColor;
	}

	public boolean isSelected() {
		return selected;
	}
}
