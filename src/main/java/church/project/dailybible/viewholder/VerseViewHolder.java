/*
 * Holds a verse TextView and marks it as selected by underlining its text, changing only the
 * underline bit of its paint flags.
 */
package church.project.dailybible.viewholder;

import android.graphics.Paint;
import android.widget.TextView;

public class VerseViewHolder {

    public TextView tvVerseContent;

    /**
     * tvVerseContent must be assigned before this is called.
     */
    public void setTextUnderLine(boolean isSelected) {
        if (isSelected) {
            tvVerseContent.setPaintFlags(tvVerseContent.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            // Clearing only this bit leaves any other paint flags set.
            tvVerseContent.setPaintFlags(tvVerseContent.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
    }
}
