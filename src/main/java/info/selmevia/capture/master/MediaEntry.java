/*
 * Data holder whose fields start as empty strings and a zero timestamp rather than null.
 */
package info.selmevia.capture.master;

public class MediaEntry {
    public String name = "";
    public long timestamp = 0;
    public String path = "";

    public MediaEntry() {
    }
}
