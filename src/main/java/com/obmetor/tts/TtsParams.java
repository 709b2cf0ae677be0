/*
 * Default synthesis settings, each sent as one query parameter on every request.
 */
package com.obmetor.tts;

public class TtsParams {
    public int speed = 5;
    public int volume = 5;
    public int pitch = 5;
    public int audioType = 4;
    public String voiceName = "Rongrong";
}
