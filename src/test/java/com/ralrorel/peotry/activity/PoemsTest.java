/*
 * Robolectric tests of the main menu, the background music, the main screen's back handling, the
 * selected-poems list with its VIP gate, and the poem reader with its collect star. The static
 * helpers are package-visible so LaunchTest can reuse back. The helpers drive the main looper by
 * hand and poll with real sleeps where loading finishes off the main thread. Reader tests first
 * click a list row and capture the intent it starts. They then build PeotryPrimerActivity from
 * that intent, changing GRADE_INDEX to start elsewhere in the same eight-poem list.
 */
package com.ralrorel.peotry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.peotry.R;
import com.ralrorel.peotry.activity.guoxue.TsscGxDirectoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.dao.PoemCollectorProviderClient;
import model.PoemEntry;
import util.AssetImageLoader;
import util.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class PoemsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void media() {
        // The host's media player needs to be told the music assets exist.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    static void idle() {
        // Half a second of emulated time runs a click's posted work and short delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of draining the main looper and sleeping 50 ms, about five seconds,
        // give background loading time to post its results before the final assertion.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("condition never held", condition.getAsBoolean());
    }

    /** Lays the list out and returns the card of the given row. */
    static View row(RecyclerView list, int position) {
        // A fixed 1080 by 8000 pixel layout leaves room for every row, so any position has a view
        // holder; a row never laid out has none and the lookup below would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardView_function);
    }

    static RecyclerView loadedList(Activity activity, int size) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The adapter is set or filled only after loading, so both a null adapter and a short
        // count keep the wait going.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == size);
        return list;
    }

    static boolean showsStar(ImageButton star, String path) {
        Bitmap shown = ((BitmapDrawable) star.getDrawable()).getBitmap();
        // sameAs compares size, config and every pixel, so the button must show exactly the bitmap
        // decoded from that asset.
        return shown.sameAs(AssetImageLoader.loadBitmap(star.getContext(), path));
    }

    private Activity baseList() throws InterruptedException {
        Activity list = Robolectric.buildActivity(PeotryBaseListActivity.class).setup().get();
        loadedList(list, 8);
        return list;
    }

    /** The intent the selected-poems list starts for a row. */
    private Intent openRow(int position) throws InterruptedException {
        Activity list = baseList();
        click(row(list.findViewById(R.id.recyclerView), position));
        // Null when the click started nothing, as with a row held back for VIP.
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void mainMenuButtonsOpenTheirScreens() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ids = {R.id.ib_idiom_eliminate, R.id.ib_idiom_story, R.id.ib_idiom_guess, R.id.ib_idiom_dictionary,
                R.id.ib_guoxue, R.id.ib_music_switch, R.id.ib_set};
        // screens[i] is the screen the button ids[i] must open; getNextStartedActivity consumes
        // each start, so every round sees only its own click.
        Class<?>[] screens = {PeotryBaseListActivity.class, PeotryAnnotationListActivity.class,
                PeotryCollectorListActivity.class, PeotrySearchActivity2.class, TsscGxDirectoryActivity.class,
                CustomerActivity.class, SetActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(main.findViewById(ids[i]));
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(screens[i].getSimpleName(), next);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void mainMusicStartsOnlyOnceItsTrackIsLoaded() {
        SettingsStore.putBoolean(ctx, "MUSIC_ON", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The sound pool belongs to the PeotryApp application object, and the test fires its load
        // callbacks itself; a finished load of the click sound must not start bgsong.
        ShadowSoundPool pool = shadowOf(((PeotryApp) ctx).getSoundPool());
        pool.notifyResourceLoaded(R.raw.click, true);
        assertFalse(pool.wasResourcePlayed(R.raw.bgsong));
        pool.notifyResourceLoaded(R.raw.bgsong, true);
        assertTrue(pool.wasResourcePlayed(R.raw.bgsong));
    }

    /** A whole back press, down then up, as the window delivers it. */
    static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void mainBackTwiceExitsOrAsksForRatingAfterFourLaunches() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        back(main);
        assertEquals(ctx.getString(R.string.press_more_and_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());

        // The fourth launch without a rating: the second back asks for one instead of leaving.
        SettingsStore.putInt(ctx, "OPEN_COUNT", 3);
        Activity fourth = Robolectric.buildActivity(MainActivity.class).setup().get();
        back(fourth);
        back(fourth);
        assertFalse(fourth.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void selectedListShowsStuPoemsAndOpensTheReader() throws Exception {
        Intent reader = openRow(0);
        assertEquals(PeotryPrimerActivity.class.getName(), reader.getComponent().getClassName());
        // OPERATOR 0 and GRADE_INDEX equal to the row position, 0, go with the whole eight-poem
        // list in PEOTRY_PRIMER.
        assertEquals(0, reader.getIntExtra("OPERATOR", -1));
        assertEquals(0, reader.getIntExtra("GRADE_INDEX", -1));
        List<PoemEntry> poems = reader.getParcelableArrayListExtra("PEOTRY_PRIMER");
        assertEquals(8, poems.size());
        assertEquals("静夜思", poems.get(0).getTitle());
    }

    @Test
    public void vipGateOnBothSides() throws Exception {
        Activity list = baseList();
        click(row(list.findViewById(R.id.recyclerView), 5));
        // Without VIP days row 5 starts nothing and shows an alert with the VIP message instead.
        assertNull(shadowOf(list).getNextStartedActivity());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(ctx.getString(R.string.vip_message), shadowOf(prompt).getMessage().toString());

        // Three days left open the same row, and its position arrives as GRADE_INDEX 5.
        SettingsStore.putInt(ctx, "VIP_LEFT_DAYS", 3);
        Intent reader = openRow(5);
        assertEquals(PeotryPrimerActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(5, reader.getIntExtra("GRADE_INDEX", -1));
    }

    @Test
    public void readerStopsAtBothEnds() throws Exception {
        Intent intent = openRow(0);
        Activity first = Robolectric.buildActivity(PeotryPrimerActivity.class, intent).setup().get();
        // At index 0 the previous button only toasts and the first title stays.
        click(first.findViewById(R.id.ib_last));
        assertEquals(ctx.getString(R.string.first_peotry), ShadowToast.getTextOfLatestToast());
        assertEquals("静夜思", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());

        // Index 7 is the last of the eight poems, so next only toasts and keeps that title.
        intent.putExtra("GRADE_INDEX", 7);
        Activity last = Robolectric.buildActivity(PeotryPrimerActivity.class, intent).setup().get();
        click(last.findViewById(R.id.ib_next));
        assertEquals(ctx.getString(R.string.last_peotry), ShadowToast.getTextOfLatestToast());
        assertEquals("画", ((TextView) last.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void collectAfterNextStoresThePoemOnScreenAndTogglesBack() throws Exception {
        Intent intent = openRow(0);
        Activity reader = Robolectric.buildActivity(PeotryPrimerActivity.class, intent).setup().get();
        // Two next clicks from index 0 reach index 2.
        click(reader.findViewById(R.id.ib_next));
        click(reader.findViewById(R.id.ib_next));
        assertEquals("登鹳雀楼", ((TextView) reader.findViewById(R.id.tv_name)).getText().toString());
        ImageButton star = reader.findViewById(R.id.ib_collect);
        PoemCollectorProviderClient collector = PoemCollectorProviderClient.getInstance(ctx);

        // The stored entry is the poem on screen, not the one the reader opened on; star_0 is the
        // collected image and star_1 the uncollected one.
        click(star);
        assertEquals(1, collector.queryPoem(2, "登鹳雀楼").size());
        assertEquals(0, collector.queryPoem(2, "静夜思").size());
        assertEquals(ctx.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertTrue(showsStar(star, "images/background/star_0.bek"));
        assertFalse(showsStar(star, "images/background/star_1.bek"));

        // A second click deletes the entry and swaps the image back.
        click(star);
        assertEquals(0, collector.queryPoem(2, "登鹳雀楼").size());
        assertEquals(ctx.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertTrue(showsStar(star, "images/background/star_1.bek"));

        // Collected again, the poem opens later with the collected star.
        click(star);
        // The collection outlives the reader, so a fresh reader opened straight at index 2 starts
        // with the collected star.
        intent.putExtra("GRADE_INDEX", 2);
        Activity again = Robolectric.buildActivity(PeotryPrimerActivity.class, intent).setup().get();
        assertTrue(showsStar(again.findViewById(R.id.ib_collect), "images/background/star_0.bek"));
    }
}
