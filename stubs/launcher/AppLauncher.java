/*
 * Starts the app under Robolectric, playing the phone's part and no more: it builds the launcher
 * activity from the manifest (or the one named by -Dlaunch.activity), follows every activity that
 * gets started, hands results back to the caller, and prints each screen's visible texts. Typed
 * steps from -Dlaunch.steps, separated by ';', act as the user:
 *   click <idname>          tap a view (an open dialog is searched first)
 *   type <idname> <text>    put text into a text field
 *   back                    press the back key
 *   link <idname> <n>       tap link n (a clickable span) in a text
 *   row <listIdName> <n>    tap row n of a RecyclerView / ListView / GridView
 *   wait <seconds>          let time pass (main looper and real background threads, e.g. OkHttp)
 *   dialog <n>              tap button n (0 positive, 1 negative, 2 neutral) of the open dialog
 *   start <ActivityName>    start the app again at that activity (stored settings stay)
 * Not a test: surefire's default includes do not match it; it runs only when named, e.g.
 *   mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
 *       -Dlaunch.activity=SplashActivity1 -Dlaunch.steps="click btn_qq; wait 2"
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private static final String PKG = "com.ralrorel.peotry";

    /** One started activity: its controller, who started it, and with which request code. */
    private static class Screen {
        ActivityController<? extends Activity> ctl;
        Activity a;
        Screen caller;
        Intent intent;
        int requestCode;
        boolean resumed = true, stopped;
    }

    private final List<Screen> stack = new ArrayList<>();
    private Application app;
    private Activity any;
    private int toasts;

    @Test
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every audio file plays as a short clip, as the phone's media player would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        String name = System.getProperty("launch.activity", "");
        start(name);
        for (String step : System.getProperty("launch.steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("\n>> " + step);
            String[] w = step.split("\\s+", 3);
            switch (w[0]) {
                case "click": find(w[1]).performClick(); break;
                case "type": {
                    View v = find(w[1]);
                    v.requestFocus();
                    ((TextView) v).setText(w.length > 2 ? w[2] : "");
                    break;
                }
                case "back": back(); break;
                case "link": {
                    TextView tv = (TextView) find(w[1]);
                    Spanned text = (Spanned) tv.getText();
                    text.getSpans(0, text.length(), ClickableSpan.class)[Integer.parseInt(w[2])].onClick(tv);
                    break;
                }
                case "row": row(find(w[1]), Integer.parseInt(w[2])); break;
                case "wait": {
                    long end = System.currentTimeMillis() + (long) (Double.parseDouble(w[1]) * 1000);
                    while (System.currentTimeMillis() < end) {
                        Thread.sleep(100);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    }
                    break;
                }
                case "dialog": {
                    Dialog d = dialog();
                    if (d == null) throw new IllegalStateException("no dialog is open");
                    int which = new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                            DialogInterface.BUTTON_NEUTRAL}[Integer.parseInt(w[1])];
                    ((View) d.getClass().getMethod("getButton", int.class).invoke(d, which)).performClick();
                    break;
                }
                case "start": start(w[1]); continue;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            settle();
            show();
        }
    }

    /** Builds the named activity (or the manifest's launcher) as a fresh task, then follows it. */
    private void start(String name) throws Exception {
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(PKG);
            if (intent == null) intent = new Intent().setClassName(PKG, PKG + ".activity.LoginActivity");
        } else {
            intent = new Intent(Intent.ACTION_MAIN).setClassName(PKG, resolve(name));
        }
        for (Screen s : new ArrayList<>(stack)) close(s, false);
        System.out.println("== launching " + intent.getComponent().getClassName());
        open(intent, -1);
        settle();
        show();
    }

    private static String resolve(String name) {
        if (name.contains(".")) return name;
        for (String p : new String[] {".activity.", ".activity.guoxue."}) {
            try {
                Class.forName(PKG + p + name);
                return PKG + p + name;
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new IllegalArgumentException("no activity " + name);
    }

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Runs what is due on the main looper, then follows started and finished activities. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        while (true) {
            IntentForResult next = any == null ? null : shadowOf(any).getNextStartedActivityForResult();
            if (next != null) {
                ComponentName c = next.intent.getComponent();
                if (c == null || !c.getPackageName().equals(PKG)) {
                    System.out.println("-> leaves the app: " + next.intent);
                } else {
                    open(next.intent, next.requestCode);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
                continue;
            }
            Screen done = null;
            for (Screen s : stack) if (s.a.isFinishing()) { done = s; break; }
            if (done == null) break;
            close(done, true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void open(Intent intent, int requestCode) {
        Screen prev = top();
        if (prev != null && prev.resumed) { prev.ctl.pause(); prev.resumed = false; }
        Screen s = new Screen();
        try {
            s.ctl = Robolectric.buildActivity((Class) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        s.a = s.ctl.get();
        s.caller = prev;
        s.intent = intent;
        s.requestCode = requestCode;
        any = s.a;
        stack.add(s);
        System.out.println("-> start " + s.a.getClass().getSimpleName()
                + (requestCode >= 0 ? " for result (request " + requestCode + ")" : ""));
        s.ctl.setup();
        if (prev != null && !prev.a.isFinishing() && !prev.stopped) { prev.ctl.stop(); prev.stopped = true; }
    }

    /** Finishes a screen; the caller below gets its result (if asked for) and comes back. */
    private void close(Screen s, boolean deliver) {
        boolean wasTop = s == top();
        if (s.resumed) { s.ctl.pause(); s.resumed = false; }
        stack.remove(s);
        Screen back = top();
        if (deliver) {
            System.out.println("<- " + s.a.getClass().getSimpleName() + " finished"
                    + (s.requestCode >= 0 ? " with result " + shadowOf(s.a).getResultCode() : ""));
        }
        if (deliver && wasTop && back != null) {
            if (back.stopped) { back.ctl.restart(); back.stopped = false; }
            if (s.requestCode >= 0 && back == s.caller) {
                shadowOf(back.a).receiveResult(s.intent, shadowOf(s.a).getResultCode(), shadowOf(s.a).getResultIntent());
            }
            if (!back.a.isFinishing()) { back.ctl.resume(); back.resumed = true; }
        }
        if (!s.stopped) s.ctl.stop();
        s.ctl.destroy();
    }

    /** The latest dialog, if it is showing over the top activity. */
    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || top() == null) return null;
        Context c = d.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return !(c instanceof Activity) || c == top().a ? d : null;
    }

    /** Looks the id name up in the open dialog, then in the top activity's window. */
    private View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", PKG);
        if (id == 0) id = app.getResources().getIdentifier(idName, "id", "android");
        Dialog d = dialog();
        View v = id == 0 ? null : d != null ? d.getWindow().getDecorView().findViewById(id) : null;
        if (v == null && id != 0 && top() != null) v = top().a.getWindow().getDecorView().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + idName + " on this screen");
        return v;
    }

    private void back() {
        Dialog d = dialog();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent e = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (d != null) d.dispatchKeyEvent(e);
            else if (top() != null) top().a.dispatchKeyEvent(e);
        }
    }

    private void row(View list, int index) {
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            rv.scrollToPosition(index);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(index);
            if (h == null) throw new IllegalArgumentException("row " + index + " is not shown");
            View target = clickable(h.itemView);
            (target != null ? target : h.itemView).performClick();
        } else {
            AdapterView<?> av = (AdapterView<?>) list;
            if (av instanceof AbsListView) ((AbsListView) av).setSelection(index);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View child = av.getChildAt(index - av.getFirstVisiblePosition());
            av.performItemClick(child, index, av.getItemIdAtPosition(index));
        }
    }

    /** The view a tap on the row's middle reaches: the row itself or its first clickable child. */
    private static View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    /** Prints the current activity, any open dialog, new toasts, and every visible text. */
    private void show() {
        Screen s = top();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  -- toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (s == null) {
            System.out.println("== (the app has closed)");
            return;
        }
        System.out.println("== " + s.a.getClass().getSimpleName());
        walk(s.a.getWindow().getDecorView(), "  ");
        Dialog d = dialog();
        if (d != null) {
            System.out.println("  -- dialog:");
            walk(d.getWindow().getDecorView(), "    ");
        }
    }

    private void walk(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String line = null;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() > 0) line = t.toString().replace("\n", " / ");
            else if (v instanceof EditText) line = "(" + v.getClass().getSimpleName() + ", hint: " + ((EditText) v).getHint() + ")";
        } else if (v instanceof WebView) {
            line = "(WebView " + shadowOf((WebView) v).getLastLoadedUrl() + ")";
        } else if (v instanceof RecyclerView || v instanceof AdapterView) {
            int n = v instanceof RecyclerView ? (((RecyclerView) v).getAdapter() == null ? 0 : ((RecyclerView) v).getAdapter().getItemCount())
                    : ((AdapterView<?>) v).getCount();
            line = "(" + v.getClass().getSimpleName() + ", " + n + " rows)";
        } else if (v.isClickable() && v.getId() != View.NO_ID) {
            line = "(" + v.getClass().getSimpleName() + ")";
        }
        if (line != null) {
            if (v instanceof Checkable) line += ((Checkable) v).isChecked() ? " [on]" : " [off]";
            System.out.println(indent + (v.getId() != View.NO_ID ? "[" + idName(v.getId()) + "] " : "") + line);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), indent);
        }
    }

    private String idName(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(id);
        }
    }
}
