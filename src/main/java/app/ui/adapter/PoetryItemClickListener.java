package app.ui.adapter;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrorel.peotry.activity.PeotryApp;

import util.ClickFeedback;

/**
 * Handles a tap on one poem card: plays the click sound, then runs the press animation, which
 * hands off to PoetryOpenCallback.
 */
class PoetryItemClickListener implements View.OnClickListener {
    final PoetryListAdapter adapter;
    final int position;

    PoetryItemClickListener(PoetryListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ((PeotryApp) ((AppCompatActivity)adapter.context).getApplication()).playSound("CLICK_RAW");
        ClickFeedback.perform(view, new PoetryOpenCallback(this), 0.95F);
    }
}
