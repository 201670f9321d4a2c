/*
 * Shows directory entries as a thumbnail above a title. A tap plays the click sound, runs the
 * press animation and then hands the entry's title, icon id and position to the listener.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.peotry.R;
import com.ralrorel.peotry.activity.PeotryApp;

import java.util.List;

import callback.ClickCallback;
import listener.ItemClickListener;
import model.DirectoryItem;
import util.ClickFeedback;

public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.DirectoryViewHolder> {
    /**
     * Used both to inflate rows and to reach the Application, which the click handler casts to
     * PeotryApp; any other Application class throws ClassCastException on the first tap.
     */
    private Activity activity;
    /**
     * Kept by reference, not copied: getItemCount and onBindViewHolder read the caller's list
     * directly, so a caller that changes it must notify the adapter before the next layout.
     */
    private List<DirectoryItem> items;
    private ItemClickListener listener;

    public DirectoryAdapter(Activity activity, List<DirectoryItem> items, ItemClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the row gets the RecyclerView's layout params while the
        // RecyclerView attaches it; passing true would return the parent instead of the row.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_directory, parent, false);
        return new DirectoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DirectoryViewHolder holder, final int position) {
        // item and position are fixed at bind time, so the listener receives the title and icon id
        // of the entry bound to this row.
        final DirectoryItem item = items.get(position);
        holder.thumbnailView.setImageBitmap(item.getThumbnail());
        holder.titleView.setText(item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PeotryApp) activity.getApplication()).playSound("CLICK_RAW");
                // The sound plays on the tap itself, but the listener runs only from onFinish, so
                // the press animation completes before anything is opened.
                ClickFeedback.perform(view, new ClickCallback() {
                    @Override
                    public void onFinish() {
                        listener.onItemClick(item.getTitle(), item.getIconResId(), position);
                    }
                });
            }
        });
    }

    /**
     * Looks its two views up once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    static class DirectoryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        TextView titleView;

        DirectoryViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.iv_thumbnail);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }
}
