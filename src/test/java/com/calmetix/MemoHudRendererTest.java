/*
 * Calls MemoHudRenderer's static hit tests on memos built by hand at y 0, so each expected value
 * is a pixel offset from the memo's right, top or bottom edge. Collapsing is checked to remove the
 * edges, the body and the To-Do hits.
 */
package com.calmetix;

import static com.calmetix.client.MemoHudRenderer.getEdgeHit;
import static com.calmetix.client.MemoHudRenderer.hitPaletteSwatch;
import static com.calmetix.client.MemoHudRenderer.hitTodoCheckbox;
import static com.calmetix.client.MemoHudRenderer.hitTodoLineDeleteBtn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calmetix.client.MemoData;
import com.calmetix.client.MemoHudRenderer;
import com.calmetix.client.MemoHudRenderer.EdgeHit;

import org.junit.jupiter.api.Test;

/** Hit tests that every click on a memo goes through. */
class MemoHudRendererTest {
    static MemoData memo(int x, int width, int height, String todo) {
        MemoData memo = new MemoData();
        memo.x = x;
        memo.y = 0;
        memo.width = width;
        memo.height = height;
        memo.isTodo = todo != null;
        memo.content = todo;
        return memo;
    }

    @Test
    void headerButtonsTitleAndPaletteSwatches() {
        MemoData m = memo(100, 120, 60, null);
        // The right edge is at 220. The collapse button spans x 209 to 219 and y 1 to 11, the
        // colour button starts at 198 and the delete button at 187.
        assertTrue(MemoHudRenderer.isInCollapseButton(m, 209, 1) && MemoHudRenderer.isInCollapseButton(m, 219, 11));
        assertFalse(MemoHudRenderer.isInCollapseButton(m, 220, 5) || MemoHudRenderer.isInCollapseButton(m, 209, 12));
        assertTrue(MemoHudRenderer.isInColorButton(m, 198, 5) && !MemoHudRenderer.isInColorButton(m, 197, 5));
        assertTrue(MemoHudRenderer.isInDeleteButton(m, 187, 5) && !MemoHudRenderer.isInDeleteButton(m, 186, 5));
        // x 185 is still in the header but past the title area, which ends at 184.
        assertTrue(MemoHudRenderer.isInTitleArea(m, 184, 5) && !MemoHudRenderer.isInTitleArea(m, 185, 5));
        assertTrue(MemoHudRenderer.isInHeader(m, 185, 5));
        assertEquals(0, hitPaletteSwatch(m, 198, 13));
        assertEquals(1, hitPaletteSwatch(m, 209, 23));
        assertEquals(2, hitPaletteSwatch(m, 225, 18));
        // (205, 24) misses every swatch, so the result is -1.
        assertEquals(-1, hitPaletteSwatch(m, 205, 24));
    }

    @Test
    void edgesCornerAndCollapsedMemos() {
        MemoData m = memo(100, 120, 60, null);
        // The right edge band runs from 215 to 221, five pixels inside x + width to one outside
        // it.
        assertEquals(EdgeHit.RIGHT, getEdgeHit(m, 215, 30));
        assertEquals(EdgeHit.RIGHT, getEdgeHit(m, 221, 30));
        assertEquals(EdgeHit.NONE, getEdgeHit(m, 214, 30));
        assertEquals(EdgeHit.NONE, getEdgeHit(m, 222, 30));
        assertEquals(EdgeHit.BOTTOM, getEdgeHit(m, 150, 61));
        assertEquals(EdgeHit.CORNER, getEdgeHit(m, 218, 58));
        m.collapsed = true;
        // Once collapsed, the memo has no edges and no body, and its old body point no longer
        // counts as inside the memo.
        assertEquals(EdgeHit.NONE, getEdgeHit(m, 218, 58));
        assertFalse(MemoHudRenderer.isInBodyArea(m, 150, 30));
        assertFalse(MemoHudRenderer.isInMemo(m, 150, 30));
    }

    @Test
    void todoRowsAndTheirDeleteButtons() {
        MemoData m = memo(0, 100, 45, "[ ] a\n[x] b\n[ ] c");
        // Row 1 begins at y 24, so 23.9 still hits row 0; x 11 is past the checkbox.
        assertEquals(0, hitTodoCheckbox(m, 3, 23.9));
        assertEquals(1, hitTodoCheckbox(m, 3, 24));
        assertEquals(2, hitTodoCheckbox(m, 10, 35));
        assertEquals(-1, hitTodoCheckbox(m, 11, 15));
        assertEquals(1, hitTodoLineDeleteBtn(m, 90, 25));
        m.height = 42; // the third row no longer fits
        assertEquals(-1, hitTodoCheckbox(m, 3, 35));
        assertEquals(-1, hitTodoLineDeleteBtn(m, 95, 35));
        // A memo with a single row has no delete button.
        assertEquals(-1, hitTodoLineDeleteBtn(memo(0, 100, 45, "[ ] only"), 90, 18));
        m.collapsed = true;
        assertEquals(-1, hitTodoCheckbox(m, 3, 15));
    }
}
