/*
 * Holds the enums that pick popup kinds, achievement events, camera modes and rewarded-ad targets.
 */
package com.telratro.constants;

public class WEnums {
    public enum PopupType {Record, Buy, Gift, Achieve, Share}

    public enum AchieveTypes {OpenMessage, PlayMessage, TranslateMessage, CameraShot, OpenVioce, ShareImage}

    public enum CameraMode {Profile, Share}

    public enum UnityType {CatCommand, CatVoice}
}
