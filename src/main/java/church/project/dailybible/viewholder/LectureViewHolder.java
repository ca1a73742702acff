/*
 * Plain holder for a lecture row's day icon, title and day views, plus a typed array of day icons;
 * it has no behavior.
 */
package church.project.dailybible.viewholder;

import android.content.res.TypedArray;
import android.widget.ImageView;
import android.widget.TextView;

public class LectureViewHolder {

    public ImageView imgLectureDay;
    public TextView txtLectureTitle;
    public TextView txtLectureDay;
    public TypedArray arrDayIcons;
}
