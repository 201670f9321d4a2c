/*
 * Runs after a poem card's press animation and decides what the tap does. Entries past the first
 * five, when no VIP days remain, go to the adapter's ItemActionCallback if one is set; every other
 * case starts PeotryPrimerActivity with the position and the whole entry list.
 */
package app.ui.adapter;

import android.content.Intent;
import android.os.Parcelable;

import com.ralrorel.peotry.activity.PeotryPrimerActivity;

import java.util.ArrayList;

import callback.ClickCallback;
import util.SettingsStore;

class PoetryOpenCallback implements ClickCallback {
    final PoetryItemClickListener listener;

    PoetryOpenCallback(PoetryItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish() {
        // A missing VIP_LEFT_DAYS setting reads as 0, which counts as no VIP time.
        int vipLeftDays=SettingsStore.getInt(listener.adapter.context, "VIP_LEFT_DAYS",0);
        // Positions 0 through 4 are always open; e.g. position 5 with 0 days takes the gated path.
        if(listener.position > 4 && vipLeftDays <= 0) {
            if (listener.adapter.clickListener != null) {
                listener.adapter.clickListener.onItemAction(listener.position);
            }else{
                Intent intent = new Intent(listener.adapter.context, PeotryPrimerActivity.class);
                intent.putExtra("OPERATOR", 0);
                intent.putExtra("GRADE_INDEX", listener.position);
                // The cast requires items to be an ArrayList of Parcelable entries; another List
                // type throws ClassCastException.
                intent.putParcelableArrayListExtra("PEOTRY_PRIMER", (ArrayList<? extends Parcelable>) listener.adapter.items);
                listener.adapter.context.startActivity(intent);
            }
        } else {
            Intent intent = new Intent(listener.adapter.context, PeotryPrimerActivity.class);
            intent.putExtra("OPERATOR", 0);
            intent.putExtra("GRADE_INDEX", listener.position);
            intent.putParcelableArrayListExtra("PEOTRY_PRIMER", (ArrayList<? extends Parcelable>) listener.adapter.items);
            listener.adapter.context.startActivity(intent);
        }
    }
}
