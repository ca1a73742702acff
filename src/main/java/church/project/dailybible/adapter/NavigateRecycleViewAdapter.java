/*
 * Feeds a navigation drawer list whose first slot is a header with a profile image, while each
 * later slot shows the name and icon of one navigation entry. Slot 0 maps to the header type and
 * slot n to entry n minus one, which is why the item count is the list size plus one. A tap on a
 * non-header row reports the zero-based entry index to the main view's drawer-selection callback.
 */
package church.project.dailybible.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import church.project.dailybible.R;
import church.project.dailybible.app.main.MVP_Main;
import church.project.dailybible.model.NavigateItem;

import java.util.ArrayList;

public class NavigateRecycleViewAdapter extends RecyclerView.Adapter<NavigateRecycleViewAdapter.ViewHolder> {

    private ArrayList<NavigateItem> navigateArrayList;
    /**
     * Drawable resource id set on the header's image view when slot 0 is bound.
     */
    private int profile;
    public MVP_Main.RequiredViewOps navigateView;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public NavigateRecycleViewAdapter(ArrayList<NavigateItem> navigateArrayList, int Profile, MVP_Main.RequiredViewOps navigateView) {
        this.navigateArrayList = navigateArrayList;
        this.profile = Profile;
        this.navigateView = navigateView;
    }

    @Override
    public  ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {

        // Stays null only for a view type other than the two constants, and getItemViewType
        // returns just those two.
        ViewHolder viewHolder=null;
        if(viewType==TYPE_ITEM) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_drawer, parent, false);
            viewHolder = new ViewHolder(v,viewType);


        } else if (viewType==TYPE_HEADER) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_header, parent, false);
            viewHolder = new ViewHolder(v,viewType);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // One is subtracted to skip the header, e.g. position 3 shows list entry 2.
        if(holder.Holderid == TYPE_ITEM) {

            holder.textView.setText(this.navigateArrayList.get(position - 1).getName());
            holder.catalogIcon.setImageDrawable(this.navigateArrayList.get(position - 1).getIcon());
        }
        else{
            holder.profile.setImageResource(this.profile);
        }

    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty entry list still yields a single row, the
        // header.
        return this.navigateArrayList.size()+1;
    }



    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }



    private boolean isPositionHeader(int position) {
        // Only slot 0 is the header, and getItemViewType returns TYPE_ITEM for every other
        // position.
        return position == 0;
    }

    /**
     * Holderid records which layout was inflated, so binding knows whether the item views or the
     * header view exist; the fields of the other type stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements  View.OnClickListener {

        ImageView catalogIcon;
        ImageView profile;
        TextView textView;
        int Holderid;


        public ViewHolder(final View itemView, int ViewType) {
            super(itemView);
            // Every holder, the header's included, gets the click listener, and onClick filters
            // the header out by position.
            itemView.setOnClickListener(this);

            if(ViewType == TYPE_ITEM) {

                catalogIcon = itemView.findViewById(R.id.ivCatalogItem);
                textView = itemView.findViewById(R.id.txtCatalogTitle);
                Holderid = TYPE_ITEM;
            }
            else{
                profile = itemView.findViewById(R.id.circleView);
                Holderid = TYPE_HEADER;
            }
        }

        @Override
        public void onClick(View v) {
            // Subtracting one turns the adapter position into an entry index: slot 1 selects entry
            // 0, while the header gives -1 and is ignored. A holder no longer bound reports -1
            // from getAdapterPosition, which gives -2 and is also ignored.
            if (getAdapterPosition() - 1 >= 0) {
                navigateView.onSelectDrawerItem(getAdapterPosition() -1);
            }
        }
    }
}
