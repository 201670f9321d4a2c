package listener;

/** Taps on a directory entry. */
public interface ItemClickListener {
    void onItemClick(String title, int iconResId, int position);

    void onAddClick();

    void onRemoveClick();
}
