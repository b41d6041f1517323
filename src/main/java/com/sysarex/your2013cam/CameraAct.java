/*
 * Runs a full-screen camera screen built on the legacy android.hardware.Camera API: it opens one
 * camera, shows its preview, and lets the user cycle exposure, scene, colour effect, white
 * balance, flash, focus and zoom through buttons. onCreate wires the buttons and finds the camera
 * ids; onResume calls resumeCamera, which opens the selected camera and applies per-camera
 * settings read from the STATUS preferences; onPause calls pauseCamera, which releases the camera
 * and writes the settings back. Besides single shots and bursts of 2 to 9 frames, it keeps four
 * "programs" per camera, each a list of Fframe parameter snapshots. These can be edited through
 * pButton and the program buttons and played back one frame per shot. Orientation callbacks set
 * the JPEG rotation of the next picture, and a start timestamp plus a fixed calendar window choose
 * modeId, which unlocks the program features.
 */
package com.sysarex.your2013cam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements OrientationListener so that OrientationManager.startListening(this), called in
 * resumeCamera and from the settings dialog, can deliver sensor angles to onOrientationChanged.
 */
public class CameraAct extends Activity implements OrientationListener {

	/**
	 * Name of the single SharedPreferences file behind all persisted state: the first-run
	 * timestamp, per-camera settings with "back"/"front" key suffixes, the eight programs, and the
	 * settings-dialog options.
	 */
	public static final String STATUS = "YourCamera2013Status";
	/**
	 * Static handle set to the activity in onCreate; used for dialogs, the media scan broadcast
	 * and getContext, so it refers to whichever instance was created last.
	 */
	private static Context context;
	private int numberOfCameras;
	private int backCameraId;
	private int frontCameraId;
	/**
	 * Display rotation read once per resumeCamera from getRotation, a quarter-turn index 0..3;
	 * onOrientationChanged multiplies it by 90 to correct the picture angle.
	 */
	int rotation;
	/**
	 * Message shown after every finished capture, single, burst or program.
	 */
	String savedIn;

	/**
	 * HTML markup shown through Html.fromHtml in greetingText while modeId is 1.
	 */
	public static final String gift = 
			"<font color='yellow'>10</font> <font color='red'>free</font> <font color='green'>days</font>";

	/**
	 * HTML markup shown in greetingText while modeId is 3.
	 */
	public static final String greeting = 
			"<font color='yellow'>F</font><font color='white'>r</font><font color='red'>e</font><font color='aqua'>e</font><font color='yellow'> s</font><font color='white'>p</font><font color='lime'>r</font><font color='yellow'>i</font><font color='red'>n</font><font color='aqua'>g</font><font color='red'> d</font><font color='yellow'>a</font><font color='white'>y</font><font color='lime'>s</font><font color='white'>!</font>";
	
	/**
	 * Any nonzero value enables pButton, the exposure button, program slots 10..13 in the frame
	 * counter, and the saving of exposure compensation; value 2 is never assigned.
	 */
	private int modeId; // 0 - lite, 1 - free days, 3 - spring days
	/**
	 * First-run time in milliseconds, read from "startdate" and written back on every pauseCamera;
	 * resumeCamera counts a 10-day window from it.
	 */
	private long longStartdate;
	
	Button exposureButton;
	ImageButton scenesButton;
	List<String> scenesModes;
	ImageButton effectsButton;
	List<String> effectsModes;
	ImageButton focusButton;
	List<String> focusModes;
	ImageButton galleryButton;
	ImageButton lockButton;
	ImageButton changeButton;
	ImageButton pButton;
	ImageButton nextButton;
	ImageButton prevButton;
	ImageButton pSaveButton;
	ImageButton pAddButton;
	ImageButton pDelButton;
	ImageButton aboutButton;
	ImageButton shotButton;
	ImageButton shot2Button;
	ImageButton settingButton;
	ImageButton framesButton;
	ImageButton whitebalanceButton;
	List<String> whitebalanceModes;
	ImageButton flashButton;
	SeekBar zoomSb;
	/**
	 * Flash choice as an index: 0 auto, 1 on, 2 off; the value -1 stored after a clean exit means
	 * "use flashInit" on the next resume.
	 */
	private int flashId;
	/**
	 * The camera's own flash mode when opened, mapped to the same 0/1/2 index; setManualToStart
	 * and the -1 case fall back to it.
	 */
	private int flashInit;
	/**
	 * True when getFlashMode returns null; then flash buttons stay hidden and flashId is neither
	 * stored nor applied.
	 */
	private boolean isNoFlashMode;
	TextView greetingText;
	TextView effectsText;
	TextView programText;
	TextView scenesText;

	private Camera camera;
	private Preview preview;
	private FrameLayout frame;
	
	/**
	 * Set only after resumeCamera applied parameters; pauseCamera removes the preview and releases
	 * the camera only when it is true.
	 */
	private boolean inPreview;
	/**
	 * Zoom step saved per camera; pauseCamera reads it from the camera before resetting the camera
	 * zoom to 0.
	 */
	private int zoomProgress = 0;
	private boolean zoomOn = false;
	/**
	 * Id of the camera to open; comparing it with backCameraId selects the "back" or "front"
	 * preference keys and program lists everywhere.
	 */
	private int cameraSelectorId;

	/**
	 * Exposure compensation range from the camera; when either end is 0 exposure is treated as
	 * unsupported and its button is hidden.
	 */
	private int exposureMin = 0;
	private int exposureMax = 0;
	/**
	 * Capture guard: false from the moment a shot button starts a capture until the last picture
	 * callback of that capture finishes, so a second press is ignored.
	 */
	private boolean releaseShootButton = true;
	/**
	 * Set by the back-dialog OK just before finish, so the following pauseCamera writes default
	 * settings instead of the current ones.
	 */
	private boolean isClearExit;
	/**
	 * Set when the camera failed to open and the user confirmed the error dialog; onPause then
	 * skips pauseCamera.
	 */
	private boolean isErrorExit;
	/**
	 * Current lock state of the lock button; flipped on each lockButtonListener click and forced
	 * by updateViewButtons for modes 1 and 2.
	 */
	private boolean lockOn = false;
	
	/**
	 * Milliseconds slept between chained pictures in jpeg2Callback and jpeg3Callback.
	 */
	private int timeperiod = 3;
	
	/**
	 * Values 2..9 are burst sizes; 10..13 mean "run program 1..4" on the burst button;
	 * framesButtonListener cycles it and setFramesQty maps it to an icon.
	 */
	int qtyCounter = 2;
	/**
	 * Shots still to take in a running burst; jpeg2Callback counts it down to 0.
	 */
	int currQtyCounter = 2;

	String programTxt;
	
	/**
	 * Effect and scene labels, parameters and zoom saved before entering program editing or a
	 * program run, and restored when it ends.
	 */
	private String beforeProEffectsText;
	private String beforeProScenesText;
	
	Camera.Parameters currParams;
	Camera.Parameters  beforeProParams;
	
	private int beforeProZoomProgress;
	
	/**
	 * Serialized form of each program as stored under "program1back" .. "program4front"; converted
	 * with Fframe.fromString on resume and Fframe.toString on pause.
	 */
	private String p1BackStr;
	private String p2BackStr;
	private String p3BackStr;
	private String p4BackStr;
	private String p1FrontStr;
	private String p2FrontStr;
	private String p3FrontStr;
	private String p4FrontStr;

	/**
	 * Programs 1..4 for the back camera; each entry is one frame's parameter snapshot, indexed
	 * from 0 while fStatus counts from 1.
	 */
	private List<Fframe> p1Back;
	private List<Fframe> p2Back;
	private List<Fframe> p3Back;
	private List<Fframe> p4Back;
	
	/**
	 * Programs 1..4 for the front camera, kept apart so that each camera replays values it
	 * reported as supported.
	 */
	private List<Fframe> p1Front;
	private List<Fframe> p2Front;
	private List<Fframe> p3Front;
	private List<Fframe> p4Front;
	
	/**
	 * Options from the settings dialog, persisted by saveSetting and reloaded on every
	 * resumeCamera.
	 */
	boolean rotatePicture = true;
	boolean rotateService = true;
	boolean showGalleryButton = true;
	boolean showCameraChangeButton = true;
	/**
	 * Selected lock-button behaviour; updateViewButtons applies it.
	 */
	int lockUnlockButtonMode = 1; //1 - unlock, 2 - lock, 3 - hide
	/**
	 * Record which buttons resumeCamera left enabled for the current camera; lockButtons and
	 * unlockButtons touch only those, so unlocking never shows a control the camera lacks.
	 */
	boolean changeBtnUnlockEnabled = true;
	boolean filterBtnUnlockEnabled = true;
	boolean sceneBtnUnlockEnabled = true;
	boolean exposBtnUnlockEnabled = true;
	boolean wbBtnUnlockEnabled = true;
	boolean flashBtnUnlockEnabled = true;
	boolean afBtnUnlockEnabled = true;
	
	/**
	 * Window features must be requested before setContentView; all views are looked up before
	 * initCamera, which already changes changeButton.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.cam2013);
		
		context = this;
		
		exposureButton = (Button) findViewById(R.id.button_iso);
		// Exposure, scene, effect, white balance, flash and focus buttons share
		// settingButtonListener, which tells them apart by view id.
		exposureButton.setOnClickListener(settingButtonListener);

		scenesButton = (ImageButton) findViewById(R.id.button_scenes);
		scenesButton.setOnClickListener(settingButtonListener);

		effectsButton = (ImageButton) findViewById(R.id.button_effects);
		effectsButton.setOnClickListener(settingButtonListener);

		galleryButton = (ImageButton) findViewById(R.id.button_gallery);
		galleryButton.setOnClickListener(galleryButtonListener);
		
		lockButton = (ImageButton) findViewById(R.id.button_lock);
		lockButton.setOnClickListener(lockButtonListener);
		
		greetingText = (TextView) findViewById(R.id.greetingText);
		greetingText.setText(R.string.no_txt);

		effectsText = (TextView) findViewById(R.id.effectText);
		effectsText.setText(R.string.no_txt);

		scenesText = (TextView) findViewById(R.id.scenesText);
		scenesText.setText(R.string.no_txt);
		
		programText = (TextView) findViewById(R.id.programText);
		programText.setText(R.string.no_txt);
		
		changeButton = (ImageButton) findViewById(R.id.button_change);
		changeButton.setOnClickListener(changeButtonListener);
		
		pButton = (ImageButton) findViewById(R.id.button_p);
		pButton.setImageResource(R.drawable.button_null);
		pButton.setOnClickListener(pButtonListener);
		
		nextButton = (ImageButton) findViewById(R.id.button_nexts);
		nextButton.setOnClickListener(nextButtonListener);
		
		prevButton = (ImageButton) findViewById(R.id.button_prevs);
		prevButton.setOnClickListener(prevButtonListener);
		
		pSaveButton = (ImageButton) findViewById(R.id.button_psave);
		pSaveButton.setOnClickListener(pSaveButtonListener);
		
		pAddButton = (ImageButton) findViewById(R.id.button_pp);
		pAddButton.setOnClickListener(pAddButtonListener);
		
		pDelButton = (ImageButton) findViewById(R.id.button_pmm);
		pDelButton.setOnClickListener(pDelButtonListener);
		
		aboutButton = (ImageButton) findViewById(R.id.button_about);
		aboutButton.setOnClickListener(aboutButtonListener);

		settingButton = (ImageButton) findViewById(R.id.button_setting);
		settingButton.setOnClickListener(settingAllButtonListener);

		framesButton = (ImageButton) findViewById(R.id.button_frames);
		framesButton.setOnClickListener(framesButtonListener);

		whitebalanceButton = (ImageButton) findViewById(R.id.button_whitebalance);
		whitebalanceButton.setImageResource(R.drawable.button_wb_auto);
		whitebalanceButton.setOnClickListener(settingButtonListener);

		flashButton = (ImageButton) findViewById(R.id.button_flash);
		flashButton.setImageResource(R.drawable.button_flash_auto);
		flashButton.setOnClickListener(settingButtonListener);

		focusButton = (ImageButton) findViewById(R.id.button_focus);
		focusButton.setImageResource(R.drawable.button_focus_auto);
		focusButton.setOnClickListener(settingButtonListener);

		zoomSb = (SeekBar) findViewById(R.id.zoomSeekBar);
		
		shotButton = (ImageButton) findViewById(R.id.button_ok);
		shotButton.setOnClickListener(shotButtonListener);
		
		shot2Button = (ImageButton) findViewById(R.id.button_ok2);
		shot2Button.setImageResource(R.drawable.button_f2);
		shot2Button.setOnClickListener(shot2ButtonListener);

		savedIn = getString(R.string.saved) + " " + getString(R.string.photo_dir);

		// Only discovers camera ids here; the camera itself is opened in onResume through
		// resumeCamera.
		initCamera();
		
		isClearExit = false;
		isErrorExit = false;
	}

	@Override
	protected void onStart() {
		super.onStart();		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		resumeCamera();
	}

	@Override
	public void onPause() {
		// The orientation listener is stopped here; resumeCamera starts it again.
		stopOrientation();
		// After a failed open, camera is null, so the camera is not paused.
		if (!isErrorExit && camera != null)
			pauseCamera();
		
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Asks before leaving; only the OK path sets isClearExit, so a confirmed exit resets the
	 * stored camera settings while the Cancel path keeps everything.
	 */
	@Override
	public void onBackPressed() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(context.getResources().getText(R.string.prompt_exit));
    	dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
        		isClearExit = true;
            	finish();
        	}
        });
    	dialog.setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Returns the opened camera or null; on failure it shows a dialog whose OK sets isErrorExit
	 * and finishes the activity, and callers must check for null.
	 */
	public Camera getCameraInstance(Context cxt, int camId) {
		Camera cam = null;
		try {
			cam = Camera.open(camId); // attempt to get a Camera instance
		} catch (Exception e) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage(context.getResources().getText(R.string.camera_error));
        	dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
            		isErrorExit = true;
                	finish();
            	}
            });
        	dialog.show();
		}
		return cam; // returns null if camera is unavailable
	}

	/**
	 * Resets per-open state and finds the back and front camera ids; with several cameras of one
	 * facing the highest index wins, and an id keeps its field default 0 when no camera of that
	 * facing exists.
	 */
	private void initCamera() {		
		
        inPreview = false;
        zoomProgress = 0;
        flashId = 0;
        
        numberOfCameras = Camera.getNumberOfCameras();

        // The switch button is only useful with two or more cameras; updateViewButtons later
        // applies the same rule together with the user option.
        if (numberOfCameras > 1) {
            changeButton.setEnabled(true);
            changeButton.setVisibility(View.VISIBLE);
        } else {
            changeButton.setEnabled(false);
            changeButton.setVisibility(View.GONE);
        }

        // Find the front and back camera ids
        for (int i = 0; i < numberOfCameras; i++) {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            	frontCameraId = i;
            }
            if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
            	backCameraId = i;
            }
        }
		
        // The back camera is the starting camera; changeButtonListener toggles between the two ids
        // afterwards.
        cameraSelectorId = backCameraId;
	}
		
	/**
	 * Opens the selected camera and rebuilds all camera state from preferences; every setting is
	 * collected in one Parameters object and applied by a single setParameters before programs and
	 * view options are loaded.
	 */
	private void resumeCamera() {

		SharedPreferences settings = getSharedPreferences(STATUS, Context.MODE_PRIVATE);
		longStartdate = settings.getLong("startdate", 0);
		// On first run no timestamp is stored, so now is used; it is persisted only by
		// pauseCamera.
		if (longStartdate == 0) {
			longStartdate = System.currentTimeMillis();
		}
		Date startDate = new Date(longStartdate);
		Date currentDate = new Date(System.currentTimeMillis());
		// Example: a start at 09:00 on some day gives a stop at 09:00 ten days later; a current
		// time from the start up to but not including the stop selects modeId 1.
		Date stopDate = addDay(startDate, 10);
		
		// Fixed seasonal window built by getDate at local midnights; both ends are exclusive, and
		// it is only checked when the 10-day window does not apply.
		Date startNewYearDate = getDate(2013, Calendar.APRIL, 27);
		Date stopNewYearDate = getDate(2013, Calendar.MAY, 10);

		modeId = 0;
		if ((currentDate.after(startDate) || currentDate.equals(startDate)) && currentDate.before(stopDate)) {
			modeId = 1;
	     	greetingText.setText(Html.fromHtml(gift));
	    } else {
	    	if (currentDate.after(startNewYearDate) && currentDate.before(stopNewYearDate)) {
	    		modeId = 3;
		     	greetingText.setText(Html.fromHtml(greeting));			    		
	    	} else {
		    	modeId = 0;
		     	greetingText.setText(R.string.no_txt);
	    	}
	    }
	     	
		// The program button is usable only in modes 1 and 3.
		if (modeId == 0) {
			pButton.setEnabled(false);			
			pButton.setImageResource(R.drawable.button_null);
		} else {
			pButton.setEnabled(true);			
			pButton.setImageResource(R.drawable.button_p);
		}
		
		// On failure camera is null, the whole block below is skipped and the error dialog from
		// getCameraInstance is showing.
		camera = getCameraInstance(context, cameraSelectorId);
		
		//сделать стандартные настройки
		if (camera != null) {
			// получаем поворот экрана для корректировки изображения
			rotation = getWindowManager().getDefaultDisplay().getRotation();
			
			// A new Preview is built for each opening and added to the frame; pauseCamera removes
			// it again, so the frame never holds two previews.
			preview = new Preview(this, cameraSelectorId);
			preview.setCamera(camera);

			frame = (FrameLayout) findViewById(R.id.camera_preview);
			frame.addView(preview);
			
			// Each resume starts in normal shooting mode with no program selected; setShootMode
			// restores the shooting buttons.
			pStatus = 0;
			pButton.setImageResource(R.drawable.button_p);
			programText.setText(R.string.no_txt);
			setShootMode();

			Camera.Parameters parameters = camera.getParameters();
			exposureMin = parameters.getMinExposureCompensation();
			exposureMax = parameters.getMaxExposureCompensation();
			// Example: a range of -2..2 shows the button in modes 1 and 3; a range with either end
			// 0 hides it in every mode.
			if (exposureMin == 0 || exposureMax == 0) {
				exposureButton.setEnabled(false);
				exposureButton.setVisibility(View.GONE);
			} else {
				if (modeId != 0) {
					exposureButton.setEnabled(true);
					exposureButton.setVisibility(View.VISIBLE);
					int exposureId;
					if (cameraSelectorId == backCameraId) {
						// Stored value is an exposure compensation step; the default 0 means no
						// correction.
						exposureId = settings.getInt("isoidback", 0);
					} else {
						exposureId = settings.getInt("isoidfront", 0);
					}
					// The value stored under the iso keys is an exposure compensation step within
					// exposureMin..exposureMax, not an ISO value.
					parameters.setExposureCompensation(exposureId);
					setExposureButton(parameters);
				} else {
					exposureButton.setEnabled(false);
					exposureButton.setVisibility(View.GONE);
				}
			}
			
			// Check for flash
			isNoFlashMode = (parameters.getFlashMode() == null);
			if (isNoFlashMode) {
				flashButton.setEnabled(false);
				flashButton.setVisibility(View.GONE);
			} else {
				// Only auto, on and off are mapped; any other reported mode leaves flashInit at
				// its previous value, 0 on the first open.
				String flashModeStr = parameters.getFlashMode(); 
				if (flashModeStr.equals(Camera.Parameters.FLASH_MODE_ON)) {
					flashInit = 1;
				} else if (flashModeStr.equals(Camera.Parameters.FLASH_MODE_OFF)) {
					flashInit = 2;
				} else if (flashModeStr.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
					flashInit = 0;
				}
				// The flash button is offered only for the back camera, but the stored flashId for
				// the front camera is still applied below.
				if (cameraSelectorId == backCameraId) {
					flashId = settings.getInt("flashIdhback", flashInit);
					flashButton.setEnabled(true);
					flashButton.setVisibility(View.VISIBLE);
				} else {
					flashId = settings.getInt("flashIdfront", flashInit);
					flashButton.setEnabled(false);
					flashButton.setVisibility(View.GONE);
				}
				if  (flashId == -1) { // настройки сброшены при выходе
					flashId = flashInit; // указана начальная установка вспышки
				}
				// Unknown indexes fall back to auto, the same mapping used by setManualToStart and
				// Fframe2Parameters.
				switch (flashId) {
				case 0: parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						break;
				case 1: parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						break;
				case 2: parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						break;
				default: parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						break;
				}
				setFlash(parameters);
			}

			zoomOn = parameters.isZoomSupported();
			if (zoomOn) {
				// The maximum is set before the progress so a stored step above the default
				// maximum is not clamped; attaching the listener first lets a progress change also
				// push the zoom to the camera.
				zoomSb.setMax(parameters.getMaxZoom());
				zoomSb.setOnSeekBarChangeListener(zoomSbListener);
				if (cameraSelectorId == backCameraId) {
					zoomProgress = settings.getInt("zoomprogressback", 0);
				} else {
					zoomProgress = settings.getInt("zoomprogressfront", 0);
				}
				zoomSb.setEnabled(true);
				zoomSb.setVisibility(View.VISIBLE);
				zoomSb.setProgress(zoomProgress);
				parameters.setZoom(zoomProgress); // устанавливаем для параметров камеры состояние seekBar
			} else {
				zoomSb.setEnabled(false);
				zoomSb.setVisibility(View.GONE);
			}
			
			// A control is offered only with more than one supported value; the stored label text
			// is restored along with the effect key so the on-screen caption matches.
			effectsModes = parameters.getSupportedColorEffects();
			if (effectsModes != null && effectsModes.size() > 1) {
				effectsButton.setEnabled(true);
				effectsButton.setVisibility(View.VISIBLE);
				String currEffPar;
				String currEffTxt;
				if (cameraSelectorId == backCameraId) {
					currEffPar = settings.getString("effectsback", Camera.Parameters.EFFECT_NONE);
					currEffTxt = settings.getString("effectstxtback", "");
				} else {
					currEffPar = settings.getString("effectsfront", Camera.Parameters.EFFECT_NONE);
					currEffTxt = settings.getString("effectstxtfront", "");					
				}
				parameters.setColorEffect(currEffPar);
				effectsText.setText(currEffTxt);
			} else {
				effectsButton.setEnabled(false);
				effectsButton.setVisibility(View.GONE);
				effectsText.setText(R.string.no_txt);
			}

			// The back-camera key is spelled "scenestback" here and in pauseCamera, and both must
			// stay identical for the value to round-trip.
			scenesModes = parameters.getSupportedSceneModes();
			if (scenesModes != null && scenesModes.size() > 1) {
				scenesButton.setEnabled(true);
				scenesButton.setVisibility(View.VISIBLE);
				String currScePar;
				String currSceTxt;
				if (cameraSelectorId == backCameraId) {
					currScePar = settings.getString("scenestback", Camera.Parameters.SCENE_MODE_AUTO);
					currSceTxt = settings.getString("scenestxtback", "");				
				} else {
					currScePar = settings.getString("scenesfront", Camera.Parameters.SCENE_MODE_AUTO);
					currSceTxt = settings.getString("scenestxtfront", "");				
				}
				parameters.setSceneMode(currScePar);
				scenesText.setText(currSceTxt);
			} else {
				scenesButton.setEnabled(false);
				scenesButton.setVisibility(View.GONE);
				scenesText.setText(R.string.no_txt);
			}
			
			// The three removals change the list that settingButtonListener cycles, so those modes
			// can no longer be reached by the button; the camera's current focus mode is the
			// default when none is stored.
			focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.size() > 1) {
				focusButton.setEnabled(true);
				focusButton.setVisibility(View.VISIBLE);
				//исключаем режимы facedetect, fixed и continuous-video
				focusModes.remove("facedetect");		
				focusModes.remove(Camera.Parameters.FOCUS_MODE_FIXED);		
				focusModes.remove(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);		
				String focus = parameters.getFocusMode();
				String currFocusPar;
				if (cameraSelectorId == backCameraId) {
					currFocusPar = settings.getString("focusback", focus);
				} else {
					currFocusPar = settings.getString("focusfront", focus);
				}
				parameters.setFocusMode(currFocusPar);
				setFocus(parameters);
			} else {
				focusButton.setEnabled(false);
				focusButton.setVisibility(View.GONE);
			}

			whitebalanceModes = parameters.getSupportedWhiteBalance();
			if (whitebalanceModes != null && whitebalanceModes.size() > 1) {
				whitebalanceButton.setEnabled(true);
				whitebalanceButton.setVisibility(View.VISIBLE);
				String currWbPar;
				if (cameraSelectorId == backCameraId) {
					currWbPar = settings.getString("whitebalanceback", Camera.Parameters.WHITE_BALANCE_AUTO);
				} else {
					currWbPar = settings.getString("whitebalancefront", Camera.Parameters.WHITE_BALANCE_AUTO);
				}
				parameters.setWhiteBalance(currWbPar);
				setWhiteBalance(parameters);
			} else {
				whitebalanceButton.setEnabled(false);
				whitebalanceButton.setVisibility(View.GONE);
			}

			// setFramesQty resets any value outside 2..13 to 2.
			if (cameraSelectorId == backCameraId) {
				qtyCounter = settings.getInt("framesqtyback", 2);
			} else {
				qtyCounter = settings.getInt("framesqtyfront", 2);
			}
			setFramesQty(qtyCounter);
			
			// All settings gathered above reach the camera here in one call; the button icons were
			// updated from the same object beforehand.
			camera.setParameters(parameters);
			inPreview = true;

			// Programs for both cameras are reloaded on every resume from the strings pauseCamera
			// wrote.
			p1BackStr = settings.getString("program1back", "");
			p2BackStr = settings.getString("program2back", "");
			p3BackStr = settings.getString("program3back", "");
			p4BackStr = settings.getString("program4back", "");
			p1Back = Fframe.fromString(p1BackStr);
			p2Back = Fframe.fromString(p2BackStr);
			p3Back = Fframe.fromString(p3BackStr);
			p4Back = Fframe.fromString(p4BackStr);

			p1FrontStr = settings.getString("program1front", "");
			p2FrontStr = settings.getString("program2front", "");
			p3FrontStr = settings.getString("program3front", "");
			p4FrontStr = settings.getString("program4front", "");
			p1Front = Fframe.fromString(p1FrontStr);
			p2Front = Fframe.fromString(p2FrontStr);
			p3Front = Fframe.fromString(p3FrontStr);
			p4Front = Fframe.fromString(p4FrontStr);

			//чтение настроек
			rotatePicture = settings.getBoolean("rotatepicture", true);
			showGalleryButton = settings.getBoolean("showgallerybutton", true);
			showCameraChangeButton = settings.getBoolean("showcamerachangebutton", true);
			lockUnlockButtonMode = settings.getInt("lockunlockbuttomode", 1); //1 - unlock, 2 - lock, 3 - hide
			
			// Recorded after the capability checks and before updateViewButtons, which may hide
			// buttons through lockButtons.
			changeBtnUnlockEnabled = changeButton.isEnabled();
			filterBtnUnlockEnabled = effectsButton.isEnabled();
			sceneBtnUnlockEnabled = scenesButton.isEnabled();
			exposBtnUnlockEnabled = exposureButton.isEnabled();
			wbBtnUnlockEnabled = whitebalanceButton.isEnabled();
			flashBtnUnlockEnabled = flashButton.isEnabled();
			afBtnUnlockEnabled = focusButton.isEnabled();
			
			updateViewButtons();
			
			//включить сервис поворота фотографии
			rotateService = OrientationManager.isSupported();
			if (rotateService && rotatePicture) {
				OrientationManager.startListening(this);
			}
		}
	}
	
	/**
	 * Persists only the four settings-dialog options; camera settings and programs are written by
	 * pauseCamera, and commit writes synchronously.
	 */
	private void saveSetting() {
		SharedPreferences settings = getSharedPreferences(STATUS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		
		prefEditor.putBoolean("rotatepicture", rotatePicture);
		prefEditor.putBoolean("showgallerybutton", showGalleryButton);
		prefEditor.putBoolean("showcamerachangebutton", showCameraChangeButton);
		prefEditor.putInt("lockunlockbuttomode", lockUnlockButtonMode); //1 - unlock, 2 - lock, 3 - hide
				
		prefEditor.commit();
	}
	
	/**
	 * Hides only buttons that were enabled at resume; the settings, program and frames buttons are
	 * hidden unconditionally, and the camera switch only when the user allows it at all.
	 */
	private void lockButtons() {
		if (changeBtnUnlockEnabled && showCameraChangeButton) {
			changeButton.setEnabled(false);
			changeButton.setVisibility(View.GONE);
		}
		
		settingButton.setEnabled(false);
		settingButton.setVisibility(View.GONE); // всегда
		if (filterBtnUnlockEnabled) {
			effectsButton.setEnabled(false);
			effectsButton.setVisibility(View.GONE);
		}
		if (sceneBtnUnlockEnabled) {
			scenesButton.setEnabled(false);
			scenesButton.setVisibility(View.GONE);
		}	
		if (exposBtnUnlockEnabled) {
			exposureButton.setEnabled(false);
			exposureButton.setVisibility(View.GONE);
		}	
		if (wbBtnUnlockEnabled) {
			whitebalanceButton.setEnabled(false);
			whitebalanceButton.setVisibility(View.GONE);
		}
		if (flashBtnUnlockEnabled) {
			flashButton.setEnabled(false);
			flashButton.setVisibility(View.GONE);
		}
		if (afBtnUnlockEnabled) {
			focusButton.setEnabled(false);
			focusButton.setVisibility(View.GONE);
		}

		pButton.setEnabled(false);
		pButton.setVisibility(View.GONE); // всегда
	
		framesButton.setEnabled(false);
		framesButton.setVisibility(View.GONE);
	}
	
	/**
	 * Mirror of lockButtons: it re-enables only what the *UnlockEnabled flags recorded, so
	 * unsupported controls stay hidden.
	 */
	private void unlockButtons() {
		if (changeBtnUnlockEnabled && showCameraChangeButton) {
			changeButton.setEnabled(true);
			changeButton.setVisibility(View.VISIBLE);
		}
		
		settingButton.setEnabled(true);
		settingButton.setVisibility(View.VISIBLE);
		if (filterBtnUnlockEnabled) {
			effectsButton.setEnabled(true);
			effectsButton.setVisibility(View.VISIBLE);
		}
		if (sceneBtnUnlockEnabled) {
			scenesButton.setEnabled(true);
			scenesButton.setVisibility(View.VISIBLE);
		}	
		if (exposBtnUnlockEnabled) {
			exposureButton.setEnabled(true);
			exposureButton.setVisibility(View.VISIBLE);
		}	
		if (wbBtnUnlockEnabled) {
			whitebalanceButton.setEnabled(true);
			whitebalanceButton.setVisibility(View.VISIBLE);
		}
		if (flashBtnUnlockEnabled) {
			flashButton.setEnabled(true);
			flashButton.setVisibility(View.VISIBLE);
		}
		if (afBtnUnlockEnabled) {
			focusButton.setEnabled(true);
			focusButton.setVisibility(View.VISIBLE);
		}

		pButton.setEnabled(true);
		pButton.setVisibility(View.VISIBLE);
	
		framesButton.setEnabled(true);
		framesButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Applies the dialog options; lock mode 1 unlocks, mode 2 locks, and mode 3 only hides the
	 * lock button, leaving the other buttons as they are.
	 */
	private void updateViewButtons() {
		if (showCameraChangeButton) {
			if (numberOfCameras > 1) {
				changeButton.setEnabled(true);
				changeButton.setVisibility(View.VISIBLE);
			} else {
				changeButton.setEnabled(false);
				changeButton.setVisibility(View.GONE);
			}
		} else {
			changeButton.setEnabled(false);
			changeButton.setVisibility(View.GONE);
		}
		
		if (showGalleryButton) {
			galleryButton.setEnabled(true);
			galleryButton.setVisibility(View.VISIBLE);
		} else {
			galleryButton.setEnabled(false);
			galleryButton.setVisibility(View.GONE);
		}
		
		switch (lockUnlockButtonMode) {
		case 1: 
			lockButton.setEnabled(true);
			lockButton.setVisibility(View.VISIBLE);
			lockOn = false;
			lockButton.setImageResource(R.drawable.button_unlock);
			unlockButtons();
			break;
		case 2:
			lockButton.setEnabled(true);
			lockButton.setVisibility(View.VISIBLE);
			lockOn = true;
			lockButton.setImageResource(R.drawable.button_lock);
			lockButtons();
			break;
		case 3:
			lockButton.setEnabled(false);
			lockButton.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Parameters are read before the camera is released, and this object is used afterwards to
	 * persist settings, so the values stored are those in effect at pause time.
	 */
	private void pauseCamera() {
		Camera.Parameters parameters = camera.getParameters();

		// The zoom step is saved and the camera is zoomed back to 0; detaching the listener keeps
		// later seek bar changes from reaching a released camera.
		if (zoomOn) {
			zoomProgress = parameters.getZoom();
			parameters.setZoom(0);
			camera.setParameters(parameters);
			zoomSb.setOnSeekBarChangeListener(null);
		}

		//освобождаем ресурсы
		if (inPreview) {
			// Stop the camera preview.
			frame.removeView(preview);
			frame = null;
			preview = null;
			camera.stopPreview();
			// Release the camera for other applications.
			if (camera != null) {
				camera.release();
				camera = null;
			}
			inPreview = false;
		}

		SharedPreferences settings = getSharedPreferences(STATUS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
	    //сохраняем настройки камеры
		prefEditor.putLong("startdate", longStartdate);
	    // After a confirmed exit, every per-camera setting returns to its default; flash becomes
	    // -1 so the next resume uses the camera's own initial mode, and the frame count is kept
	    // for the current camera only.
	    if (isClearExit) {
		    // обнуляем все настройки камер
	    	prefEditor.putString("effectstxtback", "");
	    	prefEditor.putString("scenestxtback", "");
	    	prefEditor.putString("effectstxtfront", "");
	    	prefEditor.putString("scenestxtfront", "");
	    	prefEditor.putString("effectsback", Camera.Parameters.EFFECT_NONE);
	    	prefEditor.putString("scenestback", Camera.Parameters.SCENE_MODE_AUTO);
	    	prefEditor.putString("effectsfront", Camera.Parameters.EFFECT_NONE);
	    	prefEditor.putString("scenesfront", Camera.Parameters.SCENE_MODE_AUTO);
	    	if (cameraSelectorId == backCameraId) {
	    		prefEditor.putInt("framesqtyback", qtyCounter);
	    	} else {
	    		prefEditor.putInt("framesqtyfront", qtyCounter);	    		
	    	}
	    	prefEditor.putString("whitebalanceback", Camera.Parameters.WHITE_BALANCE_AUTO);
	    	prefEditor.putString("whitebalancefront", Camera.Parameters.WHITE_BALANCE_AUTO);
	    	prefEditor.putInt("flashIdhback", -1);
	    	prefEditor.putInt("flashIdfront", -1);
	    	prefEditor.putString("focusback", Camera.Parameters.FOCUS_MODE_AUTO);
	    	prefEditor.putString("focusfront", Camera.Parameters.FOCUS_MODE_AUTO);
	    	prefEditor.putInt("zoomprogressback", 0);
	    	prefEditor.putInt("zoomprogressfront", 0);
	    	prefEditor.putInt("isoidback", 0);
	    	prefEditor.putInt("isoidfront", 0);
	    	prefEditor.putInt("pstatusback", 0);
	    	prefEditor.putInt("pstatusfront", 0);
	    } else {
			// Otherwise only the current camera's keys are written, and each value only when that
			// feature is supported, so the other camera's stored settings stay untouched.
			if (cameraSelectorId == backCameraId) {
				prefEditor.putString("effectstxtback", effectsText.getText().toString());
				prefEditor.putString("scenestxtback", scenesText.getText().toString());
				if (effectsModes != null && effectsModes.size() > 1) {
					prefEditor.putString("effectsback", parameters.getColorEffect());
				}
				if (scenesModes != null && scenesModes.size() > 1) {
					prefEditor.putString("scenestback", parameters.getSceneMode());
				}
				prefEditor.putInt("framesqtyback", qtyCounter);
				if (whitebalanceModes != null && whitebalanceModes.size() > 1) {
					prefEditor.putString("whitebalanceback", parameters.getWhiteBalance());
				}
				if (!isNoFlashMode) {
					prefEditor.putInt("flashIdhback", flashId); 
				}
				if (focusModes != null && focusModes.size() > 1) {
					prefEditor.putString("focusback", parameters.getFocusMode());
				}
				if (zoomOn) {
					prefEditor.putInt("zoomprogressback", zoomProgress);
				}
				if (modeId != 0) {
					prefEditor.putInt("isoidback", parameters.getExposureCompensation());
				}
				prefEditor.putInt("pstatusback", pStatus);
			} else {
				prefEditor.putString("effectstxtfront", effectsText.getText().toString());
				prefEditor.putString("scenestxtfront", scenesText.getText().toString());
				if (effectsModes != null && effectsModes.size() > 1) {
					prefEditor.putString("effectsfront", parameters.getColorEffect());
				}
				if (scenesModes != null && scenesModes.size() > 1) {
					prefEditor.putString("scenesfront", parameters.getSceneMode());
				}
				prefEditor.putInt("framesqtyfront", qtyCounter);
				if (whitebalanceModes != null && whitebalanceModes.size() > 1) {
					prefEditor.putString("whitebalancefront", parameters.getWhiteBalance());
				}
				if (!isNoFlashMode) {
					prefEditor.putInt("flashIdfront", flashId);
				}
				if (focusModes != null && focusModes.size() > 1) {
					prefEditor.putString("focusfront", parameters.getFocusMode());
				}
				if (zoomOn) {
					prefEditor.putInt("zoomprogressfront", zoomProgress);
				}
				if (modeId != 0) {
					prefEditor.putInt("isoidfront", parameters.getExposureCompensation());
				}
				prefEditor.putInt("pstatusfront", pStatus);
			}
	    }
	    
		//сохраняем программы
		p1BackStr = Fframe.toString(p1Back);
		p2BackStr = Fframe.toString(p2Back);
		p3BackStr = Fframe.toString(p3Back);
		p4BackStr = Fframe.toString(p4Back);
		prefEditor.putString("program1back", p1BackStr);
		prefEditor.putString("program2back", p2BackStr);
		prefEditor.putString("program3back", p3BackStr);
		prefEditor.putString("program4back", p4BackStr);
		
		p1FrontStr = Fframe.toString(p1Front);
		p2FrontStr = Fframe.toString(p2Front);
		p3FrontStr = Fframe.toString(p3Front);
		p4FrontStr = Fframe.toString(p4Front);
		prefEditor.putString("program1front", p1FrontStr);
		prefEditor.putString("program2front", p2FrontStr);
		prefEditor.putString("program3front", p3FrontStr);
		prefEditor.putString("program4front", p4FrontStr);
		
		prefEditor.commit();
	}

	public void startOrientation() {
		OrientationManager.startListening(this);
	}

	public void stopOrientation() {
		OrientationManager.stopListening();
	}

	/**
	 * Called when a manual control changes: Android scene modes can override other parameters, so
	 * the scene returns to auto and its caption is cleared.
	 */
	private void setPredefinedToStart(Camera.Parameters params) {
		if (scenesModes != null && scenesModes.size() > 1) {
			scenesText.setText(R.string.no_txt);
			params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
		}
	}

	/**
	 * Counterpart of setPredefinedToStart, used after a scene is chosen: flash returns to
	 * flashInit, white balance to auto and exposure to 0, so only the scene drives the picture.
	 */
	private void setManualToStart(Camera.Parameters params) {
		if (!isNoFlashMode) {
			flashId = flashInit;
			switch (flashId) {
				case 0: params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						break;
				case 1: params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						break;
				case 2: params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						break;
				default: params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						break;
			}
			setFlash(params);
		}
		
		if (whitebalanceModes != null && whitebalanceModes.size() > 1) {
			whitebalanceButton.setImageResource(R.drawable.button_wb_auto);
			params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
		}

		if (exposureMin != 0 && exposureMax != 0 && modeId != 0) {
			params.setExposureCompensation(0);
			exposureButton.setText(R.string.iso0);
		}
	}

	/**
	 * Formats the label from the step: 2 becomes "+2", -1 becomes "-1", and 0 uses the iso0
	 * string.
	 */
	private void setExposureButton(Camera.Parameters params) {
		if (exposureButton.isEnabled()) {
			int currExposure = params.getExposureCompensation();
			if (currExposure == 0) {
				exposureButton.setText(R.string.iso0);			
			} else if (currExposure > 0){
				exposureButton.setText("+" + currExposure);			
			} else {
				exposureButton.setText("" + currExposure);
			}
		}
	}

	/**
	 * Only changes the icon; an unknown white balance value shows the auto icon.
	 */
	private void setWhiteBalance(Camera.Parameters params) {
		if (whitebalanceButton.isEnabled()) {
	        String newWhitebalance = params.getWhiteBalance();
	        if (newWhitebalance.equals(Camera.Parameters.WHITE_BALANCE_AUTO)) {
	       		whitebalanceButton.setImageResource(R.drawable.button_wb_auto);
	        } else
	        if (newWhitebalance.equals(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT)) {
	       		whitebalanceButton.setImageResource(R.drawable.button_wb_cloudy);
	        } else
	        if (newWhitebalance.equals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT)) {
	       		whitebalanceButton.setImageResource(R.drawable.button_wb_daylight);
	        } else
	        if (newWhitebalance.equals(Camera.Parameters.WHITE_BALANCE_FLUORESCENT)) {
	       		whitebalanceButton.setImageResource(R.drawable.button_wb_fiuorescent);
	        } else
	        if (newWhitebalance.equals(Camera.Parameters.WHITE_BALANCE_INCANDESCENT)) {
	       		whitebalanceButton.setImageResource(R.drawable.button_wb_incandescent);
	        } else
	        if (newWhitebalance.equals(Camera.Parameters.WHITE_BALANCE_SHADE)) {
	       		whitebalanceButton.setImageResource(R.drawable.button_wb_shade);
	        } else
	        if (newWhitebalance.equals(Camera.Parameters.WHITE_BALANCE_TWILIGHT)) {
	       		whitebalanceButton.setImageResource(R.drawable.button_wb_twilight);
	        } else
	        if (newWhitebalance.equals(Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT)) {
	       		whitebalanceButton.setImageResource(R.drawable.button_wb_warmfluorescent);
	        } else {
	       		whitebalanceButton.setImageResource(R.drawable.button_wb_auto);
	        }
		}
    }

    /**
     * A flash mode other than auto, on or off leaves the current icon unchanged.
     */
    private void setFlash(Camera.Parameters params) {
		if (flashButton.isEnabled()) {
			String currFlash = params.getFlashMode();
			if (currFlash.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
	       		flashButton.setImageResource(R.drawable.button_flash_auto);
	        } else
	        if (currFlash.equals(Camera.Parameters.FLASH_MODE_ON)) {
	       		flashButton.setImageResource(R.drawable.button_flash_on);
	        } else
	        if (currFlash.equals(Camera.Parameters.FLASH_MODE_OFF)) {
	       		flashButton.setImageResource(R.drawable.button_flash_off);
	        }
		}
	}

    /**
     * Focus modes without their own icon, such as continuous video, show the auto icon.
     */
    private void setFocus(Camera.Parameters params) {
		if (focusButton.isEnabled()) {
			String newFocus = params.getFocusMode();
			if (newFocus.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
	       		focusButton.setImageResource(R.drawable.button_focus_auto);
	        } else
	        if (newFocus.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
	       		focusButton.setImageResource(R.drawable.button_focus_continuouspicture);
	        } else
	        if (newFocus.equals(Camera.Parameters.FOCUS_MODE_EDOF)) {
	       		focusButton.setImageResource(R.drawable.button_focus_edof);
	        } else
	        if (newFocus.equals(Camera.Parameters.FOCUS_MODE_INFINITY)) {
	       		focusButton.setImageResource(R.drawable.button_focus_infinity);
	        } else
	        if (newFocus.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
	       		focusButton.setImageResource(R.drawable.button_focus_macro);
	        } else {
	       		focusButton.setImageResource(R.drawable.button_focus_auto);
	        }
		}
	}

    /**
     * Refreshes all four icon-based buttons after parameters were replaced as a whole, by a
     * program frame or by restoring the saved snapshot.
     */
    private void setButtons(Camera.Parameters params) {
    	setExposureButton(params);
    	setWhiteBalance(params);
    	setFlash(params);
    	setFocus(params);
    }
    
	/**
	 * The parameter shadows the field of the same name; the default branch writes the field
	 * qtyCounter, so for example a stored 14 becomes 2 with the two-frame icon.
	 */
	private void setFramesQty(int currQtyCounter) {
		switch (currQtyCounter) {
		case 2: shot2Button.setImageResource(R.drawable.button_f2);
				break;
		case 3: shot2Button.setImageResource(R.drawable.button_f3);
				break;
		case 4: shot2Button.setImageResource(R.drawable.button_f4);
				break;
		case 5: shot2Button.setImageResource(R.drawable.button_f5);
				break;
		case 6: shot2Button.setImageResource(R.drawable.button_f6);
				break;
		case 7: shot2Button.setImageResource(R.drawable.button_f7);
				break;
		case 8: shot2Button.setImageResource(R.drawable.button_f8);
				break;
		case 9: shot2Button.setImageResource(R.drawable.button_f9);
				break;
		case 10: shot2Button.setImageResource(R.drawable.button_p1f);
				 break;
		case 11: shot2Button.setImageResource(R.drawable.button_p2f);
				 break;
		case 12: shot2Button.setImageResource(R.drawable.button_p3f);
				 break;
		case 13: shot2Button.setImageResource(R.drawable.button_p4f);
				 break;
		default: qtyCounter = 2;
				 shot2Button.setImageResource(R.drawable.button_f2);				
		}
	}

	/**
	 * Shows the shooting buttons and hides program editing; updateViewButtons runs last so the
	 * dialog options and lock state can hide buttons again.
	 */
	private void setShootMode() {
		programText.setText(R.string.no_txt);

		nextButton.setEnabled(false);
		nextButton.setVisibility(View.GONE);
		prevButton.setEnabled(false);
		prevButton.setVisibility(View.GONE);
		pSaveButton.setEnabled(false);
		pSaveButton.setVisibility(View.GONE);
		pAddButton.setEnabled(false);
		pAddButton.setVisibility(View.GONE);
		pDelButton.setEnabled(false);
		pDelButton.setVisibility(View.GONE);
		
		shotButton.setEnabled(true);
		shotButton.setVisibility(View.VISIBLE);
		shot2Button.setEnabled(true);
		shot2Button.setVisibility(View.VISIBLE);

		if (numberOfCameras > 1) {
			changeButton.setEnabled(true);
			changeButton.setVisibility(View.VISIBLE);
		}

		galleryButton.setEnabled(true);
		galleryButton.setVisibility(View.VISIBLE);
		
		lockButton.setEnabled(true);
		lockButton.setVisibility(View.VISIBLE);

		framesButton.setEnabled(true);
		framesButton.setVisibility(View.VISIBLE);

		settingButton.setEnabled(true);
		settingButton.setVisibility(View.VISIBLE);
		
		//другое...
		updateViewButtons();
	}

	/**
	 * Lays out program editing for program pStatus with fQty frames and current frame fStatus
	 * (1-based), then loads that frame into the camera; navigation needs two frames, save and
	 * delete need one, and adding stops at 9.
	 */
	private void setProgramMode() {
		if (modeId == 0) {
			pButton.setEnabled(false);
			pButton.setImageResource(R.drawable.button_null);
		}
		
		if (fQty == 0 || fQty == 1) {
			nextButton.setEnabled(false);
			nextButton.setImageResource(R.drawable.button_null);
			nextButton.setVisibility(View.VISIBLE);
			prevButton.setEnabled(false);
			prevButton.setImageResource(R.drawable.button_null);
			prevButton.setVisibility(View.VISIBLE);
		} else {
			nextButton.setEnabled(true);
			nextButton.setImageResource(R.drawable.button_pnext);
			nextButton.setVisibility(View.VISIBLE);				
			prevButton.setEnabled(true);
			prevButton.setImageResource(R.drawable.button_pprev);
			prevButton.setVisibility(View.VISIBLE);
		}
		
		if (fQty == 0) {
			pSaveButton.setEnabled(false);
			pSaveButton.setImageResource(R.drawable.button_null);
			pSaveButton.setVisibility(View.VISIBLE);
		} else {
			pSaveButton.setEnabled(true);
			pSaveButton.setImageResource(R.drawable.button_psave);
			pSaveButton.setVisibility(View.VISIBLE);
		}

		if (fQty == 9) { // 9 max number frames
			pAddButton.setEnabled(false);
			pAddButton.setImageResource(R.drawable.button_null);
			pAddButton.setVisibility(View.VISIBLE);
		} else {
			pAddButton.setEnabled(true);
			pAddButton.setImageResource(R.drawable.button_pp);
			pAddButton.setVisibility(View.VISIBLE);
		}
		
		if (fQty == 0) {
			pDelButton.setEnabled(false);
			pDelButton.setImageResource(R.drawable.button_null);
			pDelButton.setVisibility(View.VISIBLE);
		} else {
			pDelButton.setEnabled(true);
			pDelButton.setImageResource(R.drawable.button_pmm);
			pDelButton.setVisibility(View.VISIBLE);
		}

		// With frames present fStatus must lie in 1..fQty because it is used as index fStatus-1;
		// an empty program forces fStatus to 0, which callers check before loading frame 0.
		if (fQty == 0) {
			fStatus = 0;
		} else {
	        //загрузили текущий кадр программы
			if (cameraSelectorId == backCameraId) {
				switch (pStatus) {
					case 1: Fframe2Parameters(p1Back.get(fStatus-1));	
						    break;
					case 2: Fframe2Parameters(p2Back.get(fStatus-1));
					    	break;
					case 3: Fframe2Parameters(p3Back.get(fStatus-1));
					    	break;
					case 4: Fframe2Parameters(p4Back.get(fStatus-1));
					    	break;
				}
			} else {
				switch (pStatus) {
					case 1: Fframe2Parameters(p1Front.get(fStatus-1));	
						    break;
					case 2: Fframe2Parameters(p2Front.get(fStatus-1));
					    	break;
					case 3: Fframe2Parameters(p3Front.get(fStatus-1));
					    	break;
					case 4: Fframe2Parameters(p4Front.get(fStatus-1));
					    	break;
			}
				
			}
		}
		
		// Example: program 2 at frame 3 shows "<program>: 2  <frame>: 3", where the words come
		// from string resources.
		if (fStatus == 0) {
			programTxt = getString(R.string.program) + ": " + pStatus + "  " + getString(R.string.noframe);
		} else {
			programTxt = getString(R.string.program) + ": " + pStatus + "  " + getString(R.string.frame) + ": " + fStatus;
		}
		programText.setText(programTxt);

		// While editing, capture, camera switch, gallery, lock, frame count and settings are all
		// hidden; setShootMode brings them back.
		shotButton.setEnabled(false);
		shotButton.setVisibility(View.GONE);
		shot2Button.setEnabled(false);
		shot2Button.setVisibility(View.GONE);
		
		if (numberOfCameras > 1) {
			changeButton.setEnabled(false);
			changeButton.setVisibility(View.GONE);
		}

		//always false
		galleryButton.setEnabled(false);
		galleryButton.setVisibility(View.GONE);
		
		lockButton.setEnabled(false);
		lockButton.setVisibility(View.GONE);
		
		framesButton.setEnabled(false);
		framesButton.setVisibility(View.GONE);

		settingButton.setEnabled(false);
		settingButton.setVisibility(View.GONE); // always false
	}

	/**
	 * Captures the live camera parameters and captions as a new frame; unsupported features are
	 * stored as "", which Fframe2Parameters treats as "leave unchanged", while exposure, flash
	 * index and zoom step are stored as decimal strings.
	 */
	private Fframe Parameters2Fframe() {
		Fframe ff = new Fframe();

		Camera.Parameters params = camera.getParameters();

		if (effectsModes != null && effectsModes.size() > 1) {
			ff.setEffect(params.getColorEffect());
			ff.setEffectTxt(effectsText.getText().toString());
		} else {
			ff.setEffect("");
			ff.setEffectTxt("");			
		}
		
		if (scenesModes != null && scenesModes.size() > 1) {
			ff.setScene(params.getSceneMode());
			ff.setSceneTxt(scenesText.getText().toString());
		} else {
			ff.setScene("");
			ff.setSceneTxt("");
		}

		ff.setCorrection("" + params.getExposureCompensation());

		if (whitebalanceModes != null && whitebalanceModes.size() > 1) {		
			ff.setWhiteBalance(params.getWhiteBalance());
		} else {
			ff.setWhiteBalance("");
		}

		if (!isNoFlashMode) {
			ff.setFlash("" + flashId);
		} else {
			ff.setFlash("" + flashId);
		}

		if (focusModes != null && focusModes.size() > 1) {
			ff.setFocus(params.getFocusMode());
		} else {
			ff.setFocus("");
		}

		// Zoom is taken from the seek bar rather than the parameters, matching what
		// Fframe2Parameters writes back to both.
		ff.setZoom("" + zoomSb.getProgress());
		
		return ff;
	}

	/**
	 * Applies a frame to the camera right away and refreshes the icons; empty or unsupported
	 * effect, scene, white balance and focus entries are skipped, and numbers that do not parse
	 * fall back to 0.
	 */
	private void Fframe2Parameters(Fframe ff) {
		Camera.Parameters params = camera.getParameters();

		String effStr = ff.getEffect();
		if (effectsModes != null && effectsModes.size() > 1 && !effStr.equals("")) {
			params.setColorEffect(effStr);
			// An empty effect clears the caption but keeps the camera's current effect.
			effectsText.setText(ff.getEffectTxt());
		} else {
			effectsText.setText("");
		}

		String sceStr = ff.getScene();
		if (scenesModes != null && scenesModes.size() > 1 && !sceStr.equals("")) {
			params.setSceneMode(sceStr);
			scenesText.setText(ff.getSceneTxt());
		} else {
			scenesText.setText(""); // без режима сцены
		}

		// Example: "-2" gives -2; an empty or malformed string gives 0, which means no
		// compensation.
		String exposureStr = ff.getCorrection();
		int exposureInt = 0;
		try {
			exposureInt = Integer.parseInt(exposureStr);
		} catch(NumberFormatException e) {
		}
		params.setExposureCompensation(exposureInt);

		String whiBaStr = ff.getWhiteBalance();
		if (whitebalanceModes != null && whitebalanceModes.size() > 1 && !whiBaStr.equals("")) {
			params.setWhiteBalance(whiBaStr);
		}

		String flashIdStr = ff.getFlash();
		int flashIdInt = 0;
		try {
			flashIdInt = Integer.parseInt(flashIdStr);
		} catch(NumberFormatException e) {
		}
		// A parse failure gives 0 and therefore auto flash, as does any index other than 1 or 2.
		switch (flashIdInt) {
		case 0: params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				break;
		case 1: params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				break;
		case 2: params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				break;
		default: params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				break;
		}

		String focusStr = ff.getFocus();
		if (focusModes != null && focusModes.size() > 1 && !focusStr.equals("")) {
			params.setFocusMode(focusStr);
		}

		if (zoomOn) {
			String zoomStr = ff.getZoom();
			int zoomInt = 0; //если значение не читается, устанавливаем 0
			try {
				zoomInt = Integer.parseInt(zoomStr);
			} catch(NumberFormatException e) {
			}
			params.setZoom(zoomInt);
			zoomSb.setProgress(zoomInt);				
		}
		
		//устанавливаем настройки в камеру
		camera.setParameters(params);
		
		//обновить настройки кнопок
		setButtons(params);
	}
	
	// отправляем сообщение в MediaStore для индексации файла
	private void sendMediaScanIntent(String fileName) {
		// Broadcasts the file URI so the media scanner indexes the new photo and it appears in
		// gallery apps.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(fileName);
		Uri contentUri = Uri.fromFile(f); 
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
	}
		
	/**
	 * Writes one JPEG byte array to external storage off the UI thread; each picture callback
	 * starts its own task, and a write failure only shows a message.
	 */
	class savePhoto extends AsyncTask<byte[], String, String> {
		@Override
		protected String doInBackground(byte[]... jpeg) {
			try { 
				String fileName = getFileName(R.string.photo_dir, ".jpg"); //сохраняем в общую директорию
				// The file name has one-second resolution, and FileOutputStream replaces an
				// existing file of the same name.
				FileOutputStream outStream = new FileOutputStream(fileName);
				try {
					outStream.write(jpeg[0]); // Записываем фото в файл
				} finally {
					// Closing in finally releases the stream even when write throws; the exception
					// still reaches the catch below.
					outStream.close();
				}
			    sendMediaScanIntent(fileName); // индексируем файл
			} catch (Exception e) {
				Dialogs.message(context, R.string.no_save_cam_image);
			}
			return null;
		}

		/**
		 * Builds the path under the external storage root in the folder named by the string
		 * resource; a failed mkdirs only shows a message and the path is returned anyway, so the
		 * later open fails and is caught.
		 */
		private String getFileName(int dir, String suffix) {
	        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	        
	        File folder = new File(path + File.separator + getString(dir));
	        if (!folder.exists() && !folder.mkdirs()) {
	    		Dialogs.message(context, R.string.folder_create_problem);
	        }

	    	// Pattern yyyyMMdd_HHmmss in the default locale and time zone, followed by the suffix.
	    	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    	return path + File.separator + getString(dir) + File.separator + timeStamp + suffix;
	    }
	}
	
	/**
	 * Opens the settings dialog preloaded with the current options; nothing changes until OK, and
	 * the reset button only resets the controls in the dialog.
	 */
	public View.OnClickListener settingAllButtonListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	//идем на вызов всплывающего меню
	    	View vv = LayoutInflater.from(context).inflate(R.layout.setting, null);
            AlertDialog.Builder settingDialog = new AlertDialog.Builder(context);
            settingDialog.setView(vv);
            //пишем и считываем данные из предпочтений
	    	final CheckBox autorotateChk = (CheckBox) vv.findViewById(R.id.autorotate); 
	    	autorotateChk.setChecked(rotatePicture);
	    	// Without an orientation sensor service the rotation option cannot work, so its
	    	// checkbox is hidden.
	    	if (!rotateService) {
	    		autorotateChk.setEnabled(false);	    		
	    		autorotateChk.setVisibility(View.GONE);	    		
	    	}
	    	final CheckBox showgalleryChk = (CheckBox) vv.findViewById(R.id.showgallery); 
	    	showgalleryChk.setChecked(showGalleryButton);
	    	final CheckBox showcamerachangeChk = (CheckBox) vv.findViewById(R.id.showcamerachange); 
	    	showcamerachangeChk.setChecked(showCameraChangeButton);
	    	final RadioGroup radioLockUnlockGroup = (RadioGroup) vv.findViewById(R.id.radiolovckunlock);
	    	// If lockUnlockButtonMode holds none of 1..3, the initial value 1 is passed to check,
	    	// which is not a radio button id.
	    	int selectedNum = 1;
	    	switch (lockUnlockButtonMode) {
	    	case 1: selectedNum = R.id.radio_unlocl;
	    		    break;
	    	case 2: selectedNum = R.id.radio_lock;
				    break;
	    	case 3: selectedNum = R.id.radio_hide;
				    break;
	    	}
	    	radioLockUnlockGroup.check(selectedNum);
	    	
	    	//сброс настроек
	    	Button resetSetting = (Button) vv.findViewById(R.id.reset_setting);
	    	resetSetting.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					autorotateChk.setChecked(true);
					showgalleryChk.setChecked(true);
					showcamerachangeChk.setChecked(true);
					radioLockUnlockGroup.check(R.id.radio_unlocl);
				}
	    	});
	    	
	    	settingDialog.setCancelable(false).setPositiveButton(R.string.ok2,
				new DialogInterface.OnClickListener() {
		           	public void onClick(DialogInterface dialog, int id) {
		           		// обновляем состояния
		           		rotatePicture = autorotateChk.isChecked();
		           		// Listening is toggled only when its state must change: stopped when
		           		// rotation was turned off, started when it was turned on and the sensor
		           		// service exists.
		           		if (OrientationManager.isListening()) { //авто-поворот выключен
		        	        if (!rotatePicture) {
		        		        stopOrientation();
		        	        }
		           		} else { //авто-поворот включен
		           			if (rotatePicture && rotateService) {
		           				startOrientation();
		           			}
		           		}
		           		
		           		showGalleryButton = showgalleryChk.isChecked();
		           		showCameraChangeButton = showcamerachangeChk.isChecked();
		           		int selectedId = radioLockUnlockGroup.getCheckedRadioButtonId();
		        	    switch (selectedId) {
		        	    case R.id.radio_unlocl: lockUnlockButtonMode = 1;
		        	    	    				break;
		        	    case R.id.radio_lock: 	lockUnlockButtonMode = 2;
		        		    		            break;
		        	    case R.id.radio_hide:	lockUnlockButtonMode = 3;
		            							break;
		        	    }
		        	    
	    	            // View options apply at once; saveSetting then persists them so
	    	            // resumeCamera reloads the same values.
	    	            updateViewButtons();
		        	    
		        	    //сохраняем настройки
		        	    saveSetting();
		        	}
		        });
	    	
	    	settingDialog.setNegativeButton(R.string.cancel2, 
			    new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		            }
                })
	            .show();	    	        
	    }
	};

	/**
	 * Flips between lockButtons and unlockButtons, updating the icon before lockOn is toggled.
	 */
	private View.OnClickListener lockButtonListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	if (lockOn) {
	    		lockButton.setImageResource(R.drawable.button_unlock);
	    		unlockButtons();
	    	} else {
	    		lockButton.setImageResource(R.drawable.button_lock);	    		
                lockButtons();
	    	}
	    	lockOn = !lockOn; // переключаем
	    }
	};
	
	/**
	 * A full pause saves the current camera's settings under its keys and releases it; the resume
	 * then opens the other camera and reads its own keys.
	 */
	private View.OnClickListener changeButtonListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	pauseCamera();
	        if (cameraSelectorId == backCameraId) {
	        	cameraSelectorId = frontCameraId;
	        } else {
	        	cameraSelectorId = backCameraId;
	        }	        	
	        resumeCamera();
	    }
	};
	
    /**
     * Every progress change goes straight to the camera, including changes made by setProgress in
     * code; with no open camera a message is shown instead.
     */
    private SeekBar.OnSeekBarChangeListener zoomSbListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (camera == null) {
        		Dialogs.message(context, "null");
    		} else {
    			Camera.Parameters par = camera.getParameters();
    			par.setZoom(progress);
    			camera.setParameters(par);
    		}
        }
    	public void onStartTrackingTouch(SeekBar seekBar) {
        }
    	public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    
    /**
     * Opens the image gallery filtered by a bucket id computed as the hash code of the lowercased
     * folder path, passed as a query parameter.
     */
    private View.OnClickListener galleryButtonListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	// The camera is released before the other activity starts; startActivity returns at
	    	// once, so resumeCamera reopens it, and the onPause that follows when the gallery
	    	// comes to front releases it again through pauseCamera.
	    	pauseCamera();
	    	
			Uri targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	        String folderPath = Environment.getExternalStorageDirectory().toString()+"/"+"Your_Camera";
	        int folderBucketId = folderPath.toLowerCase().hashCode();		
			
			targetUri = targetUri.buildUpon().appendQueryParameter("bucketId", ""+folderBucketId).build();
		
			Intent intent = new Intent(Intent.ACTION_VIEW, targetUri);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		
			startActivity(intent);
			
	    	resumeCamera();
	    }
	};

    /**
     * Dispatches on the clicked view and steps the matching setting to its next supported value; a
     * list setting wraps to the first entry, and a current value missing from the list has index
     * -1, so it also moves to the first entry.
     */
    private View.OnClickListener settingButtonListener = new View.OnClickListener() {
	    public void onClick(View v) {
	        Camera.Parameters params = camera.getParameters();
	        int buttonId = v.getId();
	        if (buttonId == whitebalanceButton.getId()) {
	            String currWhitebalance = params.getWhiteBalance();
	            int maxPos = whitebalanceModes.size();
	            int currPos = whitebalanceModes.indexOf(currWhitebalance);
                // Example: with [auto, daylight, cloudy] and current cloudy, nextPos 3 equals the
                // size and wraps to 0, giving auto.
                int nextPos = currPos + 1;
                if (nextPos == maxPos) {
            	    nextPos = 0;
                }
	            String newWhitebalance = whitebalanceModes.get(nextPos);
                params.setWhiteBalance(newWhitebalance);
	    		setPredefinedToStart(params);
	    		setWhiteBalance(params);
	        } else
	        	if (buttonId == exposureButton.getId()) {
		        	int currExposure = params.getExposureCompensation(); 
		            // Example: with a range -2..2 the value steps -2, -1, 0, 1, 2 and then wraps
		            // from 2 back to -2.
		            if (currExposure < exposureMax) {
		            	currExposure = currExposure+1;
		            } else {
		            	currExposure = exposureMin;
		            }
	            	params.setExposureCompensation(currExposure);
		    		setPredefinedToStart(params);
	            	setExposureButton(params);
		        } else
		        	if (buttonId == focusButton.getId()) {
			            String currFocus = params.getFocusMode();
			            int maxPos = focusModes.size();
			            int currPos = focusModes.indexOf(currFocus);
		                int nextPos = currPos + 1;
		                if (nextPos == maxPos) {
		            	    nextPos = 0;
		                }
			            String newFocus = focusModes.get(nextPos);
		                params.setFocusMode(newFocus);
		            	setFocus(params);
		            } else
			        	if (buttonId == scenesButton.getId()) {
				            String currSceneMode = params.getSceneMode();
				            int maxPos = scenesModes.size();
				            int currPos = scenesModes.indexOf(currSceneMode);
			                int nextPos = currPos + 1;
			                if (nextPos == maxPos) {
			            	    nextPos = 0;
			                }
				            String newSceneMode = scenesModes.get(nextPos);
			                params.setSceneMode(newSceneMode);
				    		if (newSceneMode.equals(Camera.Parameters.SCENE_MODE_ACTION)) {
				    			scenesText.setText(R.string.action);
				    		} else
				    		if (newSceneMode.equals(Camera.Parameters.SCENE_MODE_AUTO)) {
				    			scenesText.setText(R.string.no_txt);
				    		} else
				    		if (newSceneMode.equals("back-light")) {
				    			scenesText.setText(R.string.back_light);
				    		} else
				    		if (newSceneMode.equals(Camera.Parameters.SCENE_MODE_BARCODE)) {
				    			scenesText.setText(R.string.barcode);
				    		} else
				    		if (newSceneMode.equals(Camera.Parameters.SCENE_MODE_BEACH)) {
				    			scenesText.setText(R.string.beach);
				    		} else
				    		if (newSceneMode.equals(Camera.Parameters.SCENE_MODE_CANDLELIGHT)) {
				    			scenesText.setText(R.string.candlelight);
				    		} else
				    		if (newSceneMode.equals("dusk-dawn")) {
				    			scenesText.setText(R.string.dusk_dawn);
				    		} else
				    		if (newSceneMode.equals("fall-color")) {
				    			scenesText.setText(R.string.fall_color);
				    		} else
				    		if (newSceneMode.equals(Camera.Parameters.SCENE_MODE_FIREWORKS)) {
				    			scenesText.setText(R.string.fireworks);
				    		} else
				    		if (newSceneMode.equals(Camera.Parameters.SCENE_MODE_LANDSCAPE)) {
				    			scenesText.setText(R.string.landscape);
				    		} else
				    		if (newSceneMode.equals(Camera.Parameters.SCENE_MODE_NIGHT)) {
				    			scenesText.setText(R.string.night);
				    		} else
				    		if (newSceneMode.equals(Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT)) {
				    			scenesText.setText(R.string.night_portrait);
				    		} else
				    		if (newSceneMode.equals(Camera.Parameters.SCENE_MODE_PARTY)) {
				    			scenesText.setText(R.string.party);
				    		} else
				    		if (newSceneMode.equals(Camera.Parameters.SCENE_MODE_PORTRAIT)) {
				    			scenesText.setText(R.string.portrait);
				    		} else
				    		if (newSceneMode.equals(Camera.Parameters.SCENE_MODE_SNOW)) {
				    			scenesText.setText(R.string.snow);
				    		} else
				    		if (newSceneMode.equals(Camera.Parameters.SCENE_MODE_SPORTS)) {
				    			scenesText.setText(R.string.sports);
				    		} else
				    		if (newSceneMode.equals(Camera.Parameters.SCENE_MODE_STEADYPHOTO)) {
				    			scenesText.setText(R.string.steadyphoto);
				    		} else
				    		if (newSceneMode.equals(Camera.Parameters.SCENE_MODE_SUNSET)) {
				    			scenesText.setText(R.string.sunset);
				    		} else
				    		if (newSceneMode.equals("text")) {
				    			scenesText.setText(R.string.text);
				    		} else
				    		if (newSceneMode.equals(Camera.Parameters.SCENE_MODE_THEATRE)) {
				    			scenesText.setText(R.string.theatre);
				    		} else {
				    			scenesText.setText(R.string.no_txt);
				    		}
				    		// After a scene is chosen the manual settings are reset so they do not
				    		// compete with the scene.
				    		setManualToStart(params); 
				        } else
				        	if (buttonId == effectsButton.getId()) {
					            String currColorEffect = params.getColorEffect();
					            int maxPos = effectsModes.size();
					            int currPos = effectsModes.indexOf(currColorEffect);
				                int nextPos = currPos + 1;
				                if (nextPos == maxPos) {
				            	    nextPos = 0;
				                }
					            String newColorEffect = effectsModes.get(nextPos);
				                params.setColorEffect(newColorEffect);
					    		if (newColorEffect.equals(Camera.Parameters.EFFECT_AQUA)) {
					    			effectsText.setText(R.string.aqua);
					    		} else
					    		if (newColorEffect.equals(Camera.Parameters.EFFECT_BLACKBOARD)) {
					    			effectsText.setText(R.string.blackboard);
					    		} else
					    		if (newColorEffect.equals(Camera.Parameters.EFFECT_MONO)) {
					    			effectsText.setText(R.string.mono);
					    		} else
					    		if (newColorEffect.equals(Camera.Parameters.EFFECT_NEGATIVE)) {
					    			effectsText.setText(R.string.negative);
					    		} else
					    		if (newColorEffect.equals(Camera.Parameters.EFFECT_NONE)) {
					    			effectsText.setText(R.string.no_txt);
					    		} else
					    		if (newColorEffect.equals(Camera.Parameters.EFFECT_POSTERIZE)) {
					    			effectsText.setText(R.string.posterize);
					    		} else
					    		if (newColorEffect.equals(Camera.Parameters.EFFECT_SEPIA)) {
					    			effectsText.setText(R.string.sepia);
					    		} else
					    		if (newColorEffect.equals(Camera.Parameters.EFFECT_SOLARIZE)) {
					    			effectsText.setText(R.string.solarize);
					    		} else
					    		if (newColorEffect.equals(Camera.Parameters.EFFECT_WHITEBOARD)) {
					    			effectsText.setText(R.string.whiteboard);
					    		} else {
					    			effectsText.setText(R.string.no_txt);
					    		}
					        } else
					        	if (buttonId == flashButton.getId()) {
					        		setPredefinedToStart(params);
						        	// Cycles 0 auto, 1 on, 2 off and back to auto; an unexpected
						        	// index restarts at auto.
						        	switch (flashId) {
						        	case 0: flashId = 1;
						      		    		params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						        			break;
						        	case 1: flashId = 2;
		          			    			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						        			break;
						        	case 2: flashId = 0;
		          			    			params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						        			break;
						        	default: flashId = 0;
						        			params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						            	   	break;
		          			  	   	}
						        	setFlash(params);
				        		}
	        // Icons and captions were already updated above; if the camera rejects the combination
	        // they still show the new choice while the camera keeps its previous parameters.
	        try {
	        	camera.setParameters(params);
	        } catch (RuntimeException e) {
	            // the parameters are not supported.  Ignore.
	        }
	    }
	};

	/**
	 * In mode 0 the counter runs 2..9 and then wraps from 9 to 2; in other modes it also reaches
	 * program slots 10..13 and wraps from 13 to 2.
	 */
	private View.OnClickListener framesButtonListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	qtyCounter++;
	    	if (modeId != 0) {
		    	if (qtyCounter == 14) qtyCounter = 2; 
	    	} else {
		    	if (qtyCounter == 10) qtyCounter = 2; 
	    	}
	    	setFramesQty(qtyCounter);
	    }
	};
	
	/**
	 * pStatus is 0 in shooting mode and 1..4 while that program is being edited; fStatus is the
	 * 1-based current frame, or 0 for an empty program; fQty is the size of the program being
	 * edited or run.
	 */
	int pStatus = 0;
	int fStatus = 0;
	int fQty = 0;

	/**
	 * Cycles shooting, program 1, 2, 3, 4 and back to shooting; the shooting state is saved only
	 * when leaving pStatus 0 and restored when leaving 4.
	 */
	private View.OnClickListener pButtonListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	switch (pStatus) {
	    		case 0: beforeProParams  = camera.getParameters();
	    				beforeProEffectsText = effectsText.getText().toString();
	    				beforeProScenesText = scenesText.getText().toString();
	    				beforeProZoomProgress = zoomSb.getProgress();	    				
	    		        pStatus = 1;
	    			    fStatus = 1;
	    			    pButton.setImageResource(R.drawable.button_p1);
	    			    if (cameraSelectorId == backCameraId) {
	    			    	fQty = p1Back.size();
	    			    } else {
	    			    	fQty = p1Front.size();
	    			    }
	    			    // setProgramMode turns fStatus to 0 for an empty program, so the check
	    			    // below skips get(0) on an empty list.
	    			    setProgramMode();
	    			    //загрузили первый кадр программы
	    			    if (fStatus == 1) {
	    			    	if (cameraSelectorId == backCameraId) {
	    			    		Fframe2Parameters(p1Back.get(0));	
	    			    	} else {
	    			    		Fframe2Parameters(p1Front.get(0));
	    			    	}
	    			    }
	    			    break;
	    		case 1: pStatus = 2;
			    		fStatus = 1;
	    			    pButton.setImageResource(R.drawable.button_p2);
	    			    if (cameraSelectorId == backCameraId) {
	    			    	fQty = p2Back.size();
	    			    } else {
	    			    	fQty = p2Front.size();
	    			    }
    				    setProgramMode();
    				    //загрузили первый кадр программы
    				    if (fStatus == 1) {
	    			    	if (cameraSelectorId == backCameraId) {
	    			    		Fframe2Parameters(p2Back.get(0));
	    			    	} else {
	    			    		Fframe2Parameters(p2Front.get(0));	    			    		
	    			    	}
    				    }
	    			    break;
	    		case 2: pStatus = 3;
		    			fStatus = 1;
		    			pButton.setImageResource(R.drawable.button_p3);
			    		if (cameraSelectorId == backCameraId) {
	    			    	fQty = p3Back.size();
	    			    } else {
	    			    	fQty = p3Front.size();
	    			    }
						setProgramMode();
					    //загрузили первый кадр программы
					    if (fStatus == 1) {
	    			    	if (cameraSelectorId == backCameraId) {
	    			    		Fframe2Parameters(p3Back.get(0));
	    			    	} else {
	    			    		Fframe2Parameters(p3Front.get(0));	    			    	
	    			    	}
					    }
		    			break;
	    		case 3: pStatus = 4;
        				fStatus = 1;
        			    pButton.setImageResource(R.drawable.button_p4);
	    			    if (cameraSelectorId == backCameraId) {
	    			    	fQty = p4Back.size();
	    			    } else {
	    			    	fQty = p4Front.size();
	    			    }
        			    setProgramMode();
        			    //загрузили первый кадр программы
        			    if (fStatus == 1) {
	    			    	if (cameraSelectorId == backCameraId) {
	    			    		Fframe2Parameters(p4Back.get(0));
	    			    	} else {
	    			    		Fframe2Parameters(p4Front.get(0));	    			    		
	    			    	}
        			    }
	    			    break;
	    		// Returning to shooting: the seek bar is moved first, which also sets the zoom
	    		// through its listener, and then the saved parameters replace the camera state as
	    		// a whole.
	    		case 4: pStatus = 0;
	    				pButton.setImageResource(R.drawable.button_p);
	    				setShootMode();
	    				if (zoomOn) {
	        		        zoomSb.setProgress(beforeProZoomProgress);
    					}
	    				camera.setParameters(beforeProParams);
	    				effectsText.setText(beforeProEffectsText);
	    				scenesText.setText(beforeProScenesText);
				        setButtons(beforeProParams);
	    			   	break;
	    		// An unexpected pStatus goes straight back to shooting mode without restoring the
	    		// saved parameters.
	    		default: pStatus = 0;
			    	     pButton.setImageResource(R.drawable.button_p);
			    		 programText.setText(R.string.no_txt);
			    		 setShootMode();
	    	}
	    }
	};
	    
	/**
	 * Example: with fQty 3, frame 3 goes to 4, which exceeds fQty and wraps to 1; setProgramMode
	 * then loads that frame.
	 */
	private View.OnClickListener nextButtonListener = new View.OnClickListener() {
	    public void onClick(View v) {
			fStatus++;
			if (fStatus > fQty) {
				fStatus = 1; // переход на первый фрейм
			}
		    setProgramMode();	    		
	    }
	};

	/**
	 * Example: from frame 1 the value drops to 0 and wraps to fQty, the last frame.
	 */
	private View.OnClickListener prevButtonListener = new View.OnClickListener() {
	    public void onClick(View v) {
			fStatus--;
			if (fStatus < 1) {
				fStatus = fQty; // переход на последний фрейм
			}
		    setProgramMode();
	    }
	};

	/**
	 * Overwrites frame fStatus with the live camera state; the button is enabled only with at
	 * least one frame, so fStatus-1 is a valid index.
	 */
	private View.OnClickListener pSaveButtonListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	//сохранение настроек в текущий кадр
	    	Fframe ff = Parameters2Fframe();
			if (cameraSelectorId == backCameraId) {    	
				switch (pStatus) {
					case 1: p1Back.set(fStatus-1, ff);
						    break;
					case 2: p2Back.set(fStatus-1, ff);
				    		break;
					case 3: p3Back.set(fStatus-1, ff);
				    		break;
					case 4: p4Back.set(fStatus-1, ff);
				    		break;
				}
			} else {
				switch (pStatus) {
					case 1: p1Front.set(fStatus-1, ff);
						    break;
					case 2: p2Front.set(fStatus-1, ff);
				    		break;
					case 3: p3Front.set(fStatus-1, ff);
				    		break;
					case 4: p4Front.set(fStatus-1, ff);
				    		break;
				}
			}
	    	setProgramMode();
	    }
	};

	/**
	 * Appends the live camera state as a new last frame and selects it; setProgramMode disables
	 * the button once a program holds 9 frames.
	 */
	private View.OnClickListener pAddButtonListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	//создание нового фрейма
	    	Fframe ff = Parameters2Fframe();
	    	//добавляем
			if (cameraSelectorId == backCameraId) {    	
		    	switch (pStatus) {
					case 1: p1Back.add(ff);
						    fQty = p1Back.size();				
						    break;
					case 2: p2Back.add(ff);
				    		fQty = p2Back.size();				
				    		break;
					case 3: p3Back.add(ff);
				    		fQty = p3Back.size();				
				    		break;
					case 4: p4Back.add(ff);
				    		fQty = p4Back.size();				
				    		break;
		    	}
			} else {
		    	switch (pStatus) {
					case 1: p1Front.add(ff);
						    fQty = p1Front.size();				
						    break;
					case 2: p2Front.add(ff);
				    		fQty = p2Front.size();				
				    		break;
					case 3: p3Front.add(ff);
				    		fQty = p3Front.size();				
				    		break;
					case 4: p4Front.add(ff);
				    		fQty = p4Front.size();				
				    		break;
		    	}
			}
	    	fStatus = fQty; // переход на вновь созданный и последний фрейм
        	setProgramMode();
	    }
	};
	
	/**
	 * Removes the current frame; when the last position was removed the selection wraps to 1.
	 */
	private View.OnClickListener pDelButtonListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	//удаление фрейма
			if (cameraSelectorId == backCameraId) {    	
		    	switch (pStatus) {
					case 1: p1Back.remove(fStatus-1);
						    fQty = p1Back.size();				
						    break;
					case 2: p2Back.remove(fStatus-1);
				    		fQty = p2Back.size();				
				    		break;
					case 3: p3Back.remove(fStatus-1);
				    		fQty = p3Back.size();				
				    		break;
					case 4: p4Back.remove(fStatus-1);
				    		fQty = p4Back.size();				
				    		break;
		    	}
			} else {
		    	switch (pStatus) {
					case 1: p1Front.remove(fStatus-1);
						    fQty = p1Front.size();				
						    break;
					case 2: p2Front.remove(fStatus-1);
				    		fQty = p2Front.size();				
				    		break;
					case 3: p3Front.remove(fStatus-1);
				    		fQty = p3Front.size();				
				    		break;
					case 4: p4Front.remove(fStatus-1);
				    		fQty = p4Front.size();				
				    		break;
		    	}
			}
	    	// Example: deleting the only frame leaves fQty 0, fStatus 1 becomes 1 again, and
	    	// setProgramMode then sets it to 0 for the empty program.
	    	if (fStatus > fQty) { 
	    		fStatus = 1; // переход на первый фрейм
	    	}
        	setProgramMode();
	    }
	};
	
	private View.OnClickListener aboutButtonListener = new View.OnClickListener() {
	    public void onClick(View v) {
		    Dialogs.helpDialog(context, R.string.ok3);
	    }
	};
	
	/**
	 * Disables both shot buttons until jpegCallback runs, so presses during a capture are dropped.
	 */
	private View.OnClickListener shotButtonListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	if (releaseShootButton) {
		    	releaseShootButton = false;
				shotButton.setClickable(false);
				shot2Button.setClickable(false);
	    		camera.takePicture(shutterCallback, null, jpegCallback);
	    	}
	    }
	};
	
	/**
	 * For 2..9 takes a burst of that many pictures through jpeg2Callback; for 10..13 plays the
	 * matching program of the current camera through jpeg3Callback, one picture per frame.
	 */
	private View.OnClickListener shot2ButtonListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	if (releaseShootButton) {
		    	releaseShootButton = false;
				shotButton.setClickable(false);
				shot2Button.setClickable(false);
				if (qtyCounter < 10) { //не программы
		        	String frNo = getString(R.string.frame) + ": " + 1;
			    	programText.setText(frNo);
		        	currQtyCounter = qtyCounter;
		    		camera.takePicture(shutterCallback, null, jpeg2Callback);
				} else {
		        	if (cameraSelectorId == backCameraId) {
		        		switch (qtyCounter) {
		        		case 10: fQty = p1Back.size();
		        			     break;
		        		case 11: fQty = p2Back.size();
    				             break;
		        		case 12: fQty = p3Back.size();
    				             break;
		        		case 13: fQty = p4Back.size();
    				             break;
		        		default: fQty = 0;
		        		}
		        	} else {
		        		switch (qtyCounter) {
		        		case 10: fQty = p1Front.size();
		        			     break;
		        		case 11: fQty = p2Front.size();
    				             break;
		        		case 12: fQty = p3Front.size();
    				             break;
		        		case 13: fQty = p4Front.size();
    				             break;
		        		default: fQty = 0;
		        		}		        		
		        	}
		        	//используем фреймы текущего их количества для съемки
		        	if (fQty == 0) {
		    			releaseShootButton = true;
		    			shotButton.setClickable(true);
		    			shot2Button.setClickable(true);
		        		Dialogs.message(context, R.string.no_program);
		        	} else {
		        		//фреймы не пустые
			        	String frNo = getString(R.string.frame) + ": " + 1;
				    	programText.setText(frNo);

				    	//запоминаем текущие настройки
				    	beforeProParams  = camera.getParameters();
				    	beforeProEffectsText = effectsText.getText().toString();
				    	beforeProScenesText = scenesText.getText().toString();
						beforeProZoomProgress = zoomSb.getProgress();
				    	fStatus = 0;
			    	    if (cameraSelectorId == backCameraId) {
							switch (qtyCounter) {
							case 10: Fframe2Parameters(p1Back.get(fStatus));
									 break;
							case 11: Fframe2Parameters(p2Back.get(fStatus));
									 break;
							case 12: Fframe2Parameters(p3Back.get(fStatus));
									 break;
							case 13: Fframe2Parameters(p4Back.get(fStatus));
									 break;
							}
			    	    } else {
			    	    	switch (qtyCounter) {
			    	    	case 10: Fframe2Parameters(p1Front.get(fStatus));
									 break;
							case 11: Fframe2Parameters(p2Front.get(fStatus));
									 break;
							case 12: Fframe2Parameters(p3Front.get(fStatus));
									 break;
							case 13: Fframe2Parameters(p4Front.get(fStatus));
									 break;
			    	    	} 
						}
						camera.takePicture(shutterCallback, null, jpeg3Callback);
		        	}
				}
	    	}
	    }
	};
	
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
		}
	};
	
	/**
	 * Preview stops after a picture is taken, so it is restarted before the bytes are handed to a
	 * background save.
	 */
	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
	    public void onPictureTaken(byte[] data, Camera camera) {
		    camera.startPreview(); // начинаем снимать новые кадры
	    	new savePhoto().execute(data); // сохраняем снимок в фоне
	    	releaseShootButton = true;
			shotButton.setClickable(true);
			shot2Button.setClickable(true);
			Dialogs.message(context, savedIn);
	    }
	};

	/**
	 * Chains captures: each callback saves its picture, sleeps timeperiod, and either starts the
	 * next shot or finishes; example with qtyCounter 3: the click shows frame 1, the callbacks
	 * show frames 2 and 3, and the third callback ends the burst after 3 pictures.
	 */
	Camera.PictureCallback jpeg2Callback = new Camera.PictureCallback() {
	    public void onPictureTaken(byte[] data, Camera camera) {
		    camera.startPreview(); // начинаем снимать новые кадры
	    	new savePhoto().execute(data); // сохраняем снимок в фоне
	        try {
		        Thread.sleep(timeperiod); //задержка в работе программы в ms
		    } catch (InterruptedException e) {}
	    	currQtyCounter--;
	    	if (currQtyCounter > 0) {
	        	String frNo = getString(R.string.frame) + ": " + (qtyCounter-currQtyCounter+1);
		    	programText.setText(frNo);
	    		camera.takePicture(shutterCallback, null, jpeg2Callback);
	    	} else {
	    		releaseShootButton = true;
	    		programText.setText(R.string.no_txt);
	    		shotButton.setClickable(true);
	    		shot2Button.setClickable(true);
				Dialogs.message(context, savedIn);
	    	}
	    }
	};

	/**
	 * fStatus is the 0-based index of the frame just taken; it is incremented, the next frame is
	 * applied before the next takePicture, and after the last frame the saved state is restored.
	 */
	Camera.PictureCallback jpeg3Callback = new Camera.PictureCallback() {
	    public void onPictureTaken(byte[] data, Camera camera) {
		    camera.startPreview(); // открываем заново превью для снимка фото
	    	new savePhoto().execute(data); // сохраняем снимок в фоне
	    	fStatus++;
			String frNo = getString(R.string.frame) + ": " + (fStatus+1);
			programText.setText(frNo);
	    	// Example with fQty 2: the first callback sets fStatus 1, applies frame 1 and shoots;
	    	// the second sets fStatus 2, which is not below 2, so it restores and clears the
	    	// caption.
	    	if (fStatus < fQty) {
				if (cameraSelectorId == backCameraId) {
	            	switch (qtyCounter) {
					 	case 10: Fframe2Parameters(p1Back.get(fStatus));
								 break;
						case 11: Fframe2Parameters(p2Back.get(fStatus));
								 break;
						case 12: Fframe2Parameters(p3Back.get(fStatus));
								 break;
						case 13: Fframe2Parameters(p4Back.get(fStatus));
								 break;
					}
				} else {
		        	switch (qtyCounter) {
		        		case 10: Fframe2Parameters(p1Front.get(fStatus));
		        			     break;
		        		case 11: Fframe2Parameters(p2Front.get(fStatus));
   				             break;
		        		case 12: Fframe2Parameters(p3Front.get(fStatus));
   				             break;
		        		case 13: Fframe2Parameters(p4Front.get(fStatus));
   				             break;
				    }		        		
				}
				camera.takePicture(shutterCallback, null, jpeg3Callback);
		        try {
			        Thread.sleep(timeperiod); //задержка в работе программы в ms
			    } catch (InterruptedException e) {}
	    	} else {
	    		releaseShootButton = true;
	    		shotButton.setClickable(true);
	    		shot2Button.setClickable(true);
	    		if (zoomOn) {
        		    zoomSb.setProgress(beforeProZoomProgress);
				}
	    		camera.setParameters(beforeProParams);
	    		effectsText.setText(beforeProEffectsText);
	    		scenesText.setText(beforeProScenesText);
		        setButtons(beforeProParams);
	    		programText.setText(R.string.no_txt);
				Dialogs.message(context, savedIn);
	    	}
	    }
	};

	/**
	 * Gives other classes the last activity instance set in onCreate.
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * Get a Date at midnight of the given day
	 * @param year The year
	 * @param month The month (0-based, as in Calendar)
	 * @param day The day of month
	 * @return A Date object representing the passed value
	 */

	public static Date getDate(int year, int month, int day) {
		
		// Calendar.getInstance starts from the current time in the default time zone; overwriting
		// each field down to milliseconds yields local midnight of the given day.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
			
	}
	
	/**
	 * Increment a Date by a set number of days
	 * @param date The start date
	 * @param i The number of day increment (can be negative)
	 * @return The incremented date
	 */
    
	public static Date addDay(Date date, int i) {
		
	   // Calendar.add carries over month and year ends and keeps the time of day, so a start at
	   // 09:00 plus 10 days ends at 09:00.
	   Calendar cal = Calendar.getInstance();
	   cal.setTime(date);
	   cal.add(Calendar.DAY_OF_YEAR, i);
	 	return cal.getTime();
		
	}
	
    /**
     * Calculate a rotation value for a new media orientation
     * @param pitch
     * @param roll
     */
	public void onOrientationChanged(float azimuth, float pitch, float roll) {
		if (camera != null) {
	        int degrees = 0;

	        if (pitch < -45 && pitch > -135) {
	            degrees = 0; // Top side up
	            if (cameraSelectorId != backCameraId) {
		            degrees = 0;
	            }
	        } else if (roll > 45) {
	            degrees = 90;
	            if (cameraSelectorId != backCameraId) {
		            degrees = 90;
	            }
	            
	        } else if (pitch > 45 && pitch < 135) {
	            degrees = 180; // Bottom side up
	            if (cameraSelectorId != backCameraId) {
		            degrees = 180;
	            }
	            
	        } else if (roll < -45) {
	            degrees = 270;
	            if (cameraSelectorId != backCameraId) {
		            degrees = 270;
	            }
	            
	        }
	
	        // The sensor angle is combined with the display rotation in opposite directions for
	        // back and front cameras; example: roll above 45 and rotation 0 gives (360-90)%360 =
	        // 270 on the back camera and (360+90)%360 = 90 on the front.
	        if (cameraSelectorId == backCameraId) {
	        	degrees = (360 - degrees + 90 * rotation) % 360;
	        } else {
	        	degrees = (360 + degrees - 90 * rotation) % 360;
	        }
	        
	        Camera.Parameters parameters = camera.getParameters();
	        // The rotation parameter applies to JPEGs taken afterwards; with rotation turned off
	        // it is reset to 0 on each callback.
	        if (rotatePicture) {
	            parameters.setRotation(degrees);
	        } else {
	            parameters.setRotation(0);
	        }
	        camera.setParameters(parameters);
		}
	}

}
