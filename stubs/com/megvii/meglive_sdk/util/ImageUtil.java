// Stand-in for MegLive's image utilities: rotate does the real work.
package com.megvii.meglive_sdk.util;

public class ImageUtil {

    /**
     * The NV21 frame turned clockwise by 90, 180 or 270 degrees; 0 and 360 leave it as it is.
     * The VU plane holds one V,U pair for each 2x2 block of Y.
     */
    public static byte[] rotate(byte[] nv21, int width, int height, int degrees) {
        degrees %= 360;
        if (degrees == 0) {
            return nv21;
        }
        byte[] rotated = new byte[nv21.length];
        int ySize = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[target(x, y, width, height, degrees)] = nv21[y * width + x];
            }
        }
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                int from = ySize + y * width + 2 * x;
                int to = ySize + 2 * target(x, y, width / 2, height / 2, degrees);
                rotated[to] = nv21[from];
                rotated[to + 1] = nv21[from + 1];
            }
        }
        return rotated;
    }

    /** Where pixel (x, y) of a width x height plane goes once turned. */
    private static int target(int x, int y, int width, int height, int degrees) {
        switch (degrees) {
            case 90:
                return x * height + (height - 1 - y);
            case 180:
                return (height - 1 - y) * width + (width - 1 - x);
            default:
                return (width - 1 - x) * height + y;
        }
    }
}
