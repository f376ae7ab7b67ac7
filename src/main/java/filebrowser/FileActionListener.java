/*
 * Callback that receives the chosen path, with one method for export and one for import.
 */
package filebrowser;

/**
 * Receives the path chosen in the file browser dialog.
 */
public interface FileActionListener {
    void onExport(String path);

    void onImport(String path);
}
