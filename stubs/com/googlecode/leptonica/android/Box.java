// Stand-in for leptonica's Box (Android Tesseract wrapper): a rectangle in image coordinates.
package com.googlecode.leptonica.android;

import android.graphics.Rect;

public class Box {
    private final int x, y, width, height;

    public Box(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public Rect getRect() {
        return new Rect(x, y, x + width, y + height);
    }
}
