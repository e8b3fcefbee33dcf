/*
 * Reads a block file's entries into memory and searches them for the typed letters using one
 * reused TextMatcher.
 */
package Belvono;

import java.io.InputStream;

public final class ItemStore {

    private Nafahat app;
    private TextMatcher matcher = new TextMatcher();

    public ItemStore(Nafahat app) {
        this.app = app;
    }

    // every entry of the block file dir+name
    public final byte[][] loadItems(String dir, String name) {
        String path = dir + name;
        byte[] count = new byte[4];
        try {
            InputStream stream = getClass().getResourceAsStream(path);
            stream.read(count);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first 4 bytes are the little-endian entry count. If opening or reading fails, the
        // count stays all zero and an empty array is returned.
        byte[][] items = new byte[ResourceHelper.readIntLE(count)][];
        for (int i = 0; i < items.length; i++) {
            // Blocks are numbered from 1.
            items[i] = app.resources.loadBlock(i + 1, path);
        }
        return items;
    }

    // index of the first item that begins with the typed letters, or -1
    public final short findPrefix(byte[] typed, byte[][] items) {
        // Empty input returns -1 without checking any item.
        for (short i = 0; i < items.length && typed.length > 0; i++) {
            matcher.text = items[i];
            matcher.pattern = typed;
            matcher.patternLength = (byte) typed.length;
            matcher.end = items[i].length;
            matcher.searchPos = 0;
            // A match at position 0 of the item, searched from 0, means the item starts with the
            // typed letters.
            if (matcher.find() == 0) {
                return i;
            }
        }
        return -1;
    }
}
