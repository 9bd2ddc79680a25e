/*
 * Shows the .mp4 recordings in the capture directory as a grid and hosts the actions on them:
 * recording toggle, info, preview, trim, share, rename and delete. onCreateView stores the
 * activity as context, measures the screen and inflates the layout, then builds the empty view,
 * storage bar, adapter and record button; setupGrid ends with the first reloadItems. reloadItems
 * refills the shared items list in place and notifies the adapter. It runs again after a bulk
 * delete and when a deleted, renamed or finished-recording message reaches onEvent, which happens
 * only between onStart and onStop.
 */
package info.selmevia.capture.master;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.support.v7.widget.PopupMenu;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.TrackHeaderBox;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Listener objects created below each receive this fragment and call back into its package-private
 * methods, such as deleteFile and openSettings.
 */
public class CaptureListFragment extends Fragment {
    /**
     * Shared by every instance through the static field. The capacity of 20 counts entries, since
     * LruCache's default sizeOf returns 1. onResume and onDestroy empty it.
     */
    static LruCache<String, MediaMetadataRetriever> retrieverCache;
    static Hashtable<String, Boolean> noFramePaths;
    /**
     * Maximum heap the runtime may use, in kilobytes, read once per instance.
     */
    private final int maxHeapKb;
    private final int cacheSize;
    /**
     * Bitmap cache for this instance only. Its capacity is in kilobytes because BitmapCache sizes
     * entries by byte count over 1024.
     */
    LruCache<String, Bitmap> bitmapCache;
    /**
     * Cleared and refilled in place by reloadItems rather than replaced, so code holding this list
     * object sees each reload.
     */
    List<CaptureItem> items;
    Context context;
    GridView gridView;
    int screenWidth;
    int screenHeight;
    private VideoListAdapter adapter;
    float ratio;
    float columnWidth;
    boolean loaded;
    float thumbnailSize;
    FloatingActionButton recordButton;
    private ImageView settingsButton;
    private View rootView;
    private TextView titleView;
    private LinearLayout storageBar;
    private ImageView storageIcon;
    private TextView usedText;
    private TextView storageText;
    private RelativeLayout emptyView;
    private TextView statusText;
    private ImageView menuButton;

    static {
        CaptureListFragment.retrieverCache = new LruCache<>(20);
        CaptureListFragment.noFramePaths = new Hashtable<>();
    }

    public CaptureListFragment() {
        loaded = false;
        maxHeapKb = (int) (Runtime.getRuntime().maxMemory() / 1024L);
        // bitmap cache gets a sixteenth of the maximum heap, in kilobytes
        cacheSize = maxHeapKb / 16;
        // For example, a 256 MB heap gives maxHeapKb 262144 and a cacheSize of 16384 KB, so
        // bitmaps totalling about 16 MB fit before the least recently used ones are evicted.
        bitmapCache = new BitmapCache(this, cacheSize);
        items = new ArrayList<>();
        screenWidth = 0;
        screenHeight = 0;
        // Placeholder column width until loadDimensions replaces it with a third of the screen
        // width.
        columnWidth = 192.0f;
    }

    /**
     * Attaches an empty argument bundle; no arguments are read by this class.
     */
    public static CaptureListFragment newInstance() {
        CaptureListFragment fragment = new CaptureListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initState();
    }

    /**
     * Needs context already set, since the thumbnail size comes from its resources; onCreateView
     * assigns context first. ratio is height over width, e.g. 1920 / 1080 ≈ 1.78, and columnWidth
     * is a third of the width, e.g. 1080 / 3 = 360.0.
     */
    private void loadDimensions() {
        screenWidth = AppUtils.getScreenWidth(getActivity());
        screenHeight = AppUtils.getScreenHeight(getActivity());
        thumbnailSize = context.getResources().getDimension(R.dimen.thumbnail_box_size);
        ratio = ((float) AppUtils.getScreenHeight(getActivity())) / ((float) AppUtils.getScreenWidth(getActivity()));
        columnWidth = screenWidth / 3.0f;
    }

    private void initState() {
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before loadDimensions and initViews, both of which read context.
        context = getActivity();
        loadDimensions();
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        // setupGrid runs first and creates the storage views itself before its closing
        // reloadItems, so updateStorageText finds storageBar set.
        setupGrid();
        setupRecordButton();
    }

    private void setupRecordButton() {
        recordButton = (FloatingActionButton) rootView.findViewById(R.id.recordButton);
        recordButton.setOnClickListener(new RecordToggleListener(this));
        updateRecordButton();
    }

    /**
     * Returns early if the layout is not inflated yet. Assigning storageBar here is what lets
     * updateStorageText do any work, since it returns at once while storageBar is null.
     */
    private void setupStorageViews() {
        if (rootView == null) {
            return;
        }
        storageBar = (LinearLayout) rootView.findViewById(R.id.video_storage_bar);
        storageIcon = (ImageView) rootView.findViewById(R.id.storage_icon);
        usedText = (TextView) rootView.findViewById(R.id.video_storage_used_text);
        storageText = (TextView) rootView.findViewById(R.id.video_storage_text);
        settingsButton = (ImageView) rootView.findViewById(R.id.settings_button);
        usedText.setText(context.getString(R.string.video_storage));
        // The bar shows the capture directory path when the directory is ready, and the no-storage
        // string in parentheses otherwise.
        if (AppUtils.captureDirReady(true)) {
            storageText.setText(AppUtils.getCaptureDirPath());
        } else {
            storageText.setText("(" + context.getString(R.string.no_storage) + ")");
        }
        settingsButton.setOnClickListener(new VideoSettingsClickListener(this));
        menuButton = (ImageView) rootView.findViewById(R.id.menu_button);
        storageBar.setOnClickListener(new StorageBarClickListener(this));
    }

    /**
     * Shows the used-space label with the formatted folder size when the directory is ready and
     * non-empty, and the plain label otherwise. Any exception, e.g. from reading the folder, is
     * printed and swallowed, so callers such as onResume keep running.
     */
    public void updateStorageText() {
        try {
            if (storageBar == null) {
                return;
            }
            if (AppUtils.captureDirReady(true)) {
                long totalSize = AppUtils.getVideoFolderSize();
                // A zero total keeps the plain label instead of showing a used size of nothing.
                if (totalSize == 0) {
                    usedText.setText(context.getString(R.string.video_storage));
                    return;
                }
                usedText.setText(context.getString(R.string.video_storage_used) + " " + AppUtils.formatByteSize(totalSize));
                return;
            }
            usedText.setText(context.getString(R.string.video_storage));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until the record button exists. The icon follows BGService.isRecording, and the
     * button is hidden entirely while the floating-button shortcut setting is on.
     */
    public void updateRecordButton() {
        if (recordButton != null) {
            if (!BGService.isRecording()) {
                recordButton.setImageResource(R.drawable.ic_video_off_24px);
            } else {
                recordButton.setImageResource(R.drawable.ic_videocam_black_24dp);
            }
            if (AppSettings.floatingButtonShortCut) {
                recordButton.setVisibility(View.GONE);
            } else {
                recordButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Order matters here. The empty view and storage views are set up before the adapter, and
     * reloadItems comes last, so the newly set adapter is notified and the storage text is filled.
     */
    private void setupGrid() {
        titleView = (TextView) rootView.findViewById(R.id.title_text);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.empty_view);
        gridView = (GridView) rootView.findViewById(R.id.library_grid);
        // The grid switches to emptyView whenever the adapter reports no items, e.g. when the
        // directory holds no .mp4 files.
        gridView.setEmptyView(emptyView);

        setupEmptyState();
        setupStorageViews();
        adapter = new VideoListAdapter(this, context, R.layout.view_video_folder_item);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new VideoItemClickListener(this));
        // Columns follow the orientation at creation time; later rotations go through
        // updateColumns.
        if (!AppUtils.isPortrait(context)) {
            if (gridView != null) {
                gridView.setNumColumns(AppUtils.getLandscapeColumnCount(context));
            }
        } else if (gridView != null) {
            gridView.setNumColumns(AppUtils.getPortraitColumnCount(context));
        }
        reloadItems();
    }

    /**
     * The status hint is handled only while the floating-button shortcut setting is on. A
     * manufacturer-specific message is shown when one of the two device checks matches, with the
     * first check taking precedence; otherwise the text is hidden.
     */
    private void setupEmptyState() {
        if (titleView != null) {
            titleView.setText(context.getString(R.string.record_video));
        }
        if (AppSettings.floatingButtonShortCut) {
            boolean xiaomiPhone = AppUtils.isXiaomiDevice();
            boolean huaweiPhone = AppUtils.isHuaweiDevice();
            statusText = (TextView) rootView.findViewById(R.id.video_empty_status_text);
            if (xiaomiPhone) {
                statusText.setText(context.getString(R.string.xiaomi_pop_permission));
                statusText.setVisibility(View.VISIBLE);
            } else if (huaweiPhone) {
                statusText.setText(context.getString(R.string.huawei_auto_start_support));
                statusText.setVisibility(View.VISIBLE);
            } else {
                statusText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only opens the confirmation dialog. The confirm and cancel listener objects, which receive
     * this fragment, decide what happens next.
     */
    final void confirmDeleteAll() {
        String title = context.getString(R.string.batch_delete_title);
        String message = context.getString(R.string.batch_delete_message);
        String confirm = context.getString(R.string.ok);
        String cancel = context.getString(R.string.cancel);
        VideoDeleteAllConfirmListener confirmListener = new VideoDeleteAllConfirmListener(this);
        VideoDeleteAllCancelListener cancelListener = new VideoDeleteAllCancelListener(this);
        AppUtils.showConfirmDialog(context, title, message, confirm, cancel, confirmListener, cancelListener);
    }

    /**
     * Without ready storage it shows a toast and deletes nothing. Otherwise it attempts to delete
     * each entry whose lowercased name ends in .mp4, e.g. CLIP.MP4 as well as clip.mp4, and keeps
     * other files. Individual delete results are ignored before the list is rebuilt.
     */
    final void deleteAllFiles() {
        if (!AppUtils.captureDirReady(true)) {
            Toast.makeText(context, context.getString(R.string.no_storage), Toast.LENGTH_SHORT).show();
            return;
        }
        String path = AppUtils.getCaptureDirPath();
        File dir = new File(path);
        File[] files = dir.listFiles();
        for (File file : files) {
            // Locale.US makes the lowercasing independent of the device language, where rules such
            // as the Turkish dotless i could otherwise change the match.
            String name = file.getName().toLowerCase(Locale.US);
            if (name.endsWith(".mp4")) {
                file.delete();
            }
        }
        reloadItems();
    }

    /**
     * Returns silently on a null item or context or an empty path, and shows a toast when the file
     * is gone. Otherwise it fills the info layout with name, size, path and modification time,
     * then reads MP4 boxes for dimensions and duration before showing the dialog.
     */
    void showInfoDialog(CaptureItem item) {
        if ((item == null) || context == null) {
            return;
        }
        String path = item.path;
        if (path == null || path.equals("")) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_file_info, gridView, false);
            TextView nameText = (TextView) dialogView.findViewById(R.id.video_storage_used_text);
            TextView sizeText = (TextView) dialogView.findViewById(R.id.file_size_text);
            TextView pathText = (TextView) dialogView.findViewById(R.id.path_text);
            TextView dateText = (TextView) dialogView.findViewById(R.id.date_text);
            TextView dimensionsText = (TextView) dialogView.findViewById(R.id.file_id_text);
            TextView durationText = (TextView) dialogView.findViewById(R.id.duration_text);
            nameText.setText(file.getName());
            sizeText.setText(AppUtils.formatFileSizeAt(path));
            pathText.setText(path);
            dateText.setText(DateUtils.formatDateTime(context, file.lastModified(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
            // try-with-resources closes the parsed file whether or not reading succeeds.
            try (IsoFile isoFile = new IsoFile(path)) {
                List<MovieBox> movieBoxes = isoFile.getBoxes(MovieBox.class);
                // get(0) throws IndexOutOfBoundsException when the file has no movie box; the
                // catch below turns that into a "-" dimension.
                MovieBox movieBox = movieBoxes.get(0);
                Log.d(MainActivity.TAG, "Size:" + movieBox.getSize());
                Log.d(MainActivity.TAG, "Offset:" + movieBox.getOffset());
                // The true argument searches nested boxes, since track headers sit inside track
                // boxes rather than at the top level.
                List<TrackHeaderBox> headerBoxes = isoFile.getBoxes(TrackHeaderBox.class, true);
                Log.d(MainActivity.TAG, "headerBox:" + headerBoxes.toString());

                // Only the first track header is used. With none, the dimension and duration views
                // keep their layout defaults.
                if (headerBoxes.size() > 0) {
                    TrackHeaderBox headerBox = headerBoxes.get(0);
                    int height = (int) headerBox.getHeight();
                    int width = (int) headerBox.getWidth();
                    long milliSeconds = headerBox.getDuration();
                    // Written height first, e.g. "720x1280" for a track 1280 wide and 720 tall.
                    dimensionsText.setText(height + "x" + width);
                    // A zero duration leaves the duration view as laid out.
                    if (milliSeconds != 0) {
                        // The float division truncates toward zero, e.g. 65432 becomes 65 seconds.
                        long seconds = (long) (milliSeconds / 1000.0f);
                        if (durationText != null) {
                            durationText.setText(AppUtils.formatDuration(seconds));
                            durationText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (IOException | IndexOutOfBoundsException e) {
                e.printStackTrace();
                dimensionsText.setText("-");
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            // The close button's listener does nothing, leaving dismissal to the dialog's standard
            // button handling.
            dialog.setTitle(getString(R.string.file_name)).setView(dialogView).setPositiveButton(getString(R.string.close), new NoOpDialogListener(this));
            AlertDialog infoDialog = dialog.create();
            infoDialog.show();
        } else {
            Toast.makeText(context, context.getString(R.string.not_exist_in_dir), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameter is only null-checked. The popup itself uses the fragment's context and anchors
     * to the menu button inside rootView, and FolderMenuItemListener handles item clicks.
     */
    void showPopupMenu(Context context) {
        if (context == null) {
            return;
        }
        PopupMenu popup = new PopupMenu(this.context, rootView.findViewById(R.id.menu_button));
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_folder_actions, popup.getMenu());
        popup.setOnMenuItemClickListener(new FolderMenuItemListener(this));
        popup.show();
    }

    /**
     * Clears items first, so an unready capture directory leaves the grid empty. Otherwise entries
     * are sorted by FileSortComparator. Each .mp4 file, matched case-insensitively, becomes a
     * CaptureItem with its absolute path, its name without extension as title, and its
     * modification time as a decimal millisecond string.
     */
    void reloadItems() {
        items.clear();
        if (AppUtils.captureDirReady(true)) {
            String path = AppUtils.getCaptureDirPath();
            File dir = new File(path);
            File[] files = dir.listFiles();
            // Sorting happens before filtering, so the items keep the comparator's order.
            Arrays.sort(files, new FileSortComparator(this));
            for (File file : files) {
                String name = file.getName().toLowerCase(Locale.US);
                if (name.endsWith(".mp4")) {
                    CaptureItem item = new CaptureItem();
                    item.path = file.getAbsolutePath();
                    item.title = AppUtils.stripMp4Extension(file.getName());
                    item.lastModified = String.valueOf(file.lastModified());
                    items.add(item);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateStorageText();
    }

    /**
     * Registering in onStart and unregistering in onStop limits EventBus delivery to onEvent to
     * the time the fragment is started. Messages posted while it is stopped are missed; onResume
     * refreshes the button and storage text but does not reload items.
     */
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onResume() {
        // Empties the shared retriever cache on every resume, so no retriever cached before the
        // pause survives into the resumed screen.
        evictCache();
        updateRecordButton();
        updateStorageText();
        super.onResume();
    }

    /**
     * Exceptions from evictAll are printed and swallowed, so the lifecycle callbacks that call
     * this still reach their super calls.
     */
    private void evictCache() {
        try {
            if (retrieverCache != null) {
                retrieverCache.evictAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        evictCache();
        super.onDestroy();
    }

    /**
     * Dispatches on the message string, which must be non-null. Delete, rename and record-complete
     * messages rebuild the list, while start and stop requests only swap the icon. The shortcut
     * message re-runs updateRecordButton, and the image-reload message rebinds rows without
     * rescanning the directory. Other strings are ignored.
     */
    public void onEvent(TextHolder holder) {
        if (holder.value.equals("file_deleted") || holder.value.equals("file_renamed") || holder.value.equals("record_complete")) {
            reloadItems();
        } else if (holder.value.equals("request_start_recording")) {
            recordButton.setImageResource(R.drawable.ic_videocam_black_24dp);
        } else if (holder.value.equals("stop_recording")) {
            recordButton.setImageResource(R.drawable.ic_video_off_24px);
        } else if (holder.value.equals("update_shortcut")) {
            updateRecordButton();
        } else if (holder.value.equals("reload_image_request")) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Launched through the fragment's own startActivity. The context argument is only null-checked
     * and used as the package context for the intent.
     */
    void openSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent newActivity = new Intent();
        newActivity.setClass(context, VideoSettingActivity.class);
        startActivity(newActivity);
    }

    /**
     * Android delivers this only when the host activity handles configuration changes itself;
     * otherwise the fragment is rebuilt and setupGrid picks the columns.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        updateColumns(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Any orientation other than landscape, including undefined, gets the portrait column count.
     */
    public void updateColumns(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (gridView != null) {
                gridView.setNumColumns(AppUtils.getLandscapeColumnCount(context));
            }
        } else if (gridView != null) {
            gridView.setNumColumns(AppUtils.getPortraitColumnCount(context));
        }
    }

    /**
     * Returns quietly on a null item, a null context or an empty path. The path travels as the
     * filename extra, and the activity is started with startActivity, so no result comes back to
     * this fragment.
     */
    void openTrimEditor(CaptureItem item) {
        if ((item == null) || context == null) {
            return;
        }
        String path = item.path;
        if (path == null || path.equals("")) {
            return;
        }
        Intent newActivity = new Intent(context, PreviewCaptureEditActivity.class);
        newActivity.putExtra("filename", path);
        context.startActivity(newActivity);
    }

    /**
     * Same guards and filename extra as openTrimEditor, but opens the plain preview screen.
     */
    final void openPreview(CaptureItem item) {
        if ((item == null) || context == null) {
            return;
        }
        String path = item.path;
        if (path == null || path.equals("")) {
            return;
        }
        Intent newActivity = new Intent(context, PreviewCaptureActivity.class);
        newActivity.putExtra("filename", path);
        context.startActivity(newActivity);
    }

    final void shareFile(CaptureItem item) {
        if ((item == null) || context == null || item.path == null || item.path.equals("")) {
            return;
        }
        File file = new File(item.path);
        if (file.exists()) {
            Intent shareIntent = new Intent();
            shareIntent.setAction("android.intent.action.SEND");
            shareIntent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(item.path)));
            shareIntent.putExtra("android.intent.extra.SUBJECT", file.getName());
            shareIntent.putExtra("android.intent.extra.TEXT", file.getName() + " - " + AppUtils.formatFileSizeAt(item.path));
            shareIntent.setType("*/*");
            Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.share_video));
            if (chooser != null) {
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Can't find share component to share", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(context, context.getString(R.string.not_exist_in_dir), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the rename dialog only for a path containing .mp4 anywhere, case-sensitively, e.g.
     * clip.mp4 but not CLIP.MP4. The dialog is prefilled with the name without extension, and
     * RenameCallable, when called, posts file_renamed so onEvent reloads the list.
     */
    final void renameFile(CaptureItem item) {
        if (item != null && context != null && item.path != null && !item.path.equals("") && item.path.contains(".mp4")) {
            String nameWithSuffix = new File(item.path).getName();
            String name = AppUtils.stripMp4Extension(nameWithSuffix);
            AppUtils.showRenameDialog(context, context.getString(R.string.rename), item.path, name, new RenameCallable(this));
        }
    }

    /**
     * OK hands the item to deleteFile through DeleteConfirmListener; cancel does nothing.
     */
    final void confirmDelete(CaptureItem item) {
        if (item == null || context == null) {
            return;
        }
        String title = context.getString(R.string.delete_video_title);
        String message = context.getString(R.string.delete_video_message);
        String confirm = context.getString(R.string.ok);
        String cancel = context.getString(R.string.cancel);
        DeleteConfirmListener confirmListener = new DeleteConfirmListener(this, item);
        NoOpDialogListener cancelListener = new NoOpDialogListener(this);
        AppUtils.showConfirmDialog(context, title, message, confirm, cancel, confirmListener, cancelListener);
    }

    /**
     * Returns quietly on a null item, an empty path, or a path that is not an existing file, and
     * shows nothing when deletion fails. On success it shows a toast and posts file_deleted
     * instead of reloading directly; onEvent rebuilds the list when that message arrives.
     */
    final void deleteFile(CaptureItem item) {
        if (item == null) {
            return;
        }
        String path = item.path;
        if (path == null || path.equals("") || !AppUtils.isExistingFile(path)) {
            return;
        }
        if (AppUtils.deleteFile(path)) {
            Toast.makeText(context, context.getString(R.string.deleted), Toast.LENGTH_SHORT).show();
            AppUtils.postMessageEvent("file_deleted");
        }
    }
}
