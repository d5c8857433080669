package com.calmetix.client;

import com.sun.jna.Callback;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.BaseTSD;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWNativeWin32;
import org.lwjgl.system.MemoryUtil;

/**
 * Calls the imm32 functions directly via JNA, subclasses the GLFW window
 * procedure, and dispatches WM_IME_COMPOSITION events back to Java as
 * preedit/commit/cancel callbacks.
 *
 * No-op on non-Windows or if installation fails.
 */
@Environment(EnvType.CLIENT)
public final class WinImeBridge {

    /**
     * Index that makes SetWindowLongPtr replace the window procedure.
     */
    private static final int GWLP_WNDPROC = -4;

    private static final int WM_IME_STARTCOMPOSITION = 0x010D;
    private static final int WM_IME_ENDCOMPOSITION = 0x010E;
    private static final int WM_IME_COMPOSITION = 0x010F;
    private static final int WM_IME_SETCONTEXT = 0x0281;

    private static final int GCS_COMPSTR = 0x0008;
    private static final int GCS_CURSORPOS = 0x0080;
    private static final int GCS_RESULTSTR = 0x0800;

    private static final int IACE_DEFAULT = 0x0010;

    /** IME_CMODE_NATIVE(1)=Korean/Japanese/Simplified Chinese on; 0=alphanumeric. */
    private static final int IME_CMODE_NATIVE = 0x0001;

    @Environment(EnvType.CLIENT)
    public interface Listener {
        void onPreedit(String preedit, int cursorChar);
        void onCommit(String text);
        void onCancel();
    }

    @Environment(EnvType.CLIENT)
    public interface Imm32 extends StdCallLibrary {
        Imm32 INSTANCE = Native.load("imm32", Imm32.class, W32APIOptions.DEFAULT_OPTIONS);
        Pointer ImmGetContext(WinDef.HWND hwnd);
        boolean ImmReleaseContext(WinDef.HWND hwnd, Pointer ctx);
        Pointer ImmAssociateContext(WinDef.HWND hwnd, Pointer ctx);
        boolean ImmAssociateContextEx(WinDef.HWND hwnd, Pointer ctx, int flags);
        boolean ImmSetOpenStatus(Pointer ctx, boolean open);
        boolean ImmSetConversionStatus(Pointer ctx, int conversion, int sentence);
        int ImmGetCompositionStringW(Pointer ctx, int index, Pointer buf, int bufLen);
    }

    @Environment(EnvType.CLIENT)
    public interface User32Ex extends StdCallLibrary {
        User32Ex INSTANCE = Native.load("user32", User32Ex.class, W32APIOptions.DEFAULT_OPTIONS);
        BaseTSD.LONG_PTR SetWindowLongPtr(WinDef.HWND hwnd, int index, Callback proc);
        WinDef.LRESULT CallWindowProc(BaseTSD.LONG_PTR prev, WinDef.HWND hWnd, int msg, WinDef.WPARAM wParam, WinDef.LPARAM lParam);
    }

    /** Subclassed WndProc callback. */
    @Environment(EnvType.CLIENT)
    public interface WndProc extends StdCallLibrary.StdCallCallback {
        WinDef.LRESULT callback(WinDef.HWND hWnd, int msg, WinDef.WPARAM wParam, WinDef.LPARAM lParam);
    }

    private static volatile WinImeBridge instance;

    private final WinDef.HWND hwnd;
    private final Imm32 imm;
    private final User32Ex user32;
    private final BaseTSD.LONG_PTR originalProc;
    private final WndProc wndProc;
    private volatile boolean active;
    private volatile Listener listener;
    private boolean composing;
    private boolean committedThisComposition;

    private WinImeBridge(WinDef.HWND hwnd) {
        this.hwnd = hwnd;
        this.imm = Imm32.INSTANCE;
        this.user32 = User32Ex.INSTANCE;
        // Kept in a final field because the window holds only a raw pointer to this JNA callback;
        // if the Java object were collected, the window would call into freed code.
        this.wndProc = this::handleMessage;
        // The return value is the previous procedure, and every message not consumed here is
        // chained to it.
        this.originalProc = user32.SetWindowLongPtr(hwnd, GWLP_WNDPROC, wndProc);
    }

    /**
     * Install the bridge against the window GLFW currently has bound to the
     * current OpenGL context. Safe to call multiple times; no-op on non-Win.
     */
    public static synchronized void install() {
        // A second install would subclass again and chain to this bridge's own procedure, so only
        // the first success counts. A failed install leaves instance null and may be retried.
        if (instance != null) {
            return;
        }
        String os = System.getProperty("os.name", "").toLowerCase();
        if (!os.contains("win")) {
            return;
        }
        try {
            // The current context is per-thread, so this must run on the thread holding the game
            // window's context; otherwise it returns with no bridge.
            long ctx = GLFW.glfwGetCurrentContext();
            if (ctx == MemoryUtil.NULL) {
                return;
            }
            long window = GLFWNativeWin32.glfwGetWin32Window(ctx);
            if (window == MemoryUtil.NULL) {
                return;
            }
            instance = new WinImeBridge(new WinDef.HWND(Pointer.createConstant(window)));
        } catch (Throwable t) {
            System.out.println("[CalmeTix] IME bridge install failed: " + t);
        }
    }

    /**
     * Null until install succeeds, so callers must check.
     */
    public static WinImeBridge get() {
        return instance;
    }

    /**
     * Activate/deactivate IME interception.
     *
     * On the inactive→active edge, an IME context is associated with the
     * window if needed and the IME is switched on in native (Korean) mode.
     * On the active→inactive edge, the IME is switched to alphanumeric mode
     * and any pending composition state is dropped.
     */
    public void setActive(boolean active) {
        boolean prev = this.active;
        // The flag is set before any native call, so interception follows the request even if the
        // IME calls below throw.
        this.active = active;
        try {
            if (active) {
                // Edge-triggered: a repeated true does not re-apply Korean mode.
                if (prev) return;
                ensureAssociated();
                applyKoreanMode();
            } else if (prev) {
                setAlphanumericMode();
                // committedThisComposition is left as is because WM_IME_STARTCOMPOSITION resets
                // it.
                this.composing = false;
            }
        } catch (Throwable t) {
            System.out.println("[CalmeTix] IME setActive(" + active + ") failed: " + t);
        }
    }

    /**
     * One-shot APIs. Prefer setActive().
     */
    @Deprecated public void openWindowsImeOnly() {
        try { ensureAssociated(); applyKoreanMode(); } catch (Throwable t) {
            System.out.println("[CalmeTix] IME openWindowsImeOnly failed: " + t);
        }
    }

    @Deprecated public void closeWindowsImeOnly() {
        try { setAlphanumericMode(); } catch (Throwable t) {
            System.out.println("[CalmeTix] IME closeWindowsImeOnly failed: " + t);
        }
    }

    /**
     * Make sure this window has an IME context. Only touches association;
     * the open/closed state is left as it is.
     */
    private void ensureAssociated() {
        Pointer himc = imm.ImmGetContext(hwnd);
        if (himc == null) {
            // A null context with IACE_DEFAULT restores the window's default IME context.
            imm.ImmAssociateContextEx(hwnd, null, IACE_DEFAULT);
        } else {
            imm.ImmReleaseContext(hwnd, himc);
        }
    }

    /** Force IME off for this window — ASCII / alphanumeric input. */
    private void setAlphanumericMode() {
        // Every ImmGetContext is paired with ImmReleaseContext in a finally block, here and below.
        Pointer himc = imm.ImmGetContext(hwnd);
        if (himc == null) return;
        try {
            imm.ImmSetOpenStatus(himc, false);
        } finally {
            imm.ImmReleaseContext(hwnd, himc);
        }
    }

    /**
     * Force IME on with native (Korean/Japanese/Simplified Chinese)
     * conversion mode.
     */
    private void applyKoreanMode() {
        Pointer himc = imm.ImmGetContext(hwnd);
        if (himc == null) return;
        try {
            imm.ImmSetOpenStatus(himc, true);
            imm.ImmSetConversionStatus(himc, IME_CMODE_NATIVE, 0);
        } finally {
            imm.ImmReleaseContext(hwnd, himc);
        }
    }

    public void setListener(Listener l) {
        this.listener = l;
    }

    private WinDef.LRESULT handleMessage(WinDef.HWND h, int msg, WinDef.WPARAM wParam, WinDef.LPARAM lParam) {
        // While inactive, every message goes straight to the original procedure.
        if (active) {
            switch (msg) {
                case WM_IME_SETCONTEXT: {
                    // Let the original procedure handle it, then re-apply
                    // native mode when the window is being activated.
                    WinDef.LRESULT r = user32.CallWindowProc(originalProc, h, msg, wParam, lParam);
                    // Nonzero wParam means the window is being activated, so native mode is
                    // re-applied each time it gains focus.
                    if (wParam.intValue() != 0) {
                        applyKoreanMode();
                    }
                    return r;
                }
                // These are answered here and not chained, so the original procedure never sees
                // them and committed text arrives only through onCommit.
                case WM_IME_STARTCOMPOSITION:
                    composing = true;
                    committedThisComposition = false;
                    return new WinDef.LRESULT(0);
                case WM_IME_ENDCOMPOSITION:
                    // A composition that ends with no result string, such as when the last jamo is
                    // deleted, is reported as a cancel.
                    if (composing && !committedThisComposition) {
                        dispatchCancel();
                    }
                    composing = false;
                    return new WinDef.LRESULT(0);
                case WM_IME_COMPOSITION:
                    handleComposition(lParam.intValue());
                    return new WinDef.LRESULT(0);
            }
        }
        return user32.CallWindowProc(originalProc, h, msg, wParam, lParam);
    }

    private void handleComposition(int flags) {
        Pointer himc = imm.ImmGetContext(hwnd);
        if (himc == null) return;
        try {
            // The result is handled before the composition string. When one message finishes a
            // syllable and starts the next, the listener gets onCommit for the finished one, then
            // onPreedit for the new one.
            if ((flags & GCS_RESULTSTR) != 0) {
                String result = readCompositionString(himc, GCS_RESULTSTR);
                if (!result.isEmpty()) {
                    committedThisComposition = true;
                    dispatchCommit(result);
                }
            }
            if ((flags & GCS_COMPSTR) != 0) {
                // An empty string is still dispatched, telling the listener the preedit is now
                // empty.
                String preedit = readCompositionString(himc, GCS_COMPSTR);
                int cursor = imm.ImmGetCompositionStringW(himc, GCS_CURSORPOS, null, 0);
                // A negative return is an error, and the cursor is then placed after the last
                // character.
                if (cursor < 0) cursor = preedit.length();
                dispatchPreedit(preedit, cursor);
            }
        } finally {
            imm.ImmReleaseContext(hwnd, himc);
        }
    }

    /**
     * Composition strings are returned by the IME as UTF-16. First call with a
     * null buffer returns the required byte length; second call fills a
     * Memory buffer. The buffer is a pure byte buffer — JNA does NOT apply
     * WString marshalling here.
     */
    private String readCompositionString(Pointer himc, int gcsFlag) {
        // The length is in bytes, not chars, and 0 or a negative error both yield an empty string.
        int byteLen = imm.ImmGetCompositionStringW(himc, gcsFlag, null, 0);
        if (byteLen <= 0) return "";
        Memory buf = new Memory(byteLen);
        imm.ImmGetCompositionStringW(himc, gcsFlag, buf, byteLen);
        // UTF-16 units are 2 bytes each, so a 4-byte result such as two Hangul syllables gives 2
        // chars. No terminator is included.
        char[] chars = buf.getCharArray(0, byteLen / 2);
        return new String(chars);
    }

    private void dispatchPreedit(String text, int cursorChar) {
        // Read once into a local so a concurrent setListener(null) cannot null it between the
        // check and the call.
        Listener l = this.listener;
        if (l != null) l.onPreedit(text, cursorChar);
    }

    private void dispatchCommit(String text) {
        Listener l = this.listener;
        if (l != null) l.onCommit(text);
    }

    private void dispatchCancel() {
        Listener l = this.listener;
        if (l != null) l.onCancel();
    }

}
