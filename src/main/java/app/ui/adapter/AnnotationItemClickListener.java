/*
 * Handles a tap on one annotation card: plays the click sound through the PeotryApp application,
 * then runs the 0.95 press animation, which ends by calling AnnotationOpenCallback for the stored
 * adapter position.
 */
package app.ui.adapter;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrorel.peotry.activity.PeotryApp;

import util.ClickFeedback;

class AnnotationItemClickListener implements View.OnClickListener {
    final AnnotationListAdapter adapter;
    final int position;

    AnnotationItemClickListener(AnnotationListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ((PeotryApp) ((AppCompatActivity)adapter.context).getApplication()).playSound("CLICK_RAW");
        ClickFeedback.perform(view, new AnnotationOpenCallback(this), 0.95F);
    }
}
