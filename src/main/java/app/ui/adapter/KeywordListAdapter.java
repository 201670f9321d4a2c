/*
 * Shows search keywords as cards sized and spaced for three per row. A tap plays the click sound,
 * animates the card, then writes that keyword into the supplied SearchEditText. Card width is a
 * third of the screen width left after the outer margins and the gaps between cards. Each card
 * gets its own copy of one template LayoutParams, whose margins are set for its place in the row.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.peotry.R;
import com.ralrorel.peotry.activity.PeotryApp;
import com.ralrorel.peotry.customerview.SearchEditText;

import java.util.List;

import callback.ClickCallback;
import util.ClickFeedback;
import util.ScreenUtils;

public class KeywordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference; the adapter reads it but never changes it.
     */
    private List<String> keywords;
    private Context context;
    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * Receives the tapped keyword as its text.
     */
    private SearchEditText searchView;
    private int itemMargin;
    public KeywordListAdapter(Context context, List<String> keywords, SearchEditText searchView) {
        this.context = context;
        this.keywords = keywords;
        this.searchView = searchView;
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        itemMargin = context.getResources().getDimensionPixelOffset(R.dimen.search_item_margin);
        // Subtracts the outer margin on both sides and the two gaps between three cards; e.g.
        // 1080px, margin 32, itemMargin 16 gives 1080-64-32=984, so each card is 328px wide.
        int width = ScreenUtils.getScreenWidth(context) - 2 * margin - 2 * itemMargin;

        itemLayoutParams = new LinearLayout.LayoutParams(width / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Starts with the outer margin on top, meant for the first row.
        itemLayoutParams.topMargin = margin;
    }

    @Override
    public int getItemCount() {
        return keywords.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        KeywordViewHolder itemHolder =  (KeywordViewHolder)holder;
        // Positions 3 and up, the rows after the first, use the smaller gap on top. Each bind
        // starts from a fresh copy of the template, so a rebound card gets its own margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemLayoutParams);
        if(position > 2) {
            params.topMargin = itemMargin;
        }
        // Adds a right gap except after each row's last card: positions 2, 5 and 8 give
        // (position+1)%3 == 0.
        if((position+1)%3 != 0) {
            params.rightMargin = itemMargin;
        }

        itemHolder.cardView.setLayoutParams(params);

        itemHolder.labelView.setText(keywords.get(position));
        // The handlers capture position, so each bind attaches fresh ones for the current keyword.
        itemHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PeotryApp) ((AppCompatActivity)context).getApplication()).playSound("CLICK_RAW");
                ClickFeedback.perform(view, new ClickCallback() {
                    @Override
                    public void onFinish() {
                        // Runs as the callback handed to ClickFeedback.perform, replacing the
                        // search field's text with the tapped keyword.
                        searchView.setText(keywords.get(position));
                    }
                }, 0.95F);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent; the card is sized from itemLayoutParams in onBindViewHolder.
        View contentView = LayoutInflater.from(context).inflate(R.layout.cardview_search_item, null, false);
        return new KeywordViewHolder(contentView);
    }

    class KeywordViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        CardView cardView;

        public KeywordViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView_function);
            labelView = itemView.findViewById(R.id.tv);
        }
    }
}
