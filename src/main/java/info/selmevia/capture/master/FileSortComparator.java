/*
 * Sorts files by last-modified time; swapping the operands in Long.compare puts a file stamped 200
 * ahead of one stamped 100.
 */
package info.selmevia.capture.master;

import java.io.File;
import java.util.Comparator;

/**
 * Video list order: newest first.
 */
class FileSortComparator implements Comparator<File> {
	final CaptureListFragment owner;

	FileSortComparator(CaptureListFragment owner) {
		this.owner = owner;
	}

	@Override
	public int compare(File file1, File file2) {
		return Long.compare(file2.lastModified(), file1.lastModified());
	}
}
