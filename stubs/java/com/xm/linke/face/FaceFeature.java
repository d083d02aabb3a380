/**
 * Stand-in for the camera SDK's face-detection result; the camera's face detection can't be had
 * here. The app only names the type (DevMonitorContract's view callback), so it has no members.
 */
package com.xm.linke.face;

public class FaceFeature {
}
