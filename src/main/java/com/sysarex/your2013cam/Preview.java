package com.sysarex.your2013cam;

import java.io.IOException;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

/**
 * The live camera picture. Once its surface exists it starts the camera's preview on it, turned
 * to match the display. Stopping and releasing the camera is left to CameraAct.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {

	private final int cameraId;
	private Camera camera;

	public Preview(Context context, int cameraId) {
		super(context);
		this.cameraId = cameraId;
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // needed before Android 3.0
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			return; // no surface, no preview
		}
		camera.setDisplayOrientation(displayOrientation());
		camera.startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	// As in the Camera.setDisplayOrientation documentation: the front camera's picture is mirrored.
	private int displayOrientation() {
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int degrees = wm.getDefaultDisplay().getRotation() * 90;
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}
}
