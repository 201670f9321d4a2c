package callback;

/** Called by the list adapters for an item the adapter does not open itself. */
public interface ItemActionCallback {
    void onItemAction(int position, String... values);
}
