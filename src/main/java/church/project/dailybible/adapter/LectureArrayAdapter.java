/*
 * Builds list rows for lectures, each showing the lecture's name, its day and an icon chosen by
 * row position from a day-icon resource array. A row is inflated only when the list has none to
 * recycle, and its looked-up views and the loaded typed array are kept in a holder stored in the
 * view's tag, so later binds reuse them.
 */
package church.project.dailybible.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import church.project.dailybible.R;
import church.project.dailybible.model.Lecture;
import church.project.dailybible.viewholder.LectureViewHolder;

import java.util.ArrayList;

public class LectureArrayAdapter extends ArrayAdapter<Lecture> {

    Context context;
    int layoutResourceId;
    /**
     * The same list passed to the superclass; getView reads each row's name and day from it by
     * position.
     */
    ArrayList<Lecture> lectures;

    public LectureArrayAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull ArrayList<Lecture> objects) {
        super(context, resource, objects);
        this.context = context;
        this.layoutResourceId = resource;
        this.lectures = objects;
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        LectureViewHolder holder;

        if (row == null) {
            holder = new LectureViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResourceId, null);

            holder.imgLectureDay = row.findViewById(R.id.imgLectureDay);
            holder.txtLectureTitle = row.findViewById(R.id.txtLectureTitle);
            holder.txtLectureDay = row.findViewById(R.id.txtLectureDay);

            // Loaded only when a new row is created and then kept with that row's holder; the icon
            // is indexed by row position, so row 0 shows the first icon and row 4 the fifth.
            holder.arrDayIcons = context.getResources().obtainTypedArray(R.array.array_day_icons);

            // Storing the holder in the tag lets the else branch skip inflation and view lookups
            // when a recycled row comes back.
            row.setTag(holder);

        } else {
            holder = (LectureViewHolder) row.getTag();
        }

        // Every view in the holder is set again on each bind, because a recycled row still shows
        // the values of the lecture it displayed before.
        holder.imgLectureDay.setImageDrawable(holder.arrDayIcons.getDrawable(position));
        holder.txtLectureTitle.setText(lectures.get(position).getName());
        holder.txtLectureDay.setText(lectures.get(position).getDay());

        return row;
    }
}
