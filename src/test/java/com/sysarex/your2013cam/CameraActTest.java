package com.sysarex.your2013cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraActTest {

	@Test
	public void startShowsPreviewAndGreeting() {
		CameraInfo back = new CameraInfo();
		back.facing = CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		CameraInfo front = new CameraInfo();
		front.facing = CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		CameraAct act = Robolectric.buildActivity(CameraAct.class).setup().get();
		FrameLayout frame = (FrameLayout) act.findViewById(R.id.camera_preview);
		assertTrue(frame.getChildAt(0) instanceof Preview);
		assertEquals("10 free days", ((TextView) act.findViewById(R.id.greetingText)).getText().toString());
		assertTrue(act.findViewById(R.id.button_p).isEnabled());
	}
}
