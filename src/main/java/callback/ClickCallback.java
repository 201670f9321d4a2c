package callback;

/** Called when a click's feedback animation has finished. */
public interface ClickCallback {
    void onFinish();
}
