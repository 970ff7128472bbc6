package com.prilania.alquran.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilania.alquran.AlQuranApp;
import com.prilania.alquran.R;

import app.adapter.SearchResultAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class SearchActivity extends Activity {
    AlQuranApp app;
    ListView listView;
    AutoCompleteTextView searchInput;
    ProgressBar loadingBar;
    ImageButton clearButton;
    LinearLayout normalTab;
    LinearLayout ftsTab;

    /**
     * Runs on the background task started in onCreate. It builds an FTS table for each of the six
     * Quran text variants in the Quran database, all with the same four columns.
     */
    public void indexDatabases() {
        app.repository.createFtsTable(app.repository.getQuranPath(), "quran-simple", "index,sura,aya,text");
        app.repository.createFtsTable(app.repository.getQuranPath(), "quran-simple-clean", "index,sura,aya,text");
        app.repository.createFtsTable(app.repository.getQuranPath(), "quran-simple-enhanced", "index,sura,aya,text");
        app.repository.createFtsTable(app.repository.getQuranPath(), "quran-simple-minimal", "index,sura,aya,text");
        app.repository.createFtsTable(app.repository.getQuranPath(), "quran-uthmani", "index,sura,aya,text");
        app.repository.createFtsTable(app.repository.getQuranPath(), "quran-uthmani-minimal", "index,sura,aya,text");

        // The translation table is indexed only while translations are displayed, which is the
        // default. Its columns add db and hasTafsir to those of the Quran tables.
        if (app.preferences.getBoolean("display_translation", true)) {
            String translation = app.settings.get("translation").getAsString("value");
            String path = app.getFile(translation, "", app.defaultStorage).getAbsolutePath();
            app.repository.createFtsTable(path, "translation", "index,db,sura,aya,text,hasTafsir");
        }

        // Marks indexing as done on the shared app so later openings of this screen skip it.
        app.indexed = true;
    }

    /**
     * The query is stored on the app before the length check, so it is saved even when no search
     * runs.
     */
    public void startSearch() {
        app.query = searchInput.getText().toString();
        // Rejects input with fewer than two non-blank characters; for example " a " trims to "a",
        // which has length 1.
        if (app.query.trim().length() < 2) {
            return;
        }
        clearButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        setKeyboardHidden(true);

        // runSearch runs on a worker thread and writes app.searchResults; onPostExecute then runs
        // on the UI thread, so showResults reads the finished results.
        new AsyncTask<String, Integer, String>() {
            protected String doInBackground(String... args) {
                // A stored search_type of 2 selects full text search; 1, the default, is the
                // normal search.
                boolean useFts = app.preferences.getInt("search_type", 1) == 2;
                runSearch(app.query, useFts);
                return null;
            }

            protected void onPostExecute(String result) {
                showResults();
            }
        }.execute();
    }

    public void loadSuggestions() {
        app.suggestions = getSuggestionWords();
    }

    public void showResults() {
        Typeface arabicFont = app.getArabicTypeface();
        Typeface translationFont = app.getTranslationTypeface();
        int arabicFontSize = app.getArabicTextSize();
        int translationFontSize = app.getTranslationTextSize();
        boolean isRtl = getIntent().getBooleanExtra("text_direction_rtl", false);
        String surahNameColumn = app.getSurahNameColumn();
        // Passed to the adapter with the surah name column so each result can show its chapter
        // name.
        ArrayList<ContentValues> suras = app.repository.getTable("surahNamesUnsorted");
        // Query without the full text search operators
        String searchWords = app.query.replace("*", "").replace("^", "")
                .replace("OR", "").replace("AND", "").replace("\"", "");
        SearchResultAdapter adapter = new SearchResultAdapter(this, app.searchResults,
                arabicFont, translationFont, arabicFontSize, translationFontSize, 
                isRtl, surahNameColumn, suras, searchWords);
        listView.setAdapter(adapter);
        loadingBar.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateTabColors() {
        // The tab for the current search type gets the plain background and the other tab gets the
        // pressed color; any other stored value leaves both unchanged.
        Drawable backgroundColor = getResources().getDrawable(R.color.background);
        Drawable pressedColor = getResources().getDrawable(R.color.listview_pressed);
        int searchType = app.preferences.getInt("search_type", 1);
        if (searchType == 1) {
            normalTab.setBackground(backgroundColor);
            ftsTab.setBackground(pressedColor);
        } else if (searchType == 2) {
            normalTab.setBackground(pressedColor);
            ftsTab.setBackground(backgroundColor);
        }
    }

    public String[] getSuggestionWords() {
        ArrayList<ContentValues> roots = app.repository.getRoots();
        String[] words;
        // A null root list yields an empty array rather than null, so app.suggestions is set and
        // onCreate does not try to load it again.
        if (roots != null) {
            words = new String[roots.size()];
            for (ContentValues entry : roots) {
                // Each word goes into the slot whose position indexOf returns for its entry in the
                // roots list.
                int index = roots.indexOf(entry);
                String word = entry.getAsString("word");
                words[index] = word;
            }
        } else {
            words = new String[0];
        }
        return words;
    }

    public void runSearch(String words, boolean isFts) {
        String dbPath = "";
        String quranText = "";
        boolean disableTranslation = true;

        if (words.startsWith("roots://")) {
            words = words.replaceAll("roots://", "");
            quranText = app.settings.get("quran_text").getAsString("value");
            app.searchResults = app.repository.searchRoots(words, quranText);
        } else {
            quranText = app.settings.get("translation").getAsString("value");
            // With translations hidden, dbPath stays empty and disableTranslation stays true, so
            // the repository searches without the translation database.
            if (app.preferences.getBoolean("display_translation", true)) {
                disableTranslation = false;
                dbPath = app.getFile(quranText, "", app.defaultStorage).getAbsolutePath();
            }
            app.searchResults = app.repository.search(words, dbPath, disableTranslation, isFts);
        }
    }
    
    public void setKeyboardHidden(boolean hide) {
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        if (hide) {
            // Uses the search field's window token, so the keyboard hides even when another view
            // has focus in the same window.
            inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        } else {
            inputManager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    
    public void setupAutoComplete() {
        // Suggestions appear after a single typed character.
        searchInput.setThreshold(1);
        
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int pos, long id) {
                // When the user picks a suggestion, the field already holds the chosen word. The
                // prefix routes startSearch to the root-word branch of runSearch.
                searchInput.setText("roots://" + searchInput.getText());
                startSearch();
            }
        });
        // app.suggestions must be non-null here; onCreate calls this only after that holds or
        // after the loading task finishes.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
                android.R.layout.simple_dropdown_item_1line, app.suggestions);

        searchInput.setAdapter(adapter);
    }

    public void onBackButtonClick(View v) {
        this.finish();
    }
    
    public void onNormalTabClick(View v) {
        // Saves the choice before recoloring the tabs and searching again, because both read
        // search_type from preferences.
        app.preferences.putInt("search_type", 1);
        updateTabColors();
        startSearch();
    }
    
    public void onFtsTabClick(View v) {
        app.preferences.putInt("search_type", 2);
        updateTabColors();
        startSearch();
    }
    
    public void onHelpButtonClick(View v) {
        String title = getString(R.string.setting_help);
        String body = "Full Text Search examples:";
        body += "\n\nbeneficent = Match whole word (default).";
        body += "\nbenef* = Match any word beginning with.";
        body += "\n^bene* = Begin with and match rest of word.";
        body += "\nbene* merci* = Match words beginning and ending with any.";
        body += "\nbeneficent OR merciful = Match either.";
        body += "\nbeneficent AND merciful = Match both.";
        body += "\nrevelation NEAR god = Match words in close proximity.";
        body += "\nroots://<keyword> = Search in Quran root words or simply type in Arabic to list Quran roots.";
        app.showMessage(SearchActivity.this, title, body);
    }

    public void onClearButtonClick(View v) {
        searchInput.setText("");
        // Shows the keyboard again so the user can type a new query right away.
        setKeyboardHidden(false);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's chosen locale, which a configuration change may have replaced.
        app.applyLocale(getBaseContext());
    }

    public void onShareButtonClick(View v) {
        if (app.searchResults == null) {
            return;
        }
        String surahNameColumn = app.getSurahNameColumn();
        ArrayList<ContentValues> chapterList = app.repository.getTable("surahNamesUnsorted");
        StringBuilder searchResult = new StringBuilder();
        searchResult.append(String.format(Locale.getDefault(), "%s %s %s", 
                getString(R.string.search_results_returned), app.query,
                getString(R.string.search_while_searching)));
        searchResult.append("\n\n");
        // Rows with index -1 are skipped here, as they are when tapped, so only real verses are
        // shared.
        for (ContentValues item : app.searchResults) {
            int id = item.getAsInteger("index");
            if (id == -1) {
                continue;
            } else if (app.searchResults.indexOf(item) > 50) {
                break;
            }
            
            int chapter = item.getAsInteger("sura");
            int verse = item.getAsInteger("aya");
            int number = item.getAsInteger("number");
            // Sura numbers start at 1 and the chapter list starts at 0, so sura 2 reads entry 1.
            String chapterName = chapterList.get(chapter - 1).getAsString(surahNameColumn);
            String verseSummary = String.format(Locale.getDefault(), "%d.%s %d %s %d. %s",
                    number, getString(R.string.search_verse), verse,
                    getString(R.string.of_chapter), chapter, chapterName);
            searchResult.append(verseSummary);
            searchResult.append("\n-------------------------\n");
            searchResult.append(item.getAsString("text"));
            searchResult.append("\n\n");
        }
        searchResult.append(String.format(Locale.getDefault(), "%s\n%s",
                getString(R.string.share_signature), "https://www.quran-reader.example/"));
        
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, searchResult.toString());
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_search_result)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (AlQuranApp) this.getApplication();
        this.app.applyTheme(this, R.color.dark_green);
        setContentView(R.layout.activity_search);

        listView = (ListView) findViewById(R.id.list_view);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View arg1, int pos, long id) {
                // The row comes from the list shown, which a search still running has not replaced.
                ContentValues row = ((SearchResultAdapter) adapter.getAdapter()).getResult(pos);
                int index = row.getAsInteger("index");
                if (index == -1) {
                    return;
                }
                // Saves the first visible row and its pixel offset; onCreate passes them to
                // setSelectionFromTop when the screen is reopened.
                app.listPosition = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                // getChildAt(0) can be null when no rows are laid out, in which case the offset
                // falls back to 0.
                app.listOffset = (v == null) ? 0 : v.getTop();

                app.query = searchInput.getText().toString();
                Intent intent = new Intent();
                int chapter = row.getAsInteger("sura");
                int verse = row.getAsInteger("aya");
                intent.putExtra("navigate_chapter", chapter);
                intent.putExtra("navigate_verse", verse);
                // The caller receives the chapter and verse as extras on an OK result and
                // navigates to them.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard only when the user starts dragging the list, not during fling
                // or idle states.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    setKeyboardHidden(true);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, 
                    int visibleItemCount, int totalItemCount) { }
        });

        clearButton = (ImageButton) findViewById(R.id.clear_button);
        clearButton.setAlpha(0.5f);

        loadingBar = (ProgressBar) findViewById(R.id.loading);

        normalTab = (LinearLayout) findViewById(R.id.normal_tab);

        ftsTab = (LinearLayout) findViewById(R.id.fts_tab);

        searchInput = (AutoCompleteTextView) findViewById(R.id.input);
        // Suggestions already loaded by an earlier opening are attached now; otherwise the loading
        // task below attaches them when it finishes.
        if (app.suggestions != null) {
            setupAutoComplete();
        }
        
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's search action and a hardware Enter key; event is
                // null for some editor actions, so it is checked first.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    startSearch();
                    return true;
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) { }

            @Override
            public void beforeTextChanged(CharSequence str, int arg1,
                    int arg2, int arg3) { }

            @Override
            public void onTextChanged(CharSequence str, int arg1,
                    int arg2, int arg3) {
                // The button shows a clear icon while there is text and a search icon when the
                // field is empty.
                if (str.length() > 0) {
                    clearButton.setBackgroundResource(R.drawable.ic_clear_white_36dp);
                } else {
                    clearButton.setBackgroundResource(R.drawable.ic_search_white_36dp);
                }
            }

        });

        loadingBar.setVisibility(View.GONE);

        // Restore the previous results and scroll position
        if (app.searchResults != null && app.searchResults.size() > 0) {
            // Keeps the keyboard hidden while restored results are shown, so it does not cover the
            // list.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            searchInput.setText(app.query);
            showResults();
            listView.setSelectionFromTop(app.listPosition, app.listOffset);
        }

        // The input stays disabled until indexing and suggestion loading finish, so no search can
        // run against tables that are still being built.
        if (!app.indexed || app.suggestions == null) {
            loadingBar.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
            searchInput.setEnabled(false);

            new AsyncTask<String, Integer, String>() {
                protected String doInBackground(String... args) {
                    if (!app.indexed) {
                        indexDatabases();
                    }
                    if (app.suggestions == null) {
                        loadSuggestions();
                    }
                    return null;
                }

                protected void onPostExecute(String result) {
                    // By this point app.suggestions has been set, since getSuggestionWords never
                    // returns null.
                    setupAutoComplete();
                    loadingBar.setVisibility(View.GONE);
                    clearButton.setVisibility(View.VISIBLE);
                    searchInput.setEnabled(true);
                }
            }.execute();
        }
        updateTabColors();
    }
}
