/*
 * Maps exact canvas dimensions to one of four size types and each type to a panel height. Any
 * dimensions not listed fall back to SIZE_DEFAULT.
 */
package com.cyvefen;

public class ScreenSize {
    public static final byte SIZE_DEFAULT = 1;
    public static final byte SIZE_MEDIUM = 2;
    public static final byte SIZE_LARGE = 3;
    public static final byte SIZE_HUGE = 4;

    public static final String GAME_FILENAME_KEY = "GameFilename";

    public static byte sizeTypeFor(int width, int height) {
        byte sizeType = SIZE_DEFAULT;
        // Matches must be exact: 120x160 and 120x148 give SIZE_LARGE, while 120x150 gives
        // SIZE_DEFAULT.
        if (width == 120 && (height == 160 || height == 148)) {
            sizeType = SIZE_LARGE;
        } else if (width == 128 && (height == 100 || height == 84)) {
            sizeType = SIZE_MEDIUM;
        } else if (width == 120 && (height == 146 || height == 144)) {
            sizeType = SIZE_HUGE;
        }

        return sizeType;
    }

    public static short heightForSizeType(byte sizeType) {
        switch (sizeType) {
            case SIZE_DEFAULT:
            default:
                // Any unknown type gets the same height as SIZE_DEFAULT.
                return 90;

            case SIZE_MEDIUM:
                return 84;

            case SIZE_LARGE:
                return 148;

            case SIZE_HUGE:
                return 144;
        }
    }

    /**
     * True only for SIZE_LARGE and SIZE_HUGE. SIZE_DEFAULT falls through to the break and stays
     * false.
     */
    public static boolean usesLargeLayout(byte sizeType) {
        boolean large = false;
        switch (sizeType) {
            case SIZE_DEFAULT:
                large = false;
            case SIZE_MEDIUM:
            default:
                break;

            case SIZE_LARGE:
            case SIZE_HUGE:
                large = true;
        }

        return large;
    }
}
