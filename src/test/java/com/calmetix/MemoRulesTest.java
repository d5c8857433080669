package com.calmetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calmetix.client.InlineImageCodec;
import com.calmetix.client.MemoData;
import com.calmetix.client.MemoManager;
import com.calmetix.client.MemoOverlay;
import com.calmetix.client.MemoTextArea;

import java.nio.file.Files;

import net.minecraft.class_1799;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

/** The rules under the jobs: height growth, To-Do flags, the editor, item codes and the memo file. */
class MemoRulesTest {
    @Test
    void heightGrowsToFitTheLinesAndNeverShrinks() {
        MemoData m = new MemoData();
        m.height = 20;
        m.updateHeightForContent();
        assertEquals(35, m.height);
        m.content = "a\nb\n";
        m.updateHeightForContent();
        assertEquals(48, m.height);
        m.content = "a";
        m.updateHeightForContent();
        assertEquals(48, m.height);
    }

    @Test
    void todoFlagsFollowEnterBackspaceToggleAndDelete() {
        Game.reset();
        MemoData m = MemoManager.createTodoMemo();
        m.content = "[x] a\n[ ] b";
        MemoOverlay.selectMemo(m, false);
        MemoOverlay.contentInput.setCursor(0, 1);
        MemoOverlay.keyPressed(257, 0, 0);
        assertEquals("[x] a\n[ ] \n[ ] b", m.content);
        MemoOverlay.keyPressed(259, 0, 0);
        assertEquals("[x] a\n[ ] b", m.content);
        assertEquals(0, MemoOverlay.contentInput.getCursorLine());
        MemoOverlay.contentInput.setCursor(0, 0);
        MemoOverlay.keyPressed(259, 0, 0);
        assertEquals("[x] a\n[ ] b", m.content);
        MemoOverlay.toggleTodoLine(m, 1);
        assertEquals("[x] a\n[x] b", m.content);
        MemoOverlay.deleteTodoLine(m, 0);
        MemoOverlay.deleteTodoLine(m, 0);
        assertEquals("[x] b", m.content);

        MemoOverlay.clearSelection();
        m.content = "a\n[x] b";
        MemoOverlay.toggleTodoLine(m, 0);
        assertEquals("[x] a\n[x] b", m.content);
        MemoOverlay.deleteTodoLine(m, 1);
        assertEquals("[x] a", m.content);
    }

    @Test
    void editorJoinsLinesAtTheEdgesClampsTheCaretAndRefusesControlChars() {
        MemoTextArea area = new MemoTextArea("ab\ncd");
        area.keyPressed(268, 0, 0, false);
        area.keyPressed(259, 0, 0, false);
        assertEquals("abcd", area.getText());
        assertEquals(2, area.getCursorCol());
        area.keyPressed(263, 0, 0, false);
        area.keyPressed(257, 0, 0, false);
        area.keyPressed(263, 0, 0, false);
        assertEquals(0, area.getCursorLine());
        area.keyPressed(261, 0, 0, false);
        assertEquals("abcd", area.getText());
        area.setCursor(5, 99);
        assertEquals(0, area.getCursorLine());
        assertEquals(4, area.getCursorCol());
        assertFalse(area.keyPressed(261, 0, 0, false));
        assertFalse(area.charTyped('\u0007', 0, false));
        assertFalse(area.keyPressed(65, 0, 0, false));
        area.setText("x");
        assertEquals(1, area.getCursorCol());
    }

    @Test
    void itemStacksGoToAndFromSnbtAndBadInputGivesAnEmptyStack() {
        Game.reset();
        String code = InlineImageCodec.idOf(new class_1799("minecraft:diamond", 3));
        class_1799 back = InlineImageCodec.resolveStack(code);
        assertEquals("minecraft:diamond", back.getId());
        assertEquals(3, back.getCount());
        assertTrue(InlineImageCodec.resolveStack("{count:1,id:\"minecraft:unknown\"}").method_7960());
        assertTrue(InlineImageCodec.resolveStack("{count:1,id:").method_7960());
        assertTrue(InlineImageCodec.resolveStack(null).method_7960());
    }

    @Test
    void iconsAreNinePixelsWideAndClicksSnapToTheNearestColumn() {
        class_310 client = Game.reset();
        String line = "a\uE000b";
        int a = client.field_1772.method_1727("a");
        assertEquals(a + 9, InlineImageCodec.widthUpTo(client, line, 2));
        assertEquals(a + 9 + client.field_1772.method_1727("b"), InlineImageCodec.width(client, line));
        assertEquals(0, InlineImageCodec.widthUpTo(client, line, -1));
        assertEquals(1, InlineImageCodec.colAtX(client, line, a + 4));
        assertEquals(2, InlineImageCodec.colAtX(client, line, a + 5));
        assertEquals(3, InlineImageCodec.colAtX(client, line, 1000));
    }

    @Test
    void theMemoFileKeepsIconCodesAndAnEmptyFileKeepsTheList() throws Exception {
        Game.reset();
        MemoData m = MemoManager.createMemo();
        m.imageRefs.put(0xE000, "{count:1,id:\"minecraft:apple\"}");
        MemoManager.save();
        MemoManager.memos.clear();
        MemoManager.load();
        assertEquals("{count:1,id:\"minecraft:apple\"}", MemoManager.memos.get(0).imageRefs.get(0xE000));
        Files.writeString(Game.CONFIG, "");
        MemoManager.load();
        assertEquals(1, MemoManager.memos.size());
    }
}
