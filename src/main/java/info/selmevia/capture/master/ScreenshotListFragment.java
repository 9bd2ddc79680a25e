/*
 * Shows the screenshots folder as a grid, with a storage bar, a floating capture button and
 * per-file actions: open, share, paint, delete and details. onCreateView inflates the layout and
 * wires it through setupViews, which ends with reloadFiles scanning the folder into the
 * screenshots list that ScreenshotAdapter reads. The small listener classes call back into the
 * package-private methods here. EventBus events received while the fragment is started trigger
 * rescans and button refreshes. The activity field is set in onCreateView, and most methods expect
 * it to be non-null.
 */
package info.selmevia.capture.master;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class ScreenshotListFragment extends Fragment {
    /**
     * Context captured in onCreateView; the listener classes read it for strings, toasts and
     * dialogs.
     */
    Context activity;
    private View rootView;
    /**
     * Backing list shared with ScreenshotAdapter. reloadFiles clears and refills it in place,
     * newest file first.
     */
    ArrayList<MediaEntry> screenshots = new ArrayList<MediaEntry>();
    private ScreenshotAdapter adapter;
    /**
     * Package-private because the adapter reads its column count to size thumbnails.
     */
    GridView gridView;
    private TextView headerText;
    private RelativeLayout emptyView;
    private FloatingActionButton fab;
    private LinearLayout storageLayout;
    private TextView warningText;
    private ImageView iconView;
    private TextView storageText;
    private TextView pathText;
    private ImageView settingsButton;
    private ImageView moreButton;
    /**
     * Screen height divided by width, computed in onCreateView. The adapter multiplies each
     * thumbnail width by it, so a 1080x1920 portrait screen gives about 1.78 and cells taller than
     * they are wide.
     */
    float aspectRatio;
    
    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static ScreenshotListFragment newInstance() {
        ScreenshotListFragment fragment = new ScreenshotListFragment();
        
        Bundle args = new Bundle();
        fragment.setArguments(args);
        
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initState();
    }
    
    /**
     * Recomputed only in onCreateView; onConfigurationChanged updates the columns but leaves this
     * value as it was.
     */
    private void updateAspectRatio() {
        aspectRatio = (float)AppUtils.getScreenHeight(getActivity()) / (float)AppUtils.getScreenWidth(getActivity());
    }
    
    private void initState() {
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // activity must be set before setupViews, because the bindings and reloadFiles read
        // strings through it.
        activity = getActivity();
        updateAspectRatio();
        rootView = inflater.inflate(R.layout.fragment_screenshot_list, container, false);
        
        setupViews();

        return rootView;
    }
    
    /**
     * The button is set up before the grid so that the rescan at the end of bindViews runs with
     * every view already in place.
     */
    private void setupViews() {
        setupFab();
        bindViews();
    }
    
    private void bindViews() {
        headerText = (TextView)rootView.findViewById(R.id.headerText);
        emptyView = (RelativeLayout)rootView.findViewById(R.id.emptyView);
        gridView = (GridView)rootView.findViewById(R.id.screenshotGridView);
        // The grid shows emptyView whenever the adapter reports zero items, including when the
        // folder can't be read.
        gridView.setEmptyView(emptyView);
        
        // bindStorageViews must run before reloadFiles, because updateStorageText does nothing
        // while storageLayout is still null.
        setupHeader();
        bindStorageViews();
        
        // The adapter is created before the first reloadFiles, so that call's notifyDataSetChanged
        // reaches it.
        adapter = new ScreenshotAdapter(this, activity, R.layout.gridview_screenshot_item);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new ScreenshotItemClickListener(this));

        // Columns follow the orientation at creation time; onConfigurationChanged handles later
        // rotations.
        if (!AppUtils.isPortrait(activity)) {
            if (gridView != null) {
                gridView.setNumColumns(AppUtils.getLandscapeColumnCount(activity));
            }
        } else {
            if (gridView != null) {
                gridView.setNumColumns(AppUtils.getPortraitColumnCount(activity));
            }
        }
        
        reloadFiles();
    }
    
    /**
     * The warning text is touched only when the floating shortcut setting is on: one of two
     * device-specific tips is shown when AppUtils detects that device maker, otherwise it is
     * hidden. When the setting is off, the view keeps its layout default.
     */
    private void setupHeader() {
        if (headerText != null) {
            headerText.setText(activity.getString(R.string.tab_screenshots));
        }
        
        if (AppSettings.floatingButtonShortCut) {
            boolean isXiaomi = AppUtils.isXiaomiDevice();
            boolean isHuawei = AppUtils.isHuaweiDevice();
            warningText = (TextView)rootView.findViewById(R.id.warningText);
            
            if (isXiaomi) {
                warningText.setText(activity.getString(R.string.tips_desc_xioami));
                warningText.setVisibility(View.VISIBLE);
            } else if (isHuawei) {
                warningText.setText(activity.getString(R.string.tips_desc_huawei));
                warningText.setVisibility(View.VISIBLE);
            } else {
                warningText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the empty-statistics text when the folder isn't ready or its size is 0, and otherwise
     * "storage used" followed by the formatted byte size. It does nothing before bindStorageViews
     * has set storageLayout. Any exception is only printed, so a failing size query leaves the
     * previous text in place.
     */
    public void updateStorageText() {
        try {
            if (storageLayout != null) {
                if (AppUtils.captureDirReady(true)) {
                    long folderSize = AppUtils.getScreenshotFolderSize();
                    
                    if (folderSize == 0) {
                        storageText.setText(activity.getString(R.string.storage_statistics_empty));
                    } else {
                        String sizeText = AppUtils.formatByteSize(folderSize);
                        storageText.setText(activity.getString(R.string.storage_used) + " " + sizeText);
                    }
                   
                } else {
                    storageText.setText(activity.getString(R.string.storage_statistics_empty));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Looks up the storage bar's views and starts it with the empty-statistics text. The path line
     * shows the capture directory, or a parenthesised cannot-access message when the directory
     * isn't ready.
     */
    private void bindStorageViews() {
        if (rootView != null) {
            storageLayout = (LinearLayout)rootView.findViewById(R.id.storageLayout);
            iconView = (ImageView)rootView.findViewById(R.id.iconView);
            storageText = (TextView)rootView.findViewById(R.id.titleText);
            pathText = (TextView)rootView.findViewById(R.id.pathText);
            
            storageText.setText(activity.getString(R.string.storage_statistics_empty));
            if (AppUtils.captureDirReady(true)) {
                pathText.setText(AppUtils.getScreenshotDir());
            } else {
                pathText.setText("(" + activity.getString(R.string.cannot_access_path) + ")");
            }
            
            
            settingsButton = (ImageView)rootView.findViewById(R.id.settingsButton);
            settingsButton.setOnClickListener(new ScreenshotSettingsClickListener(this));
            
            moreButton = (ImageView)rootView.findViewById(R.id.moreButton);
            // A tap anywhere on the storage bar opens the more menu; showMoreMenu anchors that
            // popup at the more button.
            storageLayout.setOnClickListener(new MoreClickListener(this));
        }
    }

    /**
     * Does nothing for a null context; otherwise starts the screenshot settings activity from this
     * fragment.
     */
    void openSettings(Context activity) {
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, ScreenshotSettingActivity.class);
            startActivity(intent);
        }
    }
    
    /**
     * The argument is only checked for null; the popup itself is built from the activity field.
     */
    void showMoreMenu(Context activity) {
        if (activity != null) {
            PopupMenu popup = new PopupMenu(this.activity, rootView.findViewById(R.id.moreButton));
            popup.getMenuInflater().inflate(R.menu.menu_screenshot_tab_more, popup.getMenu());

            popup.setOnMenuItemClickListener(new MoreMenuClickListener(this));

            popup.show();
        }
    }
    
    /**
     * Shows an OK/No dialog. OK runs deleteAllFiles through DeleteAllConfirmListener, and No does
     * nothing.
     */
    final void confirmDeleteAll() {
        String title = activity.getString(R.string.title_delete_all);
        String message = activity.getString(R.string.msg_delete_all);
        String btnStr = activity.getString(R.string.btn_ok);
        String btnNo = activity.getString(R.string.btn_no);

        DialogInterface.OnClickListener listener = new DeleteAllConfirmListener(this);
        DialogInterface.OnClickListener cancelListener = new DeleteAllCancelListener(this);
        
        AppUtils.showConfirmDialog(activity, title, message, btnStr, btnNo, listener, cancelListener);
    }
    
    /**
     * Deletes only files whose lowercased name ends in .jpg or .png, so SHOT.PNG matches and other
     * files stay. A failed delete is ignored, and reloadFiles then shows whatever remains. If the
     * folder isn't ready, only a toast appears.
     */
    final void deleteAllFiles() {
        if (AppUtils.captureDirReady(true)) {
            String path = AppUtils.getScreenshotDir();
            File dir = new File(path);
            File[] filelist = dir.listFiles();
            
            for (File f : filelist) {
                if (f.getName().toLowerCase(Locale.US).endsWith(".jpg")
                        || f.getName().toLowerCase(Locale.US).endsWith(".png")) {
                    f.delete();
                }
            }
            reloadFiles();
            
        } else {
            Toast.makeText(activity, activity.getString(R.string.cannot_access_path), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null item shows no dialog. The confirm listener keeps this item, so the deletion targets
     * the entry that was tapped even if the list changes in the meantime.
     */
    void confirmDelete(MediaEntry item) {
        if (item != null) {
            String title = activity.getString(R.string.title_delete_this);
            String message = activity.getString(R.string.msg_delete_this);
            String btnStr = activity.getString(R.string.btn_ok);
            String btnNo = activity.getString(R.string.btn_no);

            DialogInterface.OnClickListener listener = new DeleteFileConfirmListener(this, item);
            DialogInterface.OnClickListener cancelListener = new DeleteFileCancelListener(this);
            
            AppUtils.showConfirmDialog(activity, title, message, btnStr, btnNo, listener, cancelListener);
        }
    }

    /**
     * Rejects a null item or context and a null or empty path. It shows a toast if the file is
     * gone, and otherwise builds a dialog with the name, size, path, last-modified time and pixel
     * dimensions.
     */
    void showDetails(MediaEntry item) {
        if (item == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (item.path == null || item.path.equals("")) {
            return;
        }
        
        File file = new File(item.path);
        if (file.exists()) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflating against gridView without attaching gives the dialog view its layout
            // parameters.
            View detailsView = inflater.inflate(R.layout.dialog_fragment_image_details, gridView, false);
            
            // show file name
            TextView detailsTextName = (TextView) detailsView.findViewById(R.id.titleText);
            detailsTextName.setText(file.getName());
            
            // show file size
            TextView detailsTextSizeValue = (TextView) detailsView.findViewById(R.id.detailsText2);
            detailsTextSizeValue.setText(AppUtils.formatFileSizeAt(item.path));
            
            // show path
            TextView detailsTextPathValue = (TextView) detailsView.findViewById(R.id.detailsText3);
            detailsTextPathValue.setText(item.path);
            
            // show last modified date
            TextView detailsTextDateTaken = (TextView) detailsView.findViewById(R.id.detailsText4);
            detailsTextDateTaken.setText(DateUtils.formatDateTime(activity, file.lastModified(), DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL));
            
            // show image size
            TextView detailsTextImageSize = (TextView) detailsView.findViewById(R.id.detailsText5);
            LinearLayout detailsLayoutImageSize = (LinearLayout)detailsView.findViewById(R.id.detailsLayout5);
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reading bounds only decodes the image header, so no bitmap memory is allocated
                // just to get the dimensions.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(item.path, options);
                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;
                detailsTextImageSize.setText(imageHeight + "x" + imageWidth);
            } catch (Exception ex) {
                detailsTextImageSize.setText("-");
            }
            
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            
            alertDialogBuilder
                    .setTitle(getString(R.string.title_details))
                    .setView(detailsView)
                    .setPositiveButton(getString(R.string.btn_close), new DetailsDialogListener(this));
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
           
        } else {
            Toast.makeText(activity, activity.getString(R.string.file_is_deleted), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Uses the same guards as showDetails, then opens the gallery viewer with the path under the
     * "filename" extra; a file that has since disappeared gets a toast instead.
     */
    final void openFile(MediaEntry item) {
        if (item == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (item.path == null || item.path.equals("")) {
            return;
        }
        
        File file = new File(item.path);
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setClass(activity, GalleryFileActivity.class);
            intent.putExtra("filename", item.path);
            startActivity(intent);

        } else {
            Toast.makeText(activity, activity.getString(R.string.file_is_deleted), Toast.LENGTH_SHORT).show();
        }
    }
    
    final void shareFile(MediaEntry item) {
        if (item == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (item.path == null || item.path.equals("")) {
            return;
        }
        
        File file = new File(item.path);
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.path)));
            intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
            intent.putExtra(Intent.EXTRA_TEXT, file.getName() + " - " + AppUtils.formatFileSizeAt(item.path));
            
            intent.setType("*/*");
            
            Intent chooser = Intent.createChooser(intent, activity.getString(R.string.share_file));
            if (chooser != null) {
                try {
                    // A missing share handler is caught here and reported with a toast instead of
                    // ending the app.
                    startActivity(chooser);
                } catch (ActivityNotFoundException error) {
                    Toast.makeText(activity, "Can't find share component to share", Toast.LENGTH_SHORT).show();
                }
            }
            
        } else {
            Toast.makeText(activity, activity.getString(R.string.file_is_deleted), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Relies on AppUtils.isExistingFile for the path check, then starts the paint editor with the
     * path under the "path" extra.
     */
    final void openPaintEditor(MediaEntry item) {
        if (item != null) {
            String path = item.path;
            if (AppUtils.isExistingFile(path)) {
                Intent intent = new Intent();
                intent.setClass(activity, FingerPaintActivity.class);
                intent.putExtra("path", path);
                startActivity(intent);

            } else {
                Toast.makeText(activity, activity.getString(R.string.file_is_deleted), Toast.LENGTH_SHORT).show();
            }
         }
    }
    
    /**
     * Rescans the capture folder into screenshots. The list is cleared first, so an unreadable
     * folder yields an empty list rather than stale entries.
     */
    final void reloadFiles() {
        screenshots.clear();
        if (AppUtils.captureDirReady(true)) {
            String path = AppUtils.getScreenshotDir();
            File dir = new File(path);
            if (dir.exists() && dir.isDirectory()) {
                File[] filelist = dir.listFiles();
                
                // Newest first: the comparator returns -1 when the first file was modified later,
                // so times 200 and 100 sort as 200, 100. Explicit comparisons avoid casting a long
                // difference to int.
                Arrays.sort(filelist, new Comparator<File>() {

                    @Override
                    public int compare(File object1, File object2) {
                        if (object1.lastModified() > object2.lastModified()) {
                            return -1;

                        } else if (object1.lastModified() < object2.lastModified()) {
                            return 1;

                        } else  {
                            return 0;
                        }
                    }
                    
                });
                
                for (File f : filelist) {
                    // Keeps readable .jpg and .png files only, storing the name, absolute path and
                    // modification time.
                    if ((f.getName().toLowerCase(Locale.US).endsWith(".jpg")
                            || f.getName().toLowerCase(Locale.US).endsWith(".png"))
                            && f.canRead()) {
                        MediaEntry e = new MediaEntry();
                        e.name = f.getName();
                        e.path = f.getAbsolutePath();
                        e.timestamp = f.lastModified();
                        screenshots.add(e);
                    }
                }
                
                // adapter is null until bindViews creates it, so calls before then only fill the
                // list.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // The storage statistics are refreshed after every rescan, whichever branch ran.
        updateStorageText();
    }
    
    /**
     * The button starts hidden, and updateFabState then decides its visibility from the floating
     * shortcut setting.
     */
    private void setupFab() {
        fab = (FloatingActionButton)rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new FabClickListener(this));
        fab.setVisibility(View.GONE);
        updateFabState();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The subscription lasts from onStart to onStop, so events are delivered only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    
    @Override
    public void onResume() {
        // Refreshes the button and storage text on every resume, since recording or capturing may
        // have changed while the fragment was paused.
        updateFabState();
        updateStorageText();
        super.onResume();
    }
    
    /**
     * event bus
     */
    public void onEvent(TextHolder x) {
        if (x.value.equals("take_picture_complete")) {
            reloadFiles();
            updateFabState();
            
        } else if (x.value.equals("record_complete")) {
            updateFabState();
            
        } else if (x.value.equals("request_start_recording")) {
            updateFabState();
            
        }
    }
    
    /**
     * Does nothing before setupFab has run. The icon is the same in every state, and the button is
     * enabled only when neither a recording nor a capture is running.
     */
    public void updateFabState() {
        if (fab != null) {
            if (!BGService.isRecording()) {
                fab.setImageResource(R.drawable.ic_icon_fab_take_screenshot);
                if (BGService.isImageCapturing()) {
                    fab.setEnabled(false);
                } else {
                    fab.setEnabled(true);
                }
            } else {
                fab.setImageResource(R.drawable.ic_icon_fab_take_screenshot);
                fab.setEnabled(false);
            }
            
            // The button is visible only while the floating shortcut setting is off.
            if (AppSettings.floatingButtonShortCut) {
                fab.setVisibility(View.GONE);
            } else {
                fab.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the column count changes on rotation; thumbnail heights keep using the aspectRatio
        // from onCreateView.
        updateGridColumns(newConfig);
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Landscape uses getLandscapeColumnCount. Every other orientation value, including undefined,
     * uses getPortraitColumnCount.
     */
    public void updateGridColumns(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (gridView != null) {
                gridView.setNumColumns(AppUtils.getLandscapeColumnCount(activity));
            }
        } else {
            if (gridView != null) {
                gridView.setNumColumns(AppUtils.getPortraitColumnCount(activity));
            }
        }
    }
}
