/*
 * Holder for one file's display strings and path, with a selection flag that starts false.
 */
package info.selmevia.capture.master;

public class FileEntry {
    String displayName;
    String durationText;
    boolean selected = false;
    String sizeText;
    String filePath;
    String modifiedTime;

    public FileEntry() {
    }
}
