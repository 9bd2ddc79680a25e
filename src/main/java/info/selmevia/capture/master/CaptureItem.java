package info.selmevia.capture.master;

/**
 * Holds one captured file's last-modified time, title and path; only the path has an accessor.
 */
public class CaptureItem {

	String lastModified;

	String path;

	String title;

	public CaptureItem() {
	}

	public String getPath() {
		return path;
	}

}
