/*
 * A single callback that reports each step of an export or import.
 */
package app.database;

/**
 * Progress of an export or import. A percent of -1 is indeterminate, a max of -1 unknown.
 */
public interface ExportProgressListener {
    void onProgress(int percent, int step, int max, String text);
}
