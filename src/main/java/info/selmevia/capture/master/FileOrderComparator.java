package info.selmevia.capture.master;

import java.io.File;
import java.util.Comparator;

/**
 * Gallery order before GalleryFileActivity reverses its list: oldest first, so the reversed list
 * is newest first, as in the screenshot list.
 */
class FileOrderComparator implements Comparator<File> {
	final GalleryFileActivity activity;

	FileOrderComparator(GalleryFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(File file1, File file2) {
		return Long.compare(file1.lastModified(), file2.lastModified());
	}
}
