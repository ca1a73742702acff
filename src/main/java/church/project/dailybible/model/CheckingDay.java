package church.project.dailybible.model;

/**
 * One day of the calendar grid: its number, its "yyyy-MM-dd" string and whether it is checked.
 */
public class CheckingDay {
    private int dayNumber;
    private String dayString;
    private boolean checked;

    public void setDayNumber(int dayNumber) {
        this.dayNumber = dayNumber;
    }

    public String getDayString() {
        return dayString;
    }

    public void setDayString(String dayString) {
        this.dayString = dayString;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
