/*
 * Binds a list of poem entries to cards in a RecyclerView, each card sized to the screen width
 * minus the horizontal margins and showing a numbered title and the author. A tap goes through
 * PoetryItemClickListener, which plays a sound and animates the card, then PoetryOpenCallback,
 * which starts PeotryPrimerActivity or defers to the supplied ItemActionCallback. Those helpers
 * read this adapter's package-private items, context and clickListener fields directly, so those
 * fields are shared state.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.peotry.R;

import java.util.List;

import model.PoemEntry;
import callback.ItemActionCallback;
import util.ScreenUtils;

public class PoetryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<PoemEntry> items;
    Context context;
    private LinearLayout.LayoutParams itemLayoutParams;
    ItemActionCallback clickListener;

    public PoetryListAdapter(Context context, List<PoemEntry> items, ItemActionCallback clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        // Card width leaves one margin on each side; e.g. a 1080px screen with a 32px margin gives
        // 1016px.
        int width = ScreenUtils.getScreenWidth(context) - 2 * margin;

        // One LayoutParams instance is shared by every bound card, so any change to it reaches all
        // of them.
        itemLayoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.topMargin = margin;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PoetryViewHolder itemHolder =  (PoetryViewHolder)holder;
        itemHolder.rootLayout.setLayoutParams(itemLayoutParams);
        // getItemViewType here returns 11 for every position, so this branch is not taken and each
        // row goes through the else path.
        if(getItemViewType(position) == 10){
            itemHolder.titleView.setTextColor(Color.RED);
            itemHolder.authorView.setVisibility(View.GONE);
            itemHolder.dynastyView.setVisibility(View.GONE);
        }else{
            // Titles are numbered from 1: position 0 shows 1、《title》.
            itemHolder.titleView.setText(position + 1 + "、《" + items.get(position).getTitle()+ "》");
            itemHolder.authorView.setText("作者：" + items.get(position).getAuthor());
            // A new listener is attached on each bind so it carries the position currently bound
            // to this holder.
            itemHolder.cardView.setOnClickListener(new PoetryItemClickListener(this, position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the card's size comes from itemLayoutParams applied in
        // onBindViewHolder.
        View contentView = LayoutInflater.from(context).inflate(R.layout.cardview_peotry_item, null, false);
        return new PoetryViewHolder(contentView);
    }

    class PoetryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView authorView;
        TextView dynastyView;
        LinearLayout rootLayout;
        CardView cardView;

        public PoetryViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.ll_root);
            cardView = itemView.findViewById(R.id.cardView_function);
            titleView = itemView.findViewById(R.id.tv);
            authorView = itemView.findViewById(R.id.tv_author);
            dynastyView = itemView.findViewById(R.id.tv_chaodai);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 11;
    }
}
