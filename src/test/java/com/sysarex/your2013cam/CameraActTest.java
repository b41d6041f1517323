/*
 * Drives CameraAct through its own views under Robolectric, with PhoneCamera shadowing Camera so
 * that each opened camera starts from a modes string and records every shot's parameters. Each
 * test calls start() to build the activity, then clicks views or dialog buttons and checks the
 * camera's parameters through PhoneCamera.last, the views' state, the preferences stored under
 * CameraAct.STATUS and the recorded shots. Tests that need other modes or stored preferences set
 * them before calling start(). Static state in PhoneCamera is shared between tests, so the setup
 * method resets the modes string and the shot list before every test.
 */
package com.sysarex.your2013cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class CameraActTest {

	// a camera with two or more modes of each setting, exposure -2..2 and zoom 0..10
	static final String MODES = "exposure-compensation=0;min-exposure-compensation=-2;max-exposure-compensation=2;"
			+ "flash-mode=auto;flash-mode-values=auto,on,off;focus-mode=auto;focus-mode-values=auto,macro,fixed;"
			+ "whitebalance=auto;whitebalance-values=auto,daylight,cloudy-daylight;scene-mode=auto;"
			+ "scene-mode-values=auto,night;effect=none;effect-values=none,mono,sepia;"
			+ "zoom-supported=true;max-zoom=10;zoom=0";

	/**
	 * The controller is kept so tests can take the activity through pause, resume, stop and
	 * destroy after setup.
	 */
	ActivityController<CameraAct> controller;
	CameraAct act;

	@Before
	public void phone() {
		CameraInfo back = new CameraInfo();
		back.facing = CameraInfo.CAMERA_FACING_BACK;
		// With the display at rotation 0, Preview computes (90 - 0 + 360) % 360 = 90 for this back
		// camera, the value startShowsPreviewAndGreeting expects. The front camera keeps
		// orientation 0.
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		CameraInfo front = new CameraInfo();
		front.facing = CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		PhoneCamera.modes = MODES;
		PhoneCamera.shots.clear();
		// AsyncTask work then runs on the calling thread, so anything the activity runs as an
		// AsyncTask finishes inside the click, before the assertions.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	void start() {
		controller = Robolectric.buildActivity(CameraAct.class).setup();
		act = controller.get();
	}

	void click(int id) {
		act.findViewById(id).performClick();
		// Idling the main looper runs Runnables posted to it, such as the toast from
		// Dialogs.message, so they land before the test checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void clickDialog(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * PhoneCamera hands out a fresh copy built from the last parameters set, so each call shows
	 * what the activity applied last.
	 */
	Camera.Parameters camera() {
		return PhoneCamera.last.getParameters();
	}

	int icon(int id) {
		return shadowOf(((ImageButton) act.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	boolean shown(int id) {
		return act.findViewById(id).getVisibility() == View.VISIBLE;
	}

	SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(CameraAct.STATUS, Context.MODE_PRIVATE);
	}

	/**
	 * Only effect, effect text, zoom and flash are filled; the other fields stay "". The shooting
	 * test expects flash "1" to give flash-mode=on.
	 */
	Fframe frame(String effect, String zoom) {
		Fframe ff = new Fframe();
		ff.setEffect(effect);
		ff.setEffectTxt(effect);
		ff.setZoom(zoom);
		ff.setFlash("1");
		return ff;
	}

	@Test
	public void startShowsPreviewAndGreeting() {
		start();
		FrameLayout frame = (FrameLayout) act.findViewById(R.id.camera_preview);
		Preview preview = (Preview) frame.getChildAt(0);
		SurfaceHolder holder = preview.getHolder();
		// Robolectric creates no real surface, so each registered callback's surfaceCreated is
		// called by hand. This is what makes Preview attach the holder, set the display
		// orientation and start the preview.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertTrue(shadowOf(PhoneCamera.last).isPreviewing());
		assertEquals(90, shadowOf(PhoneCamera.last).getDisplayOrientation());
		// With no start date stored, a fresh install shows the full ten free days.
		assertEquals("10 free days", text(R.id.greetingText));
		assertTrue(act.findViewById(R.id.button_p).isEnabled());
		for (int id : new int[] {R.id.button_flash, R.id.zoomSeekBar, R.id.button_iso, R.id.button_whitebalance,
				R.id.button_focus, R.id.button_scenes, R.id.button_effects, R.id.button_change}) {
			assertTrue(shown(id));
		}
	}

	@Test
	public void startHidesWhatTheCameraDoesNotOffer() {
		// Only one effect and no other modes: every setting control is hidden, while the camera
		// change button is left out of the check.
		PhoneCamera.modes = "effect=none;effect-values=none";
		start();
		for (int id : new int[] {R.id.button_flash, R.id.zoomSeekBar, R.id.button_iso, R.id.button_whitebalance,
				R.id.button_focus, R.id.button_scenes, R.id.button_effects}) {
			assertFalse(shown(id));
		}
	}

	@Test
	public void shotSavesPhotoScansItAndSaysWhere() {
		start();
		click(R.id.button_ok);
		File[] files = new File(Environment.getExternalStorageDirectory(), "Your_Camera").listFiles();
		assertEquals(1, files.length);
		// The file name is eight digits, an underscore and six digits. Its size matches the shot
		// because PhoneCamera's JPEG bytes are that shot's flattened parameters.
		assertTrue(files[0].getName().matches("\\d{8}_\\d{6}\\.jpg"));
		assertEquals(PhoneCamera.shots.get(0).length(), files[0].length());
		// The first broadcast must be a media scan of exactly the saved file.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(files[0].getAbsolutePath(), scan.getData().getPath());
		assertEquals("Saved in Your_Camera", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void burstTakesTheCountOfShots() {
		start();
		// One click steps the burst count from 2 to 3, so button_ok2 takes three shots, and each
		// one is saved and scanned.
		click(R.id.button_frames);
		click(R.id.button_ok2);
		assertEquals(3, PhoneCamera.shots.size());
		assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
		assertEquals("", text(R.id.programText));
		assertEquals("Saved in Your_Camera", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void frameCountCyclesOnToProgramsInFreeDays() {
		start();
		// The count starts at 2: eleven clicks step through 3 to 9 and then programs 1 to 4, and
		// the twelfth click wraps back to 2.
		int[] icons = {R.drawable.button_f3, R.drawable.button_f4, R.drawable.button_f5, R.drawable.button_f6,
				R.drawable.button_f7, R.drawable.button_f8, R.drawable.button_f9, R.drawable.button_p1f,
				R.drawable.button_p2f, R.drawable.button_p3f, R.drawable.button_p4f, R.drawable.button_f2};
		for (int icon : icons) {
			click(R.id.button_frames);
			assertEquals(icon, icon(R.id.button_ok2));
		}
	}

	@Test
	public void programShootingAppliesEachFrameThenRestores() {
		// A stored framesqtyback of 10 selects program 1, as the p1f icon shows. program1back
		// holds that program's frames in Fframe's JSON form.
		prefs().edit().putInt("framesqtyback", 10)
				.putString("program1back", Fframe.toString(Arrays.asList(frame("mono", "4"), frame("sepia", "7"))))
				.commit();
		start();
		assertEquals(R.drawable.button_p1f, icon(R.id.button_ok2));
		click(R.id.button_ok2);
		assertEquals(2, PhoneCamera.shots.size());
		assertTrue(PhoneCamera.shots.get(0).contains("effect=mono"));
		assertTrue(PhoneCamera.shots.get(0).contains("zoom=4"));
		assertTrue(PhoneCamera.shots.get(0).contains("flash-mode=on"));
		assertTrue(PhoneCamera.shots.get(1).contains("effect=sepia"));
		// After the program has run, the settings that were in force before it are back: effect
		// none, zoom 0 and an empty effect label.
		assertEquals("none", camera().getColorEffect());
		assertEquals(0, ((SeekBar) act.findViewById(R.id.zoomSeekBar)).getProgress());
		assertEquals("", text(R.id.effectText));
		assertEquals("Saved in Your_Camera", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyProgramSaysSoAndShootsNothing() {
		// With 11 the selected program has no stored frames, so the burst button only warns. The
		// plain shutter afterwards still works.
		prefs().edit().putInt("framesqtyback", 11).commit();
		start();
		click(R.id.button_ok2);
		assertTrue(PhoneCamera.shots.isEmpty());
		assertEquals("The program has no frames.", ShadowToast.getTextOfLatestToast());
		click(R.id.button_ok);
		assertEquals(1, PhoneCamera.shots.size());
	}

	@Test
	public void programEditingKeepsFramesAndRestoresSettings() {
		start();
		// button_p enters editing of program 1 and hides the plain shutter. button_pp adds a
		// frame, a setting click changes it and button_psave stores it; the second effects click
		// moves on from mono to sepia.
		click(R.id.button_p);
		assertEquals(R.drawable.button_p1, icon(R.id.button_p));
		assertEquals("Program: 1  no frame", text(R.id.programText));
		assertFalse(shown(R.id.button_ok));
		click(R.id.button_pp);
		click(R.id.button_effects);
		click(R.id.button_psave);
		click(R.id.button_pp);
		click(R.id.button_effects);
		click(R.id.button_psave);
		assertEquals("Program: 1  Frame: 2", text(R.id.programText));
		click(R.id.button_prevs);
		assertEquals("Program: 1  Frame: 1", text(R.id.programText));
		assertEquals("mono", camera().getColorEffect());
		click(R.id.button_nexts);
		assertEquals("sepia", camera().getColorEffect());
		assertEquals("Sepia", text(R.id.effectText));
		click(R.id.button_pp);
		// button_pp then button_pmm adds and removes a third frame, leaving two. Four more
		// button_p clicks pass programs 2 to 4 and leave editing, which restores the settings.
		click(R.id.button_pmm);
		for (int i = 0; i < 4; i++) {
			click(R.id.button_p);
		}
		assertEquals(R.drawable.button_p, icon(R.id.button_p));
		assertTrue(shown(R.id.button_ok));
		assertEquals("none", camera().getColorEffect());
		assertEquals("", text(R.id.effectText));

		// Pausing and resuming stores both frames with value and label. Re-entering program 1
		// loads frame 1 and applies mono again.
		controller.pause().resume();
		List<Fframe> kept = Fframe.fromString(prefs().getString("program1back", ""));
		assertEquals(2, kept.size());
		assertEquals("sepia", kept.get(1).getEffect());
		assertEquals("Sepia", kept.get(1).getEffectTxt());
		click(R.id.button_p);
		assertEquals("Program: 1  Frame: 1", text(R.id.programText));
		assertEquals("mono", camera().getColorEffect());
	}

	@Test
	public void programButtonsFollowTheFrameCount() {
		start();
		click(R.id.button_p);
		// With no frames, saving and removing are disabled. After one frame, the next button is
		// disabled and blank.
		assertFalse(act.findViewById(R.id.button_psave).isEnabled());
		assertFalse(act.findViewById(R.id.button_pmm).isEnabled());
		click(R.id.button_pp);
		assertTrue(act.findViewById(R.id.button_pmm).isEnabled());
		assertFalse(act.findViewById(R.id.button_nexts).isEnabled());
		assertEquals(R.drawable.button_null, icon(R.id.button_nexts));
		for (int i = 2; i <= 9; i++) {
			click(R.id.button_pp);
		}
		// Nine frames is the limit, so button_pp is disabled. Next from the last frame wraps to
		// frame 1, and removing a frame enables button_pp again.
		assertEquals("Program: 1  Frame: 9", text(R.id.programText));
		assertFalse(act.findViewById(R.id.button_pp).isEnabled());
		click(R.id.button_nexts);
		assertEquals("Program: 1  Frame: 1", text(R.id.programText));
		click(R.id.button_pmm);
		assertTrue(act.findViewById(R.id.button_pp).isEnabled());
	}

	@Test
	public void settingButtonsCycleAndApplyModes() {
		start();
		assertEquals(R.drawable.button_flash_auto, icon(R.id.button_flash));
		// Each setting button steps to the next mode in MODES: white balance auto to daylight,
		// exposure 0 to +1, focus auto to macro, scene auto to night.
		click(R.id.button_whitebalance);
		assertEquals("daylight", camera().getWhiteBalance());
		assertEquals(R.drawable.button_wb_daylight, icon(R.id.button_whitebalance));
		click(R.id.button_iso);
		assertEquals(1, camera().getExposureCompensation());
		assertEquals("+1", text(R.id.button_iso));
		click(R.id.button_focus);
		assertEquals("macro", camera().getFocusMode());
		assertEquals(R.drawable.button_focus_macro, icon(R.id.button_focus));
		click(R.id.button_scenes);
		assertEquals("night", camera().getSceneMode());
		assertEquals("Night", text(R.id.scenesText));
		// Choosing the night scene puts white balance, exposure and flash back at auto, 0 and
		// auto. Setting the flash afterwards puts the scene back to auto.
		assertEquals("auto", camera().getWhiteBalance());
		assertEquals("0", text(R.id.button_iso));
		assertEquals("auto", camera().getFlashMode());
		click(R.id.button_effects);
		assertEquals("mono", camera().getColorEffect());
		assertEquals("Mono", text(R.id.effectText));
		click(R.id.button_flash);
		assertEquals("on", camera().getFlashMode());
		assertEquals("auto", camera().getSceneMode());
		assertEquals(R.drawable.button_flash_on, icon(R.id.button_flash));
		click(R.id.button_flash);
		assertEquals("off", camera().getFlashMode());
		assertEquals(R.drawable.button_flash_off, icon(R.id.button_flash));
	}

	@Test
	public void exposureWrapsFromTopToBottom() {
		start();
		// Exposure runs from -2 to 2 and starts at 0: clicks give 1 and 2, and the third wraps to
		// -2.
		click(R.id.button_iso);
		click(R.id.button_iso);
		click(R.id.button_iso);
		assertEquals(-2, camera().getExposureCompensation());
		assertEquals("-2", text(R.id.button_iso));
	}

	@Test
	public void zoomBarMovesCameraZoom() {
		start();
		((SeekBar) act.findViewById(R.id.zoomSeekBar)).setProgress(6);
		assertEquals(6, camera().getZoom());
	}

	@Test
	public void cameraChangeKeepsSettingsPerCamera() {
		// The camera starts with flash off. Unlike the auto case, choosing a scene here leaves the
		// flash off.
		PhoneCamera.modes = MODES.replace("flash-mode=auto;", "flash-mode=off;");
		start();
		assertEquals(R.drawable.button_flash_off, icon(R.id.button_flash));
		click(R.id.button_scenes);
		assertEquals("off", camera().getFlashMode());
		assertEquals(R.drawable.button_flash_off, icon(R.id.button_flash));
		click(R.id.button_effects);
		// Camera 1 starts with its own settings and no flash button. Switching back restores
		// camera 0's mono effect and label. flashIdfront is read with default -5 so a missing key
		// cannot pass the check.
		click(R.id.button_change);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals("none", camera().getColorEffect());
		assertFalse(shown(R.id.button_flash));
		assertEquals("off", camera().getFlashMode());
		click(R.id.button_change);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals("mono", camera().getColorEffect());
		assertEquals("Mono", text(R.id.effectText));
		assertEquals(2, prefs().getInt("flashIdfront", -5));
	}

	@Test
	public void lockHidesAndShowsSettingButtons() {
		start();
		// Locking hides the setting buttons and the settings button but keeps the shutter, and the
		// lock icon toggles back on the second click.
		click(R.id.button_lock);
		assertEquals(R.drawable.button_lock, icon(R.id.button_lock));
		assertFalse(shown(R.id.button_effects));
		assertFalse(shown(R.id.button_setting));
		assertTrue(shown(R.id.button_ok));
		click(R.id.button_lock);
		assertEquals(R.drawable.button_unlock, icon(R.id.button_lock));
		assertTrue(shown(R.id.button_effects));
		assertTrue(shown(R.id.button_setting));
	}

	@Test
	public void settingsDialogAppliesAndSavesOnOkOnly() {
		start();
		click(R.id.button_setting);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.showgallery)).setChecked(false);
		// Cancel discards the unticked box, so the gallery button stays.
		clickDialog(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(shown(R.id.button_gallery));

		click(R.id.button_setting);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.showgallery)).setChecked(false);
		((CheckBox) dialog.findViewById(R.id.showcamerachange)).setChecked(false);
		dialog.findViewById(R.id.radio_hide).performClick();
		// OK applies and stores the choices: radio_hide hides the lock button and stores mode 3.
		clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(shown(R.id.button_gallery));
		assertFalse(shown(R.id.button_change));
		assertFalse(shown(R.id.button_lock));
		assertFalse(prefs().getBoolean("showgallerybutton", true));
		assertEquals(3, prefs().getInt("lockunlockbuttomode", 1));

		click(R.id.button_setting);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reset ticks the boxes back to their defaults inside the dialog, and OK applies them.
		dialog.findViewById(R.id.reset_setting).performClick();
		assertTrue(((CheckBox) dialog.findViewById(R.id.showgallery)).isChecked());
		clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(shown(R.id.button_gallery));
		assertTrue(shown(R.id.button_lock));
	}

	@Test
	public void galleryOpensPictureViewerOnYourCamera() {
		start();
		click(R.id.button_gallery);
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		String folder = Environment.getExternalStorageDirectory() + "/Your_Camera";
		// bucketId is the decimal hashCode of the lower-cased Your_Camera path. Opening the
		// gallery must not release the camera.
		assertEquals("" + folder.toLowerCase().hashCode(), intent.getData().getQueryParameter("bucketId"));
		assertFalse(shadowOf(PhoneCamera.last).isReleased());
	}

	@Test
	public void aboutShowsHelpUntilOk() {
		start();
		click(R.id.button_about);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(act.getString(R.string.help_text), shadowOf(dialog).getMessage().toString());
		clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backOkResetsBothCamerasSettings() {
		start();
		click(R.id.button_effects);
		act.onBackPressed();
		// Confirming back finishes the activity. After destroy, the stored effect is back to none
		// and flashIdfront is -1.
		clickDialog(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(act.isFinishing());
		controller.pause().stop().destroy();
		assertEquals("none", prefs().getString("effectsback", ""));
		assertEquals(-1, prefs().getInt("flashIdfront", 0));
		PhoneCamera.modes = MODES.replace("flash-mode=auto;", "flash-mode=on;");
		start();
		// A fresh start then keeps the flash mode its camera starts with, here on.
		assertEquals("on", camera().getFlashMode());
	}

	@Test
	public void settingsSurvivePauseAndResume() {
		start();
		click(R.id.button_effects);
		click(R.id.button_whitebalance);
		click(R.id.button_iso);
		((SeekBar) act.findViewById(R.id.zoomSeekBar)).setProgress(3);
		controller.pause();
		// Pausing sets the camera's zoom to 0. Resuming reapplies the effect, white balance,
		// exposure and zoom 3.
		assertEquals(0, camera().getZoom());
		controller.resume();
		assertEquals("mono", camera().getColorEffect());
		assertEquals("Mono", text(R.id.effectText));
		assertEquals("daylight", camera().getWhiteBalance());
		assertEquals(1, camera().getExposureCompensation());
		assertEquals(3, camera().getZoom());
	}

	@Test
	public void orientationSetsPictureRotationUntilUnticked() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// Adding an orientation sensor makes OrientationManager find one; pausing must stop
		// listening.
		shadowOf(sensors).addSensor(sensor);
		start();
		controller.pause();
		assertFalse(OrientationManager.isListening());
		controller.resume();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] {0, 0, 60}).setTimestamp(1).build());
		// A roll of 60 degrees on the back camera is expected to set the picture rotation to 270.
		assertEquals("270", camera().get("rotation"));
		click(R.id.button_setting);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.autorotate)).setChecked(false);
		clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
		// Unticking autorotate and pressing OK must unregister the sensor listener, not just stop
		// reporting.
		assertFalse(OrientationManager.isListening());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void noOrientationSensorHidesAutoRotate() {
		// No orientation sensor was added here, so the autorotate box is hidden.
		start();
		click(R.id.button_setting);
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.autorotate).getVisibility());
	}

	@Test
	public void trialEndsAfterTenDays() {
		long now = System.currentTimeMillis();
		SystemClock.setCurrentTimeMillis(now);
		// The start date lies 11 days (950,400,000 ms) before the fixed clock, past the ten-day
		// trial.
		prefs().edit().putLong("startdate", now - 11L * 24 * 3600 * 1000).commit();
		start();
		assertEquals("", text(R.id.greetingText));
		assertFalse(shown(R.id.button_iso));
		// After the trial, eight clicks step 3 to 9 and wrap to 2, skipping the programs. The
		// program button is disabled and blank.
		for (int i = 0; i < 8; i++) {
			click(R.id.button_frames);
		}
		assertEquals(R.drawable.button_f2, icon(R.id.button_ok2));
		click(R.id.button_p);
		assertFalse(act.findViewById(R.id.button_p).isEnabled());
		assertEquals(R.drawable.button_null, icon(R.id.button_p));
	}

	@Test
	public void cameraThatCannotOpenShowsErrorThatEnds() {
		// With no camera info, PhoneCamera.open throws for id 0. The error dialog outlives a pause
		// and resume, and its OK finishes the activity.
		ShadowCamera.clearCameraInfo();
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The camera cannot be opened.", shadowOf(dialog).getMessage().toString());
		controller.pause().resume();
		clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(act.isFinishing());
		controller.pause();
	}

	@Test
	public void programFrameStoredFormKeepsEveryField() {
		Fframe ff = new Fframe();
		ff.setEffect("");
		ff.setEffectTxt("a, \"b\"; c");
		ff.setScene("night");
		ff.setSceneTxt("Night portrait");
		ff.setCorrection("-2");
		ff.setWhiteBalance("");
		ff.setFlash("2");
		ff.setFocus("macro");
		ff.setZoom("5");
		// The round trip keeps every field, including commas, quotes, semicolons and empty
		// strings. fromString("") returns a list that accepts additions.
		List<Fframe> back = Fframe.fromString(Fframe.toString(Arrays.asList(ff, new Fframe())));
		assertEquals(2, back.size());
		Fframe got = back.get(0);
		assertEquals(Arrays.asList("", "a, \"b\"; c", "night", "Night portrait", "-2", "", "2", "macro", "5"),
				Arrays.asList(got.getEffect(), got.getEffectTxt(), got.getScene(), got.getSceneTxt(),
						got.getCorrection(), got.getWhiteBalance(), got.getFlash(), got.getFocus(), got.getZoom()));
		assertEquals("", back.get(1).getEffect());
		List<Fframe> none = Fframe.fromString("");
		none.add(ff);
		assertEquals(1, none.size());
	}
}
