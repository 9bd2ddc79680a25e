/*
 * Draw-on-screen view: each touch gesture becomes a new Path paired with a fresh paint from the
 * owning activity, appended to the owner's parallel paths and paints lists, which onDraw renders
 * over the owner's background bitmap. Undo moves the last path and paint onto the owner's undo
 * lists and redo moves them back; each finished stroke clears both undo lists, so redo works only
 * until the next stroke ends.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

public class FingerPaintView extends View {

	private Canvas canvas;
	private Path path;
	private Paint paint;

	private float lastX;
	private float lastY;

	final FingerPaintActivity owner;

	Bitmap bitmap;

	public FingerPaintView(FingerPaintActivity owner, Context context) {
		super(context);

		this.owner = owner;

		initPath();

		owner.initPaint();

		paint = new Paint(Paint.DITHER_FLAG);

		owner.paths.add(path);
		owner.paints.add(owner.paint);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The bitmap is created only on the first size change, so later resizes keep it; touchUp
		// draws into its canvas, so a touch must not end before the view has been sized.
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.TRANSPARENT);
			canvas = new Canvas(bitmap);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(owner.backgroundBitmap, 0, 0, paint);
		owner.drawPaths(canvas);
	}

	private void touchStart(float x, float y) {
		initPath();
		owner.paths.add(path);

		owner.initPaint();
		owner.paints.add(owner.paint);

		path.reset();
		path.moveTo(x, y);

		lastX = x;
		lastY = y;
	}

	private void touchMove(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);

		// Moves under 4 pixels on both axes are ignored. Otherwise the curve uses the last point
		// as its control and ends at the midpoint: from (10,10) to (20,14) it ends at (15,12).
		if (dx >= 4 || dy >= 4) {
			path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);

			lastX = x;
			lastY = y;
		}
	}

	private void touchUp() {
		path.lineTo(lastX, lastY);
		canvas.drawPath(path, owner.paint);

		owner.undoPaths.clear();
		owner.undoPaints.clear();
	}

	private void initPath() {
		path = new Path();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStart(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touchUp();
			invalidate();
			break;
		}
		return true;
	}

	public void undo() {
		if (owner.paths.size() > 0) {
			owner.undoPaths.add(owner.paths.remove(owner.paths.size() - 1));
			owner.undoPaints.add(owner.paints.remove(owner.paints.size() - 1));
			invalidate();
		}
	}

	public void redo() {
		if (owner.undoPaths.size() > 0) {
			owner.paths.add(owner.undoPaths.remove(owner.undoPaths.size() - 1));
			owner.paints.add(owner.undoPaints.remove(owner.undoPaints.size() - 1));
			invalidate();
		}
	}

}
