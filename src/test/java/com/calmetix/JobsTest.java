/*
 * Drives the game through Game's key, char, click and drag input, then checks memo state, the
 * saved config and pixels of rendered frames. The reset before each test clears the screen,
 * selection and memos and saves an empty list, so indexes such as memos.get(0) start fresh. Tests
 * read MemoOverlay and MemoManager statics directly. A new memo starts at (10, 10), and its header
 * buttons and edges are found by offsets from its right and bottom edges.
 */
package com.calmetix;

import static com.calmetix.Game.client;
import static com.calmetix.Game.press;
import static com.calmetix.Game.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calmetix.client.MemoData;
import com.calmetix.client.MemoManager;
import com.calmetix.client.MemoOverlay;
import com.calmetix.client.MemoScreen;
import com.calmetix.client.WinImeBridge;
import com.calmetix.mixin.HandledScreenSlotInvoker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.class_1735;
import net.minecraft.class_304;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_490;

import org.anti_ad.mc.common.input.GlobalInputHandler;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test a job of ../shared/JOBS.md, driven through the stand-in game's input. */
class JobsTest {
    /**
     * This is the frame colour where nothing is drawn, so a memo pixel equal to it means that part
     * of the memo is not drawn.
     */
    static final int SKY = 0x86B0FF;

    @BeforeEach
    void reset() {
        Game.reset();
    }

    /** Opens the CalmeTix screen and clicks "+ 새 메모". */
    static MemoData newMemo() {
        Game.openMemoScreen();
        // (195, 88) falls inside the first button, which job2 finds starting at x 166 on row 81;
        // the new memo is appended last.
        client.click(195, 88);
        return MemoManager.memos.get(MemoManager.memos.size() - 1);
    }

    /**
     * Takes GUI coordinates, doubles them to scan window pixels over the half-open box from (x1,
     * y1) to (x2, y2), ignores alpha and returns at the first match.
     */
    static boolean frameHas(BufferedImage frame, int x1, int y1, int x2, int y2, int rgb) {
        for (int x = x1 * 2; x < x2 * 2; x++) {
            for (int y = y1 * 2; y < y2 * 2; y++) {
                if ((frame.getRGB(x, y) & 0xFFFFFF) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void job1_loadRunsEntrypointsAppliesMixinsReadsConfigAndRegistersTheKey() throws Exception {
        // Game's static block writes this one-memo config before it builds the client, so these
        // values prove the file was read at start.
        assertEquals("seeded", Game.loadedAtStart.get(0).title);
        assertEquals(50, Game.loadedAtStart.get(0).y);
        // The invoker interface becomes a supertype of the screen class only once the mixin is
        // applied.
        assertTrue(HandledScreenSlotInvoker.class.isAssignableFrom(class_465.class));
        class_304 open = class_304.KEYS.get("key.calmetix.open");
        // 61 is GLFW's '=' key.
        assertEquals(61, open.getCode());
        assertEquals("category.calmetix", open.getCategory());
        try (var in = getClass().getResourceAsStream("/assets/calmetix/lang/en_us.json")) {
            JsonObject lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            assertTrue(lang.has(open.getTranslationKey()) && lang.has(open.getCategory()));
        }
    }

    @Test
    void job2_equalsOpensTheMemoScreenWithNoBackgroundAndEqualsOrEscapeClosesIt() {
        Game.openMemoScreen();
        assertInstanceOf(MemoScreen.class, client.field_1755);
        BufferedImage frame = Game.frame();
        assertEquals(SKY, Game.rgb(frame, 400, 20));
        // both buttons centred, at 30 % of the height: (480 - 148) / 2 = 166, 270 * 0.3 = 81
        assertEquals(0x9944CC, Game.rgb(frame, 166, 81));
        assertEquals(0x44CCFF, Game.rgb(frame, 230, 81));
        // Pressing '=' again closes the screen; 256, GLFW's Escape, closes it as well.
        press(61);
        assertNull(client.field_1755);
        Game.openMemoScreen();
        press(256);
        assertNull(client.field_1755);
    }

    @Test
    void job3_newMemoTakesTitleThenBodyEditingAndClickPlacesTheCaret() {
        MemoData first = newMemo();
        assertEquals(10, first.x);
        // 334 is keypad '+', which makes a second memo at (30, 30) in title editing, with typing
        // appended to the default title.
        press(334);
        MemoData memo = MemoManager.memos.get(1);
        assertEquals(30, memo.x);
        assertEquals(30, memo.y);
        type("+Hi"); // keypad + also types '+', which the new memo does not take
        assertEquals("메모Hi", memo.title);
        press(257);
        type("abc");
        press(257);
        type("de");
        assertEquals("abc\nde", memo.content);
        press(265, 259, 269, 261);
        assertEquals("acde", memo.content);
        // Home, then Right, then Delete removes 'c'. Left goes to column 0, and Down stays on the
        // only line.
        press(268, 262, 261, 263, 264);
        assertEquals("ade", memo.content);
        int aWidth = client.field_1772.method_1727("a");
        // A click seven tenths of the way across 'a' snaps to the nearer column, the one after
        // 'a', so X lands between a and d.
        client.click(memo.x + 3 + 0.7 * aWidth, memo.y + 15 + 4);
        type("X");
        assertEquals("aXde", memo.content);
        // End and then eight Enters leave nine lines, so the height grows to 12 + 6 + 81 + 3 =
        // 102.
        press(269, 257, 257, 257, 257, 257, 257, 257, 257);
        assertEquals(12 + 6 + 9 * 9 + 3, memo.height);
        // Escape ends editing but keeps the memo screen open; the blank lines are saved as escaped
        // newlines.
        press(256);
        assertNull(MemoOverlay.selectedMemo);
        assertInstanceOf(MemoScreen.class, client.field_1755);
        assertTrue(Game.config().contains("aXde\\n\\n"));
    }

    @Test
    void job4_todoListAddsTogglesAndRemovesLines() {
        Game.openMemoScreen();
        // (270, 88) hits the second button, which creates a To-Do memo with one empty row.
        client.click(270, 88);
        MemoData todo = MemoManager.memos.get(0);
        assertTrue(todo.isTodo);
        assertEquals("[ ] ", todo.content);
        type("milk");
        press(257);
        type("eggs");
        assertEquals("[ ] milk\n[ ] eggs", todo.content);
        client.click(16, 37);
        assertEquals("[ ] milk\n[x] eggs", todo.content);
        press(257);
        assertEquals("[ ] milk\n[x] eggs\n[ ] ", todo.content);
        // Backspace on a row that holds only '[ ] ' removes the whole row.
        press(259);
        assertEquals("[ ] milk\n[x] eggs", todo.content);
        // The first row's delete button removes milk. With one row left there is no delete button
        // to hit, so the repeated click changes nothing.
        client.click(133, 28);
        assertEquals("[x] eggs", todo.content);
        client.click(133, 28);
        assertEquals("[x] eggs", todo.content);
        press(256);
        assertTrue(Game.config().contains("[x] eggs"));
    }

    @Test
    void job5_dragMovesAndResizesWithinLimitsAndDoubleClickFits() throws InterruptedException {
        MemoData m = newMemo();
        press(256);
        // Moving the memo by (-30, -15) from (10, 10) would take it below zero, so both
        // coordinates stop at 0.
        Game.drag(50, 15, 20, 0);
        assertEquals(0, m.x);
        assertEquals(0, m.y);
        Game.drag(60, 6, 100, 46);
        assertEquals(40, m.x);
        assertEquals(40, m.y);
        // (168, 80) is in the right edge band, so the width was 127 to 133 px. A 68 px pull would
        // leave less than 66, but the width stops at 80.
        Game.drag(168, 80, 100, 80);
        assertEquals(80, m.width);
        Thread.sleep(410); // two edge presses within 400 ms are a double-click
        // With height 80 the bottom edge is at y 120; pulling it down 42 px gives 122.
        Game.drag(80, 118, 80, 160);
        assertEquals(122, m.height);
        Thread.sleep(410);
        // (119, 161) is the lower-right corner of the 80 by 122 memo at (40, 40). Moving it by
        // (+20, +10) resizes both sides at once.
        Game.drag(119, 161, 139, 171);
        assertEquals(100, m.width);
        assertEquals(132, m.height);
        assertTrue(Game.config().contains("\"height\": 132"));
        // Two edge clicks within 400 ms make a double-click, which fits the memo to its one empty
        // line: width 80, height 35.
        client.click(m.x + m.width - 1, m.y + 30);
        client.click(m.x + m.width - 1, m.y + 30);
        assertEquals(80, m.width);
        assertEquals(35, m.height);
    }

    @Test
    void job6_collapseShowsOnlyTheHeaderAndExpandBringsTheBodyBack() {
        MemoData m = newMemo();
        press(256);
        // The collapse button sits 6 px in from the right edge on header row 6.
        client.click(m.x + m.width - 6, m.y + 6);
        assertTrue(m.collapsed);
        assertEquals(SKY, Game.rgb(Game.frame(), m.x + 20, m.y + 40));
        client.click(m.x + m.width - 6, m.y + 6);
        assertFalse(m.collapsed);
        assertNotEquals(SKY, Game.rgb(Game.frame(), m.x + 20, m.y + 40));
    }

    @Test
    void job7_colourButtonOpensThePaletteAndASwatchSetsTheTheme() {
        MemoData m = newMemo();
        int colorBtnX = m.x + m.width - 22;
        // colorBtnX + 5 is inside the colour button; the swatch 22 px further right is theme 2.
        client.click(colorBtnX + 5, m.y + 6);
        assertSame(m, MemoOverlay.colorPickerOpenFor);
        assertEquals(0x4466CC, Game.rgb(Game.frame(), colorBtnX + 22 + 5, m.y + 18));
        client.click(colorBtnX + 22 + 5, m.y + 18);
        assertEquals(2, m.colorTheme);
        assertNull(MemoOverlay.colorPickerOpenFor);
        assertTrue(Game.config().contains("\"colorTheme\": 2"));
        client.click(colorBtnX + 5, m.y + 6);
        client.click(400, 250);
        assertNull(MemoOverlay.colorPickerOpenFor);
    }

    @Test
    void job8_deleteButtonRemovesTheMemoAlsoFromTheFile() {
        MemoData m = newMemo();
        // The delete button starts 33 px left of the right edge; deleting saves at once.
        client.click(m.x + m.width - 33 + 5, m.y + 6);
        assertTrue(MemoManager.memos.isEmpty());
        assertEquals("[]", Game.config().trim());
    }

    @Test
    void job9_everyChangeIsSavedAsPrettyJsonAndComesBackAtStart() {
        MemoData m = newMemo();
        type("Plan");
        press(256);
        // Dragging the header by (+40, +20) takes the memo from (10, 10) to (50, 30), the values
        // checked after reload.
        Game.drag(50, 15, 90, 35);
        client.click(m.x + m.width - 6, m.y + 6);
        press(61);
        assertTrue(Game.config().startsWith("[\n  {"));
        MemoManager.memos.clear();
        MemoManager.load();
        MemoData back = MemoManager.memos.get(0);
        assertEquals("메모Plan", back.title);
        assertEquals(50, back.x);
        assertEquals(30, back.y);
        assertTrue(back.collapsed);
    }

    @Test
    void job9_aFileThatCannotBeReadIsNotOverwritten() throws Exception {
        String cutShort = "[\n  {\n    \"title\": \"kept\",";
        // The file is cut off mid-object, so load cannot read it, and creating a memo afterwards
        // must not save over it.
        Files.writeString(Game.CONFIG, cutShort);
        try {
            MemoManager.load();
            newMemo();
            assertEquals(cutShort, Game.config());
        } finally {
            // An empty list is written and loaded again, so the next tests start from a file that
            // can be read.
            Files.writeString(Game.CONFIG, "[]");
            MemoManager.load();
        }
    }

    @Test
    void job10_memosAreDrawnOverTheGameWithNoScreen() {
        MemoData m = newMemo();
        press(61);
        assertNull(client.field_1755);
        assertNotEquals(SKY, Game.rgb(Game.frame(), m.x + 60, m.y + 40));
        MemoManager.memos.clear();
        // With no memos left, the same pixel is sky again.
        assertEquals(SKY, Game.rgb(Game.frame(), m.x + 60, m.y + 40));
    }

    @Test
    void job11_memosOverTheInventoryTakeClicksAndKeysAndCloseEndsEditing() {
        MemoData m = newMemo();
        press(256);
        // The drag moves the memo by (+140, +170), to (150, 180).
        Game.drag(50, 15, 190, 185); // over the first hotbar slot, at (160, 194)
        press(61);
        Game.openInventory();
        class_490 inventory = assertInstanceOf(class_490.class, client.field_1755);
        assertNotEquals(0x8B8B8B, Game.rgb(Game.frame(), 165, 200));
        class_1735 slot = inventory.method_17577().slots.get(27);
        // The click selects the memo and does not reach the slot: slot 27 keeps its diamond and
        // nothing is picked up.
        client.click(165, 200);
        assertSame(m, MemoOverlay.selectedMemo);
        assertEquals("minecraft:diamond", slot.method_7677().getId());
        assertTrue(inventory.method_17577().method_34255().method_7960());
        // 69 is GLFW's E; while a memo is being edited the key goes to the memo, so the inventory
        // stays open.
        press(69);
        assertSame(inventory, client.field_1755);
        press(256);
        assertNull(MemoOverlay.selectedMemo);
        assertSame(inventory, client.field_1755);
        client.click(165, 200);
        // Closing the screen while a memo is being edited also ends the editing.
        client.method_1507(null);
        assertNull(MemoOverlay.selectedMemo);
    }

    @Test
    void job12_slotClickWhileEditingInsertsTheItemAsAnIcon() {
        MemoData m = newMemo();
        press(61);
        Game.openInventory();
        class_490 inventory = (class_490) client.field_1755;
        // (50, 50) is inside the memo at (10, 10), so this click starts editing.
        client.click(50, 50);
        // Each slot click inserts a private-use char for the item; the second diamond reuses
        // U+E000, so two image refs cover three icons.
        client.click(168, 202);
        client.click(186, 202);
        client.click(168, 202);
        assertEquals("\uE000\uE001\uE000", m.content);
        assertEquals(2, m.imageRefs.size());
        assertTrue(m.imageRefs.get(0xE000).contains("minecraft:diamond"));
        assertEquals("minecraft:diamond", inventory.method_17577().slots.get(27).method_7677().getId());
        assertTrue(inventory.method_17577().method_34255().method_7960());
        assertTrue(MemoOverlay.isEditingFocused());
        assertTrue(frameHas(Game.frame(), m.x, m.y + 12, m.x + 40, m.y + 30, 0x4AEDD9));
        press(256, 256);
        assertTrue(frameHas(Game.frame(), m.x, m.y + 12, m.x + 40, m.y + 30, 0xD8262B));
        // The file stores each icon's stack as SNBT, count included.
        assertTrue(Game.config().contains("{count:3,id:\\\"minecraft:diamond\\\"}"));
    }

    @Test
    void job13_rightAltTogglesKoreanModeAndLetterKeysComposeHangul() {
        newMemo();
        press(61);
        Game.openInventory();
        // 346 is GLFW's Right Alt, and action 1 is press and 0 release. With no memo being edited,
        // the key passes on to the screen and GlobalInputHandler.
        client.onKey(346, 0, 1, 0);
        assertTrue(class_437.method_25443());
        assertTrue(GlobalInputHandler.INSTANCE.isKeyDown(346, 0L));
        client.onKey(346, 0, 0, 0);
        client.click(50, 50);
        MemoData m = MemoOverlay.selectedMemo;
        // Once a memo is being edited, Right Alt toggles Korean mode and is kept from both the
        // screen and GlobalInputHandler.
        client.onKey(346, 0, 1, 0);
        assertTrue(MemoOverlay.isKoreanMode());
        assertFalse(class_437.method_25443());
        assertFalse(GlobalInputHandler.INSTANCE.isKeyDown(346, 0L));
        client.onKey(346, 0, 0, 0);
        // Upper-case chars equal the GLFW letter key codes; with no Shift these letters compose as
        // dkssud.
        press('D', 'K', 'S', 'S', 'U', 'D');
        assertEquals("안녕", m.content);
        press(259);
        assertEquals("안녀", m.content);
        press(259);
        assertEquals("안ㄴ", m.content);
        press(259);
        assertEquals("안", m.content);
    }

    @Test
    void job14_imePreeditShowsAtTheCaretCommitInsertsAndCancelClears() throws Exception {
        MemoData m = newMemo();
        press(257);
        // IME_LISTENER is private, so the test reads it by reflection and calls the WinImeBridge
        // listener itself.
        Field field = MemoOverlay.class.getDeclaredField("IME_LISTENER");
        field.setAccessible(true);
        WinImeBridge.Listener ime = (WinImeBridge.Listener) field.get(null);
        ime.onPreedit("가", 1);
        assertEquals("가", MemoOverlay.contentInput.getPreedit());
        assertTrue(frameHas(Game.frame(), m.x, m.y + 14, m.x + 20, m.y + 26, 0x222222));
        ime.onCommit("가나");
        assertEquals("가나", m.content);
        assertEquals("", MemoOverlay.contentInput.getPreedit());
        ime.onPreedit("다", 1);
        // Cancel clears the preedit and leaves the committed content as it was.
        ime.onCancel();
        assertEquals("", MemoOverlay.contentInput.getPreedit());
        assertEquals("가나", m.content);
    }
}
