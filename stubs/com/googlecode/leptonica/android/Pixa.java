// Stand-in for leptonica's Pixa (Android Tesseract wrapper): the regions of an image, here their boxes only.
package com.googlecode.leptonica.android;

import java.util.ArrayList;
import java.util.List;

public class Pixa {
    private final List<Box> boxes;

    public Pixa(List<Box> boxes) {
        this.boxes = new ArrayList<>(boxes);
    }

    public int size() {
        return boxes.size();
    }

    public Box getBox(int index) {
        return boxes.get(index);
    }

    public void recycle() {
        boxes.clear();
    }
}
