/*
 * Handles taps on the star button: it plays CLICK_RAW through the activity's app, then passes a
 * FavoriteToggleCallback to ClickFeedback, giving it this listener's activity and collector
 * client.
 */
package com.ralrorel.peotry.activity;

import android.view.View;

import app.dao.PoemCollectorProviderClient;

import util.ClickFeedback;

class FavoriteButtonListener implements View.OnClickListener
{
    final PeotryAnnotationActivity activity;
    final PoemCollectorProviderClient collector;
    
    FavoriteButtonListener(PeotryAnnotationActivity activity, PoemCollectorProviderClient collector)
    {
        this.activity = activity;
        this.collector = collector;
    }
    
    @Override
    public void onClick(View v)
    {
        activity.app.playSound("CLICK_RAW");
        ClickFeedback.perform(v, new FavoriteToggleCallback(this));
    }
}
