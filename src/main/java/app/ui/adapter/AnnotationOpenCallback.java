/*
 * Runs after an annotation card's press animation and opens the tapped poem. Positions past 4 with
 * no VIP days left go to the adapter's ItemActionCallback when one exists. Otherwise, and for all
 * ungated taps, the adapter's mode picks the target: modes 0 and 1 start PeotryAnnotationActivity,
 * and mode 2 picks PeotryAnnotationActivity or PeotryPrimerActivity by poem type and starts it for
 * a result with request code 16. The poem travels as a Parcelable extra named GRADE_INDEX.
 */
package app.ui.adapter;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrorel.peotry.activity.PeotryAnnotationActivity;
import com.ralrorel.peotry.activity.PeotryPrimerActivity;

import callback.ClickCallback;
import util.SettingsStore;

class AnnotationOpenCallback implements ClickCallback {
    final AnnotationItemClickListener listener;

    AnnotationOpenCallback(AnnotationItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinish() {
        // Defaults to 0 when unset, which counts as no VIP time.
        int vipLeftDays = SettingsStore.getInt(listener.adapter.context, "VIP_LEFT_DAYS",0);
        Intent intent = null;
        // The gate uses the adapter position, so in mode 1 the header shifts it by one: position 5
        // is item 4, and only items 0 to 3 are free.
        if(listener.position > 4 && vipLeftDays <= 0) {
            if (listener.adapter.clickListener != null) {
                listener.adapter.clickListener.onItemAction(listener.position);
            }else{
                if(listener.adapter.mode == 0) {
                    intent = new Intent(listener.adapter.context, PeotryAnnotationActivity.class);
                    intent.putExtra("GRADE_INDEX", listener.adapter.items.get(listener.position));
                    listener.adapter.context.startActivity(intent);
                }else if(listener.adapter.mode== 1){
                    intent = new Intent(listener.adapter.context, PeotryAnnotationActivity.class);
                    // Subtracts one because row 0 is the header in mode 1.
                    intent.putExtra("GRADE_INDEX", listener.adapter.items.get(listener.position - 1));
                    listener.adapter.context.startActivity(intent);
                }else if(listener.adapter.mode == 2){
                    // Type 1 opens the annotation screen; type 2 opens the primer screen with
                    // OPERATOR set to 1.
                    if(listener.adapter.items.get(listener.position).getType() == 1) {
                        intent = new Intent(listener.adapter.context, PeotryAnnotationActivity.class);
                    } else if(listener.adapter.items.get(listener.position).getType() == 2) {
                        intent = new Intent(listener.adapter.context, PeotryPrimerActivity.class);
                        intent.putExtra("OPERATOR", 1);
                    }
                    // Needs type 1 or 2: any other type leaves intent null and this line throws
                    // NullPointerException. The context must be an AppCompatActivity for this
                    // cast.
                    intent.putExtra("GRADE_INDEX", listener.adapter.items.get(listener.position));
                    ((AppCompatActivity)listener.adapter.context).startActivityForResult(intent, 16);
                }
            }
        }else{
            // Same mode dispatch as the fallback above, used for every tap that is not gated.
            if(listener.adapter.mode == 0) {
                intent = new Intent(listener.adapter.context, PeotryAnnotationActivity.class);
                intent.putExtra("GRADE_INDEX", listener.adapter.items.get(listener.position));
                listener.adapter.context.startActivity(intent);
            }else if(listener.adapter.mode== 1){
                intent = new Intent(listener.adapter.context, PeotryAnnotationActivity.class);
                // Subtracts one for the header row, as above.
                intent.putExtra("GRADE_INDEX", listener.adapter.items.get(listener.position - 1));
                listener.adapter.context.startActivity(intent);
            }else if(listener.adapter.mode == 2){
                if(listener.adapter.items.get(listener.position).getType() == 1) {
                    intent = new Intent(listener.adapter.context, PeotryAnnotationActivity.class);
                } else if(listener.adapter.items.get(listener.position).getType() == 2) {
                    intent = new Intent(listener.adapter.context, PeotryPrimerActivity.class);
                    intent.putExtra("OPERATOR", 1);
                }
                // As above, a type other than 1 or 2 leaves intent null here.
                intent.putExtra("GRADE_INDEX", listener.adapter.items.get(listener.position));
                ((AppCompatActivity)listener.adapter.context).startActivityForResult(intent, 16);
            }
        }
    }
}
