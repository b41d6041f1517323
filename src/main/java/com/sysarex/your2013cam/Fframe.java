package com.sysarex.your2013cam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One frame of a program: the camera settings of one shot. An empty string marks a setting the
 * camera does not offer. A program is stored as a JSON array holding one array of fields a frame.
 */
public class Fframe {

	private static final int EFFECT = 0;
	private static final int EFFECT_TXT = 1;
	private static final int SCENE = 2;
	private static final int SCENE_TXT = 3;
	private static final int CORRECTION = 4;
	private static final int WHITE_BALANCE = 5;
	private static final int FLASH = 6;
	private static final int FOCUS = 7;
	private static final int ZOOM = 8;

	private final String[] fields = {"", "", "", "", "", "", "", "", ""};

	public String getEffect() { return fields[EFFECT]; }
	public void setEffect(String effect) { fields[EFFECT] = effect; }
	public String getEffectTxt() { return fields[EFFECT_TXT]; }
	public void setEffectTxt(String effectTxt) { fields[EFFECT_TXT] = effectTxt; }
	public String getScene() { return fields[SCENE]; }
	public void setScene(String scene) { fields[SCENE] = scene; }
	public String getSceneTxt() { return fields[SCENE_TXT]; }
	public void setSceneTxt(String sceneTxt) { fields[SCENE_TXT] = sceneTxt; }
	public String getCorrection() { return fields[CORRECTION]; }
	public void setCorrection(String correction) { fields[CORRECTION] = correction; }
	public String getWhiteBalance() { return fields[WHITE_BALANCE]; }
	public void setWhiteBalance(String whiteBalance) { fields[WHITE_BALANCE] = whiteBalance; }
	public String getFlash() { return fields[FLASH]; }
	public void setFlash(String flash) { fields[FLASH] = flash; }
	public String getFocus() { return fields[FOCUS]; }
	public void setFocus(String focus) { fields[FOCUS] = focus; }
	public String getZoom() { return fields[ZOOM]; }
	public void setZoom(String zoom) { fields[ZOOM] = zoom; }

	/**
	 * Reads the frames of a stored program. The stored default "" gives an empty list.
	 */
	public static List<Fframe> fromString(String str) {
		List<Fframe> frames = new ArrayList<Fframe>();
		if (str.equals("")) {
			return frames;
		}
		try {
			JSONArray program = new JSONArray(str);
			for (int i = 0; i < program.length(); i++) {
				JSONArray frame = program.getJSONArray(i);
				Fframe ff = new Fframe();
				for (int j = 0; j < ff.fields.length; j++) {
					ff.fields[j] = frame.getString(j);
				}
				frames.add(ff);
			}
		} catch (JSONException e) {
			// an unreadable program keeps the frames read before the fault
		}
		return frames;
	}

	public static String toString(List<Fframe> frames) {
		JSONArray program = new JSONArray();
		for (Fframe ff : frames) {
			JSONArray frame = new JSONArray();
			for (String field : ff.fields) {
				frame.put(field);
			}
			program.put(frame);
		}
		return program.toString();
	}
}
