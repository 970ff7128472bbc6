/*
 * Extracts every entry of a zip file into a destination directory, creating that directory in the
 * constructor and a subdirectory for each directory entry. Paths are built by appending entry
 * names to destDir, so destDir is expected to end with a separator. Any error is logged and
 * swallowed, so extract returns normally either way.
 */
package app.media;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

    private String zipPath;
    private String destDir;


    public ZipExtractor(String zipPath, String destDir) {

        this.zipPath = zipPath;
        this.destDir = destDir;
        this.makeDir("");
    }


    private void makeDir(String path) {

        File dir = new File(this.destDir + path);
        if (!dir.isDirectory())
            dir.mkdirs();
    }


    public void extract() {

        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(this.zipPath))) {

            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {

                Log.v("Decompress", "Unzipping " + ze.getName());

                if (ze.isDirectory())
                    this.makeDir(ze.getName());

                else {

                    File outFile = new File(this.destDir + ze.getName());

                    // skip entries that would be written outside the destination directory
                    if (!outFile.getCanonicalPath().startsWith(new File(this.destDir).getCanonicalPath() + File.separator)) {
                        zin.closeEntry();
                        continue;
                    }

                    try (FileOutputStream fout = new FileOutputStream(outFile)) {

                        byte[] buffer = new byte[1024];
                        int count;
                        // read returns -1 at the end of the current entry, which ends the copy for
                        // that entry.
                        while ((count = zin.read(buffer, 0, 1024)) >= 0)
                            fout.write(buffer, 0, count);
                    }

                    zin.closeEntry();
                }
            }

        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
        }
    }
}
