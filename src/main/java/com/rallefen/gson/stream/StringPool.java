/*
 * Reuses String instances for short character runs, such as repeated member names, through a fixed
 * cache of 1024 slots indexed by a caller-supplied hash.
 */
package com.rallefen.gson.stream;

final class StringPool {
    private static final int MAX_LENGTH = 20;
    private final String[] pool = new String[1024];

    public String get(char[] array, int start, int length, int hashCode) {
        String pooled;
        int i;
        int c;
        // Runs longer than 20 characters are never cached and always produce a new String.
        if (length > MAX_LENGTH) {
            pooled = new String(array, start, length);
        } else {
            // Spreads the high bits of the hash into the low bits before masking. The mask 1023
            // works because the slot count is a power of two.
            hashCode ^= (hashCode >>> 20) ^ (hashCode >>> 12);
            i = (hashCode ^ ((hashCode >>> 7) ^ (hashCode >>> 4))) & (this.pool.length - 1);
            pooled = this.pool[i];
            // A slot holds one string; a length or character mismatch replaces it, so the latest
            // run wins.
            if (pooled == null || pooled.length() != length) {
                pooled = new String(array, start, length);
                this.pool[i] = pooled;
            } else {
                for (c = 0; c < length; c++) {
                    if (pooled.charAt(c) != array[c + start]) {
                        pooled = new String(array, start, length);
                        this.pool[i] = pooled;
                        break;
                    }
                }
            }
        }
        return pooled;
    }
}
