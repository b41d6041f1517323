package com.sysarex.your2013cam;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test stand-in for the phone's camera, on Robolectric's ShadowCamera: each opened camera starts
 * from the modes the test gives it, getParameters hands out a copy as a phone does, an id that no
 * camera has fails to open, and each picture holds, and records, the parameters it was taken with.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {

	static String modes = "";
	static Camera last;
	static List<String> shots = new ArrayList<String>();

	@RealObject
	private Camera real;
	private String state;

	@Implementation
	protected static Camera open(int id) {
		if (id >= Camera.getNumberOfCameras()) {
			throw new RuntimeException("no camera " + id);
		}
		last = ShadowCamera.open(id);
		return last;
	}

	@Implementation
	protected Camera.Parameters getParameters() {
		Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
				ClassParameter.from(Camera.class, real));
		copy.unflatten(state == null ? modes : state);
		return copy;
	}

	@Implementation
	protected void setParameters(Camera.Parameters params) {
		state = params.flatten();
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		String picture = getParameters().flatten();
		shots.add(picture);
		shutter.onShutter();
		jpeg.onPictureTaken(picture.getBytes(), real);
	}
}
