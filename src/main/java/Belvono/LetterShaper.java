/*
 * Rewrites a byte buffer in place. Each byte is replaced according to whether it joins the byte
 * before it, the byte after it, or both; a byte that joins neither neighbour is left alone.
 * convert walks the buffer from left to right. It decides the backward link from the previous
 * byte, which is already rewritten, using doesNotJoinNext. It decides the forward link from the
 * next byte, which is still original, using isTerminatorByte. It then applies the medial table,
 * the initial table or toFinalForm. The last byte is shaped after the loop. A byte that is
 * negative or 119 and above never links forward, and never lets the byte before it link to it.
 */
package Belvono;

public final class LetterShaper
{
    /**
     * Refers to the caller's array, not a copy. It stays null until convert is called with a
     * length above 1, and afterwards keeps pointing at the last such array.
     */
    private byte[] data;
    
    public LetterShaper()
    {
        super();
        this.data = null;
    }
    
    /**
     * Tells whether b cannot link forward to the byte after it. It is applied to the previous byte
     * after that byte has been rewritten, so each listed byte that a table changes appears
     * together with its result: 0 and 1, 10 and 11, 12 and 13, 26 and 27, 59 and 60, 61 and 62, 63
     * and 64. The answer is therefore the same before and after rewriting. 34 and 115 appear in no
     * table. Anything not found returns false.
     */
    private static boolean doesNotJoinNext(final byte b)
    {
        final byte[] array = { 34, 0, 1, 10, 11, 59, 60, 12, 13, 61, 62, 63, 64, 26, 27, 115 };
        for (byte index = 0; index < array.length; ++index)
        {
            if (array[index] == b)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Tells whether b stops the byte before it from linking forward. It is tested on the next byte
     * before that byte is rewritten, so original values decide. 115 is the only such value, and it
     * is also listed in doesNotJoinNext, so a 115 cuts the link on both sides of it.
     */
    private static boolean isTerminatorByte(final byte b)
    {
        final byte[] array = { 115 };
        for (byte index = 0; index < array.length; ++index)
        {
            if (array[index] == b)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Gives data[index] its form when it joins only the byte before it. convert calls this inside
     * the loop when the next byte breaks the link, and after the loop for the last byte. For 0,
     * 10, 12, 26, 59, 61 and 63 the result equals the medial result in convert, and none of these
     * has an initial form. Such a byte therefore changes the same way whenever it is joined
     * backward.
     */
    private void toFinalForm(final int index)
    {
        switch (this.data[index])
        {
            // Any value without a case, including negatives, is left as it is.
            default:
            {
                break;
            }
            case 0:
            {
                this.data[index] = 1;
                break;
            }
            // 4 shows how the three tables differ: here it becomes 41, in the middle of a run it
            // becomes 6, and when joined only forward it becomes 5.
            case 4:
            {
                this.data[index] = 41;
                break;
            }
            case 35:
            {
                this.data[index] = 36;
                break;
            }
            case 38:
            {
                this.data[index] = 39;
                break;
            }
            case 42:
            {
                this.data[index] = 43;
                break;
            }
            case 48:
            {
                this.data[index] = 49;
                break;
            }
            case 52:
            {
                this.data[index] = 53;
                break;
            }
            case 56:
            {
                this.data[index] = 57;
                break;
            }
            case 82:
            {
                this.data[index] = 83;
                break;
            }
            case 59:
            {
                this.data[index] = 60;
                break;
            }
            case 61:
            {
                this.data[index] = 62;
                break;
            }
            case 63:
            {
                this.data[index] = 64;
                break;
            }
            case 28:
            {
                this.data[index] = 113;
                break;
            }
            case 93:
            {
                this.data[index] = 94;
                break;
            }
            case 100:
            {
                this.data[index] = 101;
                break;
            }
            case 104:
            {
                this.data[index] = 105;
                break;
            }
            case 108:
            {
                this.data[index] = 109;
                break;
            }
            case 70:
            {
                this.data[index] = 71;
                break;
            }
            case 74:
            {
                this.data[index] = 75;
                break;
            }
            case 89:
            {
                this.data[index] = 90;
                break;
            }
            case 85:
            {
                this.data[index] = 86;
                break;
            }
            case 96:
            {
                this.data[index] = 97;
                break;
            }
            case 7:
            {
                this.data[index] = 46;
                break;
            }
            case 10:
            {
                this.data[index] = 11;
                break;
            }
            case 20:
            {
                this.data[index] = 111;
                break;
            }
            case 23:
            {
                this.data[index] = 112;
                break;
            }
            case 30:
            {
                this.data[index] = 31;
                break;
            }
            case 12:
            {
                this.data[index] = 13;
                break;
            }
            case 26:
            {
                this.data[index] = 27;
                break;
            }
            case 65:
            {
                this.data[index] = 14;
                break;
            }
            case 67:
            {
                this.data[index] = 16;
                break;
            }
            case 78:
            {
                this.data[index] = 79;
                break;
            }
        }
    }
    
    /**
     * Shapes the first length bytes of data in place. Bytes at or past length are never touched,
     * and length must not exceed data.length. next is always index + 1. prevJoins records whether
     * the byte before links to this one, and nextJoins whether this one links to the byte after.
     * Worked case {4, 35, 7} with length 3: index 0 has no predecessor and 35 links, so 4 takes
     * the initial form 5. Index 1 is joined both ways, so 35 becomes 37. The last byte follows 37,
     * which is not in doesNotJoinNext, so 7 becomes 46, giving {5, 37, 46}.
     */
    public final void convert(final byte[] data, final int length)
    {
        // Index of the byte handled in the step before; when the loop ends it is length - 2, the
        // byte before the last.
        int previous = 0;
        // Zero or one byte has no neighbour to join, so nothing changes and this.data is not
        // assigned.
        if (length <= 1)
        {
            return;
        }
        this.data = data;
        int index = 0;
        // The first byte has no predecessor, so it starts unjoined backward.
        int prevJoins = 0;
        int nextJoins = 1;
        int next = 1;
        // The first byte joins the second unless the second's original value is negative, 119 or
        // more, or 115.
        if (this.data[1] >= 119 || this.data[1] < 0 || isTerminatorByte(this.data[1]))
        {
            nextJoins = 0;
        }
        // each byte takes a form depending on whether its neighbours join to it
        while (index < length - 1)
        {
            // With neither link, the byte keeps its value and no table is consulted.
            if (prevJoins != 0 || nextJoins != 0)
            {
                // Joined on both sides: medial table. Bytes without an entry pass through
                // unchanged.
                if (prevJoins == 1 && nextJoins == 1)
                {
                    switch (this.data[index])
                    {
                        default:
                        {
                            break;
                        }
                        case 0:
                        {
                            this.data[index] = 1;
                            break;
                        }
                        case 4:
                        {
                            this.data[index] = 6;
                            break;
                        }
                        case 7:
                        {
                            this.data[index] = 47;
                            break;
                        }
                        case 10:
                        {
                            this.data[index] = 11;
                            break;
                        }
                        case 12:
                        {
                            this.data[index] = 13;
                            break;
                        }
                        case 20:
                        {
                            this.data[index] = 22;
                            break;
                        }
                        case 23:
                        {
                            this.data[index] = 25;
                            break;
                        }
                        case 26:
                        {
                            this.data[index] = 27;
                            break;
                        }
                        case 28:
                        {
                            this.data[index] = 114;
                            break;
                        }
                        case 30:
                        {
                            this.data[index] = 33;
                            break;
                        }
                        case 35:
                        {
                            this.data[index] = 37;
                            break;
                        }
                        case 38:
                        {
                            this.data[index] = 40;
                            break;
                        }
                        case 42:
                        {
                            this.data[index] = 45;
                            break;
                        }
                        case 48:
                        {
                            this.data[index] = 51;
                            break;
                        }
                        case 52:
                        {
                            this.data[index] = 55;
                            break;
                        }
                        case 56:
                        {
                            this.data[index] = 58;
                            break;
                        }
                        case 116:
                        {
                            this.data[index] = 118;
                            break;
                        }
                        case 59:
                        {
                            this.data[index] = 60;
                            break;
                        }
                        case 61:
                        {
                            this.data[index] = 62;
                            break;
                        }
                        case 63:
                        {
                            this.data[index] = 64;
                            break;
                        }
                        case 65:
                        {
                            this.data[index] = 66;
                            break;
                        }
                        case 67:
                        {
                            this.data[index] = 69;
                            break;
                        }
                        case 70:
                        {
                            this.data[index] = 73;
                            break;
                        }
                        case 74:
                        {
                            this.data[index] = 77;
                            break;
                        }
                        case 78:
                        {
                            this.data[index] = 81;
                            break;
                        }
                        case 82:
                        {
                            this.data[index] = 17;
                            break;
                        }
                        case 85:
                        {
                            this.data[index] = 88;
                            break;
                        }
                        case 89:
                        {
                            this.data[index] = 92;
                            break;
                        }
                        case 93:
                        {
                            this.data[index] = 95;
                            break;
                        }
                        case 96:
                        {
                            this.data[index] = 99;
                            break;
                        }
                        case 100:
                        {
                            this.data[index] = 103;
                            break;
                        }
                        case 104:
                        {
                            this.data[index] = 107;
                            break;
                        }
                        case 108:
                        {
                            this.data[index] = 110;
                            break;
                        }
                    }
                }
                else if (prevJoins == 0 && nextJoins == 1)
                {
                    // Joined only forward: initial table. 0, 10, 12, 26, 59, 61 and 63 have no
                    // entry here, so at the start of a run they stay unchanged even though the
                    // next byte joins.
                    switch (this.data[index])
                    {
                        default:
                        {
                            break;
                        }
                        case 35:
                        {
                            this.data[index] = 2;
                            break;
                        }
                        case 116:
                        {
                            this.data[index] = 117;
                            break;
                        }
                        case 38:
                        {
                            this.data[index] = 3;
                            break;
                        }
                        case 4:
                        {
                            this.data[index] = 5;
                            break;
                        }
                        case 7:
                        {
                            this.data[index] = 8;
                            break;
                        }
                        case 20:
                        {
                            this.data[index] = 21;
                            break;
                        }
                        case 23:
                        {
                            this.data[index] = 24;
                            break;
                        }
                        case 28:
                        {
                            this.data[index] = 29;
                            break;
                        }
                        case 30:
                        {
                            this.data[index] = 32;
                            break;
                        }
                        case 42:
                        {
                            this.data[index] = 44;
                            break;
                        }
                        case 48:
                        {
                            this.data[index] = 50;
                            break;
                        }
                        case 52:
                        {
                            this.data[index] = 54;
                            break;
                        }
                        case 56:
                        {
                            this.data[index] = 9;
                            break;
                        }
                        case 65:
                        {
                            this.data[index] = 15;
                            break;
                        }
                        case 67:
                        {
                            this.data[index] = 68;
                            break;
                        }
                        case 70:
                        {
                            this.data[index] = 72;
                            break;
                        }
                        case 74:
                        {
                            this.data[index] = 76;
                            break;
                        }
                        case 78:
                        {
                            this.data[index] = 80;
                            break;
                        }
                        case 82:
                        {
                            this.data[index] = 84;
                            break;
                        }
                        case 85:
                        {
                            this.data[index] = 87;
                            break;
                        }
                        case 89:
                        {
                            this.data[index] = 91;
                            break;
                        }
                        case 93:
                        {
                            this.data[index] = 18;
                            break;
                        }
                        case 96:
                        {
                            this.data[index] = 98;
                            break;
                        }
                        case 100:
                        {
                            this.data[index] = 102;
                            break;
                        }
                        case 104:
                        {
                            this.data[index] = 106;
                            break;
                        }
                        case 108:
                        {
                            this.data[index] = 19;
                            break;
                        }
                    }
                }
                else if (prevJoins == 1 && nextJoins == 0)
                {
                    // Joined only backward; inside the loop this means the next byte breaks the
                    // link.
                    this.toFinalForm(index);
                }
            }
            // Slide the window one byte right and recompute both flags for the new index: each
            // starts as joined and is cleared by the checks below.
            previous = index;
            index = next;
            ++next;
            prevJoins = 1;
            nextJoins = 1;
            // The byte before has just been rewritten, which is why doesNotJoinNext lists both
            // forms of its entries.
            if (this.data[previous] >= 119 || this.data[previous] < 0 || doesNotJoinNext(this.data[previous]))
            {
                prevJoins = 0;
            }
            // The byte after is still original. When next reaches length there is no byte after,
            // and the loop ends before this flag is used.
            if (next >= length || this.data[next] >= 119 || this.data[next] < 0 || isTerminatorByte(this.data[next]))
            {
                nextJoins = 0;
            }
        }
        // The loop stops one byte short, so the last byte is shaped here. It takes the final form
        // only if the byte at previous links forward; otherwise it is unchanged. For {0, 4} with
        // length 2: 0 has no initial form and is in doesNotJoinNext, so both bytes come out
        // unchanged.
        int lastJoins = 1;
        if (this.data[previous] >= 119 || this.data[previous] < 0 || doesNotJoinNext(this.data[previous]))
        {
            lastJoins = 0;
        }
        if (lastJoins != 0 && lastJoins == 1)
        {
            this.toFinalForm(index);
        }
    }
}
