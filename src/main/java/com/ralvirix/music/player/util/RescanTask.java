/*
 * Recursively walks external storage and collects the paths whose names end in a known audio
 * extension. Once the walk ends, it passes all of them to MediaScannerConnection in one call. scan
 * reports path and count changes to the listener on the background thread. The finish and cancel
 * callbacks come from AsyncTask's main-thread hooks. Only one of those two ever fires for a run.
 */
package com.ralvirix.music.player.util;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;

import com.ralvirix.music.player.application.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Walks the device's storage for audio files and hands them to the media scanner, so the song
 * list finds them. Path and count are reported from the background thread; finished and cancelled
 * from the main thread.
 */
public class RescanTask extends AsyncTask<Void, Void, Void> {

    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".wav", ".ogg", ".m4a", ".aac", ".flac", ".amr", ".mid", ".wma"};

    public interface RescanListener {
        void onScanPathChanged(String scannerPath);

        void onScanCountChanged(int num);

        void onScanFinished();

        void onScanCancelled();
    }

    private final RescanListener listener;
    private final List<String> found = new ArrayList<>();

    public RescanTask(RescanListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Recursion depth follows the directory depth of the storage tree.
        scan(Environment.getExternalStorageDirectory());
        // Files found before a cancel are still handed on.
        if (!found.isEmpty()) {
            // One batch for every found file; no MIME types and no completion callback are passed.
            MediaScannerConnection.scanFile(App.getInstance(), found.toArray(new String[0]), null, null);
        }
        return null;
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for unreadable directories, and these are skipped without reporting
        // their path.
        if (files == null) {
            return;
        }
        // Reported on entering each directory; the parent's path is not reported again after a
        // subdirectory returns.
        listener.onScanPathChanged(dir.getAbsolutePath());
        for (File file : files) {
            // A cancel only leaves the current level, but each enclosing loop checks again on its
            // next entry and returns too.
            if (isCancelled()) {
                return;
            }
            if (file.isDirectory()) {
                scan(file);
            } else if (isAudio(file.getName())) {
                found.add(file.getAbsolutePath());
                listener.onScanCountChanged(found.size());
            }
        }
    }

    private static boolean isAudio(String name) {
        // A fixed locale keeps the case rules the same on every device, so "SONG.MP3" matches
        // ".mp3".
        String lower = name.toLowerCase(Locale.US);
        for (String extension : AUDIO_EXTENSIONS) {
            // Suffix test only: "track.mp3.bak" is not counted.
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Void result) {
        // AsyncTask calls this only for a run that was not cancelled; a cancelled run goes to
        // onCancelled instead.
        listener.onScanFinished();
    }

    @Override
    protected void onCancelled() {
        listener.onScanCancelled();
    }
}
