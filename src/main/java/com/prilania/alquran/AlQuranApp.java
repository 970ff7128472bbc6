/*
 * Owns app-wide startup and the state that all screens share. onCreate reads preferences, picks
 * the storage root, builds any missing database file from SQL scripts in the assets, points the
 * repository at the four core databases and then loads the chosen settings rows. That order
 * matters, because each step reads what the one before it produced. The public fields hold those
 * settings and screen state that outlive a single activity. The remaining methods resolve files,
 * fonts and chapter names from the loaded data, or open dialogs and intents for the calling
 * Activity.
 */
package com.prilania.alquran;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.view.WindowManager;

import app.adapter.DialogSelectionAdapter;
import app.db.QuranRepository;
import app.media.AudioPlayer;
import app.media.TypefaceCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The application: data files, settings, shared screen state and the dialogs and intents that
 * every screen uses.
 */
public class AlQuranApp extends Application {

    /**
     * Chooses the root that getFile uses: the app's files directory, or an AlQuran folder on
     * external storage.
     */
    public enum StorageLocation { PRIVATE_INTERNAL, PUBLIC_EXTERNAL }

    public QuranRepository repository = QuranRepository.getInstance();
    public Preferences preferences;
    /**
     * Replaced by Preferences.applyStorageLocation in onCreate, before the translation database
     * path is built.
     */
    public StorageLocation defaultStorage = StorageLocation.PRIVATE_INTERNAL;
    // the chosen row of each settings table, by preference key
    public Map<String, ContentValues> settings = new HashMap<>();
    public Map<String, ArrayList<ContentValues>> chapterData = new HashMap<>();
    public AudioPlayer audioPlayer;
    public AudioPlayer recitePlayer;

    // state the screens keep across launches
    public boolean userNavigating;
    public int currentVerse;
    public boolean autoHideSuspended;
    public boolean translationChanged;
    public boolean drawerOpen;
    public boolean settingsDrawerOpen;
    /**
     * Set true only at the end of onCreate; closeDatabase sets it back to false.
     */
    public boolean databaseInitialized;
    public boolean indexed;
    public String query;
    public String[] suggestions;
    public ArrayList<ContentValues> searchResults;
    public int listPosition;
    public int listOffset;
    public int currentTab = 1;
    public boolean referenceOpen;
    public int referenceId;
    public String referenceTitle;
    public int referencePreset;
    public int bookmarksScrollPosition;
    public int bookmarksScrollOffset;

    private boolean playing;
    private boolean reciting;
    private Activity activity;

    /**
     * Each row is {preference key, table name, default row id}. reloadData looks up the row whose
     * id the preference holds, or the default id when the preference is unset, and stores it in
     * settings under the preference key.
     */
    private static final String[][] SETTINGS = {
            {"quran_text", "quranText", "3"},
            {"quran_font", "quranFont", "5"},
            {"quran_font_size", "quranFontSize", "2"},
            {"translation", "translations", "33"},
            {"translation_font_size", "translationFontSize", "2"},
            {"recitation", "recitation", "42"},
            {"locale", "locale", "4"}};

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = new Preferences(this);
        // Runs before the translation database is installed, because that file's location depends
        // on defaultStorage.
        preferences.applyStorageLocation(this);
        // The four core databases always live in private storage, and each is built from a script
        // named after its file, e.g. sql/quran.db.sql for quran.db.
        for (String name : new String[]{"quran.db", "quranPropertiesAndroidV4.db", "userData.db", "recitationTiming.db"}) {
            installDatabase("sql/" + name + ".sql", getFile(name, "", StorageLocation.PRIVATE_INTERNAL));
        }
        // Runs only after the files exist, since the repository is given their paths.
        initializeRepository();
        // Needs the initialized repository. The translations row with id 33, the same default used
        // in SETTINGS, holds in its value column the translation database's file name; that
        // database is built from sql/translation.sql.
        ContentValues translation = repository.findTableRowById("translations", 33);
        installDatabase("sql/translation.sql", getFile(translation.getAsString("value"), "", defaultStorage));
        // Fills settings, which the font, text size and locale getters read.
        reloadData();
        databaseInitialized = true;
    }

    /**
     * Builds a missing database file by running an SQL script from the assets, after
     * sql/verses.sql, which gives the script its temporary verse table.
     */
    private void installDatabase(String script, File file) {
        // Presence is the only test, so an existing file is left untouched and each file's scripts
        // run once.
        if (file.exists()) {
            return;
        }
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            runScript(database, "sql/verses.sql");
            runScript(database, script);
        } finally {
            database.close();
        }
    }

    /** Runs the statements of an SQL script from the assets; each ends with ';' at the end of a line. */
    private void runScript(SQLiteDatabase database, String script) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(script), "UTF-8"))) {
            StringBuilder statement = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                // Lines are joined, newlines included, until one ends in ';' after trimming. A
                // statement may therefore span several lines, a ';' in mid-line does not split it,
                // and text after the last such line is never executed.
                statement.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    database.execSQL(statement.toString());
                    statement.setLength(0);
                }
            }
        } catch (IOException e) {
            // A missing or unreadable script becomes an unchecked exception, which stops onCreate.
            throw new IllegalStateException("Cannot read " + script, e);
        }
    }

    private void initializeRepository() {
        // Called from onCreate and reloadChapters. When unset, the locale defaults to 4 and the
        // chapter sort to "id".
        repository.initialize(
                getFile("quran.db", "", StorageLocation.PRIVATE_INTERNAL).getAbsolutePath(),
                getFile("quranPropertiesAndroidV4.db", "", StorageLocation.PRIVATE_INTERNAL).getAbsolutePath(),
                getFile("userData.db", "", StorageLocation.PRIVATE_INTERNAL).getAbsolutePath(),
                getFile("recitationTiming.db", "", StorageLocation.PRIVATE_INTERNAL).getAbsolutePath(),
                preferences.getInt("locale", 4),
                preferences.getString("sort_chapter", "id"));
    }

    /**
     * Reads the row of each settings table that its preference chooses.
     */
    public void reloadData() {
        for (String[] setting : SETTINGS) {
            settings.put(setting[0], repository.findTableRowById(setting[1], preferences.getInt(setting[0], Integer.parseInt(setting[2]))));
        }
    }

    /**
     * Reads the chapter tables again in the order that sort_chapter now names, at the same sura.
     */
    public void reloadChapters() {
        // The sura is read before re-initialization and set again afterwards, so the reader stays
        // on it while sort_chapter changes the order; reloadData then refreshes settings from the
        // repository.
        int sura = repository.getCurrentSura();
        initializeRepository();
        repository.setCurrentSura(sura);
        reloadData();
    }

    /**
     * The file name in folder under the storage root, creating the folder when it is missing.
     * An empty name gives the folder itself.
     */
    public File getFile(String name, String folder, StorageLocation location) {
        // Example: getFile("001.mp3", "recitations/x", PRIVATE_INTERNAL) gives <files
        // dir>/recitations/x/001.mp3, and an empty folder makes the root itself the directory.
        File root = location == StorageLocation.PRIVATE_INTERNAL ? getFilesDir()
                : new File(Environment.getExternalStorageDirectory(), "AlQuran");
        File directory = new File(root, folder);
        // The result is ignored, so a directory that already exists is not an error.
        directory.mkdirs();
        return new File(directory, name);
    }

    public boolean deleteFile(File file) {
        return file.delete();
    }

    public int getSurahIndex(int sura) {
        ArrayList<ContentValues> surahNames = repository.getTable("surahNames");
        // Linear search for the row position of a sura id in surahNames as currently ordered. An
        // unknown id returns 0, the same as the first row.
        for (int i = 0; i < surahNames.size(); i++) {
            if (surahNames.get(i).getAsInteger("id") == sura) {
                return i;
            }
        }
        return 0;
    }

    public String getChapterName(int index) {
        // index is a row position, as returned by getSurahIndex, not a sura id.
        return repository.getTable("surahNames").get(index).getAsString(getSurahNameColumn());
    }

    public String getSurahNameColumn() {
        // literal_chapter_names defaults to true, so transliterated names are shown unless it is
        // turned off.
        return preferences.getBoolean("literal_chapter_names", true) ? "transliteration" : "translation";
    }

    public Typeface getArabicTypeface() {
        // The quran_font row's value is used as an asset file name under fonts/, so settings must
        // already be loaded.
        return TypefaceCache.getTypeface(this, "fonts/" + settings.get("quran_font").getAsString("value"));
    }

    public Typeface getTranslationTypeface() {
        return Typeface.DEFAULT;
    }

    public int getArabicTextSize() {
        return settings.get("quran_font_size").getAsInteger("value");
    }

    public int getTranslationTextSize() {
        return settings.get("translation_font_size").getAsInteger("value");
    }

    /**
     * The chapter files of a recitation folder: every chapter when chapter is 0, else that one.
     */
    public List<Map<String, String>> getAudioFiles(String folder, int chapter) {
        List<Map<String, String>> files = new ArrayList<>();
        // When chapter is 0, id runs from 1 to the repository's surahCount; any other chapter
        // gives a single pass with id equal to it. Each entry holds the id and an address ending
        // in the id padded to three digits, so 7 gives 007.mp3.
        for (int id = chapter == 0 ? 1 : chapter; id <= (chapter == 0 ? repository.surahCount : chapter); id++) {
            Map<String, String> file = new HashMap<>();
            file.put("id", String.valueOf(id));
            file.put("url", String.format(Locale.US, "https://www.quran-reader.example/static/files/recitations/%s/%03d.mp3", folder, id));
            files.add(file);
        }
        return files;
    }

    public void showMessage(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(getString(R.string.alert_ok), null).show();
    }

    public void showDialog(Activity activity, String title, String message, String ok, String cancel, DialogInterface.OnClickListener onOk) {
        // The cancel button has a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(ok, onOk).setNegativeButton(cancel, null).show();
    }

    public void showConfirmDialog(Activity activity, String title, String question, String yes, String no, DialogInterface.OnClickListener onYes) {
        showDialog(activity, title, question, yes, no, onYes);
    }

    /**
     * The dialog closes once an item is chosen, then the listener gets the item's position.
     */
    public void showChoiceDialog(Activity activity, String title, String[] items, int checked, final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setTitle(title)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the listener runs, and it has no buttons of its
                        // own.
                        dialog.dismiss();
                        listener.onClick(dialog, which);
                    }
                }).show();
    }

    public CustomDialogBuilder showSelectionDialog(DialogSelectionAdapter adapter, Activity activity, String title,
                                                   CustomDialogBuilder.ItemSelectedListener itemListener, boolean keepOpen,
                                                   String buttonText, DialogInterface.OnClickListener buttonListener) {
        // The button is added only when buttonText is set, and the created dialog is handed back
        // to the builder before it is shown.
        CustomDialogBuilder builder = new CustomDialogBuilder(activity, keepOpen);
        builder.setTitle(title);
        builder.configureList(adapter, itemListener);
        if (buttonText != null) {
            builder.setPositiveButton(buttonText, buttonListener);
        }
        AlertDialog dialog = builder.create();
        builder.setDialog(dialog);
        dialog.show();
        return builder;
    }

    public void applyLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // The locale row's value is used as the language code and applied to the given context's
        // resources.
        configuration.setLocale(new Locale(settings.get("locale").getAsString("value")));
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public void applyTheme(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorRes, null));
    }

    public boolean isTablet() {
        // Both large and extra-large screen layouts count as tablets.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Kept as app_running, which the push service reads to choose between a broadcast and a
     * notification.
     */
    public void setActive(boolean active) {
        preferences.putBoolean("app_running", active);
    }

    public void setPlaybackActive(Activity activity, boolean active) {
        if (active) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setReciting(boolean reciting) {
        this.reciting = reciting;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void openUrl(String url) {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an Activity.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void sendEmail(Activity activity, String to, String subject, String body) {
        // A mailto address limits the chooser to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    public void rateApp(Activity activity) {
        try {
            // Tries the store app first, and falls back to the store's web page when no app
            // handles the market scheme.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void donate(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-home.example/app3/")));
    }

    public void closeDatabase() {
        databaseInitialized = false;
    }
}
