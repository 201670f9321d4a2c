/*
 * After the click feedback finishes, toggles the shown poem in the collector store by name, then
 * updates the star image and shows a toast.
 */
package com.ralrorel.peotry.activity;

import android.widget.Toast;

import com.ralrorel.peotry.R;

import java.util.List;

import model.Poem;

import callback.ClickCallback;

import util.AssetImageLoader;

class FavoriteToggleCallback implements ClickCallback
{
    final FavoriteButtonListener listener;
    
    FavoriteToggleCallback(FavoriteButtonListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public void onFinish()
    {
        // The lookup runs again at click time rather than reusing the onCreate result, so each tap
        // flips the current state. An insert sets star_0 with add_success, and a delete sets
        // star_1 with delete_success.
        List<Poem> poems = listener.collector.queryPoem(1, listener.activity.poem.getName());
        if (poems.size() == 0)
        {
            listener.collector.insertPoem(1, listener.activity.poem);
            listener.activity.favoriteButton.setImageBitmap(AssetImageLoader.loadBitmap(listener.activity, "images/background/star_0.bek"));
            Toast.makeText(listener.activity, R.string.add_success, Toast.LENGTH_SHORT).show();
        }
        else
        {
            listener.collector.deletePoem(1, listener.activity.poem.getName());
            listener.activity.favoriteButton.setImageBitmap(AssetImageLoader.loadBitmap(listener.activity, "images/background/star_1.bek"));
            Toast.makeText(listener.activity, R.string.delete_success, Toast.LENGTH_SHORT).show();
        }
    }
}
