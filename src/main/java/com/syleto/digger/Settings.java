/*
 * Keeps the player's options (start level name, control type, gesture sensitivity, music) and
 * stores them as one pretty-printed JSON string under the key "json" in the libGDX preferences
 * named by DIGGER_SETTINGS_KEY. loadSettings rebuilds an object from that string, or returns the
 * field defaults when nothing has been saved yet. save writes the object back and flushes at once.
 * The static helpers build the ordered list of level names and the paths used to locate a level
 * file.
 */
package com.syleto.digger;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class Settings {
    public enum ControlType{JOYSTICK,GESTURE};
    private String levelName = "tut_01";
    private ControlType controlType = ControlType.GESTURE;
    private float gestureSesitivity = 1.0f;
    private boolean musicOn = false;
    private static final String DIGGER_SETTINGS_KEY ="com.syleto.digger.settings";
    public static final String LEVEL_DIR="level/";

    /**
     * With no stored string, the new object keeps its field initialisers, so a first run starts at
     * tut_01 with gesture control, sensitivity 1.0 and music off.
     */
    public static Settings loadSettings(){
        Preferences prefs = Gdx.app.getPreferences(DIGGER_SETTINGS_KEY);
        Settings result = new Settings();
        String settingsJson = prefs.getString("json",null);
        if(settingsJson!=null){
            Json json = new Json();
            result = json.fromJson(Settings.class, settingsJson);
        }
        return result;
    }

    public void save(){
        Preferences prefs = Gdx.app.getPreferences(DIGGER_SETTINGS_KEY);
        Json json = new Json();
        String json_str = json.prettyPrint(this);
        prefs.putString("json",json_str);
        prefs.flush();
    }

    /**
     * Example: local files lvl_03 and my_map give tut_01..tut_05, then lvl_01..lvl_08 and my_map
     * in string order. lvl_03 appears only once because the set drops duplicates.
     */
    public static String[] getLevelsList() {
        //firstly, add embeded levels
        List<String> filesList = new ArrayList<String>();
        int n;
        for(n=1; n<=5; n++){
            filesList.add("tut_0"+n);
        }
        //then sorted user levels
        TreeSet<String> filesSet = new TreeSet<String>();
        FileHandle [] files = Gdx.files.local(LEVEL_DIR).list();
        for(FileHandle file: files){
            // Local tut_ files are skipped because the five tutorial names are already at the
            // front, in fixed order.
            if(!file.name().startsWith("tut_")) {
                filesSet.add(file.name());
            }
        }

        //add embeded levels
        for(n=1; n<=8; n++){
            filesSet.add("lvl_0"+n);
        }
        filesList.addAll(filesSet);
        return filesList.toArray(new String[filesList.size()]);
    }

    /**
     * For lvl_01 this gives data/level/lvl_01, while getLocalLevelName gives level/lvl_01.
     */
    public static String getInternalLevelName(String levelName){
        return "data/"+LEVEL_DIR+levelName;
    }

    public static String getLocalLevelName(String levelName){
        return LEVEL_DIR+levelName;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public ControlType getControlType() {
        return controlType;
    }

    public void setControlType(ControlType controlType) {
        this.controlType = controlType;
    }

    public float getGestureSesitivity() {
        return gestureSesitivity;
    }

    public void setGestureSesitivity(float gestureSesitivity) {
        this.gestureSesitivity = gestureSesitivity;
    }

    public boolean isMusicOn() {
        return musicOn;
    }

    public void setMusicOn(boolean musicOn) {
        this.musicOn = musicOn;
    }
}
