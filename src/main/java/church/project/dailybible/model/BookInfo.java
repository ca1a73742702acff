package church.project.dailybible.model;

/**
 * A book's lecture count and the number of its first lecture.
 */
public class BookInfo {
    private int lectureCount;
    private int startLectureNumber;

    public int getLectureCount() {
        return lectureCount;
    }

    public void setLectureCount(int lectureCount) {
        this.lectureCount = lectureCount;
    }

    public int getStartLectureNumber() {
        return startLectureNumber;
    }

    public void setStartLectureNumber(int startLectureNumber) {
        this.startLectureNumber = startLectureNumber;
    }
}
