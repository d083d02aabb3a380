/**
 * Part of the stand-in for the camera SDK's device manager (see DeviceManager): a plain QR code
 * encoder, byte mode, error correction level L, versions 1 to 6, mask 0, written here because the
 * SDK's own encoder can't be had.
 */
package com.manager.device;

/**
 * Builds a QR symbol from bytes. encode picks the smallest version from 1 to 6 whose level-L
 * capacity holds the 4-bit mode, the 8-bit count and the data. codewords packs and pads those bits
 * and appends a Reed-Solomon remainder over GF(256) for each block. The function patterns are
 * drawn first and marked in function, so drawCodewords can skip those modules as it zigzags the
 * bits in. The mask is fixed at mask 0 and not scored against the other seven.
 */
final class QrCodeEncoder {
    /** Per version (index 1..6), level L: data codewords, error-correction codewords per block, blocks. */
    private static final int[] DATA = {0, 19, 34, 55, 80, 108, 136};
    private static final int[] ECC = {0, 7, 10, 15, 20, 26, 18};
    private static final int[] BLOCKS = {0, 1, 1, 1, 1, 1, 2};

    private final int size;
    private final boolean[][] dark;
    private final boolean[][] function;

    private QrCodeEncoder(int version) {
        size = 17 + 4 * version;
        dark = new boolean[size][size];
        function = new boolean[size][size];
    }

    /** Modules of the code, [row][column], true for dark; null when data needs more than version 6. */
    static boolean[][] encode(byte[] data) {
        int version = 1;
        // Example: 20 bytes need 12 + 160 = 172 bits. Version 1 holds 19 * 8 = 152 bits and
        // version 2 holds 272, so version 2 (25 by 25 modules) is chosen.
        while (version <= 6 && (12 + data.length * 8 > DATA[version] * 8 || data.length > 255)) {
            version++;
        }
        if (version > 6) {
            return null;
        }
        QrCodeEncoder qr = new QrCodeEncoder(version);
        qr.drawFunctionPatterns(version);
        qr.drawCodewords(codewords(data, version));
        return qr.dark;
    }

    private static int[] codewords(byte[] data, int version) {
        int capacity = DATA[version];
        int[] bits = new int[capacity * 8];
        int n = put(bits, 0, 0b0100, 4);
        n = put(bits, n, data.length, 8);
        for (byte b : data) {
            n = put(bits, n, b & 0xFF, 8);
        }
        n = Math.min(n + 4, bits.length); // terminator
        n = (n + 7) / 8;
        int[] words = new int[capacity];
        for (int i = 0; i < capacity; i++) {
            if (i < n) {
                for (int j = 0; j < 8; j++) {
                    words[i] = words[i] << 1 | bits[i * 8 + j];
                }
            } else {
                words[i] = (i - n) % 2 == 0 ? 0xEC : 0x11;
            }
        }
        int blocks = BLOCKS[version];
        int blockLen = capacity / blocks;
        int ecc = ECC[version];
        int[] generator = generator(ecc);
        int[][] eccs = new int[blocks][];
        for (int b = 0; b < blocks; b++) {
            int[] block = new int[blockLen];
            System.arraycopy(words, b * blockLen, block, 0, blockLen);
            eccs[b] = remainder(block, generator);
        }
        int[] out = new int[capacity + ecc * blocks];
        int k = 0;
        for (int i = 0; i < blockLen; i++) {
            for (int b = 0; b < blocks; b++) {
                out[k++] = words[b * blockLen + i];
            }
        }
        for (int i = 0; i < ecc; i++) {
            for (int b = 0; b < blocks; b++) {
                out[k++] = eccs[b][i];
            }
        }
        return out;
    }

    private static int put(int[] bits, int at, int value, int length) {
        for (int i = length - 1; i >= 0; i--) {
            bits[at++] = (value >>> i) & 1;
        }
        return at;
    }

    private static int multiply(int x, int y) {
        int z = 0;
        for (int i = 7; i >= 0; i--) {
            z = (z << 1) ^ ((z >>> 7) * 0x11D);
            z ^= ((y >>> i) & 1) * x;
        }
        return z;
    }

    /** Reed-Solomon generator of the given degree, highest coefficient first, leading 1 left out. */
    private static int[] generator(int degree) {
        int[] result = new int[degree];
        result[degree - 1] = 1;
        int root = 1;
        for (int i = 0; i < degree; i++) {
            for (int j = 0; j < degree; j++) {
                result[j] = multiply(result[j], root);
                if (j + 1 < degree) {
                    result[j] ^= result[j + 1];
                }
            }
            root = multiply(root, 0x02);
        }
        return result;
    }

    private static int[] remainder(int[] data, int[] generator) {
        int[] result = new int[generator.length];
        for (int b : data) {
            int factor = b ^ result[0];
            System.arraycopy(result, 1, result, 0, result.length - 1);
            result[result.length - 1] = 0;
            for (int i = 0; i < result.length; i++) {
                result[i] ^= multiply(generator[i], factor);
            }
        }
        return result;
    }

    private void set(int x, int y, boolean isDark) {
        dark[y][x] = isDark;
        function[y][x] = true;
    }

    private void drawFunctionPatterns(int version) {
        for (int i = 0; i < size; i++) {
            set(6, i, i % 2 == 0);
            set(i, 6, i % 2 == 0);
        }
        finder(3, 3);
        finder(size - 4, 3);
        finder(3, size - 4);
        if (version > 1) {
            int c = 4 * version + 10;
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) {
                    set(c + dx, c + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
                }
            }
        }
        // Format information for level L (01) and mask 0.
        int data = 0b01000;
        int rem = data;
        for (int i = 0; i < 10; i++) {
            rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
        }
        int bits = (data << 10 | rem) ^ 0x5412;
        for (int i = 0; i <= 5; i++) {
            set(8, i, bit(bits, i));
        }
        set(8, 7, bit(bits, 6));
        set(8, 8, bit(bits, 7));
        set(7, 8, bit(bits, 8));
        for (int i = 9; i < 15; i++) {
            set(14 - i, 8, bit(bits, i));
        }
        for (int i = 0; i < 8; i++) {
            set(size - 1 - i, 8, bit(bits, i));
        }
        for (int i = 8; i < 15; i++) {
            set(8, size - 15 + i, bit(bits, i));
        }
        set(8, size - 8, true);
    }

    private void finder(int x, int y) {
        for (int dy = -4; dy <= 4; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                int xx = x + dx;
                int yy = y + dy;
                if (xx >= 0 && xx < size && yy >= 0 && yy < size) {
                    int dist = Math.max(Math.abs(dx), Math.abs(dy));
                    set(xx, yy, dist != 2 && dist != 4);
                }
            }
        }
    }

    private static boolean bit(int value, int i) {
        return ((value >>> i) & 1) != 0;
    }

    private void drawCodewords(int[] words) {
        int i = 0;
        for (int right = size - 1; right >= 1; right -= 2) {
            if (right == 6) {
                right = 5;
            }
            for (int vert = 0; vert < size; vert++) {
                for (int j = 0; j < 2; j++) {
                    int x = right - j;
                    boolean upward = ((right + 1) & 2) == 0;
                    int y = upward ? size - 1 - vert : vert;
                    if (!function[y][x]) {
                        if (i < words.length * 8) {
                            dark[y][x] = bit(words[i >>> 3], 7 - (i & 7));
                            i++;
                        }
                        if ((x + y) % 2 == 0) {
                            dark[y][x] = !dark[y][x];
                        }
                    }
                }
            }
        }
    }
}
