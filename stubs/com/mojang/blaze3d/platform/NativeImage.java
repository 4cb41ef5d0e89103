// Stand-in for Minecraft's class NativeImage: an in-memory image of ARGB pixels.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final Format format;
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean zero) {
        this(Format.RGBA, width, height, zero);
    }

    public NativeImage(Format format, int width, int height, boolean zero) {
        this.format = format;
        this.width = width;
        this.height = height;
        // The zero flag is ignored and pixels always start at zero, unlike Minecraft, which leaves
        // the memory uncleared when the flag is false.
        this.pixels = new int[width * height];
    }

    public Format format() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixel(int x, int y) {
        return pixels[index(x, y)];
    }

    public void setPixel(int x, int y, int argb) {
        pixels[index(x, y)] = argb;
    }

    public void fillRect(int x, int y, int w, int h, int argb) {
        for (int yy = y; yy < y + h; yy++) {
            for (int xx = x; xx < x + w; xx++) setPixel(xx, yy, argb);
        }
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of " + width + "x" + height);
        }
        return y * width + x;
    }

    @Override
    public void close() {
    }

    public enum Format {
        RGBA,
        RGB,
        LUMINANCE_ALPHA,
        LUMINANCE
    }
}
