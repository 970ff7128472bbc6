/*
 * A screen with three tabs, bookmarks (1), references (2) and notes (3), that lists saved verses
 * read from app.repository. The current tab, whether a reference is open, and the list's scroll
 * spot are kept on the shared app object, so they survive leaving the screen and coming back.
 * refreshList reloads the rows for a tab through loadEntries, sets a new BookmarkAdapter and
 * updates the title; each tab button clears referenceOpen before it refreshes. Tapping a bookmark,
 * or a verse inside an open reference, returns its chapter and verse to the caller as an OK result
 * and finishes. Tapping a reference opens it in place, and tapping a note opens an edit dialog.
 * Long presses ask before deleting, and the share button sends the rows of an open reference as
 * plain text.
 */
package com.prilania.alquran.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilania.alquran.AlQuranApp;
import com.prilania.alquran.R;

import app.adapter.BookmarkAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class BookmarkActivity extends Activity implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    AlQuranApp app;

    TextView titleView;

    ListView listView;

    /**
     * The rows currently shown; click positions index straight into this list, so it has to match
     * the adapter set in refreshList.
     */
    ArrayList<ContentValues> entries;

    LinearLayout bookmarksTab;
    ImageView bookmarksIcon;

    LinearLayout referencesTab;
    ImageView referencesIcon;

    LinearLayout notesTab;
    ImageView notesIcon;

    ImageButton shareButton;
    ImageButton backButton;

    /**
     * Replaces entries for the given tab: tab 1 gets the bookmarks with their verse text, tab 2
     * gets either the reference list or the verses of the open reference, and tab 3 gets the notes
     * as the repository returns them. Any other tab value leaves entries as it was.
     */
    public void loadEntries(int tab) {
        ArrayList<ContentValues> removeItems;

        switch (tab) {
            case 1:
                entries = app.repository.getBookmarks();

                // add ayatText as the text of each entry
                for (ContentValues entry : entries) {
                    // Each row must hold sura and aya; ContentValues.getAsInteger gives null for a
                    // missing key, and unboxing that null would throw.
                    int aya = entry.getAsInteger("aya");
                    int sura = entry.getAsInteger("sura");

                    // The quran_text setting names the text source that getVerseText reads the
                    // verse from.
                    String quranText = app.settings.get("quran_text").getAsString("value");
                    ContentValues cv = app.repository.getVerseText(sura, aya, quranText);
                    String text = cv.getAsString("text");

                    entry.put("text", text);

                    // Translation is on unless display_translation is false. The setting holds a
                    // path relative to app.defaultStorage.
                    if(app.preferences.getBoolean("display_translation", true)) {
                        String translationDatabaseRelativePath = app.settings.get("translation").getAsString("value");
                        String databaseFullPath = app.getFile(translationDatabaseRelativePath, "", app.defaultStorage).getAbsolutePath();

                        ContentValues translationVerse = app.repository.getTranslationVerse(sura, aya, databaseFullPath);

                        // A null result leaves the translation key unset, and an empty result
                        // stores an empty string; both lead to no translation line when the rows
                        // are shared.
                        if (translationVerse != null) {
                            if(translationVerse.size() > 0) {
                                entry.put("translation", translationVerse.getAsString("text"));
                            }
                            else {
                                entry.put("translation", "");
                            }
                        }
                    }
                }

                break;
            case 2:
                // With no reference open, the tab lists the references themselves; with one open,
                // it lists the verses linked to app.referenceId.
                if(!app.referenceOpen) {
                    entries = app.repository.getReferences(false);
                }else{
                    entries = app.repository.getReferencedAyas(app.referenceId);

                    // Rows are gathered here and removed after the loop, because removing from
                    // entries inside the for-each loop would throw
                    // ConcurrentModificationException.
                    removeItems = new ArrayList<ContentValues>();

                    // add ayatText as the text of each entry
                    for (ContentValues entry : entries) {
                        int aya = entry.getAsInteger("aya");
                        int sura = entry.getAsInteger("sura");

                        String quranText = app.settings.get("quran_text").getAsString("value");
                        ContentValues cv = app.repository.getVerseText(sura, aya, quranText);

                        if(cv == null) {// the verse could be wrong in the XML
                            removeItems.add(entry);
                        } else if(cv.size() > 0) {
                            String text = cv.getAsString("text");
                            entry.put("text", text);
                        }else {
                            entry.put("text", "");
                        }

                        // Translation is on unless display_translation is false; the setting value
                        // is a path under app.defaultStorage.
                        if(app.preferences.getBoolean("display_translation", true)) {
                            String translationDatabaseRelativePath = app.settings.get("translation").getAsString("value");
                            String databaseFullPath = app.getFile(translationDatabaseRelativePath, "", app.defaultStorage).getAbsolutePath();

                            ContentValues translationVerse = app.repository.getTranslationVerse(sura, aya, databaseFullPath);

                            if (translationVerse != null) {
                                if(translationVerse.size() > 0) {
                                    entry.put("translation", translationVerse.getAsString("text"));
                                }else{
                                    entry.put("translation", "");
                                }
                            }
                        }
                    }

                    for(ContentValues cv : removeItems) {
                        entries.remove(cv);
                    }
                }
                break;
            case 3:
                entries = app.repository.getNotes();
                break;
        }
    }

    /**
     * index is the position of the tapped row in the notes tab; any stored note for that chapter
     * and verse is loaded to prefill the editor.
     */
    public void showEditNoteDialog(final int index) {
        final int sura = entries.get(index).getAsInteger("sura");
        final int aya = entries.get(index).getAsInteger("aya");
        ContentValues cv = app.repository.getNote(sura, aya);

        String noteText = null;

        // With no stored note, noteText stays null and the input starts empty.
        if (cv != null) {
            noteText = cv.getAsString("note");
        }

        AlertDialog.Builder editNoteDialog = new AlertDialog.Builder(this);

        editNoteDialog.setTitle(getString(R.string.edit_note_title));
        View view = getLayoutInflater().inflate(R.layout.input_edittext,(ViewGroup) findViewById(R.id.container), false);
        final EditText input = (EditText) view.findViewById(R.id.input);
        input.setSingleLine(false);
        editNoteDialog.setView(view);
        input.setText(noteText);

        editNoteDialog.setPositiveButton(getString(R.string.save_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String noteText = input.getText().toString();

                // Text that is empty or only whitespace is not saved, so the stored note stays
                // unchanged and the dialog simply closes.
                if (noteText.trim().length() > 0) {
                    app.repository.addNote(sura, aya, noteText);
                    // Rebuilds the bookmark and note markers for the current chapter so the
                    // reading view matches after the change.
                    app.chapterData.put("indexes", app.repository.getBookmarkNoteStatus(app.repository.getCurrentSura()));
                    refreshList(app.currentTab);
                }
            }
        });

        // The negative button acts as delete: it removes the note, then refreshes the markers and
        // the list.
        editNoteDialog.setNegativeButton(getString(R.string.delete_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                app.repository.removeNote(sura, aya);
                app.chapterData.put("indexes", app.repository.getBookmarkNoteStatus(app.repository.getCurrentSura()));
                refreshList(app.currentTab);
            }
        });

        editNoteDialog.show();
    }

    public void refreshList(int tab) {
        int arabicFontSize = app.getArabicTextSize();
        // The English font size comes from the launching intent and defaults to 20; the Arabic and
        // translation sizes come from app.
        int englishFontSize = getIntent().getIntExtra("font_size_english", 20);
        int translationFontSize = app.getTranslationTextSize();

        loadEntries(tab);

        String surahNameField = app.getSurahNameColumn();

        // Rows are indexed by chapter number minus one, both here in the adapter and when sharing.
        ArrayList<ContentValues> surahNames = app.repository.getTable("surahNamesUnsorted");

        BookmarkAdapter adapter = new BookmarkAdapter(this, entries, app.getArabicTypeface(), app.getTranslationTypeface(), arabicFontSize, translationFontSize, englishFontSize, tab, surahNameField, surahNames, app.referenceOpen);
        listView.setAdapter(adapter);

        updateTitle();
    }

    /**
     * View.setBackground exists from API 16. The selected tab gets the plain background color and
     * the other two get the pressed color; other tab values leave all three unchanged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateTabColors() {
        Drawable backgroundDrawable = getResources().getDrawable(R.color.background);
        Drawable backgroundPressedDrawable = getResources().getDrawable(R.color.listview_pressed);

        switch(app.currentTab) {
            case 1:
                bookmarksTab.setBackground(backgroundDrawable);
                referencesTab.setBackground(backgroundPressedDrawable);
                notesTab.setBackground(backgroundPressedDrawable);
                break;
            case 2:
                bookmarksTab.setBackground(backgroundPressedDrawable);
                referencesTab.setBackground(backgroundDrawable);
                notesTab.setBackground(backgroundPressedDrawable);
                break;
            case 3:
                bookmarksTab.setBackground(backgroundPressedDrawable);
                referencesTab.setBackground(backgroundPressedDrawable);
                notesTab.setBackground(backgroundDrawable);
                break;
        }
    }

    public void restoreScrollPosition() {
        // Uses the position and offset that saveScrollPosition stored on app, so the spot carries
        // over between visits to this screen.
        listView.setSelectionFromTop(app.bookmarksScrollPosition, app.bookmarksScrollOffset);
    }

    public void saveScrollPosition() {
        app.bookmarksScrollPosition = listView.getFirstVisiblePosition();

        View currentView = listView.getChildAt(0);

        // Offset 0 when the list has no child views.
        app.bookmarksScrollOffset = currentView != null ? currentView.getTop() : 0;
    }

    public void updateShareButtonVisibility() {
        if(app.referenceOpen){
            shareButton.setVisibility(View.VISIBLE);
        }else{
            shareButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unknown tab values fall back to the bookmark title. An open reference takes over the title,
     * showing the reference label followed by its stored title.
     */
    public void updateTitle() {
        String tabName = getString(R.string.tab_bookmark_title);
        switch(app.currentTab) {
            case 1:
                break;
            case 2:
                tabName = getString(R.string.tab_references_title);
                break;
            case 3:
                tabName = getString(R.string.tab_notes_title);
                break;
        }

        if(app.referenceOpen) {
            titleView.setText(String.format(Locale.getDefault(), "%s %s", getString(R.string.verses_reference_title), app.referenceTitle));
        }else {
            titleView.setText(String.format(Locale.getDefault(), "%s", tabName));
        }
    }

    /**
     * Stores the reference's id, title and preset flag on app; the preset flag is read later by
     * onItemLongClick to block edits.
     */
    public void openReference(int index) {
        app.referenceId = entries.get(index).getAsInteger("id");
        app.referenceTitle = entries.get(index).getAsString("title");
        app.referenceOpen = true;

        app.referencePreset = entries.get(index).getAsInteger("preset");

        // The share button is shown only while a reference is open, because sharing reads the
        // verse text and translation that only the open-reference rows carry.
        updateShareButtonVisibility();
        refreshList(app.currentTab);
    }

    public void onBackButtonClick(View v) {
        // Closes the open reference before leaving: the reference list is reloaded and scrolled
        // back to where it was saved when the reference was opened.
        if(app.referenceOpen) {
            app.referenceOpen = false;
            updateShareButtonVisibility();
            updateTitle();
            refreshList(app.currentTab);

            // Must follow refreshList, because setting the new adapter sends the list back to the
            // top.
            restoreScrollPosition();
        }else{
            // The scroll spot is saved before finishing, so the next visit opens at the same
            // place.
            saveScrollPosition();
            finish();
        }
    }

    public void onBookmarksClick(View v) {
        // Each tab button closes any open reference, stores the new tab on app, then updates the
        // share button, title, tab colors and list in that order.
        app.referenceOpen = false;
        app.currentTab = 1;

        updateShareButtonVisibility();
        updateTitle();
        updateTabColors();
        refreshList(app.currentTab);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs only for the configuration changes the activity handles itself, and applies the
        // app's chosen locale to the base context again.
        app.applyLocale(this.getBaseContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (AlQuranApp) getApplication();

        // The theme is applied before setContentView so that the layout is inflated with it.
        app.applyTheme(this, R.color.dark_green);

        setContentView(R.layout.activity_bookmark);

        Intent intent = getIntent();
        String message = intent.getStringExtra("com.prilania.alquran.MESSAGE");

        bookmarksTab = (LinearLayout) findViewById(R.id.bookmarks_tab);
        bookmarksIcon = (ImageView) findViewById(R.id.bookmarks_icon);

        referencesTab = (LinearLayout) findViewById(R.id.references_tab);
        referencesIcon = (ImageView) findViewById(R.id.references_icon);

        notesTab = (LinearLayout) findViewById(R.id.notes_tab);
        notesIcon = (ImageView) findViewById(R.id.notes_icon);

        titleView = (TextView)findViewById(R.id.title_textview);
        // refreshList below calls updateTitle, which replaces this message right away.
        titleView.setText(message);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);

        shareButton = (ImageButton)findViewById(R.id.share_button);
        backButton = (ImageButton) findViewById(R.id.back_button);

        // The scroll spot can only be restored after refreshList has set an adapter with rows to
        // scroll to.
        updateTabColors();
        refreshList(app.currentTab);
        restoreScrollPosition();
        updateShareButtonVisibility();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int sura;
        int aya;

        switch (app.currentTab) {
            case 1:
                sura = entries.get(position).getAsInteger("sura");
                aya = entries.get(position).getAsInteger("aya");

                // The caller reads the navigate_chapter and navigate_verse extras to jump to the
                // tapped verse.
                Intent intent = new Intent();
                intent.putExtra("navigate_chapter", sura);
                intent.putExtra("navigate_verse", aya);

                setResult(Activity.RESULT_OK, intent);

                saveScrollPosition();
                finish();
                break;
            case 2:
                if(!app.referenceOpen){
                    // Saved before opening the reference so that the back button can return the
                    // reference list to this spot.
                    saveScrollPosition();
                    openReference(position);
                }else{
                    sura = entries.get(position).getAsInteger("sura");
                    aya = entries.get(position).getAsInteger("aya");

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("navigate_chapter", sura);
                    resultIntent.putExtra("navigate_verse", aya);

                    setResult(Activity.RESULT_OK, resultIntent);

                    saveScrollPosition();
                    finish();
                }
                break;
            case 3:
                showEditNoteDialog(position);
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns true in every case, so a long press is consumed and never also fires a click.
        switch (app.currentTab) {
            case 1: {
                final int sura = entries.get(position).getAsInteger("sura");
                final int aya = entries.get(position).getAsInteger("aya");

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        app.repository.removeBookmark(sura, aya);
                        refreshList(app.currentTab);

                        // Rebuilds the current chapter's bookmark and note markers after the
                        // bookmark is removed.
                        app.chapterData.put("indexes", app.repository.getBookmarkNoteStatus(app.repository.getCurrentSura()));
                    }
                };

                app.showConfirmDialog(this, getString(R.string.delete_bookmark_title), getString(R.string.delete_bookmark_question), getString(R.string.delete), getString(R.string.no), listener);
                break;
            }
            case 2:
                if(app.referenceOpen){
                    // References with preset 1 cannot lose verses or be deleted, so the long press
                    // does nothing for them.
                    if(app.referencePreset == 1){
                        return true;
                    }

                    final int sura = entries.get(position).getAsInteger("sura");
                    final int aya = entries.get(position).getAsInteger("aya");
                    // The reference column names the reference the verse is linked to, and it is
                    // passed with the chapter and verse to remove that one link.
                    final int reference = entries.get(position).getAsInteger("reference");

                    DialogInterface.OnClickListener dereferenceListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            app.repository.removeReferencedAya(sura, aya, reference);

                            refreshList(app.currentTab);
                        }
                    };

                    app.showConfirmDialog(this, getString(R.string.dereference_verse), getString(R.string.dereference_verse_question), getString(R.string.yes), getString(R.string.no), dereferenceListener);

                }else{
                    // Same preset check as above, applied to a row of the reference list rather
                    // than to the open reference.
                    if(entries.get(position).getAsInteger("preset") == 1){
                        return true;
                    }

                    final int referenceId = entries.get(position).getAsInteger("id");

                    DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            app.repository.removeReference(referenceId);

                            refreshList(app.currentTab);
                        }
                    };

                    app.showConfirmDialog(this, getString(R.string.delete_reference_title), getString(R.string.delete_reference_question), getString(R.string.yes), getString(R.string.no), deleteListener);
                }
                break;
        }

        return true;
    }

    public void onNotesClick(View v) {
        app.referenceOpen = false;
        app.currentTab = 3;

        updateShareButtonVisibility();
        updateTitle();
        updateTabColors();
        refreshList(app.currentTab);
    }

    public void onReferencesClick(View v) {
        app.referenceOpen = false;
        app.currentTab = 2;

        updateShareButtonVisibility();
        updateTitle();
        updateTabColors();
        refreshList(app.currentTab);
    }

    public void onShareButtonClick(View v) {
        // The signature line closes the shared text.
        String sigText = String.format(Locale.getDefault(), "%s\n%s", getString(R.string.share_signature), "https://www.sharesite.example/app/");

        ArrayList<ContentValues> surahNames = app.repository.getTable("surahNamesUnsorted");
        String surahNameField = app.getSurahNameColumn();

        StringBuilder versesText = new StringBuilder();

        versesText.append(titleView.getText());
        versesText.append("\n\n");

        // Builds the text as: the title, then for each row a numbered header, a dashed separator,
        // the verse text and the translation if it is not empty, with the signature last.
        for (ContentValues entry : entries) {
            // Numbering is 1-based. For example, the third row, for verse 5 of chapter 2, gives a
            // header of the form "3. <verse label> 5 <of chapter label> 2. <chapter name>".
            int index = entries.indexOf(entry);

            int sura = entry.getAsInteger("sura");
            int aya = entry.getAsInteger("aya");
            String text = entry.getAsString("text");
            String translation = entry.getAsString("translation");
            // Chapters are numbered from 1 and the name table from 0, so chapter 2 reads row 1.
            String surahName = surahNames.get(sura - 1).getAsString(surahNameField);

            versesText.append(String.format(Locale.getDefault(), "%d. %s %d %s %d. %s", index + 1, getString(R.string.search_verse), aya, getString(R.string.of_chapter), sura, surahName));

            versesText.append("\n---------------------------------\n");

            versesText.append(text);

            versesText.append("\n\n");

            if(translation != null && translation.length() > 0) {
                versesText.append(translation);
                versesText.append("\n\n");
            }
        }

        versesText.append(sigText);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, versesText.toString());
        shareIntent.setType("text/plain");

        // The chooser lets the user pick which app receives the text.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_reference)));
    }
}
