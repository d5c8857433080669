package com.calmetix;

import com.calmetix.client.MemoData;
import com.calmetix.client.MemoManager;
import com.calmetix.client.MemoOverlay;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

/** The stand-in game, started once without a window, with a seeded config/calmetix.json. */
final class Game {
    static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("calmetix.json");
    /** What the mod read from the config when the game started. */
    static final List<MemoData> loadedAtStart;
    static final class_310 client;

    static {
        try {
            Files.writeString(CONFIG, "[{\"title\": \"seeded\", \"content\": \"from disk\", \"x\": 40, \"y\": 50}]");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        client = new class_310();
        loadedAtStart = List.copyOf(MemoManager.memos);
    }

    private Game() {}

    /** No screen, no memos, no selection, an empty list on disk. */
    static class_310 reset() {
        client.method_1507(null);
        MemoOverlay.clearSelection();
        MemoManager.memos.clear();
        MemoManager.save();
        return client;
    }

    static BufferedImage frame() {
        BufferedImage frame = new BufferedImage(class_310.WINDOW_WIDTH, class_310.WINDOW_HEIGHT, BufferedImage.TYPE_INT_RGB);
        client.render(frame);
        return frame;
    }

    /** The colour at GUI pixel (x, y). */
    static int rgb(BufferedImage frame, int x, int y) {
        return frame.getRGB(x * class_310.GUI_SCALE, y * class_310.GUI_SCALE) & 0xFFFFFF;
    }

    static void type(String text) {
        for (char c : text.toCharArray()) {
            client.onChar(c, 0);
        }
    }

    static void press(int... keys) {
        for (int key : keys) {
            client.pressKey(key, 0);
        }
    }

    static void drag(double fromX, double fromY, double toX, double toY) {
        client.onMouseButton(fromX, fromY, 0, true);
        client.onMouseMove(toX, toY);
        client.onMouseButton(toX, toY, 0, false);
    }

    /** Presses = in play, as the player does, and draws a frame so the buttons are laid out. */
    static void openMemoScreen() {
        press(61);
        client.tick();
        frame();
    }

    static void openInventory() {
        press(69);
        client.tick();
    }

    static String config() {
        try {
            return Files.readString(CONFIG);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
