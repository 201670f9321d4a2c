/*
 * Lists the audio-poem pages, one row per page that PoemDao finds, numbered from 1. A row opens
 * TsscYsPeotryActivity with TYPE (the 0-based page) and COUNTS (the number of pages) for result;
 * the result 17 it returns reloads the rows. Without VIP days, rows past index 6 open the VIP
 * prompt instead, the limit the reader's right arrow applies.
 */
package com.ralrorel.peotry.activity.guoxue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.peotry.R;
import com.ralrorel.peotry.activity.PeotryApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import callback.ClickCallback;
import dao.PoemDao;
import model.ys.Poem;
import util.ActivityHelper;
import util.AssetImageLoader;
import util.ClickFeedback;
import util.SettingsStore;

public class TsscYsPeotryListActivity extends AppCompatActivity {
    private PeotryApp app;
    private PoemDao poemDao;
    /**
     * Final and shared with PageAdapter: loadPages clears and refills this same list, so the
     * adapter keeps one valid reference throughout.
     */
    private final List<Poem> poems = new ArrayList<>();
    private PageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ys_peotry_list);
        ((RelativeLayout) findViewById(R.id.rl_root)).setBackgroundDrawable(AssetImageLoader.loadDrawable(this, "images/background/game_bg.bek"));
        app = (PeotryApp) getApplication();
        // A missing key or a stored id of 0 counts as not loaded, so the click sound is loaded
        // into the app's SoundPool once and its id is kept in the app-wide map.
        Map<String, Integer> soundIds = app.getSoundIds();
        if (!soundIds.containsKey("CLICK_RAW") || soundIds.get("CLICK_RAW") == 0) {
            soundIds.put("CLICK_RAW", app.getSoundPool().load(this, R.raw.click, 1));
        }
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.playSound("CLICK_RAW");
                ClickFeedback.perform(v, new ClickCallback() {
                    @Override
                    public void onFinish() {
                        onBackPressed();
                    }
                });
            }
        });
        // PoemDao's constructor may copy the database from assets, so the instance is obtained
        // before loadPages runs its first query.
        poemDao = PoemDao.getInstance(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PageAdapter();
        recyclerView.setAdapter(adapter);
        // Called after setAdapter so the notifyDataSetChanged at the end of loadPages reaches the
        // attached adapter.
        loadPages();
    }

    /**
     * Pages are numbered from 1 in the database, as TsscYsPeotryActivity queries them; the first
     * number that finds no poem ends the list.
     */
    private void loadPages() {
        poems.clear();
        // Runs one query per page on this thread until a page comes back empty; with pages 1 to 12
        // stored, page 13 ends the loop and the list holds 12 rows at positions 0 to 11.
        for (int page = 1; ; page++) {
            List<Poem> found = poemDao.findPoems(String.valueOf(page));
            if (found.isEmpty()) {
                break;
            }
            // Only the first row of each page is kept, because the list rows need just its first
            // two lines.
            poems.add(found.get(0));
        }
        adapter.notifyDataSetChanged();
    }

    private void openPage(int position) {
        // Zero or negative days count as none. Without VIP, position 6 (shown as 7) still opens,
        // while position 7 (shown as 8) gets the prompt.
        if (SettingsStore.getInt(this, "VIP_LEFT_DAYS", 0) <= 0 && position > 6) {
            ActivityHelper.showVipPrompt(this);
            return;
        }
        Intent intent = new Intent(this, TsscYsPeotryActivity.class);
        intent.putExtra("TYPE", position);
        intent.putExtra("COUNTS", poems.size());
        // Request code 16 is the one onActivityResult matches before reloading.
        startActivityForResult(intent, 16);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16 && resultCode == 17) {
            loadPages();
        }
    }

    /**
     * An inner, non-static class so it can read the activity's poems list and call openPage and
     * getString.
     */
    class PageAdapter extends RecyclerView.Adapter<PageViewHolder> {
        @Override
        public int getItemCount() {
            return poems.size();
        }

        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent with attachToRoot false, so the RecyclerView attaches
            // the row itself.
            return new PageViewHolder(LayoutInflater.from(TsscYsPeotryListActivity.this).inflate(R.layout.item_ys_peotry, parent, false));
        }

        @Override
        public void onBindViewHolder(PageViewHolder holder, final int position) {
            Poem poem = poems.get(position);
            // Positions start at 0 and labels at 1: position 0 shows as 1 through the
            // ys_list_index format.
            holder.indexView.setText(getString(R.string.ys_list_index, position + 1));
            // Line 1 holds the title and line 2 the author, as the reader draws them.
            holder.nameView.setText(poem.getLine1());
            holder.authorView.setText(poem.getLine2());
            // position is fixed at bind time; loadPages calls notifyDataSetChanged, so every row
            // is rebound after a reload and carries a current position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.playSound("CLICK_RAW");
                    ClickFeedback.perform(v, new ClickCallback() {
                        @Override
                        public void onFinish() {
                            openPage(position);
                        }
                    });
                }
            });
        }
    }

    /**
     * Static so a holder keeps no reference to the activity; it caches the three text views once
     * per inflated row.
     */
    static class PageViewHolder extends RecyclerView.ViewHolder {
        TextView indexView;
        TextView nameView;
        TextView authorView;

        PageViewHolder(View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.tv_index);
            nameView = itemView.findViewById(R.id.tv_name);
            authorView = itemView.findViewById(R.id.tv_author);
        }
    }
}
