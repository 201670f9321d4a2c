/*
 * Robolectric tests for the annotated poem list, the favourites list and the search screen. They
 * seed and check favourites directly through PoemCollectorProviderClient, which shares storage
 * with the screens. Row access, clicking, star checks and waiting reuse PoemsTest helpers;
 * loadedList is given the row count each screen is expected to show. ShadowMediaPlayer is fed a
 * fixed media info before each test, so readers that prepare audio do not need real files.
 */
package com.ralrorel.peotry.activity;

import static com.ralrorel.peotry.activity.PoemsTest.click;
import static com.ralrorel.peotry.activity.PoemsTest.loadedList;
import static com.ralrorel.peotry.activity.PoemsTest.row;
import static com.ralrorel.peotry.activity.PoemsTest.showsStar;
import static com.ralrorel.peotry.activity.PoemsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrorel.peotry.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.dao.PoemCollectorProviderClient;
import model.Poem;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    /**
     * Asset path of the collected-star image. showsStar compares a button's image against this
     * path.
     */
    private static final String STAR_ON = "images/background/star_0.bek";
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The same singleton the screens use, so inserts and deletes here show up in their lists.
     */
    private final PoemCollectorProviderClient collector = PoemCollectorProviderClient.getInstance(ctx);

    @Before
    public void media() {
        // Every media source reports a 300 ms duration and zero preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /**
     * Opens the annotated list, waits for its 8 rows, taps the given row and returns the intent
     * that the tap started.
     */
    private Intent openAnnotatedRow(int position) throws InterruptedException {
        Activity list = Robolectric.buildActivity(PeotryAnnotationListActivity.class).setup().get();
        click(row(loadedList(list, 8), position));
        return shadowOf(list).getNextStartedActivity();
    }

    /** The list screen's own empty text (list rows reuse the id tv). */
    private static View emptyText(Activity list) {
        // Searching only the RecyclerView's siblings skips row views that share the id tv.
        ViewGroup box = (ViewGroup) list.findViewById(R.id.recyclerView).getParent();
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i).getId() == R.id.tv) {
                return box.getChildAt(i);
            }
        }
        // Fails the test if the list layout has no sibling with that id.
        throw new AssertionError("no empty text");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void annotatedListOpensTheAnnotatedReader() throws Exception {
        Intent reader = openAnnotatedRow(0);
        assertEquals(PeotryAnnotationActivity.class.getName(), reader.getComponent().getClassName());
        // The reader gets the poem as the Parcelable extra GRADE_INDEX. Row 0 of the annotated
        // list is 静夜思.
        Poem poem = reader.getParcelableExtra("GRADE_INDEX");
        assertEquals("静夜思", poem.getTitle());
        Activity screen = Robolectric.buildActivity(PeotryAnnotationActivity.class, reader).setup().get();
        assertEquals("静夜思", text(screen, R.id.tv_name));
    }

    @Test
    public void annotatedFavouriteTogglesBothWaysUnderTheShownName() throws Exception {
        Intent intent = openAnnotatedRow(2);
        Activity reader = Robolectric.buildActivity(PeotryAnnotationActivity.class, intent).setup().get();
        // The shown name is the key that the collector is queried by, together with type 1.
        String name = text(reader, R.id.tv_name);
        // On this screen ib_play is the favourite toggle: the first tap adds the poem.
        click(reader.findViewById(R.id.ib_play));
        assertEquals(ctx.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, collector.queryPoem(1, name).size());

        // A fresh reader built from the same intent reads the stored favourite and must show the
        // collected star. Tapping again removes the poem.
        Activity again = Robolectric.buildActivity(PeotryAnnotationActivity.class, intent).setup().get();
        assertTrue(showsStar(again.findViewById(R.id.ib_play), STAR_ON));
        click(again.findViewById(R.id.ib_play));
        assertEquals(ctx.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, collector.queryPoem(1, name).size());
    }

    @Test
    public void emptyCollectionShowsItsText() throws Exception {
        Activity list = Robolectric.buildActivity(PeotryCollectorListActivity.class).setup().get();
        // A new install has no favourites, so the list is waited on with 0 rows.
        loadedList(list, 0);
        TextView empty = (TextView) emptyText(list);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("还没有收藏的诗词", empty.getText().toString());
    }

    @Test
    public void collectionOpensEachTypeAndReloadsOnReturn() throws Exception {
        // A type-1 entry, which the list opens in the annotated reader.
        collector.insertPoem(1, new Poem(1, "江雪", "柳宗元", "唐", "", "千山鸟飞绝", "", "", "", "唐诗三百首"));
        // A type-2 entry with only a name and author set, which the list opens in the primer
        // reader.
        Poem primer = new Poem();
        primer.setName("春晓");
        primer.setAuthor("孟浩然");
        collector.insertPoem(2, primer);
        Activity list = Robolectric.buildActivity(PeotryCollectorListActivity.class).setup().get();
        RecyclerView rows = loadedList(list, 2);
        assertEquals(View.GONE, emptyText(list).getVisibility());

        click(row(rows, 0));
        Intent annotated = shadowOf(list).getNextStartedActivity();
        assertEquals(PeotryAnnotationActivity.class.getName(), annotated.getComponent().getClassName());
        click(row(rows, 1));
        Intent reader = shadowOf(list).getNextStartedActivity();
        assertEquals(PeotryPrimerActivity.class.getName(), reader.getComponent().getClassName());
        // The primer reader is started with OPERATOR set to 1.
        assertEquals(1, reader.getIntExtra("OPERATOR", -1));
        // The collected type-2 poem opens with the collected star.
        Activity primerScreen = Robolectric.buildActivity(PeotryPrimerActivity.class, reader).setup().get();
        assertEquals("春晓", text(primerScreen, R.id.tv_name));
        assertTrue(showsStar(primerScreen.findViewById(R.id.ib_collect), STAR_ON));

        // Each deletion is followed by a returned result, and the list is expected to reload from
        // 2 rows to 1 to 0. The result codes 17 and 33 are not RESULT_OK, so the reload is not
        // tied to that code.
        collector.deletePoem(1, "江雪");
        shadowOf(list).receiveResult(annotated, 17, null);
        loadedList(list, 1);
        collector.deletePoem(2, "春晓");
        shadowOf(list).receiveResult(reader, 33, null);
        loadedList(list, 0);
        assertEquals(View.VISIBLE, emptyText(list).getVisibility());
    }

    @Test
    public void searchFiltersThroughTheProviderClearsAndOpensResults() throws Exception {
        Activity search = Robolectric.buildActivity(PeotrySearchActivity2.class).setup().get();
        RecyclerView keywords = search.findViewById(R.id.recyclerView2);
        // Nine keyword cards are shown.
        assertEquals(9, keywords.getAdapter().getItemCount());
        // Each card keeps its own margins: the first row's top gap, and none right of a row's end.
        ViewGroup.MarginLayoutParams first = (ViewGroup.MarginLayoutParams) row(keywords, 0).getLayoutParams();
        // Only the first card gets the horizontal margin as its top gap. Index 2 ends a row, so
        // with this layout a row holds three cards.
        assertEquals(ctx.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin), first.topMargin);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) row(keywords, 2).getLayoutParams()).rightMargin);
        RecyclerView results = search.findViewById(R.id.recyclerView);
        EditText field = search.findViewById(R.id.search_edittext);
        // Mode-1 results carry a count row in front of the poems.
        field.setText("李清照");
        // Searching 李清照 gives 3 items: the count row plus two poems.
        waitFor(() -> results.getAdapter().getItemCount() == 3);

        click(row(keywords, 0));
        // Tapping the first keyword puts the libai string in the field and searches again. The 2
        // results are the count row and one poem, so result row 1 is 静夜思.
        assertEquals(ctx.getString(R.string.libai), field.getText().toString());
        waitFor(() -> results.getAdapter().getItemCount() == 2);
        click(row(results, 1));
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(PeotryAnnotationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("静夜思", ((Poem) opened.getParcelableExtra("GRADE_INDEX")).getTitle());

        // x is one pixel inside the right padding edge. An ACTION_UP there must clear the field.
        float x = field.getWidth() - field.getPaddingRight() - 1;
        field.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, field.getHeight() / 2f, 0));
        assertEquals("", field.getText().toString());
        // After clearing, the search results settle at one item.
        waitFor(() -> results.getAdapter().getItemCount() == 1);
    }
}
