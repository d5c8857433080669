/*
 * Stand-in for libIPN's GlobalInputHandler (libIPN is served by no registry here). libIPN hooks the
 * keyboard itself; in the stand-in game the client hands it every key event, and it keeps the
 * pressed keys for real.
 */
package org.anti_ad.mc.common.input;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalInputHandler {
    public static final GlobalInputHandler INSTANCE = new GlobalInputHandler();

    private final Set<Integer> pressedKeys = ConcurrentHashMap.newKeySet();

    /** action: 1 press, 0 release, 2 repeat. Returns true when libIPN consumed the event. */
    public boolean onKey(int keyCode, int scanCode, int action, int modifiers, boolean handleEvents, long window) {
        if (action == 1) {
            pressedKeys.add(keyCode);
        } else if (action == 0) {
            pressedKeys.remove(keyCode);
        }
        return false;
    }

    public boolean isKeyDown(int keyCode, long window) {
        return pressedKeys.contains(keyCode);
    }
}
