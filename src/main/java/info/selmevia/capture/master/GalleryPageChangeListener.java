/*
 * Page-change callback for a GalleryFileActivity whose onItemChange ignores the new index, so
 * gallery paging triggers nothing through it.
 */
package info.selmevia.capture.master;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter.OnItemChangeListener;

class GalleryPageChangeListener implements
		OnItemChangeListener {
	final GalleryFileActivity activity;

	GalleryPageChangeListener(GalleryFileActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemChange(int i) {
	}

}
