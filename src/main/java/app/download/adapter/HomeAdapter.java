/*
 * Shows each HomeItem as a card inflated from home_tile, with the item's image and title, and
 * passes the tapped card's adapter position to an optional OnItemClickListener. The list is held
 * by reference, so whoever changes it must notify the adapter. The listener is read when a tap
 * happens, so it can be set or replaced after the cards exist.
 */
package app.download.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.freevideo.videodownloader.allvideo.R;

import java.util.ArrayList;

import app.download.util.HomeItem;

/**
 * Grid adapter for the home tiles: one card per HomeItem, reporting taps by position.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Kept by reference and not copied; the positions passed to the listener index into this same
     * list.
     */
    private final ArrayList<HomeItem> items;
    private OnItemClickListener listener;

    public HomeAdapter(ArrayList<HomeItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_tile, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HomeItem item = items.get(position);
        holder.image.setImageResource(item.getImageRes());
        holder.title.setText(item.getTitle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.home_tile_image);
            title = itemView.findViewById(R.id.home_tile_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is NO_POSITION while the card is being removed or the
                    // data is being rebound. Such taps are dropped, and so are taps made while no
                    // listener is set.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }
}
