/*
 * Holds scan options read from SharedPreferences at construction: auto crop defaults to true,
 * flash and auto to false when no value is stored. Each setter updates the field and writes it
 * back with apply. The premium flag is kept only in memory and starts false, and flash is usable
 * only when premium and flash are both on.
 */
package app.settings;

import android.content.SharedPreferences;

public class ScanSettings {


    private boolean autoCrop = true;

    /**
     * Not read from or written to preferences, so each new instance starts without premium.
     */
    private boolean premium = false;

    private boolean flash = false;

    private boolean auto = false;

    private SharedPreferences preferences;


    public ScanSettings(SharedPreferences preferences){
        this.preferences = preferences;
        loadSettings();
    }


    private void loadSettings(){
        autoCrop = preferences.getBoolean("autocrop", autoCrop);
        flash = preferences.getBoolean("flash", flash);
        auto = preferences.getBoolean("auto", auto);
    }

    public boolean getAuto(){
        return auto;
    }

    public boolean getAutoCrop(){
        return  autoCrop;
    }

    /**
     * Needs both flags, so a stored flash setting has no effect until setPremium(true) is called.
     */
    public boolean canUseFlash(){
        return premium && flash;
    }

    public boolean getPremium() {
        return premium;
    }

    public void setAuto(boolean on){
        auto = on;
        preferences.edit().putBoolean("auto", on).apply();
    }

    public void setAutoCrop(boolean on){
        autoCrop = on;
        preferences.edit().putBoolean("autocrop", on).apply();
    }

    public void setFlash(boolean on){
        flash = on;
        preferences.edit().putBoolean("flash", on).apply();
    }

    public void setPremium(boolean on){
        premium = on;
    }
}
