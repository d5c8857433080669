/*
 * Types Latin keys into a MemoTextArea with Korean mode on, so each char passes through
 * HangulComposer, then compares getText with the expected syllables. Backspace goes through
 * keyPressed, where the composer takes a syllable apart one jamo at a time before plain deletion
 * takes over.
 */
package com.calmetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.calmetix.client.MemoTextArea;

import org.junit.jupiter.api.Test;

/** 2-beolsik composition and step-by-step Backspace, through the text area that joins HangulComposer. */
class HangulComposerTest {
    /**
     * No key used here is an ISO control char, so each one reaches typeKorean.
     */
    static MemoTextArea typed(String keys) {
        MemoTextArea area = new MemoTextArea("");
        for (char key : keys.toCharArray()) {
            area.charTyped(key, 0, true);
        }
        return area;
    }

    @Test
    void compoundVowelsAndFinalsJoinTheSyllable() {
        assertEquals("과", typed("rhk").getText());
        assertEquals("의", typed("dml").getText());
        assertEquals("닭", typed("ekfr").getText());
        assertEquals("값", typed("rkqt").getText());
    }

    @Test
    void aFinalMovesToTheNextSyllableBeforeAVowel() {
        assertEquals("가가", typed("rkrk").getText());
        assertEquals("달가", typed("ekfrk").getText());
        assertEquals("안녕", typed("dkssud").getText());
    }

    @Test
    void shiftedKeysNonHangulKeysAndConsonantsThatCannotJoin() {
        assertEquals("까", typed("Rk").getText());
        assertEquals("ㅁ", typed("A").getText());
        assertEquals("ㄱㄱ", typed("rr").getText());
        assertEquals("가ㄸ", typed("rkE").getText());
        // '1' is not a Hangul key, so it goes in raw and ends the syllable, and the 'k' after it
        // stands alone as a vowel.
        assertEquals("가1ㅏ", typed("rk1k").getText());
    }

    @Test
    void backspaceTakesTheSyllableApartOneStepAtATime() {
        MemoTextArea area = typed("rhkfr");
        assertEquals("괅", area.getText());
        for (String step : new String[] {"괄", "과", "고", "ㄱ", ""}) {
            // 259 is GLFW's Backspace; it is not a letter key, so it reaches the composer's
            // backspace.
            area.keyPressed(259, 0, 0, true);
            assertEquals(step, area.getText());
        }
        assertFalse(area.keyPressed(259, 0, 0, true));
    }

    @Test
    void anyOtherEditOrMoveEndsTheComposition() {
        MemoTextArea area = typed("rk");
        area.keyPressed(263, 0, 0, true);
        area.keyPressed(262, 0, 0, true);
        area.charTyped('s', 0, true);
        assertEquals("가ㄴ", area.getText());
        area = typed("rks");
        // insertRaw resets the composition, so the first Backspace removes the icon char and the
        // second removes the whole syllable instead of splitting it.
        area.insertRaw('\uE000');
        area.keyPressed(259, 0, 0, true);
        area.keyPressed(259, 0, 0, true);
        assertEquals("", area.getText());
    }
}
