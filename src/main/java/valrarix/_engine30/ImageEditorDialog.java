/*
 * The image editor: the picked image under a crop frame that moves and resizes by touch, turned a
 * quarter either way by the rotate buttons. OK keeps the framed part of the image, resized by the
 * scale, for the dismiss listener to read through getCroppedImage; cancel leaves it null.
 */
package valrarix._engine30;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class ImageEditorDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {
	private final ImageView imageView;
	private final CropImageView cropView;
	// The frame's border lies outside the crop; touches that far outside an edge still grab it.
	private final Rect framePadding = new Rect();
	private float scale = 1;
	private Bitmap original;
	private Bitmap image;
	private Bitmap croppedImage = null;

	public ImageEditorDialog(Context context) {
		super(context);
		setContentView(LayoutIds.dialog_image_editor);

		cropView = new CropImageView(context);
		cropView.setBackgroundResource(DrawableIds.crop_frame);
		cropView.getBackground().getPadding(framePadding);
		// The image shows inside the frame's border; the frame spans the image view, border and all.
		imageView = new ImageView(context);
		imageView.setId(View.generateViewId());
		imageView.setAdjustViewBounds(true);
		imageView.setPadding(framePadding.left, framePadding.top, framePadding.right, framePadding.bottom);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int rule : new int[] { RelativeLayout.ALIGN_LEFT, RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_RIGHT, RelativeLayout.ALIGN_BOTTOM }) {
			params.addRule(rule, imageView.getId());
		}

		ViewGroup layout = (ViewGroup)findViewById(ViewIds.dialog_image_editor_image_layout);
		layout.addView(imageView);
		layout.addView(cropView, params);
		layout.setOnTouchListener(this);

		int[] buttons = { ViewIds.dialog_image_editor_rotate_ccw, ViewIds.dialog_image_editor_rotate_cw, ViewIds.dialog_image_editor_help,
				ViewIds.dialog_image_editor_reset, ViewIds.dialog_image_editor_cancel, ViewIds.dialog_image_editor_ok };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setDim(float dim) {
		getWindow().setDimAmount(dim);
	}

	public void setImage(Bitmap bitmap) {
		original = bitmap;
		show(bitmap);
	}

	public Bitmap getCroppedImage() {
		return croppedImage;
	}

	private void show(Bitmap bitmap) {
		image = bitmap;
		imageView.setImageBitmap(bitmap);
		cropView.reset();
	}

	private void rotate(float degrees) {
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		show(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The frame is a child of the touched layout, so the event is already in its parent's
		// coordinates.
		cropView.handleTouch(event, 0, 0, framePadding);
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.dialog_image_editor_rotate_ccw) {
			rotate(-90);
		} else if (id == ViewIds.dialog_image_editor_rotate_cw) {
			rotate(90);
		} else if (id == ViewIds.dialog_image_editor_help) {
			Toast.makeText(getContext(), StringResources.dialog_image_editor_help, Toast.LENGTH_LONG).show();
		} else if (id == ViewIds.dialog_image_editor_reset) {
			show(original);
		} else if (id == ViewIds.dialog_image_editor_cancel) {
			dismiss();
		} else if (id == ViewIds.dialog_image_editor_ok) {
			// From the frame in view pixels to the image's pixels
			float toImage = (float)image.getWidth() / (imageView.getWidth() - framePadding.left - framePadding.right);
			int x = (int)(cropView.getXOffset() * toImage);
			int y = (int)(cropView.getYOffset() * toImage);
			int width = Math.min((int)((cropView.getWidth() - framePadding.left - framePadding.right) * toImage), image.getWidth() - x);
			int height = Math.min((int)((cropView.getHeight() - framePadding.top - framePadding.bottom) * toImage), image.getHeight() - y);
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			croppedImage = Bitmap.createBitmap(image, x, y, width, height, matrix, true);
			dismiss();
		}
	}
}
