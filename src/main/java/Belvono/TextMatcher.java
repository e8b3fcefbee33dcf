/*
 * Finds a byte pattern in a byte text, counting two bytes as equal when mapChar maps them to the
 * same value. Callers set text, pattern, patternLength and end first. Each find continues from
 * searchPos, so repeated calls step through the matches.
 */
package Belvono;

public final class TextMatcher {

    byte[] text = null;
    byte[] pattern = null;
    byte patternLength;
    private byte[] charMap = {
        0, 0, 35, 38, 4, 4, 4, 7,
        7, 56, 10, 10, 12, 12, 65, 65,
        67, 82, 93, 108, 20, 20, 20, 23,
        23, 23, 26, 26, 28, 28, 30, 30,
        30, 30, 34, 35, 35, 35, 38, 38,
        38, 4, 42, 42, 42, 42, 7, 7,
        48, 48, 48, 48, 52, 52, 52, 52,
        56, 56, 56, 59, 59, 61, 61, 63,
        63, 65, 65, 67, 67, 67, 70, 70,
        70, 70, 74, 74, 74, 74, 78, 78,
        78, 78, 82, 82, 82, 85, 85, 85,
        85, 89, 89, 89, 89, 93, 93, 93,
        96, 96, 96, 96, 100, 100, 100, 100,
        104, 104, 104, 104, 108, 108, 108, 20,
        23, 28, 28, 115, 116, 116, 116
    };
    int minLength;
    int end;
    int searchPos = 0;

    public final byte mapChar(byte c) {
        // Only bytes 0 to 118 go through the 119-entry table; negative and larger bytes compare as
        // they are.
        if (c < 119 && c >= 0) {
            return charMap[c];
        }
        return c;
    }

    public final int find() {
        TextMatcher self = this;
        int start = searchPos;
        int len = end;
        if (text == null || pattern == null || text.length == 0 || pattern.length == 0) {
            return -1;
        }
        // The loop bound uses patternLength, not pattern.length, so the two should agree.
        for (int i = start; i < len - patternLength + 1; i++) {
            boolean found = true;
            // A match never starts on a byte from -23 to -1; inside a match such text bytes are
            // skipped, but pattern bytes are not.
            if (text[i] >= -23 && text[i] <= -1) {
                continue;
            }
            int j = 0, k = i;
            while (k < len && j < pattern.length) {
                // skip bytes in the range -23..-1
                while (!(k >= len || text[k] < -23 || text[k] > -1)) {
                    k++;
                }
                if (k >= len || self.mapChar(text[k]) != self.mapChar(pattern[j])) {
                    found = false;
                    break;
                }
                j++;
                k++;
            }
            if (!found || j != pattern.length) {
                continue;
            }
            // The next call starts patternLength bytes after this match's start.
            searchPos = i + patternLength;
            return i;
        }
        return -1;
    }
}
