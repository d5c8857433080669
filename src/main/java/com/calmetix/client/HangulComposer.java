package com.calmetix.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Implements the Dubeolsik (2벌식) Hangul composition algorithm for a single text line.
 * This class is pure logic — it does not touch any Minecraft rendering or screen classes.
 */
@Environment(EnvType.CLIENT)
public final class HangulComposer {

    /** Result returned by {@link #compose}. */
    @Environment(EnvType.CLIENT)
    public static final class ComposeResult {
        /** The full updated line string. */
        public final String newLine;
        /** The new cursor column after the operation. */
        public final int newCursorCol;
        /** True if a new character was appended (not a composition replacement). */
        public final boolean appended;

        public ComposeResult(String newLine, int newCursorCol, boolean appended) {
            this.newLine = newLine;
            this.newCursorCol = newCursorCol;
            this.appended = appended;
        }
    }

    /** For backspace when jamo are being composed character by character. */
    @Environment(EnvType.CLIENT)
    public static final class DecomposeResult {
        public final String newLine;
        public final int newCursorCol;

        public DecomposeResult(String newLine, int newCursorCol) {
            this.newLine = newLine;
            this.newCursorCol = newCursorCol;
        }
    }

    // ---------------------------------------------------------------------------
    // Jamo lookup tables (Unicode Hangul Compatibility Jamo block, U+3131–U+318E)
    // ---------------------------------------------------------------------------

    // Initial consonants (초성)
    private static final char[] CHOSUNG = {
        0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141,
        0x3142, 0x3143, 0x3145, 0x3146, 0x3147, 0x3148, 0x3149,
        0x314A, 0x314B, 0x314C, 0x314D, 0x314E
    };

    // Vowels (중성)
    private static final char[] JUNGSUNG = {
        0x314F, 0x3150, 0x3151, 0x3152, 0x3153, 0x3154, 0x3155,
        0x3156, 0x3157, 0x3158, 0x3159, 0x315A, 0x315B, 0x315C,
        0x315D, 0x315E, 0x315F, 0x3160, 0x3161, 0x3162, 0x3163
    };

    // Final consonants (종성) — index 0 means "no final"
    private static final char[] JONGSUNG = {
        0x0000, 0x3131, 0x3132, 0x3133, 0x3134, 0x3135, 0x3136, 0x3137, 0x3139,
        0x313A, 0x313B, 0x313C, 0x313D, 0x313E, 0x313F, 0x3140, 0x3141, 0x3142,
        0x3144, 0x3145, 0x3146, 0x3147, 0x3148, 0x314A, 0x314B, 0x314C, 0x314D, 0x314E
    };

    // QWERTY key → Hangul compatibility jamo (standard 2벌식 layout)
    private static char rawToJamo(char rawChar) {
        char lower = Character.toLowerCase(rawChar);
        boolean shifted = Character.isUpperCase(rawChar);
        // Only q, w, e, r, t, o and p have shifted jamo. Any other uppercase letter falls through
        // and maps like its lowercase key, so 'A' gives ㅁ.
        if (shifted) {
            switch (lower) {
                case 'q': return 0x3143; // ㅃ
                case 'w': return 0x3149; // ㅉ
                case 'e': return 0x3138; // ㄸ
                case 'r': return 0x3132; // ㄲ
                case 't': return 0x3146; // ㅆ
                case 'o': return 0x3152; // ㅒ
                case 'p': return 0x3156; // ㅖ
            }
        }
        switch (lower) {
            case 'q': return 0x3142; // ㅂ
            case 'w': return 0x3148; // ㅈ
            case 'e': return 0x3137; // ㄷ
            case 'r': return 0x3131; // ㄱ
            case 't': return 0x3145; // ㅅ
            case 'y': return 0x315B; // ㅛ
            case 'u': return 0x3155; // ㅕ
            case 'i': return 0x3151; // ㅑ
            case 'o': return 0x3150; // ㅐ
            case 'p': return 0x3154; // ㅔ
            case 'a': return 0x3141; // ㅁ
            case 's': return 0x3134; // ㄴ
            case 'd': return 0x3147; // ㅇ
            case 'f': return 0x3139; // ㄹ
            case 'g': return 0x314E; // ㅎ
            case 'h': return 0x3157; // ㅗ
            case 'j': return 0x3153; // ㅓ
            case 'k': return 0x314F; // ㅏ
            case 'l': return 0x3163; // ㅣ
            case 'z': return 0x314B; // ㅋ
            case 'x': return 0x314C; // ㅌ
            case 'c': return 0x314A; // ㅊ
            case 'v': return 0x314D; // ㅍ
            case 'b': return 0x3160; // ㅠ
            case 'n': return 0x315C; // ㅜ
            case 'm': return 0x3161; // ㅡ
            // Digits, punctuation and keys outside the layout return 0, which compose treats as a
            // non-Hangul key.
            default:  return 0;
        }
    }

    // Compound vowel table: {first, second} → compound
    private static char combineJungseong(char first, char second) {
        // Order matters: ㅗ then ㅏ gives ㅘ, but ㅏ then ㅗ gives 0. Keep each pair the inverse of
        // splitJungseong, because backspace keeps split[0] as the vowel typed first.
        if (first == 0x3157 && second == 0x314F) return 0x3158; // ㅘ
        if (first == 0x3157 && second == 0x3150) return 0x3159; // ㅙ
        if (first == 0x3157 && second == 0x3163) return 0x315A; // ㅚ
        if (first == 0x315C && second == 0x3153) return 0x315D; // ㅝ
        if (first == 0x315C && second == 0x3154) return 0x315E; // ㅞ
        if (first == 0x315C && second == 0x3163) return 0x315F; // ㅟ
        if (first == 0x3161 && second == 0x3163) return 0x3162; // ㅢ
        return 0;
    }

    // Compound final-consonant table: {first_jong, second_jong} → compound
    private static char combineJongseong(char first, char second) {
        // Inverse of splitJongseong. Backspace keeps split[0], so the first component here must be
        // the consonant typed first.
        if (first == 0x3131 && second == 0x3145) return 0x3133; // ㄳ
        if (first == 0x3134 && second == 0x3148) return 0x3135; // ㄵ
        if (first == 0x3134 && second == 0x314E) return 0x3136; // ㄶ
        if (first == 0x3139 && second == 0x3131) return 0x313A; // ㄺ
        if (first == 0x3139 && second == 0x3141) return 0x313B; // ㄻ
        if (first == 0x3139 && second == 0x3142) return 0x313C; // ㄼ
        if (first == 0x3139 && second == 0x3145) return 0x313D; // ㄽ
        if (first == 0x3139 && second == 0x314C) return 0x313E; // ㄾ
        if (first == 0x3139 && second == 0x314D) return 0x313F; // ㄿ
        if (first == 0x3139 && second == 0x314E) return 0x3140; // ㅀ
        if (first == 0x3142 && second == 0x3145) return 0x3144; // ㅄ
        return 0;
    }

    // Split compound final consonant into its two components
    private static char[] splitJongseong(char jong) {
        // Returns null for a single final, which callers use to tell a simple final from a
        // compound one.
        if (jong == 0x3133) return new char[]{0x3131, 0x3145}; // ㄳ
        if (jong == 0x3135) return new char[]{0x3134, 0x3148}; // ㄵ
        if (jong == 0x3136) return new char[]{0x3134, 0x314E}; // ㄶ
        if (jong == 0x313A) return new char[]{0x3139, 0x3131}; // ㄺ
        if (jong == 0x313B) return new char[]{0x3139, 0x3141}; // ㄻ
        if (jong == 0x313C) return new char[]{0x3139, 0x3142}; // ㄼ
        if (jong == 0x313D) return new char[]{0x3139, 0x3145}; // ㄽ
        if (jong == 0x313E) return new char[]{0x3139, 0x314C}; // ㄾ
        if (jong == 0x313F) return new char[]{0x3139, 0x314D}; // ㄿ
        if (jong == 0x3140) return new char[]{0x3139, 0x314E}; // ㅀ
        if (jong == 0x3144) return new char[]{0x3142, 0x3145}; // ㅄ
        return null;
    }

    // Split compound vowel into its two components
    private static char[] splitJungseong(char jung) {
        if (jung == 0x3158) return new char[]{0x3157, 0x314F}; // ㅘ
        if (jung == 0x3159) return new char[]{0x3157, 0x3150}; // ㅙ
        if (jung == 0x315A) return new char[]{0x3157, 0x3163}; // ㅚ
        if (jung == 0x315D) return new char[]{0x315C, 0x3153}; // ㅝ
        if (jung == 0x315E) return new char[]{0x315C, 0x3154}; // ㅞ
        if (jung == 0x315F) return new char[]{0x315C, 0x3163}; // ㅟ
        if (jung == 0x3162) return new char[]{0x3161, 0x3163}; // ㅢ
        return null;
    }

    // ---------------------------------------------------------------------------
    // Helper lookups
    // ---------------------------------------------------------------------------

    private static int indexOfChosung(char c) {
        for (int i = 0; i < CHOSUNG.length; i++) if (CHOSUNG[i] == c) return i;
        return -1;
    }

    private static int indexOfJungsung(char c) {
        for (int i = 0; i < JUNGSUNG.length; i++) if (JUNGSUNG[i] == c) return i;
        return -1;
    }

    private static int indexOfJongsung(char c) {
        for (int i = 0; i < JONGSUNG.length; i++) if (JONGSUNG[i] == c) return i;
        return -1;
    }

    private static boolean isVowel(char jamo) {
        return indexOfJungsung(jamo) >= 0;
    }

    private static boolean isLeadConsonantCandidate(char jamo) {
        return indexOfChosung(jamo) >= 0;
    }

    private static boolean isJongsungConsonant(char jamo) {
        return indexOfJongsung(jamo) >= 1; // index 0 is "none"
    }

    /**
     * 0xAC00 + cho*588 + jung*28 + jong. For example, ㄱ+ㅏ+ㄴ is (0, 0, 4), giving 0xAC04, which is
     * 간. An out-of-range index yields a char outside the syllable block.
     */
    private static char synthesize(int cho, int jung, int jong) {
        return (char)(0xAC00 + cho * 21 * 28 + jung * 28 + jong);
    }

    private static boolean isSyllable(char c) {
        // 19 × 21 × 28 = 11172 syllables, so the last one is 0xAC00 + 11171 = 0xD7A3.
        return c >= 0xAC00 && c <= 0xD7A3;
    }

    // ---------------------------------------------------------------------------
    // Instance state (tracks position of the last assembled block)
    // ---------------------------------------------------------------------------

    private boolean composing  = false; // true while jamo are being combined
    private int assembleCol    = -1;    // cursor position right after the last composed char

    /**
     * Afterwards compose appends instead of merging, and backspace returns null, until a jamo is
     * typed again.
     */
    public void resetComposition() {
        composing   = false;
        assembleCol = -1;
    }

    // ---------------------------------------------------------------------------
    // Core compose operation
    // ---------------------------------------------------------------------------

    /**
     * Processes one raw character input and returns the updated line, or {@code null}
     * if the character is not a Hangul key.
     *
     * @param line      current line text (UTF-16 substring covering this line only)
     * @param cursorCol current cursor column within the line
     * @param rawChar   the raw typed character
     */
    public ComposeResult compose(String line, int cursorCol, char rawChar) {
        // cursorCol must lie in 0..line.length(), or the substring calls below throw.
        char curr = rawToJamo(rawChar);
        if (curr == 0) {
            // Not a Hangul key — reset state and let caller handle it
            resetComposition();
            return null;
        }

        // Only use the previous syllable as a composition target if we actively typed it.
        // If cursor is elsewhere, start fresh.
        boolean canUsePrev = composing && cursorCol == assembleCol;

        // When canUsePrev holds, cursorCol is at least 1, because assembleCol only takes values of
        // 1 or more while composing. charAt is therefore in range as long as the line matches the
        // one last returned.
        if (canUsePrev) {
            char prev = line.charAt(cursorCol - 1);

            // Case 1: Previous char was a bare lead consonant → try lead+vowel
            if (isLeadConsonantCandidate(prev) && !isSyllable(prev)) {
                // A consonant after a bare lead is appended as its own jamo, so ㄱ then ㄱ does not
                // become ㄲ; only Shift gives ㄲ.
                if (isVowel(curr)) {
                    // ㄱ + ㅏ → 가
                    int cho = indexOfChosung(prev);
                    int jung = indexOfJungsung(curr);
                    char syll = synthesize(cho, jung, 0);
                    String newLine = line.substring(0, cursorCol - 1) + syll + line.substring(cursorCol);
                    assembleCol = cursorCol; // assembleCol stays the same (1 char replaced by 1 char)
                    return new ComposeResult(newLine, cursorCol, false);
                }
                // Not a vowel: fall through to plain insert
            }

            // Case 2: Previous char is a syllable block (LV or LVT)
            else if (isSyllable(prev)) {
                // code = cho*588 + jung*28 + jong. For example, 간 is 0xAC04, so code is 4, giving
                // cho 0, jung 0, jong 4.
                int code = prev - 0xAC00;
                int cho  = code / (21 * 28);
                int jung = (code % (21 * 28)) / 28;
                int jong = code % 28;

                if (jong == 0) {
                    // Case 2a: LV syllable (no final yet)
                    char compoundJung = combineJungseong(JUNGSUNG[jung], curr);
                    // Vowel compounding is tried first. It cannot clash with the final check
                    // because no vowel is in JONGSUNG.
                    if (compoundJung != 0) {
                        // ㅗ + ㅏ → 과
                        int newJung = indexOfJungsung(compoundJung);
                        char syll = synthesize(cho, newJung, 0);
                        String newLine = line.substring(0, cursorCol - 1) + syll + line.substring(cursorCol);
                        assembleCol = cursorCol;
                        return new ComposeResult(newLine, cursorCol, false);
                    }
                    // ㄸ, ㅃ and ㅉ are in CHOSUNG but not in JONGSUNG, so after an open syllable
                    // they start a new jamo instead of becoming a final.
                    if (isJongsungConsonant(curr)) {
                        // 가 + ㄴ → 간
                        int newJong = indexOfJongsung(curr);
                        char syll = synthesize(cho, jung, newJong);
                        String newLine = line.substring(0, cursorCol - 1) + syll + line.substring(cursorCol);
                        assembleCol = cursorCol;
                        return new ComposeResult(newLine, cursorCol, false);
                    }
                    // Otherwise start a new character (fall through)
                } else {
                    // Case 2b: LVT syllable (has final consonant)

                    // Collect as compound final: 갈 + ㄱ → 갉
                    char compoundJong = combineJongseong(JONGSUNG[jong], curr);
                    if (compoundJong != 0) {
                        int newJong = indexOfJongsung(compoundJong);
                        char syll = synthesize(cho, jung, newJong);
                        String newLine = line.substring(0, cursorCol - 1) + syll + line.substring(cursorCol);
                        assembleCol = cursorCol;
                        return new ComposeResult(newLine, cursorCol, false);
                    }

                    // A consonant that doesn't compound skips this and is appended, so 갈 + ㄷ gives
                    // 갈ㄷ.
                    if (isVowel(curr)) {
                        // Final consonant "travels" to become the next lead
                        // 각 + ㅏ → 가 + 가
                        char[] split = splitJongseong(JONGSUNG[jong]);
                        char movingJongChar;
                        char remainingFrontChar;

                        if (split != null) {
                            // Compound final: 갉 + ㅏ → 갈 + 가
                            remainingFrontChar = split[0]; // stays as the front final
                            movingJongChar     = split[1]; // becomes the next lead
                        } else {
                            // A single final moves whole and the front syllable loses its final,
                            // so 각 + ㅏ gives 가가.
                            remainingFrontChar = 0;
                            movingJongChar     = JONGSUNG[jong];
                        }

                        // Remaining front syllable (without the moved consonant)
                        int frontJong = 0;
                        if (remainingFrontChar != 0) {
                            frontJong = indexOfJongsung(remainingFrontChar);
                        }
                        char frontSyll = synthesize(cho, jung, frontJong);
                        // Back syllable: moving consonant + new vowel
                        int newChoIdx = indexOfChosung(movingJongChar);
                        int newJungIdx = indexOfJungsung(curr);
                        char backSyll  = synthesize(newChoIdx, newJungIdx, 0);
                        String newLine = line.substring(0, cursorCol - 1) + frontSyll + backSyll + line.substring(cursorCol);
                        int newCursor = cursorCol + 1; // replaced 1 char with 2 chars
                        assembleCol = newCursor;
                        // appended is true because the line grew by one char. Composition
                        // continues on the back syllable, which is open and can still take a
                        // final.
                        return new ComposeResult(newLine, newCursor, true);
                    }
                }
            }
        }

        // Default: append the jamo as a standalone character
        String newLine = line.substring(0, cursorCol) + curr + line.substring(cursorCol);
        // A bare vowel also starts composition, but nothing later merges into it, since neither
        // case above matches a bare vowel before the cursor.
        composing   = true;
        assembleCol = cursorCol + 1;
        return new ComposeResult(newLine, cursorCol + 1, true);
    }

    // ---------------------------------------------------------------------------
    // Backspace (Hangul de-composition)
    // ---------------------------------------------------------------------------

    /**
     * Called when backspace is pressed at a column within a composing block.
     * Returns a {@link DecomposeResult} if de-composition happened, or {@code null}
     * to let the caller do normal character deletion.
     */
    public DecomposeResult backspace(String line, int cursorCol) {
        // Each call undoes one step with the cursor unchanged: 괄 → 과 → 고 → ㄱ, after which the
        // caller deletes ㄱ. After a reset assembleCol is -1, so no column matches.
        if (cursorCol == 0 || cursorCol != assembleCol) return null;

        char prev = line.charAt(cursorCol - 1);
        // A bare jamo is left for the caller to delete, and composition ends here.
        if (!isSyllable(prev)) {
            resetComposition();
            return null;
        }

        int code = prev - 0xAC00;
        int cho  = code / (21 * 28);
        int jung = (code % (21 * 28)) / 28;
        int jong = code % 28;

        if (jong != 0) {
            // LVT → LV (remove final, or split compound final)
            char[] split = splitJongseong(JONGSUNG[jong]);
            int newJong;
            // A compound final keeps its first half (갉 becomes 갈); a single final is dropped (간
            // becomes 가).
            if (split != null) {
                newJong = indexOfJongsung(split[0]);
            } else {
                newJong = 0;
            }
            char syll = synthesize(cho, jung, newJong);
            String newLine = line.substring(0, cursorCol - 1) + syll + line.substring(cursorCol);
            // Line length is unchanged, so assembleCol still equals cursorCol and the next
            // backspace continues decomposing.
            return new DecomposeResult(newLine, cursorCol);
        }

        char[] splitJung = splitJungseong(JUNGSUNG[jung]);
        if (splitJung != null) {
            // LV compound vowel → LV simple vowel
            int newJung = indexOfJungsung(splitJung[0]);
            char syll   = synthesize(cho, newJung, 0);
            String newLine = line.substring(0, cursorCol - 1) + syll + line.substring(cursorCol);
            return new DecomposeResult(newLine, cursorCol);
        }

        // LV → just lead consonant
        char jamo = CHOSUNG[cho];
        // Leaves the bare lead (가 becomes ㄱ); the next backspace takes the non-syllable branch.
        String newLine = line.substring(0, cursorCol - 1) + jamo + line.substring(cursorCol);
        return new DecomposeResult(newLine, cursorCol);
    }
}
