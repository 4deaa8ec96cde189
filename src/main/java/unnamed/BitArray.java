/*
 * A fixed-length bit array packed into int words, with bit i stored at position i mod 32 of
 * words[i / 32]. Callers can set and read single bits, scan for the next set or clear bit, test
 * whether a range is uniform, and reverse the bit order in place. The field size is the logical
 * length, and the scans and the reverse rely on it. equals and hashCode combine size with the
 * whole word array.
 */
package unnamed;

import java.util.Arrays;

/**
 * 以int数组存储的定长位数组
 */
public final class BitArray implements Cloneable {


    public int[] words;
    public int size;

    public BitArray() {
        this.size = 0;
        this.words = new int[1];
    }

    public BitArray(int size) {
        this.size = size;
        this.words = wordCount(size);
    }

    /**
     * Wraps the given array without copying, and size is not checked against words.length.
     */
    public BitArray(int[] words, int size) {
        this.words = words;
        this.size = size;
    }

    /**
     * @param size bit数
     * @return 用于存放size个bit的words
     */
    public static int[] wordCount(int size) {
        // Rounds up to whole words: size 33 gives (33 + 31) / 32 = 2 words, and size 0 gives 0
        // words.
        return new int[(size + Integer.SIZE - 1) / Integer.SIZE];
    }

    public int getSize() {
        return size;
    }

    public int[] getWords() {
        return words;
    }

    public void setWord(int i, int word) {
        // i is a bit index, not a word index, and the whole word holding bit i is replaced:
        // setWord(40, w) writes words[1].
        words[i / Integer.SIZE] = word;
    }

    public void clear() {
        int len = words.length;
        for (int i = 0; i < len; i++) {
            words[i] = 0;
        }
    }

    @Override
    public BitArray clone() {
        int[] newBits = words.clone();
        return new BitArray(newBits, size);
    }

    /**
     * 判断某一位是否值为1
     */
    public boolean get(int i) {
        return (words[i / Integer.SIZE] & (1 << (i & 0x1F))) != 0;
    }


    /**
     * 从index开始,判断下一个值为1的位
     *
     * @param index 需要判断的索引起点
     */
    public int nextSetBit(final int index) {
        int size = this.size;
        if (index >= size) {
            return size;
        }
        int x = index / 32;
        int w = words[x];
        // Clears the bits below index in the first word, so only positions at or after index can
        // match: index 5 clears bits 0 to 4.
        w &= ~((1 << (index & 0x1F)) - 1);
        while (true) {
            if (w != 0) {
                int res = x * Integer.SIZE + Integer.numberOfTrailingZeros(w);
                // A result past size is clamped, so size itself means no set bit was found.
                return res > size ? size : res;
            }
            if (++x == words.length) return size;
            w = words[x];
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitArray)) {
            return false;
        }
        BitArray other = (BitArray) o;
        return size == other.size && Arrays.equals(words, other.words);
    }

    /**
     * 从index开始,判断下一个值为0的位
     *
     * @param index 需要判断的索引起点
     */
    public int nextClearBit(final int index) {
        int size = this.size;
        if (index >= size) {
            return size;
        }
        int x = index / 32;
        // Inverting the word turns clear bits into set bits, so the same scan as nextSetBit finds
        // the first zero.
        int w = ~words[x];
        w &= ~((1 << (index & 0x1F)) - 1);
        while (true) {
            if (w != 0) {
                int res = x * Integer.SIZE + Integer.numberOfTrailingZeros(w);
                // Unused bits above size in the last word invert to ones, and this clamp keeps
                // them from being reported.
                return res > size ? size : res;
            }
            if (++x == words.length) return size;
            w = ~words[x];
        }
    }

    /**
     * 判断从[from..to)的范围数据是否全为expected
     *
     * @param from     开始的位置
     * @param to       结束的位置
     * @param expected 预期的位状态
     */
    public boolean rangeMatches(int from, int to, boolean expected) {
        if (to < from || from < 0 || to > size) {
            throw new IllegalArgumentException();
        }
        if (to == from) {//范围长度为0
            return true;
        }
        // to becomes inclusive so that lastIndex names the word holding the final bit.
        to--;
        int fromIndex = from / Integer.SIZE;
        int lastIndex = to / Integer.SIZE;
        for (int i = fromIndex; i <= lastIndex; i++) {

            int startBit = i > fromIndex ? 0 : from & 0x1F;
            int endBit = i < lastIndex ? 31 : to & 0x1F;
            // Covers bits startBit to endBit inclusive: 3 and 5 give (2 << 5) - (1 << 3) = 64 - 8
            // = 56, which is bits 3 to 5. With endBit 31, 2 << 31 overflows to 0, and 0 - (1 <<
            // startBit) still sets every bit from startBit up.
            int mask = (2 << endBit) - (1 << startBit);
            if ((words[i] & mask) != (expected ? mask : 0)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 31 * size + Arrays.hashCode(words);
    }

    /**
     * 反转bit的顺序
     */
    public void reverse() {
        int[] newBits = new int[words.length];
        // reverse all int's first
        int len = (size - 1) / Integer.SIZE;
        int oldBitsLen = len + 1;
        for (int i = 0; i < oldBitsLen; i++) {
            // Each of the five steps swaps neighbouring groups of 1, 2, 4, 8 and then 16 bits, and
            // the masks keep every step within the low 32 bits.
            long x = words[i];
            x = ((x >> 1) & 0x55555555L) | ((x & 0x55555555L) << 1);
            x = ((x >> 2) & 0x33333333L) | ((x & 0x33333333L) << 2);
            x = ((x >> 4) & 0x0f0f0f0fL) | ((x & 0x0f0f0f0fL) << 4);
            x = ((x >> 8) & 0x00ff00ffL) | ((x & 0x00ff00ffL) << 8);
            x = ((x >> 16) & 0x0000ffffL) | ((x & 0x0000ffffL) << 16);
            newBits[len - i] = (int) x;
        }
        // now correct the int's if the bit size isn't a multiple of 32
        if (size != oldBitsLen * Integer.SIZE) {
            int leftOffset = oldBitsLen * Integer.SIZE - size;
            int currentInt = newBits[0] >>> leftOffset;
            for (int i = 1; i < oldBitsLen; i++) {
                int nextInt = newBits[i];
                currentInt |= nextInt << (Integer.SIZE - leftOffset);
                newBits[i - 1] = currentInt;
                currentInt = nextInt >>> leftOffset;
            }
            newBits[oldBitsLen - 1] = currentInt;
        }
        words = newBits;
    }

    /**
     * 设置某一位的二进制值为1
     */
    public void set(int i) {
        words[i / Integer.SIZE] |= (1 << (i & 0x1F));
    }


    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            // A space goes before every group of eight bits, including the first, followed by X
            // for each set bit and . for each clear bit.
            if ((i & 0x07) == 0) {
                result.append(' ');
            }
            result.append(get(i) ? 'X' : '.');
        }
        return result.toString();
    }
}
