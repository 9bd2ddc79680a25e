// Stand-in for the TouchGallery library's BasePagerAdapter: a small working replacement written
// for this app's calls (stubs/).
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a list of item strings, one page view per item. Reports the primary
 * (current) page to an OnItemChangeListener whenever it changes.
 */
public class BasePagerAdapter extends PagerAdapter {

    /** Receives the position of the new current page. */
    public static interface OnItemChangeListener {
        void onItemChange(int currentPosition);
    }

    protected final List<String> resources;
    protected final Context context;
    protected int currentPosition = -1;
    protected OnItemChangeListener onItemChangeListener;

    public BasePagerAdapter(Context context, List<String> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        onItemChangeListener = listener;
    }

    @Override
    public int getCount() {
        return resources == null ? 0 : resources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position != currentPosition) {
            currentPosition = position;
            if (onItemChangeListener != null) {
                onItemChangeListener.onItemChange(position);
            }
        }
    }
}
