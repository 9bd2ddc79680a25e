/*
 * Passes the per-item action menu on to the list fragment with the capture the menu was opened
 * for: play, details, rename, share, delete with confirmation, or trim. Each handled id returns
 * true, and unknown ids return false so the click is not consumed.
 */
package info.selmevia.capture.master;

import android.view.MenuItem;

class VideoMenuItemListener implements android.support.v7.widget.PopupMenu.OnMenuItemClickListener {
    final VideoItemClickListener parent;
    /**
     * Bound when the menu is built, so each action applies to this same CaptureItem object.
     */
    private final CaptureItem video;

    VideoMenuItemListener(VideoItemClickListener parent, CaptureItem video) {
        this.parent = parent;
        this.video = video;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.capure_view_menu_play:
                parent.owner.openPreview(video);
                return true;
            case R.id.capure_view_menu_detail:
                parent.owner.showInfoDialog(video);
                return true;
            case R.id.capure_view_menu_rename:
                parent.owner.renameFile(video);
                return true;
            case R.id.capure_view_menu_share:
                parent.owner.shareFile(video);
                return true;
            case R.id.capure_view_menu_delete:
                parent.owner.confirmDelete(video);
                return true;
            case R.id.capure_view_menu_trim:
                parent.owner.openTrimEditor(video);
                return true;
            default:
                return false;
        }
    }
}
