package meltavik.best.libcamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import meltavik.best.libcamera.R;
import meltavik.best.libcamera.view.camerafilterbar.FilterArtManager;
import meltavik.best.libcamera.view.camerafilterbar.FilterBarView;
import meltavik.best.libcamera.widget.CameraFisheyeBottomBar;
import meltavik.best.libcamera.widget.CameraFisheyeBottomBar.FisheyeStyle;
import meltavik.best.libcamera.widget.CameraMirrorBottomBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.nordavia.instafilter.GPUFilter;
import org.nordavia.lib.bitmap.DMBitmapUtil;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.resource.DMWBRes;
import org.nordavia.lib.sysutillib.DMPreferencesUtil;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

/**
 * Camera screen. Each preview frame is turned upright (mirrored for the front camera), given the
 * mirror or fisheye layout chosen in its bar and run through the filter chosen in the filter bar
 * by the GPU layer before it shows. The shutter runs the next frame the same way at full size,
 * mirrors a front photo only when the "frontmirror" setting is open, stamps the time when
 * "time_stamp" is open, saves it and opens getPreviewActivity() with the photo's path (extra
 * "path") and getCameraShareActivity()'s name (extra "share_activity").
 */
public abstract class TemplateCameraActivity extends AppCompatActivity implements Camera.PreviewCallback {

	/** Time stamp patterns by the index the setting screen stores under "time_format". */
	private static final String[] TIME_FORMATS = {"MM-dd-yy hh:mm a", "yyyy-MM-dd hh:mm a", "MM/dd/yy hh:mm a", "MM/dd/yyyy hh:mm a", "MM.dd.yyyy hh:mm a"};
	/** Preview frames are shown at half size; photos use every pixel. */
	private static final int PREVIEW_STEP = 2;
	private static final int MESH = 16;

	private Camera camera;
	private SurfaceTexture previewTexture;
	private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
	private int cameraOrientation;
	private int frameWidth, frameHeight;
	private boolean filtering, shotRequested;
	private Bitmap lastFrame;

	private ImageView preview;
	private FilterBarView filterBar;
	private CameraFisheyeBottomBar fisheyeBar;
	private CameraMirrorBottomBar mirrorBar;
	private GPUImageFilter filter;
	/** The chosen fisheye style while the fisheye bar shows, else null. */
	private FisheyeStyle fisheyeStyle;
	/** The chosen mirror layout while the mirror bar shows, else 0. */
	private int mirrorStyle;
	private boolean flipped;

	public abstract Class getPreviewActivity();

	public abstract Class getCameraShareActivity();

	public abstract Class getCameraSettingActivity();

	protected abstract void onPhotoSelectClicked();

	public abstract void logCameraClick();

	public void onCameraBackImpl() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_camera);
		preview = findViewById(R.id.camera_preview);
		fisheyeBar = findViewById(R.id.camera_fisheye_bar);
		mirrorBar = findViewById(R.id.camera_mirror_bar);
		filter = FilterArtManager.CameraFilterFactory.createFilter(this, FilterArtManager.getInstance(this).getSelectRes().getCameraFilterType());

		findViewById(R.id.camera_back).setOnClickListener(v -> onCameraBackImpl());
		findViewById(R.id.camera_setting).setOnClickListener(v -> startActivity(new Intent(this, getCameraSettingActivity())));
		findViewById(R.id.camera_photo).setOnClickListener(v -> onPhotoSelectClicked());
		findViewById(R.id.camera_shutter).setOnClickListener(v -> takePicture());
		findViewById(R.id.camera_switch).setOnClickListener(v -> switchCamera());
		findViewById(R.id.camera_filter).setOnClickListener(v -> showFilterBar(true));
		findViewById(R.id.camera_fisheye).setOnClickListener(v -> showEffectBar(true));
		findViewById(R.id.camera_mirror).setOnClickListener(v -> showEffectBar(false));
		fisheyeBar.setOnFisheyeStyleChangeListener(style -> fisheyeStyle = style);
		mirrorBar.setCameraStyleListener(new CameraMirrorBottomBar.CameraStyleListener() {
			@Override
			public void clickMirror() {
				flipped = !flipped;
			}

			@Override
			public void selectMirrorStyle(int style) {
				mirrorStyle = style;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (filterBar != null) {
			filterBar.dispose();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		onCameraBackImpl();
	}

	/**
	 * Opens the camera facing cameraFacing (else the first one) and starts its preview frames. With
	 * no camera, or one that cannot be opened, the screen says so and closes.
	 */
	private void openCamera() {
		int count = Camera.getNumberOfCameras();
		int id = count > 0 ? 0 : -1;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == cameraFacing) {
				id = i;
			}
		}
		try {
			Camera.getCameraInfo(id, info);
			cameraFacing = info.facing;
			cameraOrientation = info.orientation;
			camera = Camera.open(id);
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size best = parameters.getPreviewSize();
			for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
				if (size.width <= 1280 && size.width * size.height > best.width * best.height) {
					best = size;
				}
			}
			parameters.setPreviewSize(best.width, best.height);
			camera.setParameters(parameters);
			frameWidth = best.width;
			frameHeight = best.height;
			previewTexture = new SurfaceTexture(0);
			camera.setPreviewTexture(previewTexture);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			releaseCamera();
			Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (previewTexture != null) {
			previewTexture.release();
			previewTexture = null;
		}
	}

	private void switchCamera() {
		if (Camera.getNumberOfCameras() > 1) {
			cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
			releaseCamera();
			openCamera();
		}
	}

	private void takePicture() {
		if (camera == null) {
			return;
		}
		logCameraClick();
		if ("open".equals(DMPreferencesUtil.get(this, "setting", "shutter_sound"))) {
			new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
		}
		shotRequested = true;
	}

	/**
	 * A frame that comes while the GPU layer still works on the one before is dropped.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (filtering) {
			return;
		}
		final boolean shot = shotRequested;
		shotRequested = false;
		boolean front = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		boolean mirror = front && (!shot || !"close".equals(DMPreferencesUtil.get(this, "setting", "frontmirror")));
		Bitmap frame = upright(data, shot ? 1 : PREVIEW_STEP, mirror != flipped);
		if (mirrorStyle != 0) {
			frame = mirror(frame, mirrorStyle);
		}
		if (fisheyeStyle != null) {
			frame = fisheye(frame, fisheyeStyle);
		}
		lastFrame = frame;
		filtering = true;
		GPUFilter.asyncFilterForFilter(frame, filter, filtered -> {
			filtering = false;
			if (shot) {
				handOn(filtered);
			} else {
				preview.setImageBitmap(filtered);
			}
		});
	}

	/**
	 * The NV21 frame as an ARGB bitmap of every step-th pixel, turned upright for the way the camera
	 * is mounted and the screen is turned, and mirrored left to right when asked.
	 */
	private Bitmap upright(byte[] nv21, int step, boolean mirror) {
		int w = frameWidth / step, h = frameHeight / step;
		int[] argb = new int[w * h];
		for (int y = 0; y < h; y++) {
			int row = y * step * frameWidth, uv = frameWidth * frameHeight + (y * step / 2) * frameWidth;
			for (int x = 0; x < w; x++) {
				int lum = Math.max((nv21[row + x * step] & 0xff) - 16, 0) * 1192;
				int v = (nv21[uv + (x * step & ~1)] & 0xff) - 128, u = (nv21[uv + (x * step & ~1) + 1] & 0xff) - 128;
				argb[y * w + x] = 0xff000000 | clamp(lum + 1634 * v) << 16 | clamp(lum - 833 * v - 400 * u) << 8 | clamp(lum + 2066 * u);
			}
		}
		int display = getWindowManager().getDefaultDisplay().getRotation() * 90;
		Matrix matrix = new Matrix();
		matrix.postRotate(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? cameraOrientation + display : cameraOrientation - display);
		if (mirror) {
			matrix.postScale(-1, 1);
		}
		return Bitmap.createBitmap(Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888), 0, 0, w, h, matrix, true);
	}

	private static int clamp(int value) {
		return Math.min(Math.max(value >> 10, 0), 255);
	}

	/**
	 * The mirror bar's layouts: LR and TB keep the left or top half and mirror it into the other,
	 * TB_INVERTED keeps the bottom half; LR_THIN and THREE put the whole frame two or three times
	 * side by side, every other copy mirrored; FOUR mirrors the top left quarter into all four.
	 */
	private static Bitmap mirror(Bitmap src, int style) {
		int w = src.getWidth(), h = src.getHeight();
		switch (style) {
			case CameraMirrorBottomBar.CAMERA_BTTOM_STYLE_LR:
				return grid(src, new Rect(0, 0, w / 2, h), 2, 1, false);
			case CameraMirrorBottomBar.CAMERA_BTTOM_STYLE_TB:
				return grid(src, new Rect(0, 0, w, h / 2), 1, 2, false);
			case CameraMirrorBottomBar.CAMERA_BTTOM_STYLE_LR_THIN:
				return grid(src, new Rect(0, 0, w, h), 2, 1, false);
			case CameraMirrorBottomBar.CAMERA_BTTOM_STYLE_THREE:
				return grid(src, new Rect(0, 0, w, h), 3, 1, false);
			case CameraMirrorBottomBar.CAMERA_BTTOM_STYLE_FOUR:
				return grid(src, new Rect(0, 0, w / 2, h / 2), 2, 2, false);
			default:
				return grid(src, new Rect(0, h / 2, w, h), 1, 2, true);
		}
	}

	/**
	 * Draws the part "from" of src into each cell of a cols x rows grid, mirrored left to right in
	 * every other column and top to bottom in every other row (starting with the first row when
	 * flipFirstRow).
	 */
	private static Bitmap grid(Bitmap src, Rect from, int cols, int rows, boolean flipFirstRow) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		float cellWidth = src.getWidth() / (float) cols, cellHeight = src.getHeight() / (float) rows;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				RectF to = new RectF(c * cellWidth, r * cellHeight, (c + 1) * cellWidth, (r + 1) * cellHeight);
				canvas.save();
				canvas.scale(c % 2 == 1 ? -1 : 1, (r % 2 == 1) != flipFirstRow ? -1 : 1, to.centerX(), to.centerY());
				canvas.drawBitmap(src, from, to, null);
				canvas.restore();
			}
		}
		return out;
	}

	/**
	 * Bulges the frame like a fisheye lens: each point moves out from the centre to the square root
	 * of its distance. NORMAL bends the whole frame; the others bend it into the circle that fits
	 * the frame, on black, on white or on a blurred copy of the frame.
	 */
	private static Bitmap fisheye(Bitmap src, FisheyeStyle style) {
		int w = src.getWidth(), h = src.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		if (style == FisheyeStyle.FISHEYE_BLACK || style == FisheyeStyle.FISHEYE_WHITE) {
			canvas.drawColor(style == FisheyeStyle.FISHEYE_BLACK ? Color.BLACK : Color.WHITE);
		} else if (style == FisheyeStyle.FISHEYE_BLUR) {
			canvas.drawBitmap(Bitmap.createScaledBitmap(Bitmap.createScaledBitmap(src, w / 16 + 1, h / 16 + 1, true), w, h, true), 0, 0, null);
		}
		float cx = w / 2f, cy = h / 2f, half = (float) Math.hypot(cx, cy);
		float radius = style == FisheyeStyle.FISHEYE_NORMAL ? half : Math.min(cx, cy);
		float[] verts = new float[(MESH + 1) * (MESH + 1) * 2];
		int i = 0;
		for (int y = 0; y <= MESH; y++) {
			for (int x = 0; x <= MESH; x++) {
				float dx = x * w / (float) MESH - cx, dy = y * h / (float) MESH - cy;
				float r = (float) Math.hypot(dx, dy) / half;
				float scale = r == 0 ? 0 : (float) Math.sqrt(r) * radius / (r * half);
				verts[i++] = cx + dx * scale;
				verts[i++] = cy + dy * scale;
			}
		}
		canvas.drawBitmapMesh(src, MESH, MESH, verts, 0, null, 0, null);
		return out;
	}

	/**
	 * Stamps the time when the setting asks, saves the photo as JPEG and opens the preview screen.
	 */
	private void handOn(Bitmap photo) {
		if ("open".equals(DMPreferencesUtil.get(this, "setting", "time_stamp"))) {
			String format = DMPreferencesUtil.get(this, "setting", "time_format");
			photo = photo.copy(Bitmap.Config.ARGB_8888, true);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(getResources().getColor(R.color.camera_accent));
			paint.setTextSize(photo.getWidth() / 24f);
			paint.setTextAlign(Paint.Align.RIGHT);
			String time = new SimpleDateFormat(TIME_FORMATS[format == null ? 0 : Integer.parseInt(format)], Locale.US).format(new Date());
			new Canvas(photo).drawText(time, photo.getWidth() * 0.96f, photo.getHeight() * 0.96f, paint);
		}
		File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (IOException e) {
			Toast.makeText(this, R.string.camera_save_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, getPreviewActivity());
		intent.putExtra("path", file.getAbsolutePath());
		intent.putExtra("share_activity", getCameraShareActivity().getName());
		startActivity(intent);
	}

	/**
	 * Shows the filter bar (made on first use, its thumbnails from the latest frame) in place of
	 * the shutter row, or hides it again.
	 */
	private void showFilterBar(boolean show) {
		if (show && filterBar == null) {
			final FilterArtManager manager = FilterArtManager.getInstance(this);
			int height = DMScreenInfoUtil.dip2px(this, 145);
			filterBar = new FilterBarView(this, DMBitmapUtil.sampeZoomFromBitmap(lastFrame, height / 2), manager.getCurrentselect_index(), height);
			filterBar.setOnFilterBarViewListener(new FilterBarView.OnFilterBarViewListener() {
				@Override
				public void resourceFilterChanged(DMWBRes res, String id, int idx, int postion) {
					manager.setCurrentselect_index(postion);
					filter = FilterArtManager.CameraFilterFactory.createFilter(TemplateCameraActivity.this, ((FilterArtManager.CameraGPUFilterRes) res).getCameraFilterType());
				}

				@Override
				public void onFilterBarLikeWhich() {
					// The bar stores the like itself; the preview does not change.
				}

				@Override
				public void onFilterBarShutter() {
					takePicture();
				}

				@Override
				public void onFilterBarDisappear() {
					showFilterBar(false);
				}
			});
			((FrameLayout) findViewById(R.id.camera_filter_container)).addView(filterBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
		}
		findViewById(R.id.camera_filter_container).setVisibility(show ? View.VISIBLE : View.GONE);
		findViewById(R.id.camera_tool_bar).setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/**
	 * The fisheye or mirror button: shows that bar with its first style on (hiding the other bar
	 * and turning its effect off), or, when the bar shows already, hides it and turns its effect
	 * off.
	 */
	private void showEffectBar(boolean fisheye) {
		boolean on = (fisheye ? fisheyeBar : mirrorBar).getVisibility() != View.VISIBLE;
		fisheyeStyle = on && fisheye ? FisheyeStyle.FISHEYE_NORMAL : null;
		mirrorStyle = on && !fisheye ? CameraMirrorBottomBar.CAMERA_BTTOM_STYLE_LR : 0;
		fisheyeBar.setVisibility(fisheyeStyle != null ? View.VISIBLE : View.GONE);
		mirrorBar.setVisibility(mirrorStyle != 0 ? View.VISIBLE : View.GONE);
		if (fisheyeStyle != null) {
			fisheyeBar.resetFisheyeIcon(fisheyeStyle);
		}
		if (mirrorStyle != 0) {
			mirrorBar.setCurBottomBarMode(mirrorStyle);
		}
	}
}
