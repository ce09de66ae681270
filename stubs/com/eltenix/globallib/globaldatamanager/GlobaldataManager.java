/*
 * Stand-in for the unit's global settings store (stubs/): keeps each value in the
 * context's SharedPreferences named after the table, and sends the Handler a
 * message whose obj is the changed key.
 */
package com.eltenix.globallib.globaldatamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

public class GlobaldataManager {
    private final SharedPreferences table;
    private final Handler handler;

    public GlobaldataManager(Context context, Handler handler, String table) {
        this.table = context.getSharedPreferences(table, Context.MODE_PRIVATE);
        this.handler = handler;
    }

    private void set(String key, int value) {
        table.edit().putInt(key, value).apply();
        handler.obtainMessage(0, key).sendToTarget();
    }

    private void set(String key, boolean value) {
        set(key, value ? 1 : 0);
    }

    private byte get(String key) {
        return (byte) table.getInt(key, 0);
    }

    private boolean is(String key) {
        return table.getInt(key, 0) != 0;
    }

    public void setUsbRate(byte value) {
        set("usb_rate", value);
    }

    public byte getUsbRate() {
        return get("usb_rate");
    }

    public void setUsbMode(byte value) {
        set("usb_mode", value);
    }

    public byte getUsbMode() {
        return get("usb_mode");
    }

    public void setBackCarTrack(boolean value) {
        set("backcar_track", value);
    }

    public boolean getBackCarTrack() {
        return is("backcar_track");
    }

    public void setBackCarRadar(boolean value) {
        set("backcar_radar", value);
    }

    public boolean getBackCarRadar() {
        return is("backcar_radar");
    }

    public void setBackCarScreen(byte value) {
        set("backcar_screen", value);
    }

    public byte getBackCarScreen() {
        return get("backcar_screen");
    }

    public void setCanWheel(boolean value) {
        set("can_wheel", value);
    }

    public boolean getCanWheel() {
        return is("can_wheel");
    }

    public void setCanSubline(boolean value) {
        set("can_subline", value);
    }

    public boolean getCanSubline() {
        return is("can_subline");
    }

    public void setDisplayBrightness(byte value) {
        set("display_brightness", value);
    }

    public byte getDisplayBrightness() {
        return get("display_brightness");
    }

    public void setDisplayChroma(byte value) {
        set("display_chroma", value);
    }

    public byte getDisplayChroma() {
        return get("display_chroma");
    }

    public void setDisplayContrast(byte value) {
        set("display_contrast", value);
    }

    public byte getDisplayContrast() {
        return get("display_contrast");
    }

    public void setDisplayAVDD(byte value) {
        set("display_avdd", value);
    }

    public byte getDisplayAVDD() {
        return get("display_avdd");
    }

    public void setDisplayVCOM(byte value) {
        set("display_vcom", value);
    }

    public byte getDisplayVCOM() {
        return get("display_vcom");
    }

    public void setSystemButtonLight(boolean value) {
        set("button_light", value);
    }

    public boolean getSystemButtonLight() {
        return is("button_light");
    }

    public void setSystemButtonLightColor(byte value) {
        set("button_light_color", value);
    }

    public boolean getSystemButtonLightColor() {
        return is("button_light_color");
    }

    public void setIsNeedAutoPlayMusic(boolean value) {
        set("music_autoplay", value);
    }

    public boolean getIsNeedAutoPlayMusic() {
        return is("music_autoplay");
    }

    public void setVedioBrightness(byte value) {
        set("video_brightness", value);
    }

    public byte getVedioBrightness() {
        return get("video_brightness");
    }

    public void setBackCarBrightness(byte value) {
        set("backcar_brightness", value);
    }

    public byte getBackCarBrightness() {
        return get("backcar_brightness");
    }

    public void setRadioLocal(byte value) {
        set("radio_local", value);
    }

    public byte getRadioLocal() {
        return get("radio_local");
    }

    public void setMCULog(boolean value) {
        set("mcu_log", value);
    }

    public boolean getMCULog() {
        return is("mcu_log");
    }
}
