/*
 * Downloads one or more HTTP files in sequence on an AsyncTask, saving each to the path and
 * fileName given in its request map and optionally unzipping it in place. Each request map is read
 * by the keys url, path, fileName and message. Construction starts the task at once. download runs
 * on the worker thread and fires its listener calls there, while onStart, onFinished, onError and
 * onCancelled arrive on the UI thread. download returns null when every request succeeded, or an
 * error text that onPostExecute turns into onError, and the first failure ends the whole batch.
 */
package app.media;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    private DownloadListener            listener;
    private DownloadProgressListener    progressListener;
    /**
     * cancelled is set by cancel and checked between chunks; headersOnly fetches only the headers;
     * unzipDownloads extracts each saved file and then deletes the archive.
     */
    private boolean                     cancelled, headersOnly, unzipDownloads;
    private ArrayList<Map<String, String>> requests;
    private Context                     context;
    private int                         index;
    /**
     * Counts requests whose file was fully written; header-only requests and failures do not add
     * to it.
     */
    int completedCount;


    public interface DownloadListener {

        void onFileStart(DownloadTask task, String url, String message, Context context);
        void onStart(DownloadTask task, Context context);
        void onHeaders(DownloadTask task, Map<String, List<String>> headerFields, Context context);
        void onFileDone(DownloadTask task, Context context);
        void onFinished(DownloadTask task, Context context, int index);
        void onFileSaved(DownloadTask task, String fileName, String message, Context context);
        void onError(DownloadTask task, String result, Context context);
        void onProgress(DownloadTask task, long totalSize, long downloadedSize, String message, Context context);
        void onHttpError(DownloadTask task, Context context);
    }


    public interface DownloadProgressListener {

        void onCancelled();
        void onConnected();
        void onFileSaved(String fileName);
        void onHeaders(Map<String, List<String>> headerFields);
    }


    public DownloadTask(Map<String, String> params, boolean headersOnly, boolean unzipDownloads, DownloadProgressListener listener) {

        this.progressListener = listener;
        this.completedCount = 0;
        this.requests = new ArrayList<Map<String, String>>();
        this.requests.add(params);
        this.cancelled = false;
        this.headersOnly = headersOnly;
        this.unzipDownloads = unzipDownloads;

        // Because execute is called here, the task must be constructed on the UI thread, where
        // AsyncTask requires execute to be called, and no setup can follow construction.
        this.execute();
    }


    /**
     * index is not used by the download itself; it only comes back to the caller through
     * onFinished.
     */
    public DownloadTask(DownloadListener listener, ArrayList<Map<String, String>> fileRequests, Context context, boolean headersOnly, boolean unzipDownloads, int index) {

        this.listener = listener;
        this.completedCount = 0;
        this.requests = fileRequests;
        this.cancelled = false;
        this.headersOnly = headersOnly;
        this.unzipDownloads = unzipDownloads;
        this.context = context;
        this.index = index;

        this.execute();
    }


    @Override
    protected void onPreExecute() {

        if (this.listener != null)
            this.listener.onStart(this, this.context);
    }


    @Override
    protected void onProgressUpdate(Integer... progress) {
    }


    @Override
    protected String doInBackground(String... params) {

        return this.download();
    }


    @Override
    protected void onPostExecute(String result) {

        // Any non-null result is a failure, including HTTP errors and cancellation, and each one
        // also reaches the progress listener as onCancelled.
        if (result != null) {
            if (this.listener != null)
                this.listener.onError(this, result, this.context);

            if (this.progressListener != null)
                this.progressListener.onCancelled();
        }

        else {
            if (this.listener != null)
                this.listener.onFinished(this, this.context, this.index);
        }
    }


    public void cancel() {
        this.cancelled = true;
    }


    private String download() {

        for (Map<String, String> params : this.requests) {

            HttpURLConnection connection = null;
            OutputStream output = null;
            InputStream input = null;

            try {
                connection = (HttpURLConnection) new URL(params.get("url")).openConnection();
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
                connection.connect();

                // Header-only mode reports the headers and moves to the next request without
                // checking the status code or writing a file.
                if (this.headersOnly) {

                    if (this.listener != null)
                        this.listener.onHeaders(this, connection.getHeaderFields(), this.context);

                    if (this.progressListener != null)
                        this.progressListener.onHeaders(connection.getHeaderFields());

                    connection.disconnect();

                    continue;
                }

                // expected HTTP 200 OK, but didn't get it
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {

                    if (this.listener != null)
                        this.listener.onHttpError(this, this.context);

                    String message = "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                    connection.disconnect();

                    // Returning here skips the remaining requests; the finally block still runs.
                    return message;
                }

                if (this.listener != null)
                    this.listener.onHeaders(this, connection.getHeaderFields(), this.context);

                if (this.listener != null)
                    this.listener.onFileStart(this, params.get("url"), params.get("message"), this.context);

                if (this.progressListener != null)
                    this.progressListener.onConnected();

                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // The target file is created or truncated. Its directory must already exist, or
                // FileOutputStream throws and the catch below deletes the leftover and returns the
                // exception text.
                output = new FileOutputStream(params.get("path") + "/" + params.get("fileName"));

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {

                    // Both the task's own flag and AsyncTask cancellation are checked. The partial
                    // file is removed, and "cancelled" reaches onPostExecute as an error, so
                    // onError and onCancelled fire.
                    if (this.cancelled || this.isCancelled()) {

                        input.close();
                        output.close();

                        deleteFile(params.get("path"), params.get("fileName"));

                        if (this.listener != null)
                            this.listener.onFileDone(this, this.context);

                        return "cancelled";
                    }

                    total += count;

                    // publishing the progress....
                    if (fileLength > 0 && this.listener != null)
                        this.listener.onProgress(this, fileLength, total, params.get("message"), this.context);

                    output.write(data, 0, count);
                }

                if (this.unzipDownloads) {

                    // Entries are extracted into the same directory as the archive, which is then
                    // deleted.
                    new ZipExtractor(params.get("path") + "/" + params.get("fileName"), params.get("path") + "/").extract();

                    this.deleteFile(params.get("path"), params.get("fileName"));
                }

                if (this.listener != null)
                    this.listener.onFileSaved(this, params.get("path") + "/" + params.get("fileName"), params.get("message"), this.context);

                if (this.progressListener != null)
                    this.progressListener.onFileSaved(params.get("path") + "/" + params.get("fileName"));

                try {

                    // Closed here so the file is complete before the next request; the finally
                    // block closes them again, and closing an already closed stream has no effect.
                    output.close();
                    input.close();

                } catch (IOException ignored) {
                }

                connection.disconnect();
                this.completedCount++;

            } catch (Exception ex) {

                // Any exception, such as a bad URL or a failed connection or write, removes the
                // target file and ends the batch with the exception text as the result.
                deleteFile(params.get("path"), params.get("fileName"));
                return ex.toString();

            } finally {

                try {

                    if (output != null)
                        output.close();

                    if (input != null)
                        input.close();

                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
        }

        // Reached only when every request finished without error, which onPostExecute reports as
        // onFinished.
        return null;
    }


    public void deleteFile(String path, String fileName) {

        // The result of delete is ignored, so a missing file is not an error.
        new File(path + "/" + fileName).delete();
    }
}
