// Stand-in for Minecraft's class ARGB: packed 0xAARRGGBB colour helpers.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {
    }

    public static int alpha(int c) {
        return c >>> 24;
    }

    public static int red(int c) {
        return (c >> 16) & 0xFF;
    }

    public static int green(int c) {
        return (c >> 8) & 0xFF;
    }

    public static int blue(int c) {
        return c & 0xFF;
    }

    public static int color(int a, int r, int g, int b) {
        return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }

    public static int color(int r, int g, int b) {
        return color(255, r, g, b);
    }

    public static int color(int alpha, int rgb) {
        return (alpha & 0xFF) << 24 | (rgb & 0xFFFFFF);
    }

    public static int color(float a, int rgb) {
        return as8BitChannel(a) << 24 | (rgb & 0xFFFFFF);
    }

    public static int colorFromFloat(float a, float r, float g, float b) {
        return color(as8BitChannel(a), as8BitChannel(r), as8BitChannel(g), as8BitChannel(b));
    }

    public static int as8BitChannel(float v) {
        return (int) Math.floor(Math.max(0.0F, Math.min(1.0F, v)) * 255.0F);
    }

    public static float alphaFloat(int c) {
        return alpha(c) / 255.0F;
    }

    public static float redFloat(int c) {
        return red(c) / 255.0F;
    }

    public static float greenFloat(int c) {
        return green(c) / 255.0F;
    }

    public static float blueFloat(int c) {
        return blue(c) / 255.0F;
    }

    public static int white(float alpha) {
        return color(as8BitChannel(alpha), 255, 255, 255);
    }

    public static int white(int alpha) {
        return color(alpha, 255, 255, 255);
    }

    public static int black(float alpha) {
        return color(as8BitChannel(alpha), 0, 0, 0);
    }

    public static int opaque(int c) {
        return c | 0xFF000000;
    }

    public static int transparent(int c) {
        return c & 0x00FFFFFF;
    }

    public static int multiply(int a, int b) {
        return color(alpha(a) * alpha(b) / 255, red(a) * red(b) / 255, green(a) * green(b) / 255, blue(a) * blue(b) / 255);
    }

    public static int scaleRGB(int c, float f) {
        return color(alpha(c), (int) Math.min(255, red(c) * f), (int) Math.min(255, green(c) * f), (int) Math.min(255, blue(c) * f));
    }

    public static int lerp(float t, int a, int b) {
        return color((int) (alpha(a) + t * (alpha(b) - alpha(a))), (int) (red(a) + t * (red(b) - red(a))),
                (int) (green(a) + t * (green(b) - green(a))), (int) (blue(a) + t * (blue(b) - blue(a))));
    }
}
