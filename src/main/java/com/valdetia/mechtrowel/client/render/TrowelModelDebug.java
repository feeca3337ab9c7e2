/*
 * Holds one mutable set of model tuning values: pivot, scale, rotation and offset. The values are
 * adjusted live by picking a parameter index and then stepping it up or down. selectParameter sets
 * which field adjustValue changes, and the step size comes from the increment setters or
 * cycleIncrement. All state is static, so every caller shares one copy, and the value fields are
 * public so they can be read or written directly. Each change is echoed to the local player's
 * chat, and printAllValues dumps everything in a form that can be pasted back as float literals.
 */
package com.valdetia.mechtrowel.client.render;

import com.valdetia.mechtrowel.util.PlatformUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class TrowelModelDebug {
    /**
     * Master switch; isShowGizmo reports false while this is off, whatever showGizmo holds.
     */
    private static boolean debugEnabled = false;
    /**
     * Keeps its own toggled state even while debug is off, so it takes effect again once debug is
     * re-enabled.
     */
    private static boolean showGizmo = false;
    
    private static final float COARSE_INCREMENT = 0.1f;    
    private static final float MEDIUM_INCREMENT = 0.01f;   
    private static final float FINE_INCREMENT = 0.001f;
    
    /**
     * Only ever assigned one of the three constants above, which lets cycleIncrement compare with
     * exact float equality.
     */
    private static float currentIncrement = MEDIUM_INCREMENT;
    
    /**
     * Index 0 to 9 matching the PARAM_NAMES order and the switch cases; starts on Pivot X.
     */
    private static int selectedParam = 0;
    
    /**
     * These defaults are repeated in resetAll, so a change here must be made there too.
     */
    public static float pivotX = 0.0f;
    public static float pivotY = 0.65f;
    public static float pivotZ = 0.5f;
    
    public static float scale = 0.6f;
    
    public static float rotationX = 45.0f;
    public static float rotationY = -95.0f;
    public static float rotationZ = -24.0f;
    
    public static float offsetX = 1.0f;
    public static float offsetY = 0.15f;
    public static float offsetZ = 0.6f;
    
    public static boolean isDebugEnabled() {
        return debugEnabled;
    }
    
    public static boolean isShowGizmo() {
        return showGizmo && debugEnabled;
    }
    
    public static void toggleDebug() {
        debugEnabled = !debugEnabled;
        sendMessage("Model Debug: " + (debugEnabled ? "ENABLED" : "DISABLED"));
        if (debugEnabled) {
            sendMessage("Use Numpad 0-9 to select parameter, +/- to adjust, */ for increment size");
        }
    }
    
    public static void toggleGizmo() {
        showGizmo = !showGizmo;
        sendMessage("Pivot Gizmo: " + (showGizmo ? "SHOWN" : "HIDDEN"));
    }

    
    public static void selectParameter(int param) {
        // An out-of-range index is ignored with no message and keeps the previous selection.
        if (param >= 0 && param < PARAM_NAMES.length) {
            selectedParam = param;
            sendMessage("Selected: " + PARAM_NAMES[param] + " = " + getParamValue(param));
        }
    }
    
    public static void adjustValue(boolean increase) {
        float delta = increase ? currentIncrement : -currentIncrement;
        
        // rotations are in degrees, so they step ten times the increment
        switch (selectedParam) {
            case 0 -> pivotX += delta;
            case 1 -> pivotY += delta;
            case 2 -> pivotZ += delta;
            case 3 -> scale += delta;
            // Rotation steps are scaled by ten, e.g. MEDIUM 0.01 moves a rotation by 0.1 degrees
            // and COARSE 0.1 moves it by 1 degree, while other fields move by the raw increment.
            case 4 -> rotationX += delta * 10;
            case 5 -> rotationY += delta * 10;
            case 6 -> rotationZ += delta * 10;
            case 7 -> offsetX += delta;
            case 8 -> offsetY += delta;
            case 9 -> offsetZ += delta;
        }
        
        // Reports the value after the change, read back through getParamValue.
        sendMessage(PARAM_NAMES[selectedParam] + " = " + getParamValue(selectedParam));
    }
    
    public static void setIncrementCoarse() {
        currentIncrement = COARSE_INCREMENT;
        sendMessage("Increment: COARSE (" + COARSE_INCREMENT + ")");
    }
    
    public static void setIncrementMedium() {
        currentIncrement = MEDIUM_INCREMENT;
        sendMessage("Increment: MEDIUM (" + MEDIUM_INCREMENT + ")");
    }
    
    public static void setIncrementFine() {
        currentIncrement = FINE_INCREMENT;
        sendMessage("Increment: FINE (" + FINE_INCREMENT + ")");
    }
    
    public static void cycleIncrement() {
        // Order is COARSE to MEDIUM to FINE and back to COARSE; any value other than COARSE or
        // MEDIUM falls through to COARSE.
        if (currentIncrement == COARSE_INCREMENT) {
            currentIncrement = MEDIUM_INCREMENT;
            sendMessage("Increment: MEDIUM (" + MEDIUM_INCREMENT + ")");
        } else if (currentIncrement == MEDIUM_INCREMENT) {
            currentIncrement = FINE_INCREMENT;
            sendMessage("Increment: FINE (" + FINE_INCREMENT + ")");
        } else {
            currentIncrement = COARSE_INCREMENT;
            sendMessage("Increment: COARSE (" + COARSE_INCREMENT + ")");
        }
    }
    
    public static void printAllValues() {
        sendMessage("=== TrowelModel Debug Values ===");
        sendMessage("Pivot: X=" + formatFloat(pivotX) + " Y=" + formatFloat(pivotY) + " Z=" + formatFloat(pivotZ));
        sendMessage("Scale: " + formatFloat(scale));
        sendMessage("Rotation: X=" + formatFloat(rotationX) + " Y=" + formatFloat(rotationY) + " Z=" + formatFloat(rotationZ));
        sendMessage("Offset: X=" + formatFloat(offsetX) + " Y=" + formatFloat(offsetY) + " Z=" + formatFloat(offsetZ));
        sendMessage("================================");
        // The second block repeats the values with an "f" suffix so the chat lines can be copied
        // straight into float constants.
        sendMessage("// Pivot point:");
        sendMessage("PIVOT_X=" + formatFloat(pivotX) + "f, PIVOT_Y=" + formatFloat(pivotY) + "f, PIVOT_Z=" + formatFloat(pivotZ) + "f");
        sendMessage("// Model transforms:");
        sendMessage("scale=" + formatFloat(scale) + "f");
        sendMessage("rotX=" + formatFloat(rotationX) + "f, rotY=" + formatFloat(rotationY) + "f, rotZ=" + formatFloat(rotationZ) + "f");
        sendMessage("offX=" + formatFloat(offsetX) + "f, offY=" + formatFloat(offsetY) + "f, offZ=" + formatFloat(offsetZ) + "f");
    }
    
    /**
     * Restores the field initializer values only; selection, increment size and both flags are
     * left as they are.
     */
    public static void resetAll() {
        pivotX = 0.0f;
        pivotY = 0.65f;
        pivotZ = 0.5f;
        scale = 0.6f;
        rotationX = 45.0f;
        rotationY = -95.0f;
        rotationZ = -24.0f;
        offsetX = 1.0f;
        offsetY = 0.15f;
        offsetZ = 0.6f;
        sendMessage("All debug values RESET");
    }
    
    /**
     * Order must match the case numbers in adjustValue and getParamValue; its length of 10 bounds
     * selectParameter.
     */
    private static final String[] PARAM_NAMES = {
        "Pivot X", "Pivot Y", "Pivot Z",
        "Scale", 
        "Rotation X", "Rotation Y", "Rotation Z",
        "Offset X", "Offset Y", "Offset Z"
    };
    
    private static String getParamValue(int param) {
        // Rotations get a degree sign; any index outside 0 to 9 yields "?".
        return switch (param) {
            case 0 -> formatFloat(pivotX);
            case 1 -> formatFloat(pivotY);
            case 2 -> formatFloat(pivotZ);
            case 3 -> formatFloat(scale);
            case 4 -> formatFloat(rotationX) + "°";
            case 5 -> formatFloat(rotationY) + "°";
            case 6 -> formatFloat(rotationZ) + "°";
            case 7 -> formatFloat(offsetX);
            case 8 -> formatFloat(offsetY);
            case 9 -> formatFloat(offsetZ);
            default -> "?";
        };
    }
    
    private static String formatFloat(float f) {
        // Four decimal places, e.g. 0.65f prints as "0.6500" and -95.0f as "-95.0000".
        return String.format("%.4f", f);
    }
    
    
    private static void sendMessage(String msg) {
        Minecraft mc = Minecraft.getInstance();
        // With no player present the message is dropped, so calls never fail for lack of a chat
        // target.
        if (mc.player != null) {
            PlatformUtil.sendClientMessage(mc.player, 
                Component.literal("[TrowelDebug] " + msg), false);
        }
    }
}
