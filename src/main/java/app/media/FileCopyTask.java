/*
 * Copies a file or a whole directory tree on an AsyncTask, optionally deleting each source file
 * after it is handled and skipping names that match a regular expression. The constructor only
 * stores settings, so the caller must execute the task. copyRecursive then walks the tree on the
 * worker thread and calls onFileCopied there for each entry. In onPostExecute, the result of
 * copyFiles decides between onError with the exception message and onFinished with the target's
 * parent directory.
 */
package app.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import com.prilania.alquran.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopyTask extends AsyncTask<String, Integer, String> {

    private CopyListener    listener;
    private File            source, target;
    private Context         context;
    /**
     * cancelled stops the walk between entries; deleteSource removes each source file after it is
     * copied, or when the target already existed.
     */
    private boolean         cancelled, deleteSource;
    /**
     * A regular expression matched against each whole child name. A match excludes that entry, so
     * ".*\\.tmp" skips a.tmp and also any folder named that way.
     */
    private String          fileFilter;


    public interface CopyListener {

        public void onStart();
        public void onError(String message);
        public void onFileCopied(String source, String target);
        public void onFinished(String targetDir);
    }


    public FileCopyTask(Context context, File source, File target, boolean deleteSource, String fileFilter, CopyListener listener) {

        this.context = context;
        this.source = source;
        this.target = target;
        this.cancelled = false;
        this.deleteSource = deleteSource;
        this.listener = listener;
        this.fileFilter = fileFilter;
    }


    @Override
    protected void onPreExecute() {

        this.listener.onStart();
    }


    @Override
    protected void onProgressUpdate(Integer... progress) {
    }


    @Override
    protected String doInBackground(String... params) {

        return this.copyFiles();
    }


    private String copyFiles() {

        try {
            this.copyRecursive(this.source, this.target);

        } catch (Exception ex) {
            ex.printStackTrace();
            // An exception without a message still reports the failure.
            return ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }

        return null;
    }


    @Override
    protected void onPostExecute(String result) {

        // A cancelled walk returns normally, so it also ends in onFinished with the target's
        // parent rather than in an error.
        if (result != null)
            this.listener.onError(result);

        else
            this.listener.onFinished(this.target.getParent());
    }


    public void cancel() {
        this.cancelled = true;
    }


    public void copyRecursive(File src, File dst) throws IOException {

        if (src.isDirectory()) {

            if (!dst.exists()) {
                if (!dst.mkdirs()) {
                    String message = this.context.getString(R.string.cannot_create_directory) + " " + dst.getAbsolutePath();
                    throw new IOException(message);
                }
            }

            String children[] = src.list();
            for (String child : children) {

                // Cancellation is checked once per child, so a file that is already being copied
                // finishes first.
                if (this.cancelled)
                    return;

                File srcChild = new File(src, child);
                File dstChild = new File(dst, child);

                if (this.fileFilter != null) {
                    if (srcChild.getName().matches(this.fileFilter))
                        continue;
                }

                // Called before the child is copied, for directories as well as files, and on the
                // worker thread.
                this.listener.onFileCopied(srcChild.getAbsolutePath(), dstChild.getAbsolutePath());
                this.copyRecursive(srcChild, dstChild);
            }

        } else {

            File parent = dst.getParentFile();
            if (parent != null) {
                if (!parent.exists()) {
                    if (!parent.mkdirs()) {
                        String message = this.context.getString(R.string.cannot_create_directory) + dst.getAbsolutePath();
                        throw new IOException(message);
                    }
                }
            }

            // An existing target is never overwritten. An empty source file is copied too.
            if (!dst.exists()) {

                try (InputStream in = new FileInputStream(src);
                     OutputStream out = new FileOutputStream(dst)) {

                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }

                // The source is deleted only after the try block has closed both streams.
                if (this.deleteSource)
                    src.delete();

                // Each newly written file is passed to the media scanner so that it appears in
                // media queries.
                MediaScannerConnection.scanFile(this.context, new String[] { dst.getAbsolutePath() }, null, null);
            }

            else if (this.deleteSource)
                src.delete();
        }

    }
}
