/*
 * Robolectric tests of the guoxue directory and its four lesson readers. The readers load lessons
 * on a worker thread, show each verse as a grid of pinyin over characters, play each lesson's
 * track and hold later lessons behind a VIP prompt. Setup creates MainActivity first and hooks the
 * emulated media player, so tests can reach the latest player and end its track on demand. Helpers
 * read the lesson label, grid cells and play icon, and fire clicks in bursts with one idle after.
 * Between prompts tests reset the recorded alert dialogs, so vipPrompt checks a newly shown one.
 */
package com.ralrorel.peotry.activity.guoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.peotry.R;
import com.ralrorel.peotry.activity.MainActivity;
import com.ralrorel.peotry.activity.SetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import util.SettingsStore;

/** The guoxue directory and its four lesson readers. */
@RunWith(RobolectricTestRunner.class)
public class GuoxueTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The latest MediaPlayer any reader created; tests fire its completion listener to stand for a
     * track ending.
     */
    private MediaPlayer player;

    @Before
    public void setUp() {
        // The app gets its sound pool from MainActivity, as at a normal start.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Each lesson track lasts ten minutes on the emulated player, so only the test ends one.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // Each new player overwrites the field, so after several readers open it refers to the
        // last one.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens a reader and waits until its worker thread has loaded and shown the first lesson. */
    private <T extends Activity> T open(Class<T> cls, int labelId) throws InterruptedException {
        T a = Robolectric.buildActivity(cls).setup().get();
        // Polls up to 100 times, 50 ms apart, until the lesson label has text; it returns even if
        // the label stays empty, leaving the caller's assertions to fail.
        for (int i = 0; i < 100 && text(a, labelId).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Text of the pinyin (part 0) or the character (part 1) in a cell of the verse grid. */
    private static String cell(Activity a, int verseId, int row, int col, int part) {
        // The verse container's children are rows, each row's children are cells, and each cell
        // holds the pinyin view first and the character second.
        ViewGroup r = (ViewGroup) ((ViewGroup) a.findViewById(verseId)).getChildAt(row);
        return ((TextView) ((ViewGroup) r.getChildAt(col)).getChildAt(part)).getText().toString();
    }

    private static void click(Activity a, int id, int times) {
        // The clicks fire back to back, and the looper idles once, for 300 ms of emulated time,
        // after the burst.
        for (int i = 0; i < times; i++) {
            a.findViewById(id).performClick();
        }
        idle(300);
    }

    private static int playIcon(Activity a) {
        // The resource the button's image was created from, which tells bjx_play from bjx_pause.
        return shadowOf(((ImageButton) a.findViewById(R.id.ib_play)).getDrawable()).getCreatedFromResId();
    }

    private AlertDialog vipPrompt() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("VIP prompt shown", d);
        // Matching the title keeps a leftover loading dialog from passing for the prompt.
        assertEquals(app.getString(R.string.vip_title), shadowOf(d).getTitle().toString());
        return d;
    }

    @Test
    public void directoryOpensTheFourClassicsAndTheAudioPoems() {
        TsscGxDirectoryActivity a = Robolectric.buildActivity(TsscGxDirectoryActivity.class).setup().get();
        idle(100);
        RecyclerView books = a.findViewById(R.id.recyclerView);
        RecyclerView audio = a.findViewById(R.id.recyclerView2);
        assertEquals(4, books.getAdapter().getItemCount());
        assertEquals(1, audio.getAdapter().getItemCount());
        Class<?>[] readers = {TsscSzjActivity.class, TsscQzwActivity.class, TsscDzgActivity.class, TsscBjxActivity.class};
        String[] titles = {a.getString(R.string.sanzijing), a.getString(R.string.qianziwen),
                a.getString(R.string.dizigui), a.getString(R.string.baijiaxing)};
        for (int i = 0; i < 4; i++) {
            // Scrolling first makes sure the row has a view holder before it is looked up.
            books.scrollToPosition(i);
            idle(50);
            View row = books.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
            row.performClick();
            idle(500);
            // getNextStartedActivity consumes each start, so each round checks only the reader its
            // own row opened.
            assertEquals(readers[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // The single audio row opens the audio poem list.
        audio.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(500);
        assertEquals(TsscYsPeotryListActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sanzijingShowsFirstLessonFromLessonDbWithPinyinGrid() throws Exception {
        TsscSzjActivity a = open(TsscSzjActivity.class, R.id.szj_lesson);
        assertEquals("第 1/16 课", text(a, R.id.szj_lesson));
        // The first open leaves the SANZIJING_DB flag set and a sanzijing.db file in the app's
        // database directory.
        assertTrue(SettingsStore.getBoolean(app, "SANZIJING_DB"));
        assertTrue(app.getDatabasePath("sanzijing.db").exists());
        assertTrue(text(a, R.id.tv_des).startsWith("人刚出生时"));
        assertEquals("好习惯要从小养成。", text(a, R.id.tv_qidi));
        // "人之初 性本善 性相近 习相远": two rows of six, each character under its pinyin.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.szj_verse)).getChildCount());
        assertEquals("rén", cell(a, R.id.szj_verse, 0, 0, 0));
        assertEquals("人", cell(a, R.id.szj_verse, 0, 0, 1));
        // Row 1, column 5 is the twelfth and last character of the lesson's verse.
        assertEquals("yuǎn", cell(a, R.id.szj_verse, 1, 5, 0));
        assertEquals("远", cell(a, R.id.szj_verse, 1, 5, 1));
    }

    @Test
    public void sanzijingDirectoryPanelPicksALessonAndBackClosesItFirst() throws Exception {
        TsscSzjActivity a = open(TsscSzjActivity.class, R.id.szj_lesson);
        View panel = a.findViewById(R.id.szj_directory);
        assertEquals(View.GONE, panel.getVisibility());
        click(a, R.id.szj_menu, 1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView list = panel.findViewById(R.id.recyclerView);
        // The panel has its own list with one row per lesson, 16 in all; position 2 is lesson 3.
        assertEquals(16, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(100);
        assertEquals("第 3/16 课", text(a, R.id.szj_lesson));
        assertEquals("昔", cell(a, R.id.szj_verse, 0, 0, 1));
        // The first back only hides the open panel; the second finishes the reader.
        a.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sanzijingPrevNextStopAtTheEndsAndVipGatesLessonsPast13() throws Exception {
        TsscSzjActivity a = open(TsscSzjActivity.class, R.id.szj_lesson);
        click(a, R.id.szj_previous, 1);
        assertEquals("已经是第一课了！", ShadowToast.getTextOfLatestToast());
        assertEquals("第 1/16 课", text(a, R.id.szj_lesson));
        // Twelve clicks from lesson 1 reach lesson 13.
        click(a, R.id.szj_next, 12);
        assertEquals("第 13/16 课", text(a, R.id.szj_lesson));
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        // Any latest alert dialog must be the dismissed loading dialog, so a prompt found later is
        // a new one.
        assertTrue("only the dismissed loading dialog", loading == null || !loading.isShowing());
        // Without VIP days the 14th lesson is closed; the prompt leads to SetActivity.
        click(a, R.id.szj_next, 1);
        assertEquals("第 13/16 课", text(a, R.id.szj_lesson));
        vipPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(SetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Auto-next from the last free lesson is gated too: the prompt shows and lesson 13 stays.
        ShadowAlertDialog.reset();
        // Auto-next is on by default, so ending lesson 13's track asks for lesson 14 without a
        // click.
        shadowOf(player).invokeCompletionListener();
        idle(100);
        vipPrompt();
        assertEquals("第 13/16 课", text(a, R.id.szj_lesson));
        // With VIP days left the reader goes on to the last lesson, then stops there.
        SettingsStore.putInt(app, "VIP_LEFT_DAYS", 30);
        // Three clicks go from 13 to 16.
        click(a, R.id.szj_next, 3);
        assertEquals("第 16/16 课", text(a, R.id.szj_lesson));
        click(a, R.id.szj_next, 1);
        assertEquals("已经是最后一课了！", ShadowToast.getTextOfLatestToast());
        assertEquals("第 16/16 课", text(a, R.id.szj_lesson));
    }

    @Test
    public void sanzijingPlayPauseAndAutoNextSwitch() throws Exception {
        TsscSzjActivity a = open(TsscSzjActivity.class, R.id.szj_lesson);
        // The first lesson's audio starts once it is prepared.
        assertTrue(player.isPlaying());
        // The button shows the pause image while playing and the play image while paused.
        assertEquals(R.drawable.bjx_pause, playIcon(a));
        click(a, R.id.ib_play, 1);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.bjx_play, playIcon(a));
        click(a, R.id.ib_play, 1);
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.bjx_pause, playIcon(a));

        // Auto-next is on by default; turning it off is stored and a finished track stays put.
        click(a, R.id.szj_auto_next, 1);
        // Reading back with default true proves the switch was written false under szj_auto_next
        // in the default SharedPreferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("szj_auto_next", true));
        shadowOf(player).invokeCompletionListener();
        idle(100);
        assertEquals("第 1/16 课", text(a, R.id.szj_lesson));
        assertEquals(R.drawable.bjx_play, playIcon(a));
        click(a, R.id.szj_auto_next, 1);
        // Reading back with default false proves it was written true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("szj_auto_next", false));
        shadowOf(player).invokeCompletionListener();
        idle(100);
        // With auto-next on, completion advances to lesson 2, whose first character is 苟, and
        // playback goes on.
        assertEquals("第 2/16 课", text(a, R.id.szj_lesson));
        assertEquals("苟", cell(a, R.id.szj_verse, 0, 0, 1));
        assertTrue(player.isPlaying());
    }

    @Test
    public void qianziwenShowsFirstLessonWithNoteLines() throws Exception {
        TsscQzwActivity a = open(TsscQzwActivity.class, R.id.qzw_lesson);
        assertEquals("第 1/10 课", text(a, R.id.qzw_lesson));
        assertTrue(text(a, R.id.tv_des).startsWith("天空是青黑色的"));
        // tv_qidi holds two labelled lines joined by a newline.
        assertEquals("注释：天地玄黄，宇宙洪荒。\n启迪：读千字文，识字又明理。", text(a, R.id.tv_qidi));
        assertEquals("tiān", cell(a, R.id.qzw_verse, 0, 0, 0));
        assertEquals("天", cell(a, R.id.qzw_verse, 0, 0, 1));
    }

    @Test
    public void diziguiShowsFirstLesson() throws Exception {
        TsscDzgActivity a = open(TsscDzgActivity.class, R.id.dzg_lesson);
        assertEquals("第 1/10 课", text(a, R.id.dzg_lesson));
        assertEquals("总叙", text(a, R.id.tv_des));
        assertEquals("dì", cell(a, R.id.dzg_verse, 0, 0, 0));
        assertEquals("弟", cell(a, R.id.dzg_verse, 0, 0, 1));
    }

    @Test
    public void baijiaxingShowsFirstLessonInRowsOfFour() throws Exception {
        TsscBjxActivity a = open(TsscBjxActivity.class, R.id.bjx_lesson);
        assertEquals("第 1/16 课", text(a, R.id.bjx_lesson));
        assertEquals("第1句：赵、钱、孙、李、周、吴、郑、王\n都是中国常见的姓氏。", text(a, R.id.tv_des));
        // Lesson 1's eight surnames fill two rows of four, so row 1, column 0 holds the fifth
        // surname, 周.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.bjx_verse)).getChildCount());
        assertEquals("zhōu", cell(a, R.id.bjx_verse, 1, 0, 0));
        assertEquals("周", cell(a, R.id.bjx_verse, 1, 0, 1));
    }

    @Test
    public void qianziwenAndDiziguiOpenOnlySevenLessonsWithoutVip() throws Exception {
        TsscQzwActivity q = open(TsscQzwActivity.class, R.id.qzw_lesson);
        // Seven clicks from lesson 1 advance six times to lesson 7; the seventh meets the gate and
        // shows the prompt.
        click(q, R.id.qzw_next, 7);
        assertEquals("第 7/10 课", text(q, R.id.qzw_lesson));
        vipPrompt();
        ShadowAlertDialog.reset();
        TsscDzgActivity d = open(TsscDzgActivity.class, R.id.dzg_lesson);
        click(d, R.id.dzg_next, 7);
        assertEquals("第 7/10 课", text(d, R.id.dzg_lesson));
        vipPrompt();
        ShadowAlertDialog.reset();
        // The dizigui reader opened last, so player is its track, and its completion is held back
        // at lesson 7 in the same way.
        shadowOf(player).invokeCompletionListener();
        idle(100);
        vipPrompt();
        assertEquals("第 7/10 课", text(d, R.id.dzg_lesson));
        // One VIP day is enough: three clicks go from 7 to 10.
        SettingsStore.putInt(app, "VIP_LEFT_DAYS", 1);
        click(d, R.id.dzg_next, 3);
        assertEquals("第 10/10 课", text(d, R.id.dzg_lesson));
    }
}
