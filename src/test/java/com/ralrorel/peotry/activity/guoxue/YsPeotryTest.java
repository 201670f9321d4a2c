/*
 * Checks the audio-poem list and reader screens under Robolectric: the list shows eight pages,
 * opens the reader for a result and reloads only on result code 17. The reader titles each page as
 * index+1 over the count, builds one view per poem line, and wraps its arrows around the eight
 * pages. Page index 7 is gated behind a stored VIP_LEFT_DAYS value, with a dialog whose title is
 * the vip_title string. Every test first runs MainActivity and installs a media-info provider in
 * setUp.
 */
package com.ralrorel.peotry.activity.guoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.peotry.R;
import com.ralrorel.peotry.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import util.SettingsStore;

/** The audio-poem page list and its reader. */
@RunWith(RobolectricTestRunner.class)
public class YsPeotryTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Every data source reports a 600,000 ms (ten-minute) duration, so the shadow media player
        // can prepare whatever audio the reader hands it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    private static void idle() {
        // Runs main-looper tasks falling due within the next 500 ms of fake time, so posted clicks
        // and short delays complete before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first makes the RecyclerView lay out the row; findViewHolderForAdapterPosition
        // gives null for a row that is not laid out, and the next line would then throw.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private TsscYsPeotryActivity reader(int page) {
        // TYPE is the zero-based page index and COUNTS the page total, the same two extras the
        // list sends.
        Intent i = new Intent(app, TsscYsPeotryActivity.class).putExtra("TYPE", page).putExtra("COUNTS", 8);
        return Robolectric.buildActivity(TsscYsPeotryActivity.class, i).setup().get();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void assertVipPrompt(Context c) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("VIP prompt shown", d);
        assertEquals(c.getString(R.string.vip_title), shadowOf(d).getTitle().toString());
        // Clearing the latest dialog lets a later assertNull see only prompts raised after this
        // point.
        ShadowAlertDialog.reset();
    }

    @Test
    public void listOpensAPageForResultAndReloadsOn17() {
        TsscYsPeotryListActivity list = Robolectric.buildActivity(TsscYsPeotryListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals(8, rows.getAdapter().getItemCount());
        View first = row(rows, 0);
        assertEquals("第1首", ((TextView) first.findViewById(R.id.tv_index)).getText().toString());
        assertEquals("静夜思", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("李白", ((TextView) first.findViewById(R.id.tv_author)).getText().toString());

        row(rows, 2).performClick();
        idle();
        ShadowActivity.IntentForResult sent = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(TsscYsPeotryActivity.class.getName(), sent.intent.getComponent().getClassName());
        // Tapping row 2 sends index 2, not the displayed page number 3.
        assertEquals(2, sent.intent.getIntExtra("TYPE", -1));
        assertEquals(8, sent.intent.getIntExtra("COUNTS", -1));

        // The reader shows page 3 of 8 with its lines, and its back returns 17.
        TsscYsPeotryActivity page = Robolectric.buildActivity(TsscYsPeotryActivity.class, sent.intent).setup().get();
        // The title is TYPE+1 over COUNTS: index 2 with count 8 gives 第3/8首.
        assertEquals("第3/8首", text(page, R.id.tv_title));
        assertTrue(text(page, R.id.tv_des).startsWith("夕阳依傍着西山"));
        ViewGroup lines = page.findViewById(R.id.ys_poem_container);
        assertEquals(6, lines.getChildCount());
        // Each line view's content description is its text followed by the suffix ，点击朗读, from the
        // first line down to the last verse.
        assertEquals("登鹳雀楼，点击朗读", lines.getChildAt(0).getContentDescription());
        assertEquals("更上一层楼。，点击朗读", lines.getChildAt(5).getContentDescription());
        tap(page, R.id.iv_back);
        assertTrue(page.isFinishing());
        assertEquals(17, shadowOf(page).getResultCode());

        // A one-element array lets the anonymous observer change a count held by this method.
        int[] reloads = {0};
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloads[0]++;
            }
        });
        // Result 0 must leave the adapter alone; only 17 makes it notify once, and the reload
        // keeps eight rows.
        shadowOf(list).receiveResult(sent.intent, 0, null);
        assertEquals(0, reloads[0]);
        shadowOf(list).receiveResult(sent.intent, 17, null);
        assertEquals(1, reloads[0]);
        assertEquals(8, rows.getAdapter().getItemCount());
    }

    @Test
    public void listGatesPagesPast7WithoutVip() {
        TsscYsPeotryListActivity list = Robolectric.buildActivity(TsscYsPeotryListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Row 7 is the eighth page and the first gated one; without VIP days nothing starts and
        // the prompt appears.
        row(rows, 7).performClick();
        idle();
        assertNull(shadowOf(list).getNextStartedActivity());
        assertVipPrompt(list);
        // The stored days take effect on the very next tap, with no screen rebuilt.
        SettingsStore.putInt(app, "VIP_LEFT_DAYS", 3);
        row(rows, 7).performClick();
        idle();
        assertEquals(7, shadowOf(list).getNextStartedActivity().getIntExtra("TYPE", -1));
    }

    @Test
    public void readerArrowsFollowTheVipGate() {
        // Without VIP days: right goes on from a free page; an arrow whose target (after the
        // wrap) is past page index 6 prompts and stays.
        TsscYsPeotryActivity a = reader(0);
        tap(a, R.id.iv_right);
        assertEquals("第2/8首", text(a, R.id.tv_title));
        assertEquals("春晓，点击朗读", ((ViewGroup) a.findViewById(R.id.ys_poem_container)).getChildAt(0).getContentDescription());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A fresh reader starts again at index 0, so the left arrow's wrap can be checked apart
        // from the earlier move.
        a = reader(0);
        // Left from index 0 wraps to index 7, which is gated, so the title stays at 第1/8首.
        tap(a, R.id.iv_left);
        assertEquals("第1/8首", text(a, R.id.tv_title));
        assertVipPrompt(a);
        a = reader(6);
        tap(a, R.id.iv_right);
        assertEquals("第7/8首", text(a, R.id.tv_title));
        assertVipPrompt(a);
        // With VIP days both arrows page on; right wraps past the last page.
        SettingsStore.putInt(app, "VIP_LEFT_DAYS", 3);
        // From index 6, right now reaches index 7, and the next right wraps to index 0.
        tap(a, R.id.iv_right);
        assertEquals("第8/8首", text(a, R.id.tv_title));
        tap(a, R.id.iv_right);
        assertEquals("第1/8首", text(a, R.id.tv_title));
        // Left from index 2 reaches index 1; a free target raises no dialog, and the earlier
        // prompt was cleared by assertVipPrompt.
        a = reader(2);
        tap(a, R.id.iv_left);
        assertEquals("第2/8首", text(a, R.id.tv_title));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
