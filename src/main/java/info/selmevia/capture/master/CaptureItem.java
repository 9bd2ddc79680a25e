package info.selmevia.capture.master;

/**
 * Holds one captured file's label, title and path; only the path has an accessor.
 */
public class CaptureItem {

	String label;

	String path;

	String title;

	public CaptureItem() {
	}

	public String getPath() {
		return path;
	}

}
