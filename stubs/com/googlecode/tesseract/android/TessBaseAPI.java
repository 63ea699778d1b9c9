// Stand-in for the Android Tesseract wrapper's TessBaseAPI: hands each call on to Tesseract's C API
// through tess4j (net.sourceforge.tess4j.TessAPI, JNA), on the system's libtesseract and its language data.
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.googlecode.leptonica.android.Box;
import com.googlecode.leptonica.android.Pixa;
import com.sun.jna.Pointer;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.TessAPI;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class TessBaseAPI {
    private static final int RIL_WORD = ITessAPI.TessPageIteratorLevel.RIL_WORD;

    private ITessAPI.TessBaseAPI handle;
    private boolean ready;

    /**
     * datapath is the folder that holds the "tessdata" folder with the traineddata of language.
     * Returns false when Tesseract cannot load that language from there.
     */
    public boolean init(String datapath, String language) {
        if (handle == null) handle = TessAPI.INSTANCE.TessBaseAPICreate();
        String tessdata = new File(datapath, "tessdata").getPath() + File.separator;
        ready = TessAPI.INSTANCE.TessBaseAPIInit3(handle, tessdata, language) == 0;
        return ready;
    }

    public void setPageSegMode(int mode) {
        TessAPI.INSTANCE.TessBaseAPISetPageSegMode(api(), mode);
    }

    /** Gives Tesseract the bitmap's pixels (RGB, alpha dropped); recognition covers the whole image. */
    public void setImage(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer rgb = ByteBuffer.allocateDirect(width * height * 3);
        for (int p : pixels) {
            rgb.put((byte) Color.red(p)).put((byte) Color.green(p)).put((byte) Color.blue(p));
        }
        rgb.flip();
        TessAPI.INSTANCE.TessBaseAPISetImage(api(), rgb, width, height, 3, width * 3);
    }

    /** Limits the next recognition to this part of the image. */
    public void setRectangle(Rect rect) {
        TessAPI.INSTANCE.TessBaseAPISetRectangle(api(), rect.left, rect.top, rect.width(), rect.height());
    }

    /** Recognises the image (or the rectangle) and returns its text, or null when there is no image. */
    public String getUTF8Text() {
        Pointer text = TessAPI.INSTANCE.TessBaseAPIGetUTF8Text(api());
        if (text == null) return null;
        try {
            return text.getString(0, "UTF-8");
        } finally {
            TessAPI.INSTANCE.TessDeleteText(text);
        }
    }

    /** The boxes of the recognised words, in reading order. */
    public Pixa getWords() {
        ITessAPI.TessResultIterator results = TessAPI.INSTANCE.TessBaseAPIGetIterator(api());
        if (results == null && TessAPI.INSTANCE.TessBaseAPIRecognize(api(), null) == 0) {
            results = TessAPI.INSTANCE.TessBaseAPIGetIterator(api());
        }
        List<Box> boxes = new ArrayList<>();
        if (results == null) return new Pixa(boxes);
        ITessAPI.TessPageIterator words = TessAPI.INSTANCE.TessResultIteratorGetPageIterator(results);
        IntBuffer left = IntBuffer.allocate(1), top = IntBuffer.allocate(1);
        IntBuffer right = IntBuffer.allocate(1), bottom = IntBuffer.allocate(1);
        do {
            if (TessAPI.INSTANCE.TessPageIteratorBoundingBox(words, RIL_WORD, left, top, right, bottom) != 0) {
                boxes.add(new Box(left.get(0), top.get(0), right.get(0) - left.get(0), bottom.get(0) - top.get(0)));
            }
        } while (TessAPI.INSTANCE.TessPageIteratorNext(words, RIL_WORD) != 0);
        TessAPI.INSTANCE.TessResultIteratorDelete(results);
        return new Pixa(boxes);
    }

    private ITessAPI.TessBaseAPI api() {
        if (!ready) throw new IllegalStateException("TessBaseAPI is not initialised with a language");
        return handle;
    }
}
