/*
 * Lets the user draw on a saved screenshot and write the result back over the same file. The image
 * named by the "path" extra becomes backgroundBitmap, strokes are kept as parallel lists of paths
 * and paints, and saving paints the background and then every stroke onto a fresh bitmap of the
 * same size. The options menu routes to color picking, undo and redo on FingerPaintView, save,
 * share and cancel. The stroke color is kept in AppSettings, and every way of closing the activity
 * first opens the image tab.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import it.gmariotti.android.example.colorpicker.Utils;
import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class FingerPaintActivity extends BaseActivity {
    private Context context = this;
    //the drawing view
    private FingerPaintView drawingView;
    //drawing and canvas paint
    Paint paint;
    /**
     * paths and paints are parallel: paints.get(i) draws paths.get(i), so drawPaths needs paints
     * to be at least as long as paths.
     */
    ArrayList<Path> paths = new ArrayList<Path>();
    ArrayList<Path> undoPaths = new ArrayList<Path>();
    ArrayList<Paint> paints = new ArrayList<Paint>();
    ArrayList<Paint> undoPaints = new ArrayList<Paint>();

    /**
     * Read once when the activity is built; a value of 0 makes initPaint fall back to red.
     */
    private int currentColor = AppSettings.pickerColor;
    Bitmap backgroundBitmap;
    private String filePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BGService.startServiceSilently(context);
        AppSettings.getInstance(context).loadSettings();

        drawingView = new FingerPaintView(this, this);

        setContentView(drawingView);
        BGService.cancelScreenshotNotification(this);

        // initPaint runs even when loadImage has already finished the activity, and
        // onOptionsItemSelected uses paint without a null check.
        initEditor();
    }

    private void initEditor() {
        setupActionBar();
        loadImage();
        initPaint();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setTitle(context.getString(R.string.menu_fingerpaint));
    }

    final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        // 0 counts as no saved color, so a stored fully transparent black also comes out red.
        if (this.currentColor == 0) {
            paint.setColor(Color.RED);
        } else {
            paint.setColor(this.currentColor);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12);

        Log.d(MainActivity.TAG, "New paint");
    }

    /**
     * With no external storage or no intent the activity closes. An empty or missing path, or a
     * file that doesn't exist, returns quietly and leaves backgroundBitmap null, so later saves do
     * nothing; an unwritable file closes with a toast.
     */
    private void loadImage() {
        if (!AppUtils.isExternalStorageMounted()) {
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("path");
            if (filePath == null || filePath.equals("")) return;

            if (!AppUtils.isExistingFile(filePath)) {
                return;
            }

            if (!new File(filePath).canWrite()) {
                Toast.makeText(context, context.getString(R.string.err_msg_cannot_edit_file_locked), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            try {
                // BitmapFactory.decodeFile returns null for data it cannot decode instead of
                // throwing, so a broken image also leaves backgroundBitmap null.
                backgroundBitmap = BitmapFactory.decodeFile(filePath);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.err_msg_cannot_edit_file_locked), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Records the color and persists it through saveColor; paint itself is not changed here.
     */
    public void setColor(int newColor) {
        currentColor = newColor;
        saveColor();
    }

    /**
     * Draws the strokes in list order, so later ones cover earlier ones, and keeps the last
     * stroke's color as the current color. With no strokes nothing is drawn and the color stays as
     * it is.
     */
    void drawPaths(Canvas canvas) {
        if (canvas == null || paths == null) return;

        for (int i = 0; i != this.paths.size(); i++) {
            Path path = this.paths.get(i);
            Paint paint = this.paints.get(i);

            canvas.drawPath(path, paint);

            // save color of the last used paint
            if (paths.size() - 1 == i) {
                currentColor = paint.getColor();
                saveColor();
            }
        }
    }

    // implement Option Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The ids 9, 8, 1, 6, 7 and 10 are the cases of onOptionsItemSelected, so an id changed
        // here must change there too.
        menu.add(0, 9, Menu.NONE, context.getString(R.string.menu_save))
                .setShortcut('1', 's')
                .setIcon(R.drawable.ic_action_save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(0, 8, Menu.NONE, context.getString(R.string.menu_cancel))
                .setShortcut('2', 'x')
                .setIcon(R.drawable.ic_action_cancel)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(0, 1, Menu.NONE, context.getString(R.string.menu_image_colorpicker))
                .setShortcut('3', 'c')
                .setIcon(R.drawable.ic_action_color_settings)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(0, 6, Menu.NONE, context.getString(R.string.menu_image_undo))
                .setShortcut('4', 'u')
                .setIcon(R.drawable.ic_action_content_undo)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menu.add(0, 7, Menu.NONE, context.getString(R.string.menu_image_redo))
                .setShortcut('5', 'r')
                .setIcon(R.drawable.ic_action_content_redo)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // Item 10 is handled by saveImageAndShare, which writes the file and then shares it.
        menu.add(0, 10, Menu.NONE, context.getString(R.string.menu_drawing_shapes))
                .setShortcut('5', 'v')
                .setIcon(R.drawable.ic_action_edit)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Every selection first resets the paint to an opaque normal mode, so the translucent mode
        // of case 5 lasts only until the next menu choice.
        paint.setXfermode(null);   // remove ERASE style
        paint.setAlpha(255);       // remove TRANSLUCENT

        switch (item.getItemId()) {
            // finish() goes through the override below, so going up also opens the image tab.
            case android.R.id.home: {
                finish();
                break;
            }
            case 1: {
                showColorPicker();
                break;
            }
            case 6: {
                drawingView.undo();
                break;
            }
            case 7: {
                drawingView.redo();
                break;
            }
            case 5: {
                // SRC_ATOP with alpha 128 draws at half opacity and only where the destination
                // already has pixels.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                paint.setAlpha(128);
                break;
            }
            case 8: {
                cancel();
                break;
            }
            case 9: {
                saveImage();
                break;
            }
            case 10: {
                saveImageAndShare();
                break;
            }
            default: {
                ret = super.onOptionsItemSelected(item);
                break;
            }
        }

        return ret;
    }

    /**
     * Offers the colors from Utils.ColorUtils.colorChoiceEdit in five columns, preselects the
     * saved picker color and uses large swatches on tablets; the choice goes to
     * PaintColorSelectListener.
     */
    private void showColorPicker() {
        ColorPickerDialog cpd = ColorPickerDialog.newInstance(
                R.string.colorpicker_dialog,
                Utils.ColorUtils.colorChoiceEdit(context),
                AppSettings.pickerColor,
                5,
                Utils.isTablet(context) ? ColorPickerDialog.SIZE_LARGE : ColorPickerDialog.SIZE_SMALL
        );
        cpd.setOnColorSelectedListener(new PaintColorSelectListener(this));
        cpd.show(getFragmentManager(), "color");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Writes to AppSettings only when the color differs from the stored one, which skips a write
     * on every unchanged redraw.
     */
    private void saveColor() {
        if (currentColor != AppSettings.pickerColor) {
            AppSettings.getInstance(context).setPickerColor(currentColor);
        }
    }

    private void cancel() {
        finish();
    }

    /**
     * Needs a non-empty, writable path plus both bitmaps; otherwise it returns without any
     * message.
     */
    private void saveImage() {
        if (filePath == null || filePath.equals("")) return;

        File file = new File(filePath);
        if (!file.canWrite()) {
            return;
        }

        try {
            if (drawingView.bitmap != null && backgroundBitmap != null) {
                // The overlay copies the background's size and config, so the saved file keeps the
                // original dimensions.
                Bitmap bmOverlay = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), backgroundBitmap.getConfig());
                Canvas canvas = new Canvas(bmOverlay);
                canvas.drawBitmap(backgroundBitmap, new Matrix(), null);

                drawPaths(canvas);

                FileOutputStream out = new FileOutputStream(file);
                // The name is lowercased in a fixed locale, so IMG.PNG saves as PNG whatever the
                // device language; PNG is lossless and ignores the quality 80, while any other
                // name gets JPEG at 75.
                if (file.getName().toLowerCase(Locale.US).endsWith(".png")) {
                    bmOverlay.compress(Bitmap.CompressFormat.PNG, 80, out);
                } else {
                    bmOverlay.compress(Bitmap.CompressFormat.JPEG, 75, out);
                }
                out.close();

                Toast.makeText(context, context.getString(R.string.image_editor_saved_file), Toast.LENGTH_SHORT).show();
                // Sets BGService.listsNeedReload because the image on disk has changed.
                BGService.listsNeedReload = true;

                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the image just as saveImage does, then hands the file to AppUtils.shareFile instead
     * of closing, so the editor stays open after sharing.
     */
    private void saveImageAndShare() {
        if (filePath == null || filePath.equals("")) return;

        File file = new File(filePath);
        if (!file.canWrite()) {
            return;
        }

        try {
            if (drawingView.bitmap != null && backgroundBitmap != null) {
                Bitmap bmOverlay = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), backgroundBitmap.getConfig());
                Canvas canvas = new Canvas(bmOverlay);
                canvas.drawBitmap(backgroundBitmap, new Matrix(), null);

                drawPaths(canvas);

                FileOutputStream out = new FileOutputStream(file);
                if (file.getName().toLowerCase(Locale.US).endsWith(".png")) {
                    bmOverlay.compress(Bitmap.CompressFormat.PNG, 80, out);
                } else {
                    bmOverlay.compress(Bitmap.CompressFormat.JPEG, 75, out);
                }
                out.close();

                Toast.makeText(context, context.getString(R.string.image_editor_saved_file), Toast.LENGTH_SHORT).show();
                BGService.listsNeedReload = true;

                AppUtils.shareFile(context, file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        AppUtils.openImageTab(context);
        super.finish();
    }

    @Override
    protected void onResume() {
        // The floating panel stays hidden while this screen is in front and comes back in onPause.
        super.onResume();

        BGService.hideFloatingPanel();
    }

    @Override
    protected void onPause() {
        super.onPause();

        BGService.restoreFloatingPanel();
    }
}
