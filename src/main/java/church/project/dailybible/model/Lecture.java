/*
 * Holds one day's lecture: the ids and names of its content, category and book; the texts shown
 * for the day; an audio link; and a done flag. Every field except checked is a String, and each
 * stays null until its setter runs. Nothing is validated or derived from other fields. The
 * content, category and book ids have setters only.
 */
package church.project.dailybible.model;

/**
 * One day's lecture as LectureProvider reads it, plus whether the day is checked as done.
 */
public class Lecture {
    private String contentId;
    private String categoryId;
    private String categoryName;
    private String bookId;
    private String bookName;
    private String name;
    /**
     * The lecture list hands this value to CalendarContainerFragment.onClickItemLectureFromList,
     * which expects the form yyyy-MM-dd.
     */
    private String day;
    private String title;
    private String passage;
    /**
     * Stored exactly as given, with no check that it holds a usable link.
     */
    private String audioUrl;
    private String verse;
    private String question;
    private String content;
    private String questionEnding;
    private String pray;
    private String readBible;
    /**
     * False until set. It is not computed from the other fields.
     */
    private boolean checked;

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPassage() {
        return passage;
    }

    public void setPassage(String passage) {
        this.passage = passage;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getVerse() {
        return verse;
    }

    public void setVerse(String verse) {
        this.verse = verse;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getQuestionEnding() {
        return questionEnding;
    }

    public void setQuestionEnding(String questionEnding) {
        this.questionEnding = questionEnding;
    }

    public String getPray() {
        return pray;
    }

    public void setPray(String pray) {
        this.pray = pray;
    }

    public String getReadBible() {
        return readBible;
    }

    public void setReadBible(String readBible) {
        this.readBible = readBible;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
