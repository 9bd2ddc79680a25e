/*
 * Floating overlay menu whose window can be dragged around the screen. It inflates the
 * floating_menu layout with a 5dp margin and wires four of its buttons to click listeners, each
 * holding this view and reading its context. The window position lives in layoutParams, shared
 * with the WindowManager: a touch down records where the finger sits inside the view, moves keep
 * that point under the finger, and lifting the finger stores the position in AppSettings,
 * separately for portrait and landscape.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FloatingMenuView extends LinearLayout implements View.OnTouchListener {
    Context context;

    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    private View contentView;
    private LinearLayout menuContainer;
    private LinearLayout expandedPanel;
    private ImageView updateShortcutButton;
    private ImageView captureVideoButton;
    private ImageView takePictureButton;
    private ImageView settingsButton;
    private ImageView homeButton;

    private int startX = 0;
    private int startY = 0;
    /**
     * Where the finger touched inside the view at ACTION_DOWN; subtracted from raw screen
     * coordinates so the window doesn't jump to put its corner under the finger.
     */
    private float touchOffsetX = 0;
    private float touchOffsetY = 0;
    private boolean dragging = false;
    /**
     * When true, a drag may start only at or above the top edge of expandedPanel; when false, any
     * touch starts one.
     */
    private boolean clampToPanel = false;

    public FloatingMenuView(Context context, WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
        super(context);

        this.context = context;
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;

        initViews();
    }

    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.floating_menu, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);//Wrap our view completely
        int floatingLayoutMargin = (int) AppUtils.dpToPx(context, 5.0F);
        params.setMargins(floatingLayoutMargin, floatingLayoutMargin, floatingLayoutMargin, floatingLayoutMargin);
        this.addView(contentView, params);

        this.setOnTouchListener(this);

        menuContainer = (LinearLayout) contentView.findViewById(R.id.menuContainer);
        expandedPanel = (LinearLayout) contentView.findViewById(R.id.expandedPanel);

        // Handles to our button
        updateShortcutButton = (ImageView) contentView.findViewById(R.id.updateShortcutButton);
        captureVideoButton = (ImageView) contentView.findViewById(R.id.captureVideoButton);
        takePictureButton = (ImageView) contentView.findViewById(R.id.takePictureButton);
        settingsButton = (ImageView) contentView.findViewById(R.id.settingsButton);
        homeButton = (ImageView) contentView.findViewById(R.id.homeButton);

        // Attach click listeners
        homeButton.setOnClickListener(new OpenMainClickListener(this));
        updateShortcutButton.setOnClickListener(new UpdateShortcutClickListener(this));
        captureVideoButton.setOnClickListener(new CaptureVideoClickListener(this));
        takePictureButton.setOnClickListener(new TakePictureClickListener(this));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (layoutParams == null) return false;

        // Example: a touch down at (30, 40) inside the view, then a move to raw (500, 600), puts
        // the window at (470, 560).
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                layoutParams.x = (int) motionEvent.getRawX() - (int) touchOffsetX;
                layoutParams.y = (int) motionEvent.getRawY() - (int) touchOffsetY;

                windowManager.updateViewLayout(FloatingMenuView.this, layoutParams);
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Cleared on every down, so each drag needs a fresh down inside the allowed area.
            dragging = false;

            if (isInsidePanel(motionEvent)) {
                dragging = true;
                touchOffsetX = motionEvent.getX();
                touchOffsetY = motionEvent.getY();
                startX = layoutParams.x;
                startY = layoutParams.y;
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (dragging) {
                // Portrait and landscape keep separate saved positions, chosen by the orientation
                // at the moment the finger lifts.
                if (AppUtils.isPortrait(context)) {
                    AppSettings.getInstance(context).setLastSavedFloatingPanelPortX(layoutParams.x);
                    AppSettings.getInstance(context).setLastSavedFloatingPanelPortY(layoutParams.y);
                } else {
                    AppSettings.getInstance(context).setLastSavedFloatingPanelLandX(layoutParams.x);
                    AppSettings.getInstance(context).setLastSavedFloatingPanelLandY(layoutParams.y);
                }
            }

            dragging = false;
        }
        return false;
    }

    /**
     * Compares the touch's y within this view with expandedPanel's top; an exception while reading
     * it counts as outside.
     */
    private boolean isInsidePanel(MotionEvent motionEvent) {
        if (clampToPanel) {
            try {
                float panelTop = this.expandedPanel.getTop();
                if (motionEvent.getY() <= panelTop) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        return true;
    }

    /**
     * Moves the window without saving the position; does nothing until both layoutParams and
     * windowManager are set.
     */
    public void moveTo(int x, int y) {
        if (layoutParams == null || windowManager == null) return;

        layoutParams.x = x;
        layoutParams.y = y;

        windowManager.updateViewLayout(this, layoutParams);
    }
}
