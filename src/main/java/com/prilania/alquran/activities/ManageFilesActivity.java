package com.prilania.alquran.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilania.alquran.AlQuranApp;
import com.prilania.alquran.R;

import app.adapter.ManageFilesAdapter;
import app.media.DisplayUtils;
import app.media.DownloadTask;
import app.media.FileCopyTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Activity to update translations, recitations and other downloaded files.
 */
public class ManageFilesActivity extends Activity implements DownloadTask.DownloadListener {

    ListView listView;
    TextView titleText;
    AlQuranApp app;
    protected ProgressDialog progressDialog;
    protected DownloadTask downloadTask;
    private int savedPosition = 0;
    private int savedOffset = 0;
    private View savedTopView;
    protected List audioFiles;

    /**
     * Builds one translation-database download and hands it to showDownloadDialog. The file name
     * comes from the "value" column of the selected translation row, so a different row downloads
     * a different archive.
     */
    public void updateTranslations() {
        // multiple downloads may be passed at the same time in an ArrayList of maps, the download
        // method will loop through the downloads and save them to their respective location.
        // The keys of each map are:
        // url, path, fileName, extension and message.
        ArrayList<Map<String, String>> downloads = new ArrayList<>();
        // One map per file. DownloadTask reads the keys url, path, fileName, extension and message
        // from it.
        Map<String, String> downloadItem = new HashMap<>();
        // Get details of the selected translation.
        int translation = app.preferences.getInt("translation", 33);
        ContentValues translationValues = app.repository.findTableRowById("translations", translation);
        String dbFileName = translationValues.getAsString("value") + ".zip";
        // Get the destination of the file using parent for update, files are unzipped after download.
        File dbFile = app.getFile(dbFileName, "", app.defaultStorage);
        // Store the attributes of the update in the ArrayList
        downloadItem.put("url", "https://www.files.example/alquran3/static/files/translations/" + dbFileName);
        // Only the parent directory is passed. The archive is unpacked there, next to the file it
        // replaces.
        downloadItem.put("path", dbFile.getParent());
        downloadItem.put("fileName", dbFileName);
        downloadItem.put("extension", "zip");
        // Example shape: "<updating> <label> <language> <translation_database>", each part
        // separated by a single space.
        downloadItem.put("message", String.format(Locale.getDefault(), "%s %s %s %s", getString(R.string.updating), translationValues.getAsString("label"), translationValues.getAsString("language"), getString(R.string.translation_database)));
        downloads.add(downloadItem);

        // Show the download progress dialog
        showDownloadDialog(downloads, false, true, getString(R.string.preparing_update), 2);
    }

    @Override
    public void onFileStart(DownloadTask task, String url, final String message, Context context) {
        // A newer showDownloadDialog call replaces downloadTask, so callbacks from an earlier task
        // are ignored. The dialog is updated through runOnUiThread because views may only be
        // changed on the UI thread.
        if (task == downloadTask) {
            // Show the message of the file being downloaded.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage(message);
                }
            });
        }
    }

    @Override
    public void onStart(DownloadTask task, Context context) {
        if (task == downloadTask) {
            // Provide information that download process is starting.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage(getString(R.string.preparing_download));
                }
            });
        }
    }

    /**
     * Headers are not used by this screen.
     */
    @Override
    public void onHeaders(DownloadTask task, Map<String, List<String>> headers, Context context) {
    }

    /**
     * Backup recitation files and save to the public external storage.
     */
    public void backupRecitations() {
        // Get root directories for both private and public data dir
        File sourceDirectory = app.getFile("", "recitations", AlQuranApp.StorageLocation.PRIVATE_INTERNAL);
        File destinationDirectory = app.getFile("", "recitations", AlQuranApp.StorageLocation.PUBLIC_EXTERNAL);

        final ProgressDialog progress = new ProgressDialog(this);

        final FileCopyTask copyTask = new FileCopyTask(this, sourceDirectory, destinationDirectory, false, null, new FileCopyTask.CopyListener() {
            @Override
            public void onStart() {
                progress.setTitle(getString(R.string.backing_sdcard));
                progress.setMessage(getString(R.string.preparing_backup));
                progress.show();
            }

            @Override
            public void onError(final String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setMessage(String.format(Locale.getDefault(), "%s %s", getString(R.string.backup_failed), errorMessage));
                        // Only the label changes. The button keeps its listener, so pressing it
                        // still calls cancel() before dismissing.
                        progress.getButton(ProgressDialog.BUTTON_NEGATIVE).setText(getString(R.string.dismiss));
                    }
                });
            }

            @Override
            public void onFileCopied(final String source, final String target) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setMessage(String.format(Locale.getDefault(), "%s %s.", getString(R.string.backing_up), target));
                    }
                });
            }

            @Override
            public void onFinished(final String destination) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setMessage(getString(R.string.backup_completed) + destination + ".");
                        progress.getButton(ProgressDialog.BUTTON_NEGATIVE).setText(getText(R.string.ok));
                    }
                });
            }
        });

        // The negative button is added before execute(). It must exist by the time onError or
        // onFinished call getButton to relabel it.
        progress.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                copyTask.cancel();
                dialog.dismiss();
            }
        });

        copyTask.execute();
    }

    /**
     * Choose the storage location for the application and recitations.
     */
    public void chooseStorageLocation() {
        // Kept so the click listener below can pass the activity; inside the anonymous class, this
        // refers to the listener.
        final ManageFilesActivity activity = this;
        // The index of each option is stored directly as storage_location: 0 is internal and 1 is
        // external. The order of these two entries must stay in step with the switch below.
        String options[] = new String[2];
        options[0] = getText(R.string.text_internal_storage).toString();
        options[1] = getText(R.string.text_external_storage).toString();
        // Storage location selection dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Save the selected location and apply the storage settings.
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which - the index of the selected item
                switch (which) {
                    // The preference is written before the permission is known. If the request
                    // comes back empty or denied, onRequestPermissionsResult resets it to 0.
                    case 1:
                        // Overwrite the preference to select external storage download location.
                        app.preferences.putInt("storage_location", which);
                        // sdcard is chosen, check for permission to read and write
                        if (androidx.core.content.ContextCompat.checkSelfPermission(getBaseContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) { // request permission
                            // The 1 passed below is the request code handled by case 1 in
                            // onRequestPermissionsResult. Both values must stay equal.
                            androidx.core.app.ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1);
                            // The storage settings are applied in the permission callback.
                            return;
                        } else { // Permission granted
                            Log.e("chooseDataLoation()", "SD card chosen.");
                        }
                        break;
                    case 0: // internal storage chosen
                        // Overwrite storage_location preference to select internal storage download location.
                        app.preferences.putInt("storage_location", 0);
                        break;
                    // Any other index leaves the preference and storage untouched.
                    default:
                        return;
                }
                // Apply storage settings
                applyStorageSettings();
            }
        });
        builder.show();
    }

    public void onCancelled(DownloadTask task, Context context) {
    }

    @Override
    public void onFileDone(DownloadTask task, Context context) {
    }

    /**
     * downloadType selects the follow-up. 1 (application database) re-checks the database. 2
     * (translation) and 3 (Quran text) force re-initialisation. 0 (commentary, recitation timing,
     * recitations) only refreshes the list.
     */
    @Override
    public void onFinished(DownloadTask task, Context context, int downloadType) {
        if (task == downloadTask) {
            // The dialog is dismissed only on success. On error it stays open with the failure
            // message until the user presses cancel.
            progressDialog.dismiss();
            // If the recitation list is open, update it so changes are immediately shown.
            if (getIntent().getStringExtra("com.prilania.alquran.MESSAGE").equalsIgnoreCase("recitations")) {
                loadRecitationList(getIntent().getStringExtra("recitation_folder"));
            }
            // Check downloaded database
            if (downloadType == 1) {
                // Check the application database after the update
                app.repository.loadTables();
            } else if (downloadType == 3 || downloadType == 2) {
                // Need to reinitialise database so the updated values can be used
                app.databaseInitialized = false;
            }
        }
    }

    @Override
    public void onFileSaved(DownloadTask task, String fileName, String message, Context context) {
    }

    /**
     * Returns a copy of ArrayList<ContentValues> data to avoid changing the original data source.
     */
    public ArrayList<ContentValues> copyContentValues(ArrayList<ContentValues> originalArray) {
        // Create copy of the content values
        ArrayList<ContentValues> data = new ArrayList<>(originalArray.size());
        // Generate the data to put in the list
        for (ContentValues item : originalArray) {
            data.add(new ContentValues(item));
        }
        return data;
    }

    /**
     * Delete downloaded recitation files. (Delete all)
     */
    public void deleteRecitationFiles(String recitationFolder) {
        // Get the root folder for the recitations
        File folder = app.getFile("", "recitations/" + recitationFolder, app.defaultStorage);
        // If the folder is a directory delete recitation files.
        if (folder.isDirectory()) {
            // Only the direct entries of the folder are deleted; nothing recurses into subfolders.
            // If the folder is not a directory, nothing happens.
            String[] files = folder.list();
            for (String file : files) {
                new File(folder, file).delete();
            }
        }
    }

    /**
     * Delete selected recitation.
     */
    public void confirmDeleteRecitation(int chapter) {
        // 1. get recitation folder and filename
        String folder = getIntent().getStringExtra("recitation_folder");
        // Locale.US keeps the digits ASCII so the name matches the files on disk. For example, id
        // 7 becomes "007.mp3" and id 114 becomes "114.mp3".
        String fileName = String.format(Locale.US, "%03d.mp3", chapter);
        // 2. get recitation name
        String recitationName = app.getChapterName(app.getSurahIndex(chapter));
        // 3. get the file
        final File file = app.getFile(fileName, "recitations/" + folder, app.defaultStorage);
        // File delete confirm!
        if(file.exists()) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After deleting, the list is rebuilt so the row switches back to the download
                    // icon.
                    file.delete();
                    // refresh activity
                    loadRecitationList(getIntent().getStringExtra("recitation_folder"));
                }
            };
            // The question reads, for example, "<question> 7. <name>?", with the surah number
            // shown before its name.
            app.showConfirmDialog(this,
                    getString(R.string.delete_recitation_title),
                    String.format(Locale.getDefault(), "%s %d. %s?", getString(R.string.delete_recitation_question), chapter, recitationName),
                    getString(R.string.yes_delete),
                    getString(R.string.no),
                    dialogClickListener);
        }
    }

    /**
     * Show the download dialog.
     *
     * @param downloads ArrayList the downloads array, multiple downloads.
     * @param headersOnly boolean whether to fetch only the headers and save nothing.
     * @param unzip boolean whether to unpack each downloaded archive.
     * @param dialogTitle String the title to display for the dialog.
     * @param downloadType int, the type of download.
     */
    public void showDownloadDialog(ArrayList<Map<String, String>> downloads, boolean headersOnly, boolean unzip, String dialogTitle, int downloadType) {

        // Replaces any earlier task reference. From here on, the listener callbacks only act for
        // this task.
        downloadTask = new DownloadTask(this, downloads, this, headersOnly, unzip, downloadType);

        // Show progress dialog with cancel button an option.
        // Setup the progressDialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The back key cannot close the dialog. The only way out is the negative button, which
        // also cancels the task.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("");
        progressDialog.setTitle(dialogTitle);
        // Add a cancel button to prevent lockup if user gets stuck.
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the downloadTask field when the button is clicked. This is the
                        // task created in this call, unless a later call has replaced it.
                        downloadTask.cancel();
                        dialog.dismiss();
                    }
                });
        progressDialog.show();
    }

    /**
     * Perform the recitation download.
     */
    public void startRecitationDownload(List audioFiles) {
        if (audioFiles != null) {
            if (audioFiles.size() >= 1) {
                // start the download process. create a download list and pass this to the download library
                // File path and common details for each file.
                String path = getIntent().getStringExtra("recitation_folder");
                String recitationLabel = getIntent().getStringExtra("title");
                String surahNameColumn = app.getSurahNameColumn();
                String fileName, name;
                ArrayList<Map<String, String>> downloads = new ArrayList<>();
                for (Object audioFile : audioFiles) {
                    Map item = (Map) audioFile;
                    // id is parsed from toString(), so both numeric and string values work. For
                    // example, id 2 gives "002.mp3".
                    fileName = String.format(Locale.US, "%03d.mp3", Integer.parseInt(item.get("id").toString()));
                    // The unsorted surah-name table is indexed from 0, so surah id 1 reads index
                    // 0. The name is taken from the column that app.getSurahNameColumn() names.
                    name = app.repository.getTable("surahNamesUnsorted").get(Integer.parseInt(item.get("id").toString()) - 1).getAsString(surahNameColumn);
                    File destinationFile = app.getFile(fileName, "recitations/" + path, app.defaultStorage);
                    // The same 1024-byte threshold is used in loadRecitationList and
                    // RecitationItemClickListener, and all three must agree. Files that are
                    // present and large enough are skipped, so downloads can be empty while the
                    // dialog is still shown.
                    if (!destinationFile.exists() || destinationFile.length() < 1024) { // file doesn't exist or is corrupt, less than 1k
                        Map<String, String> download = new HashMap<>();
                        download.put("url", item.get("url").toString());
                        download.put("path", destinationFile.getParent());
                        download.put("fileName", fileName);
                        download.put("extension", "mp3");
                        download.put("message", String.format(Locale.getDefault(), "%s %s.\n\n %d. %s", getString(R.string.download_recitation_of), recitationLabel, Integer.parseInt(item.get("id").toString()), name));
                        downloads.add(download);
                        // Remove any corrupt files before performing the download
                        app.deleteFile(destinationFile);
                    }
                }
                // Show the download progress dialog
                showDownloadDialog(downloads, false, false, getString(R.string.downloading_recitation_title), 0);

            } else {
                Toast.makeText(this, getString(R.string.failed_prepare_audio_list), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.failed_prepare_audio_list), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Move files from one storage location to the other.
     */
    public void moveStorage() {

        AlQuranApp.StorageLocation sourceLocation, destinationLocation;
        // For example, storage_location 0 (internal now chosen) copies from PUBLIC_EXTERNAL to
        // PRIVATE_INTERNAL.
        if (app.preferences.getInt("storage_location", 0) == 0) {
            sourceLocation = AlQuranApp.StorageLocation.PUBLIC_EXTERNAL;
            destinationLocation = AlQuranApp.StorageLocation.PRIVATE_INTERNAL;
        } else {
            sourceLocation = AlQuranApp.StorageLocation.PRIVATE_INTERNAL;
            destinationLocation = AlQuranApp.StorageLocation.PUBLIC_EXTERNAL;
        }

        // Get the root directories of the source and destination locations
        File sourceDirectory = app.getFile("", "", sourceLocation);
        File destinationDirectory = app.getFile("", "", destinationLocation);

        final ProgressDialog progress = new ProgressDialog(this);
        // The dialog is not cancellable and has no button, so it closes only through onError or
        // onFinished.
        progress.setCancelable(false);

        // Each alternative is wrapped in (.*), so it matches the name anywhere in the path, with
        // any text before or after it.
        final FileCopyTask copyTask = new FileCopyTask(this, sourceDirectory, destinationDirectory, true, "(.*)help.html(.*)|(.*)quran.db(.*)|(.*)quranProperties(.*)|(.*)recitationTiming(.*)|(.*)style.css(.*)|(.*)userData(.*)|(.*)updateMessage(.*)", new FileCopyTask.CopyListener() {
            @Override
            public void onStart() {
                progress.setTitle(getString(R.string.moving_files));
                progress.setMessage(" ");
                progress.show();
            }

            @Override
            public void onError(final String errorMessage) {
                // On error, storage_moved stays false, because only onFinished sets it.
                progress.dismiss();
                app.showMessage(ManageFilesActivity.this, getString(R.string.moving_files), errorMessage);
            }

            @Override
            public void onFileCopied(final String source, final String target) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setMessage(source);
                    }
                });
            }

            @Override
            public void onFinished(String destination) {
                // Hide the progress dialog
                progress.dismiss();
                //Indicate that the files have been moved
                app.preferences.putBoolean("storage_moved", true);
            }
        });
        copyTask.execute();
    }

    /**
     * Apply storage settings after updating or saving a new setting.
     */
    public void applyStorageSettings() {
        // Close the database before the storage is changed.
        app.closeDatabase();
        // Indicate that the storage has been updated.
        app.preferences.putBoolean("storage_moved", false);
        // Update the storage location used by the application.
        app.preferences.applyStorageLocation(this);
        // Save the list position before refreshing. This ensures on return the list is in the expected position.
        saveListPosition();
        // load the main menu with updated data
        loadMainMenu();
        // Move files to newly selected storage location
        moveStorage();
    }

    /**
     * Back button click button, takes user to main activity and destroys this activity.
     */
    public void onBackButtonClick(View view) {
        // An empty intent is returned, so the caller gets only RESULT_OK.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the app re-apply its own configuration after the system changes it.
        app.applyLocale(getBaseContext());
    }

    /**
     * Set up the page and load the list requested by the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        app = (AlQuranApp) getApplication();
        app.applyTheme(this, R.color.dark_green);

        // Load the layout and retrieve views
        setContentView(R.layout.activity_manage_files);

        // Get intent to check for passed parameter data
        Intent intent = getIntent();
        // The list depends on this extra: "manage_files" shows the main menu and "recitations"
        // shows one reciter's chapters. Any other value leaves the list empty.
        String message = intent.getStringExtra("com.prilania.alquran.MESSAGE");

        // Variables for the page.
        titleText = (TextView) findViewById(R.id.title_text_view);
        listView = (ListView) findViewById(R.id.list_view);

        // Load data & Assign to array adapter
        if (message.equalsIgnoreCase("manage_files")) {
            titleText.setText(getString(R.string.manage_files_title));
            // Load the main menu
            loadMainMenu();
        } else if (message.equalsIgnoreCase("recitations")) {
            titleText.setText(intent.getStringExtra("title"));
            loadRecitationList(intent.getStringExtra("recitation_folder"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Storage settings are applied whether the permission is granted or not. On denial,
            // storage falls back to internal and the files are moved there. Other request codes
            // are ignored.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Set the storage location to internal. In case user didn't grant permission to write
                    app.preferences.putInt("storage_location", 0);
                }
                // Apply the updated storage settings
                applyStorageSettings();
                return;
            }
        }
    }

    @Override
    public void onError(DownloadTask task, String errorMessage, Context context) {
        // The dialog is not dismissed here. The failure message stays until the user presses
        // cancel.
        if (task == downloadTask) {
            // show message to user about failed download
            final String downloadFailed = getString(R.string.download_failed);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage(downloadFailed);
                }
            });
            // If the recitation list is open, update it so changes are immediately shown.
            if (getIntent().getStringExtra("com.prilania.alquran.MESSAGE").equalsIgnoreCase("recitations")) {
                // Rebuilt so that chapters finished before the failure already show as downloaded.
                loadRecitationList(getIntent().getStringExtra("recitation_folder"));
            }
        }
    }

    /**
     * Restore recitation files from the public external storage to the app folder.
     */
    public void restoreRecitations() {
        // Get root directories for both public and private data dir
        File sourceDirectory = app.getFile("", "recitations", AlQuranApp.StorageLocation.PUBLIC_EXTERNAL);
        // Unlike backupRecitations, the destination follows the current storage location rather
        // than always PRIVATE_INTERNAL.
        File destinationDirectory = app.getFile("", "recitations", app.defaultStorage);

        final ProgressDialog progress = new ProgressDialog(this);

        // The dialog is first shown from the callback's onStart, after execute().
        final FileCopyTask copyTask = new FileCopyTask(this, sourceDirectory, destinationDirectory, false, null, new SdCardRestoreCallback(this, progress));

        // Added before execute() so that RestoreFailedRunnable and RestoreCompletedRunnable can
        // relabel the button.
        progress.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                copyTask.cancel();
                dialog.dismiss();
            }
        });

        copyTask.execute();
    }

    @Override
    public void onProgress(DownloadTask task, final long totalSize, final long downloadedSize, final String message, Context context) {
        if (task == downloadTask) {
            final String progressText = String.format(Locale.getDefault(), "%s\n\n%s %s %s %s.", message, getString(R.string.downloaded), DisplayUtils.formatBytes(downloadedSize), getString(R.string.of_spaced), DisplayUtils.formatBytes(totalSize));
            // Both values go through DisplayUtils.progressPercent and are cast to int for the bar.
            // For example, 512 KB of 2048 KB gives 25.
            final int percentage = (int) DisplayUtils.progressPercent(downloadedSize, totalSize);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage(progressText);
                    // The maximum is set again on every update. The bar always works in percent,
                    // whatever the file size.
                    progressDialog.setMax(100);
                    progressDialog.setProgress(percentage);
                }
            });

        }
    }

    /**
     * Save the list position before refreshing a list.
     * This ensures the list position remains the same after a refresh.
     */
    public void saveListPosition() {
        //Save the list position
        savedPosition = listView.getFirstVisiblePosition();
        // With an empty list there is no child, so the offset falls back to 0.
        View topView = listView.getChildAt(0);
        // The pixel top of the first visible row, negative when it is partly scrolled off. For
        // example, -20 restores the list 20 px into that row.
        savedOffset = (topView == null) ? 0 : topView.getTop();
        savedTopView = topView;
    }

    /**
     * Load the recitation list.
     */
    public void loadRecitationList(String recitationFolder) {

        // before loading the list save the view position
        saveListPosition();

        // The list holder for all the recitation in ContentValues array list.
        final ArrayList<ContentValues> rows = new ArrayList<>();

        // create your list of content values and populate the row.
        ContentValues cv = new ContentValues();
        cv.put("function", 0);// add function to be used on the click item.
        cv.put("icon_description", false); // add resource icon / icon_description
        cv.put("id", -1); // add id of the item
        cv.put("label", getString(R.string.all_chapters_item)); // name of the item to display.
        cv.put("description", ""); // description / resource Icon
        cv.put("checked", false); // indicate if item is checked as selected or not
        // type 1 is a header row and type 2 is a normal item.
        cv.put("type", 1); // indicate if header or normal item.
        rows.add(cv);

        cv = new ContentValues();
        cv.put("function", 10);// add function to be used on the click item.
        cv.put("icon_description", true); // add resource icon / icon_description
        cv.put("id", 0); // add id
        cv.put("label", getString(R.string.download_all_item)); // name of the item
        cv.put("description", R.drawable.ic_file_download_black_36dp); // add resource icon / icon_description
        cv.put("checked", false); // indicate if item is checked as selected or not
        cv.put("type", 2); // indicate if header or normal item.
        rows.add(cv);

        cv = new ContentValues();
        cv.put("function", 9);// add function to be used on the click item.
        cv.put("icon_description", true); // add resource icon / icon_description
        cv.put("id", 0); // add id
        cv.put("label", getString(R.string.delete_all_item)); // name of the item
        cv.put("description", R.drawable.ic_file_download_black_36dp); // add resource icon / icon_description
        cv.put("checked", false); // indicate if item is checked as selected or not
        cv.put("type", 2); // indicate if header or normal item.
        rows.add(cv);

        // add a chapter header before adding the list of chapters.
        cv = new ContentValues();
        cv.put("function", 0);// add function to be used on the click item.
        cv.put("icon_description", false); // add resource icon / icon_description
        cv.put("id", -1); // add id
        cv.put("label", getString(R.string.individual_chapters_item)); // name of the item
        cv.put("description", ""); // add resource icon / icon_description
        cv.put("checked", false); // indicate if item is checked as selected or not
        cv.put("type", 1); // indicate if header or normal item.
        rows.add(cv);

        // Get number of headers, used to help work out the chapter/recitation Id.
        int numberOfHeaders = rows.size();

        // Create copy of the content values so the original data source remains intact.
        ArrayList<ContentValues> chapters = copyContentValues(app.repository.getTable("surahNamesUnsorted"));
        // populate the rows with the chapters.
        String surahNameColumn = app.getSurahNameColumn();
        for (ContentValues value : chapters) {
            value.put("function", 0);// add function to be used on the click item.
            // The id is the 1-based index within the surah table. This is the number formatted
            // into "%03d.mp3".
            value.put("id", chapters.indexOf(value) + 1); // add the id
            value.put("label", value.getAsString(surahNameColumn)); // add the label
            // check if the recitation is available on the list
            String filename = String.format(Locale.US, "%03d.mp3", value.getAsInteger("id"));
            File recitationFile = app.getFile(filename, "recitations/" + recitationFolder, app.defaultStorage);
            // Same 1024-byte rule as startRecitationDownload. If it differs, a row could show as
            // downloaded while the download still fetches the file, or the reverse.
            if (!recitationFile.exists() || recitationFile.length() < 1024) { // file doesn't exist or is corrupt < 1k
                value.put("icon_description", true); // add resource icon / icon_description
                value.put("checked", false); // indicate if item is checked as selected or not
                value.put("description", R.drawable.ic_file_download_black_36dp); // add resource icon / icon_description
            } else { // recitation available
                value.put("icon_description", false); // add resource icon / icon_description
                value.put("checked", true); // indicate if item is checked as selected or not
                // checked marks a chapter whose file is on disk. Such rows are deleted by long
                // press; clicking them does not start a download.
                value.put("description", getString(R.string.long_press_delete)); // add icon_description or description, selected with the adapter's descriptionKey when loading the listview.
            }
            value.put("type", 2); // indicate if header or normal item.
            rows.add(value);
        }

        // Add data to items ListAdapter
        ManageFilesAdapter adapter = new ManageFilesAdapter(this, rows, "description", true);

        // Set the ListView adapter
        listView.setAdapter(adapter);

        // Set the list to the saved position.
        listView.setSelectionFromTop(savedPosition, savedOffset);

        // Add CLICK listener to the listView to enable to perform functions based on selected item.
        listView.setOnItemClickListener(new RecitationItemClickListener(this, rows, recitationFolder, numberOfHeaders, rows));

        // Add LONG CLICK listener to the listView to delete a downloaded chapter.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows before numberOfHeaders are fixed entries with no file, so they are ignored.
                if (position >= numberOfHeaders) {
                    confirmDeleteRecitation(rows.get(position).getAsInteger("id"));
                }
                // Returning true consumes the long press, so the item click listener does not also
                // start a download on the same row.
                return true;
            }
        });
    }

    /**
     * Load the main menu of the page.
     */
    public void loadMainMenu() {

        // create your list of content values and populate the row.
        final ArrayList<ContentValues> mainRow = new ArrayList<>();

        ContentValues cv = new ContentValues();
        cv.put("function", 0);// add function to be used on the click item.
        cv.put("icon_description", false); // add resource icon / icon_description
        cv.put("id", -1); // add id
        cv.put("label", getString(R.string.update_files_item)); // name of the item
        cv.put("description", ""); // add resource icon / icon_description
        cv.put("checked", false); // indicate if item is checked as selected or not
        cv.put("type", 1); // indicate if header or normal item.
        mainRow.add(cv);

        cv = new ContentValues();
        cv.put("function", 1);// add function to be used on the click item.
        cv.put("icon_description", true); // add resource icon / icon_description
        cv.put("id", 0); // add id
        cv.put("label", getString(R.string.update_quran_text_item)); // name of the item
        cv.put("description", R.drawable.ic_cached_black_36dp); // add resource icon / icon_description
        cv.put("checked", false); // indicate if item is checked as selected or not
        cv.put("type", 2); // indicate if header or normal item.
        mainRow.add(cv);

        cv = new ContentValues();
        cv.put("function", 2);// add function to be used on the click item.
        cv.put("icon_description", true); // add resource icon / icon_description
        cv.put("id", 0); // add id
        cv.put("label", getString(R.string.update_translation_item)); // name of the item
        cv.put("description", R.drawable.ic_cached_black_36dp); // add resource icon / icon_description
        cv.put("checked", false); // indicate if item is checked as selected or not
        cv.put("type", 2); // indicate if header or normal item.
        mainRow.add(cv);

        cv = new ContentValues();
        cv.put("function", 3);// add function to be used on the click item.
        cv.put("icon_description", true); // add resource icon / icon_description
        cv.put("id", 0); // add id
        cv.put("label", getString(R.string.update_commentary_item)); // name of the item
        cv.put("description", R.drawable.ic_cached_black_36dp); // add resource icon / icon_description
        cv.put("checked", false); // indicate if item is checked as selected or not
        cv.put("type", 2); // indicate if header or normal item.
        mainRow.add(cv);

        cv = new ContentValues();
        cv.put("function", 4);// add function to be used on the click item.
        cv.put("icon_description", true); // add resource icon / icon_description
        cv.put("id", 0); // add id
        cv.put("label", getString(R.string.update_recitation_timing_item)); // name of the item
        cv.put("description", R.drawable.ic_cached_black_36dp); // add resource icon / icon_description
        cv.put("checked", false); // indicate if item is checked as selected or not
        cv.put("type", 2); // indicate if header or normal item.
        mainRow.add(cv);

        cv = new ContentValues();
        cv.put("function", 5);// add function to be used on the click item.
        cv.put("icon_description", true); // add resource icon / icon_description
        cv.put("id", 0); // add id
        cv.put("label", getString(R.string.update_application_data_item)); // name of the item
        cv.put("description", R.drawable.ic_cached_black_36dp); // add resource icon / icon_description
        cv.put("checked", false); // indicate if item is checked as selected or not
        cv.put("type", 2); // indicate if header or normal item.
        mainRow.add(cv);

        cv = new ContentValues();
        cv.put("function", 0);// add function to be used on the click item.
        cv.put("icon_description", false); // add resource icon / icon_description
        cv.put("id", -1); // add id
        cv.put("label", getText(R.string.application_storage_location).toString()); // name of the item
        cv.put("description", ""); // add resource icon / icon_description
        cv.put("checked", false); // indicate if item is checked as selected or not
        cv.put("type", 1); // indicate if header or normal item.
        mainRow.add(cv);

        // storage_location 0 shows the internal label, and any other value shows the external
        // label.
        String storageLocation = getText(app.preferences.getInt("storage_location", 0) == 0 ? R.string.text_internal_storage : R.string.text_external_storage).toString();
        cv = new ContentValues();
        cv.put("function", 6);// add function to be used on the click item.
        cv.put("icon_description", false); // add resource icon / icon_description
        cv.put("id", 0); // add id
        cv.put("label", getString(R.string.choose_location)); // name of the item
        cv.put("description", storageLocation); // add resource icon / icon_description
        cv.put("checked", false); // indicate if item is checked as selected or not
        cv.put("type", 2); // indicate if header or normal item.
        mainRow.add(cv);

        // Backup and restore are offered only while storage is internal, because they copy between
        // private storage and public external storage.
        if (app.preferences.getInt("storage_location", 0) == 0) {
            cv = new ContentValues();
            cv.put("function", 0);// add function to be used on the click item.
            cv.put("icon_description", false); // add resource icon / icon_description
            cv.put("id", -1); // add id
            cv.put("label", getString(R.string.backup_restore_recitation_item)); // name of the item
            cv.put("description", ""); // add resource icon / icon_description
            cv.put("checked", false); // indicate if item is checked as selected or not
            cv.put("type", 1); // indicate if header or normal item.
            mainRow.add(cv);

            cv = new ContentValues();
            cv.put("function", 7);// add function to be used on the click item.
            cv.put("icon_description", true); // add resource icon / icon_description
            cv.put("id", 0); // add id
            cv.put("label", getString(R.string.backup_sdcard_item)); // name of the item
            cv.put("description", R.drawable.ic_sd_storage_black_36dp); // add resource icon / icon_description
            cv.put("checked", false); // indicate if item is checked as selected or not
            cv.put("type", 2); // indicate if header or normal item.
            mainRow.add(cv);

            cv = new ContentValues();
            cv.put("function", 8);// add function to be used on the click item.
            cv.put("icon_description", true); // add resource icon / icon_description
            cv.put("id", 0); // add id
            cv.put("label", getString(R.string.restore_sdcard_item)); // name of the item
            cv.put("description", R.drawable.ic_restore_black_36dp); // add resource icon / icon_description
            cv.put("checked", false); // indicate if item is checked as selected or not
            cv.put("type", 2); // indicate if header or normal item.
            mainRow.add(cv);
        }

        // add a recitation header before adding the list of recitations.
        cv = new ContentValues();
        cv.put("function", 9);// add function to be used on the click item.
        cv.put("icon_description", false); // add resource icon / icon_description
        cv.put("id", -1); // add id
        cv.put("label", getString(R.string.manage_recitation_item)); // name of the item
        cv.put("description", ""); // add resource icon / icon_description
        cv.put("checked", false); // indicate if item is checked as selected or not
        cv.put("type", 1); // indicate if header or normal item.
        mainRow.add(cv);

        // Get number of headers, used to help work out the chapter/recitation Id.
        int numberOfHeaders = mainRow.size();

        // Copy recitation content values
        ArrayList<ContentValues> recitations = copyContentValues(app.repository.getTable("recitation"));

        // The recitation ID currently selected.
        int recitationId = app.preferences.getInt("recitation", 42);

        for (ContentValues value : recitations) { // process them and populate the main row list
            // checked marks the recitation that is selected
            value.put("checked", value.getAsInteger("id") == recitationId);
            value.put("function", 0);// add function to be used on the click item.
            value.put("icon_description", true); // add resource icon / icon_description
            value.put("description", R.drawable.ic_keyboard_arrow_right_black_36dp);
            // This overwrites the table's id with position + 1. The checked comparison above must
            // run first, because it needs the original id.
            value.put("id", recitations.indexOf(value) + 1); // add id which will be used to get more information on the item selected.
            value.put("type", 2); // indicate if header or normal item.
            mainRow.add(value);
        }

        // Add data to items ListAdapter
        ManageFilesAdapter adapter = new ManageFilesAdapter(this, mainRow, "description", true);

        // Set the ListView adapter
        listView.setAdapter(adapter);

        // Set the list to the saved position.
        listView.setSelectionFromTop(savedPosition, savedOffset);

        // Add CLICK listener to the listView to enable to perform functions based on selected item.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewItem, int position, long id) {
                // Get the selected item.
                ContentValues item = mainRow.get(position);

                // Header rows and reciter rows carry function 0 and fall through the switch.
                int function = item.getAsInteger("function");

                // Select the function to perform based on the retrieved function value
                // Performs the items subsequent function.
                switch (function) {
                    case 1:
                        updateQuranText();
                        break;
                    case 2:
                        updateTranslations();
                        break;
                    case 3:
                        updateCommentary();
                        break;
                    case 4:
                        updateRecitationTiming();
                        break;
                    case 5:
                        updateApplicationDatabase();
                        break;
                    case 6:
                        // Choose data location
                        chooseStorageLocation();
                        break;
                    case 7:
                        // backup recitations.
                        backupRecitations();
                        break;
                    case 8:
                        // restore recitations.
                        restoreRecitations();
                        break;
                    default:
                        // do nothing or go to next page
                }

                // Open recitation list
                if (position >= numberOfHeaders) {
                    String label = app.repository.getTable("recitation").get(position - numberOfHeaders).getAsString("label");
                    String recitationFolder = app.repository.getTable("recitation").get(position - numberOfHeaders).getAsString("value");
                    Intent intent = new Intent(getBaseContext(), ManageFilesActivity.class);
                    // These three extras are what onCreate and the recitation handlers read back
                    // from getIntent().
                    intent.putExtra("com.prilania.alquran.MESSAGE", "recitations");
                    intent.putExtra("title", label);
                    intent.putExtra("recitation_folder", recitationFolder);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Always stored in PRIVATE_INTERNAL, whatever the storage setting. Download type 1 makes
     * onFinished run repository.loadTables.
     */
    public void updateApplicationDatabase() {
        // multiple downloads may be passed at the same time in an ArrayList of maps, the download
        // method will loop through the downloads and save them to their respective location.
        // The keys of each map are:
        // url, path, fileName, extension and message.
        ArrayList<Map<String,String>> downloads = new ArrayList<>();
        Map<String,String> downloadItem = new HashMap<>();
        // Get details of the application database to download.
        String fileName = "quranPropertiesAndroidV4.db.zip";
        // Get the destination of the file using parent for update, files are unzipped after download.
        File dbFile = app.getFile(fileName, "", AlQuranApp.StorageLocation.PRIVATE_INTERNAL);
        // Store the attributes of the update in the ArrayList
        downloadItem.put("url", "https://www.files.example/alquran3/static/files/appDataFiles/" + fileName);
        downloadItem.put("path", dbFile.getParent());
        downloadItem.put("fileName", fileName);
        downloadItem.put("extension", "zip");
        downloadItem.put("message", getString(R.string.updating_application_database));
        downloads.add(downloadItem);
        // Show the download progress dialog
        showDownloadDialog(downloads, false, true, getString(R.string.preparing_update), 1);
    }

    @Override
    public void onHttpError(DownloadTask task, Context context) {
    }

    /**
     * The archive is named after the language of the selected translation, for example
     * "<language>Commentary.db.zip". It follows the current storage location.
     */
    public void updateCommentary() {
        // multiple downloads may be passed at the same time in an ArrayList of maps, the download
        // method will loop through the downloads and save them to their respective location.
        // The keys of each map are:
        // url, path, fileName, extension and message.
        ArrayList<Map<String,String>> downloads = new ArrayList<>();
        Map<String,String> downloadItem = new HashMap<>();
        // Get details of the selected translation.
        int translation = app.preferences.getInt("translation", 33);
        ContentValues translationValues = app.repository.findTableRowById("translations", translation);
        String fileName = translationValues.getAsString("language") + "Commentary.db.zip";
        // Get the destination of the file using parent for update, files are unzipped after download.
        File dbFile = app.getFile(fileName, "", app.defaultStorage);
        // Store the attributes of the update in the ArrayList
        downloadItem.put("url", "https://www.files.example/alquran3/static/files/commentary/" + fileName);
        downloadItem.put("path", dbFile.getParent());
        downloadItem.put("fileName", fileName);
        downloadItem.put("extension", "zip");
        downloadItem.put("message", String.format(Locale.getDefault(), "%s %s %s", getString(R.string.updating), translationValues.getAsString("language"), getString(R.string.commentary_database)));
        downloads.add(downloadItem);
        // Show the download progress dialog
        showDownloadDialog(downloads, false, true, getString(R.string.preparing_update), 0);
    }

    /**
     * Stored in PRIVATE_INTERNAL. Type 3 clears databaseInitialized so the new text is loaded on
     * next use.
     */
    public void updateQuranText() {
        // multiple downloads may be passed at the same time in an ArrayList of maps, the download
        // method will loop through the downloads and save them to their respective location.
        // The keys of each map are:
        // url, path, fileName, extension and message.
        ArrayList<Map<String,String>> downloads = new ArrayList<>();
        Map<String,String> downloadItem = new HashMap<>();
        // Get details of the quran text to download.
        String fileName = "quran.db.zip";
        // Get the destination of the file using parent for update, files are unzipped after download.
        File dbFile = app.getFile(fileName, "", AlQuranApp.StorageLocation.PRIVATE_INTERNAL);
        // Store the attributes of the update in the ArrayList
        downloadItem.put("url", "https://www.files.example/alquran3/static/files/appDataFiles/" + fileName);
        downloadItem.put("path", dbFile.getParent());
        downloadItem.put("fileName", fileName);
        downloadItem.put("extension", "zip");
        downloadItem.put("message", getString(R.string.updating_quran_text));
        downloads.add(downloadItem);
        // Show the download progress dialog
        showDownloadDialog(downloads, false, true, getString(R.string.preparing_update), 3);
    }

    /**
     * Stored in PRIVATE_INTERNAL. Type 0 means no database reset follows.
     */
    public void updateRecitationTiming() {
        // multiple downloads may be passed at the same time in an ArrayList of maps, the download
        // method will loop through the downloads and save them to their respective location.
        // The keys of each map are:
        // url, path, fileName, extension and message.
        ArrayList<Map<String,String>> downloads = new ArrayList<>();
        Map<String,String> downloadItem = new HashMap<>();
        // Get details of the recitation timing to download.
        String fileName = "recitationTiming.db.zip";
        // Get the destination of the file using parent for update, files are unzipped after download.
        File dbFile = app.getFile(fileName, "", AlQuranApp.StorageLocation.PRIVATE_INTERNAL);
        // Store the attributes of the update in the ArrayList
        downloadItem.put("url", "https://www.files.example/alquran3/static/files/appDataFiles/" + fileName);
        downloadItem.put("path", dbFile.getParent());
        downloadItem.put("fileName", fileName);
        downloadItem.put("extension", "zip");
        downloadItem.put("message", getString(R.string.updating_recitation_timing));
        downloads.add(downloadItem);
        // Show the download progress dialog
        showDownloadDialog(downloads, false, true, getString(R.string.preparing_update), 0);
    }
}
