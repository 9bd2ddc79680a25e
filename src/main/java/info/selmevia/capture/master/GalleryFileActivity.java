/*
 * Full-screen swipe viewer for the screenshot folder that opens at the file named by the
 * "filename" extra. loadImagePaths collects the readable .jpg and .png files, and setupPager hands
 * that list to a FilePagerAdapter and jumps to the chosen file.
 */
package info.selmevia.capture.master;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import ru.truba.touchgallery.GalleryWidget.FilePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

public class GalleryFileActivity extends Activity {
    private Context context = this;
    private ArrayList<String> imagePaths = new ArrayList<String>();

    private GalleryViewPager viewPager;
    private int currentIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(MainActivity.TAG, "Gallery");

        BGService.startServiceSilently(context);
        AppSettings.getInstance(context).loadSettings();

        setContentView(R.layout.activity_gallery_file);
        BGService.cancelScreenshotNotification(this);

        setupPager();
    }

    private void setupPager() {
        // finish() only schedules closing, so when loadImagePaths bails out the adapter is still
        // built, with whatever list it left.
        loadImagePaths();

        FilePagerAdapter adapter = new FilePagerAdapter(this, this.imagePaths);
        adapter.setOnItemChangeListener(new GalleryPageChangeListener(this));
        this.viewPager = (GalleryViewPager) findViewById(R.id.viewer);
        // Keeps three pages on each side of the current one loaded.
        this.viewPager.setOffscreenPageLimit(3);
        this.viewPager.setAdapter(adapter);

        // indexOf gives -1 when the extra doesn't equal one of the absolute paths, for example a
        // relative path; the pager then stays on its first page.
        if (currentIndex != -1) {
            this.viewPager.setCurrentItem(this.currentIndex);
        }
    }

    private void loadImagePaths() {
        imagePaths.clear();
        if (!AppUtils.captureDirReady(true)) {
            Toast.makeText(context, context.getString(R.string.err_msg_unable_to_access_screenshots_folder), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (getIntent() == null) {
            finish();
            return;
        }

        String currentFileName = getIntent().getStringExtra("filename");
        if (!AppUtils.isExistingFile(currentFileName)) {
            Toast.makeText(context, context.getString(R.string.err_msg_file_does_not_exist), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        File dirFile = new File(AppUtils.getScreenshotDir());
        int index = 0;
        if (dirFile.exists() && dirFile.isDirectory()) {
            File[] filelist = dirFile.listFiles();
            // A folder that cannot be listed counts as one without images.
            if (filelist == null) filelist = new File[0];
            // Files are sorted by FileOrderComparator and the list is reversed below, so the pager
            // shows them in the comparator's opposite order.
            Arrays.sort(filelist, new FileOrderComparator(this));
            for (File file : filelist) {
                // Names are lowercased in a fixed locale, so PHOTO.JPG is included too; unreadable
                // files are skipped.
                if (file.getName().toLowerCase(Locale.US).endsWith(".jpg") || file.getName().toLowerCase(Locale.US).endsWith(".png")) {
                    if (file.canRead()) {
                        imagePaths.add(file.getAbsolutePath());
                        index++;
                    }
                }
            }

            if (imagePaths.size() == 0) {
                finish();
                return;
            }
        } else {
            // A missing folder returns without finishing and with an empty list, leaving
            // currentIndex at 0.
            return;
        }

        // reverse
        Collections.reverse(imagePaths);

        currentIndex = imagePaths.indexOf(currentFileName);
    }

    @Override
    protected void onResume() {
        super.onResume();

        BGService.hideFloatingPanel();
    }

    @Override
    protected void onPause() {
        super.onPause();

        BGService.restoreFloatingPanel();
    }
}
