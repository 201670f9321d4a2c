/*
 * Binds Poem objects to annotation cards in a RecyclerView in one of three modes chosen at
 * construction: a numbered plain list, the same list headed by a count row, or a list labelled
 * with each poem's source collection. In mode 1 each adapter position is one ahead of its item
 * index because row 0 is the header, and both binding and AnnotationOpenCallback subtract one to
 * compensate. Taps pass through AnnotationItemClickListener and AnnotationOpenCallback, which read
 * the package-private items, context, mode and clickListener fields directly.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.peotry.R;

import java.util.List;

import model.Poem;
import callback.ItemActionCallback;
import util.ScreenUtils;

public class AnnotationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so clearItems and setItems change the caller's list too.
     */
    List<Poem> items;
    Context context;
    int mode = 0;

    /**
     * Shared by every bound card; built once in the constructor.
     */
    private LinearLayout.LayoutParams itemLayoutParams;

    /**
     * Label strings are loaded once from resources and reused on every bind.
     */
    private String recordCountLabel;
    private String sourceLabel;
    private String tangshiLabel;
    private String shiciLabel;
    /**
     * Null when built with the three-argument constructor; AnnotationOpenCallback then starts
     * activities itself.
     */
    ItemActionCallback clickListener;
    public AnnotationListAdapter(Context context, List<Poem> items, int mode, ItemActionCallback clickListener) {
        this.context = context;
        this.items = items;
        recordCountLabel = context.getResources().getString(R.string.recordCount);
        sourceLabel = context.getResources().getString(R.string.collect_source);
        tangshiLabel = context.getResources().getString(R.string.tangshi_songci);
        shiciLabel = context.getResources().getString(R.string.shici_jingxuan);
        this.clickListener = clickListener;

        // 0: plain list, 1: list headed by a record count row, 2: list showing each poem's source collection
        this.mode = mode;
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        // E.g. a 1080px screen with a 32px margin gives 1016px cards.
        int width = ScreenUtils.getScreenWidth(context) - 2 * margin;

        itemLayoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.topMargin = margin;
    }

    @Override
    public int getItemCount() {
        // mode 1 adds the record count header row
        if(this.mode == 1) {
            // E.g. 20 poems give 21 rows, the first being the header.
            return items.size() + 1;
        }
        return items.size();
    }
    /**
     * Type 10 marks the header row and is produced only for position 0 in mode 1; every other row
     * is type 11.
     */
    public int getItemViewType(int position) {
        if(position == 0) {
            if (mode == 1){
                return 10;
            }else{
                return 11;
            }
        }else{
            return 11;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AnnotationViewHolder itemHolder =  (AnnotationViewHolder)holder;
        itemHolder.rootLayout.setLayoutParams(itemLayoutParams);
        // The header shows the poem count in white and hides the author, source and arrow views.
        if(getItemViewType(position) == 10){
            itemHolder.titleView.setTextColor(Color.WHITE);
            // E.g. with 20 poems the header reads the recordCount label followed by 20.
            itemHolder.titleView.setText(recordCountLabel + items.size());
            itemHolder.authorView.setVisibility(View.GONE);
            itemHolder.dynastyView.setVisibility(View.GONE);
            itemHolder.enterIcon.setVisibility(View.GONE);
        }else{
            // Modes 0 and 2 number rows as position+1 and read items[position].
            if(mode == 0) {
                itemHolder.titleView.setText(position + 1 + "、" + "《" + items.get(position).getTitle() + "》");
                itemHolder.authorView.setText(items.get(position).getDynasty() + "---" + items.get(position).getAuthor());
                itemHolder.dynastyView.setText(items.get(position).getSource());
            }else if(mode == 1){
                itemHolder.authorView.setVisibility(View.VISIBLE);
                itemHolder.dynastyView.setVisibility(View.VISIBLE);
                // The header occupies row 0, so row 1 shows item 0 numbered 1、.
                itemHolder.titleView.setText(position + "、" + "《" + items.get(position - 1).getTitle() + "》");
                itemHolder.authorView.setText(items.get(position - 1).getDynasty() + "---" + items.get(position - 1).getAuthor());
                itemHolder.dynastyView.setText(items.get(position - 1).getSource());
            }else if(mode == 2){
                itemHolder.titleView.setText(position + 1 + "、" + "《" + items.get(position).getTitle() + "》");

                // Type 1 poems show dynasty and author with the tangshi label; type 2 poems show
                // only the author with the shici label; other type values set neither view.
                if(items.get(position).getType() == 1) {
                     itemHolder.authorView.setText(items.get(position).getDynasty() + "---" + items.get(position).getAuthor());
                     itemHolder.dynastyView.setText(sourceLabel + "  " + tangshiLabel);
                } else if(items.get(position).getType() == 2) {
                    itemHolder.authorView.setText("作者： " + items.get(position).getAuthor());
                    itemHolder.dynastyView.setText(sourceLabel + "  " + shiciLabel);
                }
            }

            // The listener receives the adapter position, not the item index;
            // AnnotationOpenCallback applies the mode 1 offset.
            itemHolder.cardView.setOnClickListener(new AnnotationItemClickListener(this, position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the card's size comes from itemLayoutParams applied in
        // onBindViewHolder.
        View contentView = LayoutInflater.from(context).inflate(R.layout.cardview_peotry_annotation_item, null, false);
        return new AnnotationViewHolder(contentView);
    }

    /**
     * Also empties the caller's list, since items is shared, and redraws the list.
     */
    public void clearItems(){
        this.items.clear();
        notifyDataSetChanged();
    }
    /**
     * Unlike clearItems this does not notify the adapter, so the RecyclerView updates only after a
     * notify call made elsewhere. Passing the adapter's own list leaves it empty, because it is
     * cleared before the copy.
     */
    public void setItems(List<Poem> pPoems)
     {
         this.items.clear();
         this.items.addAll(pPoems);
     }

    /**
     * Caches one card's child views; enterIcon is hidden only on the header row.
     */
    class AnnotationViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView authorView;
        TextView dynastyView;
        ImageView enterIcon;
        LinearLayout rootLayout;
        CardView cardView;

        public AnnotationViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.ll_root);
            cardView = itemView.findViewById(R.id.cardView_function);
            titleView = itemView.findViewById(R.id.tv);
            authorView = itemView.findViewById(R.id.tv_author);
            dynastyView = itemView.findViewById(R.id.tv_chaodai);
            enterIcon = itemView.findViewById(R.id.iv_enter);

        }
    }


    /**
     * Leaves clickListener null, so gated taps in AnnotationOpenCallback fall through to starting
     * activities directly.
     */
    public AnnotationListAdapter(Context context, List<Poem> items, int mode) {
        this.context = context;
        this.items = items;
        recordCountLabel = context.getResources().getString(R.string.recordCount);
        sourceLabel = context.getResources().getString(R.string.collect_source);
        tangshiLabel = context.getResources().getString(R.string.tangshi_songci);
        shiciLabel = context.getResources().getString(R.string.shici_jingxuan);

        // 0: plain list, 1: list headed by a record count row, 2: list showing each poem's source collection
        this.mode = mode;
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        int width = ScreenUtils.getScreenWidth(context) - 2 * margin;

        itemLayoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.topMargin = margin;
    }
}
