/*
 * Copies the old external `DAILY_BIBLE` tree into the same-named folder under internal files,
 * recursing into subfolders. Files already present at the target are skipped. The old folder is
 * never deleted. The delegate learns of the start, completion or failure.
 */
package church.project.dailybible.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Moves the old version's data, kept in DAILY_BIBLE on external storage, into the internal
 * DAILY_BIBLE folder. Files already there are kept.
 */
public class TransferData {

    private Context mContext;
    private ServerUtils.NotifyIndicatorTransferLocalDataDelegate delegate;

    public TransferData(Context context, ServerUtils.NotifyIndicatorTransferLocalDataDelegate delegate) {
        this.mContext = context;
        this.delegate = delegate;
    }

    public void execute() throws IOException {
        File oldFolder = new File(Environment.getExternalStorageDirectory(), "DAILY_BIBLE");
        File newFolder = new File(mContext.getFilesDir(), "DAILY_BIBLE");
        // No old data means nothing to move. The caller still gets completion, but without the
        // start indicator.
        if (!oldFolder.isDirectory()) {
            delegate.onTransferLocalDataComplete();
            return;
        }
        delegate.showIndicatorBeginTransferLocalData();
        try {
            // A failure partway leaves the files copied so far in place. Because existing targets
            // are skipped, a later run continues from there.
            copyFolder(oldFolder, newFolder);
            delegate.onTransferLocalDataComplete();
        } catch (IOException e) {
            // The error is logged and reported, not rethrown, so `execute` itself only fails if a
            // delegate call throws.
            Log.d("LOG_APP", "TRANSFER ERROR: " + e.getMessage());
            delegate.onTransferLocalDataError();
        }
    }

    private void copyFolder(File from, File to) throws IOException {
        File[] children = from.listFiles();
        // `listFiles` returns null when the folder can't be read. This turns that case into the
        // error path instead of a `NullPointerException`.
        if (children == null) {
            throw new IOException("Cannot read " + from);
        }
        to.mkdirs();
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                copyFolder(child, target);
            } else if (!target.exists()) {
                InputStream inputStream = new FileInputStream(child);
                try {
                    FileManager.writeToFile(inputStream, target);
                } finally {
                    // The stream is closed even when the write throws, and the exception still
                    // propagates.
                    inputStream.close();
                }
            }
        }
    }
}
