/*
 * Holds one flat snapshot of a device's advanced settings. There is a nested Sos object, a string
 * for "bg", and many int switches and modes, each mapped by @ApiField to a short result key. No
 * validation runs, so every getter returns the stored value as is. Int fields that the parser
 * never assigns keep the Java default of 0, except tone and vibration.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.model.Sos;

public class AdvSettingsResponse extends TogetherResponse {

    /**
     * This is a nested model object rather than a scalar, so it is null when the result has no
     * "sos" entry.
     */
    @ApiField(name = "sos")
    private Sos sos;

    @ApiField(name = "status")
    private int status;

    @ApiField(name = "yaoyao")
    private int yaoyao;

    @ApiField(name = "kb_shake")
    private int kbShake;

    @ApiField(name = "kb_voice")
    private int kbVoice;

    @ApiField(name = "lang")
    private int language;

    @ApiField(name = "time_zone")
    private int timeZone;

    @ApiField(name = "time_format")
    private int timeFormat;

    @ApiField(name = "voice_auto")
    private int voiceAuto;

    @ApiField(name = "timing")
    private int timing;

    @ApiField(name = "power_down")
    private int powerDown;

    @ApiField(name = "power_key")
    private int powerKey;

    /**
     * Starts at -1 rather than 0, so an unassigned tone can be told apart from a real value of 0.
     */
    @ApiField(name = "tone")
    private int tone = -1;

    /**
     * Uses the same -1 default as tone, for the same reason.
     */
    @ApiField(name = "vibration")
    private int vibration = -1;

    @ApiField(name = "wifi_loc")
    private int wifiLocation;

    @ApiField(name = "ls")
    private int locationSwitch;

    /**
     * This is the only String setting here. It is kept unparsed.
     */
    @ApiField(name = "bg")
    private String background;

    public Sos getSos() {
        return sos;
    }

    public int getStatus() {
        return status;
    }

    public int getYaoyao() {
        return yaoyao;
    }

    public int getKbShake() {
        return kbShake;
    }

    public int getKbVoice() {
        return kbVoice;
    }

    public int getLanguage() {
        return language;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public int getVoiceAuto() {
        return voiceAuto;
    }

    public int getTiming() {
        return timing;
    }

    public int getPowerDown() {
        return powerDown;
    }

    public int getPowerKey() {
        return powerKey;
    }

    public int getTone() {
        return tone;
    }

    public int getVibration() {
        return vibration;
    }

    public int getWifiLocation() {
        return wifiLocation;
    }

    public int getLocationSwitch() {
        return locationSwitch;
    }

    public String getBackground() {
        return background;
    }
}
