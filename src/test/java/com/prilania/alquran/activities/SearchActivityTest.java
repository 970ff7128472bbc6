/*
 * Robolectric tests for the search screen. They cover the first opening, which builds the index
 * and loads root suggestions with the input disabled, then normal searches, full-text searches,
 * root searches, the scroll and query kept across reopening, returning a chosen verse to the
 * reading screen, and the share and help buttons. A search is run the way a user runs one: set the
 * text, fire the IME search action, and wait for the list to get a different adapter. Rows are
 * read back as header titles or verse texts, and the coloured spans in a verse show which words
 * matched.
 */
package com.prilania.alquran.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.view.Gravity;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prilania.alquran.AlQuranApp;
import com.prilania.alquran.R;
import com.prilania.alquran.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private final AlQuranApp app = (AlQuranApp) RuntimeEnvironment.getApplication();

    /**
     * The input stays disabled until indexing and root loading finish, so waiting for it to become
     * enabled marks the screen as ready.
     */
    private SearchActivity open(Intent intent) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        Screens.waitFor(() -> activity.findViewById(R.id.input).isEnabled());
        return activity;
    }

    private SearchActivity open() {
        return open(new Intent(app, SearchActivity.class));
    }

    /**
     * Each finished search installs a new adapter instance, so a change in adapter identity marks
     * completion. A search that kept the same adapter would never satisfy this wait.
     */
    private ListAdapter search(SearchActivity activity, String query) {
        ListView list = activity.findViewById(R.id.list_view);
        ListAdapter before = list.getAdapter();
        AutoCompleteTextView input = activity.findViewById(R.id.input);
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitFor(() -> list.getAdapter() != before);
        return list.getAdapter();
    }

    /** The text of each row: the header title or the verse text. */
    private List<CharSequence> rows(SearchActivity activity) {
        ListView list = activity.findViewById(R.id.list_view);
        List<CharSequence> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row is built fresh with no recycled view. A row whose section layout is visible
            // is a header, and its title is read; any other row is a verse, and its text is read.
            int id = row.findViewById(R.id.section_layout).getVisibility() == View.VISIBLE ? R.id.section_title : R.id.text;
            rows.add(((TextView) row.findViewById(id)).getText());
        }
        return rows;
    }

    /**
     * The text must be a Spanned, otherwise the cast throws. The coloured fragments are joined
     * with single spaces in the order getSpans returns them, so a single match such as "114:6"
     * comes back unchanged.
     */
    private static String highlighted(CharSequence text) {
        Spanned spanned = (Spanned) text;
        StringBuilder words = new StringBuilder();
        for (ForegroundColorSpan span : spanned.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            words.append(text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span))).append(' ');
        }
        return words.toString().trim();
    }

    @Test
    public void firstOpeningIndexesAndLoadsRootsWithInputDisabledUntilDone() {
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertFalse(first.findViewById(R.id.input).isEnabled());
        Screens.waitFor(() -> first.findViewById(R.id.input).isEnabled());
        // After the first opening the index is marked done and 7 root suggestions are loaded into
        // both the app and the input's adapter.
        assertTrue(app.indexed);
        assertEquals(7, app.suggestions.length);
        assertEquals(7, ((AutoCompleteTextView) first.findViewById(R.id.input)).getAdapter().getCount());

        String[] suggestions = app.suggestions;
        // A second opening neither re-indexes nor reloads: the input is enabled at once and the
        // suggestions array is the very same instance.
        SearchActivity second = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertTrue(second.findViewById(R.id.input).isEnabled());
        assertSame(suggestions, app.suggestions);
    }

    @Test
    public void normalSearchListsEveryTextAndTheTranslationUnderCountedHeaders() {
        SearchActivity activity = open();
        search(activity, "114:6");
        List<CharSequence> rows = rows(activity);

        // There are 7 sections of one header and one match each, giving 14 rows. Row 0 is the
        // first header, row 10 is the Uthmani minimal header, and rows 12–13 are the translation
        // section.
        assertEquals(14, rows.size());
        assertEquals(" 1 results in Quran simple text ", rows.get(0).toString());
        assertEquals("1. آية أرض 114:6 simple", rows.get(1).toString());
        assertEquals("114:6", highlighted(rows.get(1)));
        assertEquals(" 1 results in Quran Uthmani minimal text ", rows.get(10).toString());
        assertEquals(" 1 results in Translation ", rows.get(12).toString());
        assertEquals("1. Placeholder translation of verse 114:6 (earth).", rows.get(13).toString());

        // scrolled back up: a Quran text row bound after the translation header keeps its style
        ListView list = activity.findViewById(R.id.list_view);
        TextView verse = list.getAdapter().getView(1, null, list).findViewById(R.id.text);
        // Only the horizontal gravity bits are compared, so any vertical gravity set on the view
        // does not affect the check.
        assertEquals(Gravity.RIGHT, verse.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertSame(app.getArabicTypeface(), verse.getTypeface());
    }

    @Test
    public void hiddenTranslationIsNotSearched() {
        app.preferences.putBoolean("display_translation", false);
        SearchActivity activity = open();
        search(activity, "114:6");

        // Without the translation section, only 6 headers with one match each remain, giving 12
        // rows.
        assertEquals(12, rows(activity).size());
        assertFalse(rows(activity).toString().contains("Translation"));
    }

    @Test
    public void fullTextTabUsesMatchSyntaxAndIsKeptAndColoured() {
        SearchActivity activity = open();
        ListView list = activity.findViewById(R.id.list_view);
        ((TextView) activity.findViewById(R.id.input)).setText("minim* 114");
        activity.findViewById(R.id.fts_tab).performClick();
        Screens.waitFor(() -> list.getAdapter() != null);
        List<CharSequence> rows = rows(activity);

        // Two texts match 19 verses each; each also has a header, giving 2 × 20 = 40 rows.
        assertEquals(40, rows.size());
        assertEquals(" 19 results in Quran simple minimal text ", rows.get(0).toString());
        assertEquals("1. آية رحمة 2:114 simple-minimal", rows.get(1).toString());
        assertEquals(" 19 results in Quran Uthmani minimal text ", rows.get(20).toString());

        SearchActivity reopened = open();
        int background = app.getResources().getColor(R.color.background);
        // Reopening keeps the full-text tab selected, which shows as the background colour on its
        // tab and a different colour on the normal tab.
        assertEquals(background, ((ColorDrawable) reopened.findViewById(R.id.fts_tab).getBackground()).getColor());
        assertTrue(background != ((ColorDrawable) reopened.findViewById(R.id.normal_tab).getBackground()).getColor());
        search(reopened, "114 OR 113");
        // The OR query fills 7 sections with 1 header and 37 matches each, so each section spans
        // 38 rows and the seventh, the translation, starts at row 6 × 38.
        assertEquals(7 * 38, rows(reopened).size());
        assertEquals(" 37 results in Translation ", rows(reopened).get(6 * 38).toString());
    }

    @Test
    public void pickingARootSuggestionListsItsVersesWithTheRootWordsHighlighted() {
        SearchActivity activity = open();
        AutoCompleteTextView input = activity.findViewById(R.id.input);
        ListView list = activity.findViewById(R.id.list_view);
        input.setText("كتب");
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Screens.waitFor(() -> list.getAdapter() != null);
        List<CharSequence> rows = rows(activity);

        assertEquals("roots://كتب", app.query);
        assertEquals(10, rows.size());
        assertEquals(" 9 results in Quran Roots ", rows.get(0).toString());
        assertEquals("1. آية كتاب 1:1 simple", rows.get(1).toString());
        assertEquals("كتاب", highlighted(rows.get(1)));
    }

    @Test
    public void shortQueryIsIgnoredHeadersDoNothingAndAVerseReturnsToTheReadingScreen() {
        MainActivity main = MainActivityTest.startLoaded(Robolectric.buildActivity(MainActivity.class));
        main.findViewById(R.id.search).performClick();
        // The search screen is opened through the reading screen's request for a result, so
        // finishing it can hand a verse back.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SearchActivity activity = open(intent);
        ListView list = activity.findViewById(R.id.list_view);
        AutoCompleteTextView input = activity.findViewById(R.id.input);
        input.setText(" a ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        // A query that is only " a " after trimming is dropped: no adapter is set and no results
        // are stored.
        assertNull(list.getAdapter());
        assertNull(app.searchResults);

        search(activity, "verse 2:25");
        // Position 0 is a header, and tapping it must not close the screen.
        list.performItemClick(null, 0, 0);
        assertFalse(activity.isFinishing());
        list.setSelection(5);
        ShadowLooper.idleMainLooper();
        // Position 7 is a verse row; tapping it finishes with chapter 2 and verse 255 as extras.
        list.performItemClick(null, 7, 7);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, result.getIntExtra("navigate_chapter", 0));
        assertEquals(255, result.getIntExtra("navigate_verse", 0));

        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, result);
        MainActivityTest.waitForChapter(main, 286);
        assertEquals(255, app.repository.getRecitationId());
        // The reading screen loads the 286-verse chapter and checks position 254, which is verse
        // 255 counted from zero.
        assertEquals(254, ((ListView) main.findViewById(R.id.quran_list)).getCheckedItemPosition());

        SearchActivity reopened = open(intent);
        ListView reopenedList = reopened.findViewById(R.id.list_view);
        assertEquals("verse 2:25", ((TextView) reopened.findViewById(R.id.input)).getText().toString());
        // Reopening with the same intent restores the query and the same results, and after idling
        // it restores the scroll position set above.
        assertEquals(list.getAdapter().getCount(), reopenedList.getAdapter().getCount());
        ShadowLooper.idleMainLooper();
        assertEquals(5, reopenedList.getFirstVisiblePosition());
    }

    @Test
    public void shareSendsTheResultsAndHelpShowsTheFullTextHelp() {
        SearchActivity activity = open();
        search(activity, "114:6");
        activity.onShareButtonClick(null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share button starts a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);

        assertEquals("text/plain", share.getType());
        assertTrue(text, text.contains("114:6") && text.contains("آية أرض 114:6 simple")
                && text.contains("6 of chapter 114. An-Naas") && text.contains("Shared from the Al Quran app"));

        activity.onHelpButtonClick(null);
        String help = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(help, help.contains("benef* = Match any word beginning with."));
    }
}
