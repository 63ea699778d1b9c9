/*
 * Exposes Tesseract text recognition for the chi_sim language, a latest-screenshot lookup, a
 * storage-permission check and a near-black image test to the uni-app JavaScript side as a Weex
 * module. Each recognition method first makes sure the tessdata asset tree has been copied under
 * the app's external files directory. It then initialises the shared TessBaseAPI on that
 * directory, decodes the image at the given path, optionally desaturates it, and reports the text
 * as "data" with a "code" of "success" or "fail". Synchronous methods return the JSON, while
 * callback methods pass it to a UniJSCallback. The fields baseApi, pic_path, result and
 * LANGUAGE_PATH are shared by every call, so overlapping calls overwrite each other's values.
 */
package com.example.luckocr;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.googlecode.leptonica.android.Box;
import com.googlecode.leptonica.android.Pixa;
import com.googlecode.tesseract.android.TessBaseAPI;
import com.taobao.weex.common.WXModule;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Main extends WXModule {
    /**
     * One recognizer serves the whole module; every recognition method calls init on it again
     * before setImage.
     */
    private TessBaseAPI baseApi = new TessBaseAPI();
    private static final String LANGUAGE = "chi_sim";
    /**
     * Static, so it is shared by all module instances; each entry point reassigns it to the
     * external files directory plus a trailing slash, the parent directory of tessdata that
     * TessBaseAPI.init expects.
     */
    private static String LANGUAGE_PATH = "";
    private ColorMatrix colorMatrix;


    /**
     * Path and text of the most recent recognition; each OCR call overwrites them.
     */
    private String pic_path;
    private String result;
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //下面就是对一个bitmap进行底层处理
            Bitmap bitmap =convertGray(BitmapFactory.decodeFile(pic_path));
            // An undecodable file gives a null bitmap, which convertGray passes through, so the
            // task stops before touching the recognizer.
            if(bitmap == null) return;
            baseApi.setImage(bitmap);
            result = baseApi.getUTF8Text();
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    /**
     * Reports "init" when the copy had to be scheduled and "success" when tessdata is already
     * present; the "init" reply is sent before the delayed copy has run, and success replies carry
     * no "code" key.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject init(JSONObject json){
        String str = "";
        JSONObject jsonObject = new JSONObject();
        try {
            Context context = mUniSDKInstance.getContext();
            LANGUAGE_PATH =  context.getExternalFilesDir("") + "/";
            // Checks if the language data directory exists
            File l = new File(LANGUAGE_PATH + "/tessdata/");
            if(!l.exists()) {
                    // The copy is posted 10 ms later on a Handler bound to the calling thread's
                    // Looper, so it runs only if that thread processes its message queue.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            //execute the task
                            deepFile(context,"tessdata");
                        }
                    }, 10);
                jsonObject.put("data", "init");
            }else{
                jsonObject.put("data", "success");
            }
        }catch (Exception e){
            e.printStackTrace();
            str = e.getMessage();
            Log.e("ocr","fail");
            jsonObject.put("code","fail");
            jsonObject.put("data", str);
        }
        return jsonObject;
    }

    /**
     * Returns true only when both the read and the write external-storage permissions are granted;
     * a false result or any exception yields false.
     */
    @UniJSMethod(uiThread = false)
    public Boolean hasGalleryPermission(JSONObject json){
        final JSONObject _json =  new JSONObject();
        Boolean str = false;
        try {
            Context context = mUniSDKInstance.getContext();
            Boolean jsonObject1 = hasGalleryPermission(context);
            if(jsonObject1){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
            e.getMessage();
            Log.e("ocr","fail");
        }
        return str;
    }

    /**
     * Runs on a non-UI thread and blocks until recognition ends; "mode" from the request becomes
     * the Tesseract page segmentation mode.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject ocr(JSONObject json) {
        Log.e("ocr","ocr");

        Context context = mUniSDKInstance.getContext();
        JSONObject jsonObject1 = null;
        int mode;
        try {
            jsonObject1 = new JSONObject();

            pic_path =  json.getString("path");
            // getInteger returns a boxed value, so a missing "mode" fails when it is unboxed here
            // and the request ends in the fail branch.
            mode =  json.getInteger("mode");


            LANGUAGE_PATH =  context.getExternalFilesDir("") + "/";
            // Checks if the language data directory exists
            File l = new File(LANGUAGE_PATH + "/tessdata/");
            // Copies synchronously here, unlike init, so init below always finds the data
            // directory in place when the copy succeeds.
            if(!l.exists()){
                deepFile(context,"tessdata");
            }


            baseApi.init(LANGUAGE_PATH,LANGUAGE);
            // Set after init on each call, so one caller's mode does not carry over to the next.
            baseApi.setPageSegMode(mode);

            // 使用Android的Bitmap方式获取灰度图像
            Bitmap bitmap = BitmapFactory.decodeFile(pic_path);
            // 调用Tesseract接口进行文字识别
            bitmap = convertGray(bitmap);

            // The grayscale copy, not the decoded original, is what Tesseract reads.
            baseApi.setImage(bitmap);
            result = baseApi.getUTF8Text(); //拿到结果
            // The word boxes are fetched and then recycled at once to release their native memory,
            // since only the plain text is returned.
            Pixa ss = baseApi.getWords();//获取文字信息组成的像素块
            if (ss != null) ss.recycle();
            jsonObject1.put("data",  result);
            jsonObject1.put("code", "success");
            Log.e("ocr",result);
            return jsonObject1;
        }catch (Exception e){
            e.printStackTrace();
            String str = e.getMessage();
            Log.e("ocr","fail");
            // jsonObject1 is created as the first step of the try, so the fail branch can always
            // fill it; the message becomes "data" behind a fixed prefix.
            jsonObject1.put("code","fail");
            jsonObject1.put("data","未知失败"+str);
            Log.e("moveFile","fail");
        }

        return jsonObject1;

    }

    /**
     * Callback variant of ocr: the mode is fixed at 3 and the decoded image goes to Tesseract
     * without gray conversion.
     */
    @UniJSMethod(uiThread = false)
    public void ocr2(JSONObject jsonObject, UniJSCallback uniJSCallback) {

        Log.e("ocr","ocr");
        Context context = mUniSDKInstance.getContext();
        try {
            JSONObject results = new JSONObject();
            pic_path =  jsonObject.getString("path");

            LANGUAGE_PATH =  context.getExternalFilesDir("") + "/";
            // Checks if the language data directory exists
            File l = new File(LANGUAGE_PATH + "/tessdata/");
            if(!l.exists()){
                deepFile(context,"tessdata");
            }
            baseApi.init(LANGUAGE_PATH,LANGUAGE);
            baseApi.setPageSegMode(3);

            Bitmap bitmap = BitmapFactory.decodeFile(pic_path);
            // 调用Tesseract接口进行文字识别
            baseApi.setImage(bitmap);
            result = baseApi.getUTF8Text(); //拿到结果
            Pixa ss = baseApi.getWords();//获取文字信息组成的像素块
            if (ss != null) ss.recycle();


            results.put("data",  result);
            results.put("code", "success");
            Log.e("ocr",result);
            // Success and failure both answer through the callback, so the caller always receives
            // exactly one result.
            uniJSCallback.invoke(results);
        }catch (Exception e){
            e.printStackTrace();
            String str = e.getMessage();
            Log.e("ocr","fail");

            JSONObject results = new JSONObject();
            results.put("data",str);
            results.put("code","fail");
            uniJSCallback.invoke(results);
        }

    }


    /**
     * Marked to run on the UI thread, so the screenshot search blocks that thread; getScreenshot
     * does the same work on a worker thread.
     */
    @UniJSMethod(uiThread = true)
    public void getScreenshotBak(JSONObject json ,UniJSCallback callback){

        Log.e("ocr","ocr");
        Context context = mUniSDKInstance.getContext();
        int min;
        try {
            JSONObject result = new JSONObject();
             min =  json.getInteger("min");
            // 调用获取最新截图的方法
            String latestScreenshotPath = ScreenshotFetcher.fetchLatestScreenshot(context,min);
            if (latestScreenshotPath != null) {
                result.put("code", "success");
                result.put("data",latestScreenshotPath);
                Log.e("ocr", "最新截图路径: " + latestScreenshotPath);
            } else {
                result.put("code", "fail");
                result.put("data","not found");
                Log.e("ocr", "未找到符合条件的截图");
            }
            callback.invoke(result);
        }catch (Exception e){
            e.printStackTrace();
            String str = e.getMessage();
            Log.e("ocr","fail");
            JSONObject results = new JSONObject();
            results.put("data",str);
            results.put("code","fail");
            callback.invoke(results);
        }
    }


    /**
     * Input is validated on the calling thread, the search runs on a new thread, and the result is
     * handed back on the UI thread.
     */
    @UniJSMethod(uiThread = false) // 关键设置：在非UI线程执行
    public void getScreenshot(JSONObject json, UniJSCallback callback) {
        Log.e("ocr", "start getScreenshot");
        int min;
        try {
            // A missing or non-numeric "min" answers "fail" straight away and starts no thread; it
            // also leaves min assigned exactly once, which lets the lambda below capture it.
            min = json.getInteger("min");
        } catch (Exception e) {
            JSONObject result = new JSONObject();
            result.put("code", "fail");
            result.put("data", "invalid parameter: " + e.getMessage());
            callback.invoke(result);
            return;
        }
        // 在非UI线程中执行耗时操作
        new Thread(() -> {
            // A fresh result object per request, filled in both branches and delivered once via
            // runOnUiThread after the try ends.
            Context context = mUniSDKInstance.getContext();
            JSONObject result = new JSONObject();
            try {
                String latestScreenshotPath = ScreenshotFetcher.fetchLatestScreenshot(context, min);
                if (latestScreenshotPath != null) {
                    result.put("code", "success");
                    result.put("data", latestScreenshotPath);
                    Log.e("ocr", "最新截图路径: " + latestScreenshotPath);
                } else {
                    result.put("code", "fail");
                    result.put("data", "not found");
                    Log.e("ocr", "未找到符合条件的截图");
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.put("code", "fail");
                result.put("data", e.getMessage());
                Log.e("ocr", "fetch error: " + e.getMessage());
            }
            // 通过UI线程回调结果
            mUniSDKInstance.runOnUiThread(() -> callback.invoke(result));
        }).start();
    }


    /**
     * Returns the whole-page text like ocr with mode 3, and also prints each detected word box and
     * the text re-recognised inside it to standard output.
     */
    @UniJSMethod(uiThread = false)
    public  JSONObject ocr222(JSONObject json) {
        Log.e("ocr","ocr");
        Context context = mUniSDKInstance.getContext();
        JSONObject jsonObject1 = null;
        try {
            jsonObject1 = new JSONObject();

            pic_path =  json.getString("path");


            LANGUAGE_PATH =  context.getExternalFilesDir("") + "/";
            // Checks if the language data directory exists
            File l = new File(LANGUAGE_PATH + "/tessdata/");
            // This checks the tessdata directory, so the copy runs when it is absent.
            if(!l.exists()){
                deepFile(context,"tessdata");
            }


            baseApi.init(LANGUAGE_PATH,LANGUAGE);
            baseApi.setPageSegMode(3);

            // 使用Android的Bitmap方式获取灰度图像
            Bitmap bitmap = BitmapFactory.decodeFile(pic_path);
            // 调用Tesseract接口进行文字识别
            bitmap = convertGray(bitmap);

            baseApi.setImage(bitmap);
            result = baseApi.getUTF8Text(); //拿到结果
            // Unlike ocr, this result is not null-checked; a null Pixa throws on size() and the
            // request ends in the fail branch.
            Pixa ss = baseApi.getWords();//获取文字信息组成的像素块
            //以下遍历
            for (int i = 0; i < ss.size(); i++) {
                com.googlecode.leptonica.android.Box box = ss.getBox(i);
                Rect rect = box.getRect();
                System.out.println("文字块坐标: " + rect.toString());
                System.out.println("x:"+box.getX());
                System.out.println("h:"+box.getY());
                System.out.println("w:"+box.getWidth());
                System.out.println("h:"+box.getHeight());
                // Restricting recognition to one word's rectangle and reading text again gives
                // that word's text; "data" still holds the full-page text read earlier.
                baseApi.setRectangle(rect);
                String result2 = baseApi.getUTF8Text();
                System.out.println("识别文字: " + result2);

            }
            ss.recycle();
            jsonObject1.put("data",  result);
            jsonObject1.put("code", "success");
            Log.e("ocr",result);
            return jsonObject1;
        }catch (Exception e){
            e.printStackTrace();
            String str = e.getMessage();
            Log.e("ocr","fail");
            jsonObject1.put("code","fail");
            jsonObject1.put("data","未知失败"+str);
            Log.e("moveFile","fail");
        }

        return jsonObject1;

    }
    //图片灰度化
    public Bitmap convertGray(Bitmap bmSrc) {
        // Null input, e.g. an undecodable file, returns null so the caller decides how to fail.
        if (bmSrc == null) {
            return null;
        }
        // Saturation 0 maps each pixel to its luminance in all three channels, giving a gray image
        // that is still stored as ARGB.
        colorMatrix = new ColorMatrix();
        //饱和度0是黑白，饱和度加大彩色增强
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter grayColorFilter = new ColorMatrixColorFilter(
                colorMatrix);
        Paint paint = new Paint();
        paint.setColorFilter(grayColorFilter);
        // The gray pixels are drawn into a new bitmap of the same size; the source bitmap is left
        // unchanged.
        Bitmap dstBmp = Bitmap.createBitmap(bmSrc.getWidth(), bmSrc.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBmp);
        canvas.drawBitmap(bmSrc, 0, 0, paint);
        return dstBmp;
    }

    // 转化成二值
    // 低于这个阀值的为黑色部分，高于这个阀值的为白色部分
    private Bitmap binaryzation(Bitmap img, int tunnel) {
        Bitmap bmp = img;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // A mutable copy is edited pixel by pixel, so the input bitmap stays unchanged.
        Bitmap bmpRet = bmp.copy(Bitmap.Config.ARGB_8888, true);
        // 灰度图像的三色值相等
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int localColor = bmpRet.getPixel(x, y);
                int r = (localColor & 0x00ff0000) >> 16;
                // Each channel is first cut to 0 or 255 at tunnel, so the weighted sum below can
                // only take eight values.
                r = r > tunnel ? 255 : 0;

                int g = (localColor & 0x0000ff00) >> 8;
                g = g > tunnel ? 255 : 0;

                int b = (localColor & 0x000000ff);
                b = b > tunnel ? 255 : 0;
                // Example: r=255, g=0, b=0 gives 76.5, cast to 76, which is at most 95 and so
                // black; r=255, g=255, b=0 gives 226.95, cast to 226, so white; green alone gives
                // 150, also white.
                int gray = (int) ((float) r * 0.3 + (float) g * 0.59 + (float) b * 0.11);
                if(gray <= 95){
                    gray =0;
                }else{
                    gray = 255;
                }
                // 保留原像素的透明度
                int alpha = localColor & 0xff000000;
                // The result is opaque black or white only where the source alpha was full; the
                // original alpha bits are kept as they were.
                int color = alpha | gray << 16 | gray << 8 | gray;
                bmpRet.setPixel(x, y, color);
            }
        }
        return bmpRet;
    }
    // Copies the asset files into the app's external files directory
    public void deepFile (Context context ,String fileName){
        // Asset paths are mirrored relative to this root, e.g. the asset "tessdata/x.traineddata"
        // is written to root + "tessdata/x.traineddata".
        String absFilePath = context.getExternalFilesDir(null)+"/";
        String[] fileNames;

        try {

            fileNames = context.getAssets().list(fileName);
            // A non-empty listing is treated as a directory; an empty directory also lists no
            // names and is therefore handled as a file.
            if (fileNames.length > 0) {   //如果是目录递归查询该目录下的所有文件
                File file = new File(absFilePath + fileName);
                // The target directory must exist before the recursive calls open output files
                // inside it.
                file.mkdirs();
                for (String childName : fileNames) {
                    String childPath = fileName + "/" + childName;
                    deepFile(context, childPath);
                    // Cutting childPath back at its last slash gives fileName unchanged, so each
                    // child is joined to the same parent path.
                    fileName = childPath.substring(0, childPath.lastIndexOf('/'));
                }
            } else {       //如果是文件则复制该文件
                String outFileName = absFilePath + fileName;
                try (InputStream myInput = context.getAssets().open(fileName);
                     FileOutputStream myOutput = new FileOutputStream(new File(outFileName))) {
                    // Copies in 1 KB chunks until read returns -1; try-with-resources closes both
                    // streams even when a write fails.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = myInput.read(buffer)) != -1) {
                        myOutput.write(buffer, 0, length);
                    }
                }
            }
        }catch (IOException e) {
            // A failed list, open or write is logged, and the copied top-level directory is
            // removed so that the next existence check copies it again.
            e.printStackTrace();
            deleteTree(new File(absFilePath + fileName.split("/")[0]));
        }

    };

    /**
     * Deletes depth-first, because File.delete does not remove a directory that still has entries.
     */
    private static void deleteTree(File f) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) deleteTree(c);
        }
        f.delete();
    }

    public static boolean hasGalleryPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 检查图片是否为纯黑
     * @param bitmap 待检查的Bitmap对象
     * @return true如果图片是纯黑的，否则false
     */
    public static boolean isBitmapPureBlack(Bitmap bitmap) {
        // 获取图片宽度和高度
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 设定参考颜色阈值，通常纯黑色的RGB值接近(0,0,0)
        // 这里使用一个较小的容错范围
        int blackThreshold = 10;

        // 计数器
        int totalPixels = 0;
        // Example: a 100×100 bitmap is sampled at x and y = 0, 10, …, 90, which is 100 pixels, and
        // at least 96 of them must have every channel at 10 or below.
        int blackPixels = 0;

        // 每隔10个像素采样一次
        for (int y = 0; y < height; y+=10) {
            for (int x = 0; x < width; x+=10) {
                // 获取当前像素颜色
                int pixel = bitmap.getPixel(x, y);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);

                totalPixels++;

                // 检查当前像素是否接近纯黑
                if (red <= blackThreshold && green <= blackThreshold && blue <= blackThreshold) {
                    blackPixels++;
                }
            }
        }
        // 如果至少96%的采样像素接近纯黑，则返回true
        return blackPixels >= (totalPixels * 0.96);
    }
    /**
     * Decoding or checking errors, including a null bitmap from an unreadable path, are caught and
     * reported as false rather than thrown.
     */
    @UniJSMethod(uiThread = false)
    public boolean isPureBlack(JSONObject json) {
        Log.e("ocr","ocr");

        boolean result  = false;
        try {

            String path =  json.getString("path");
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // A bitmap with partial black areas still counts as pure black once the sampled share
            // reaches 96 percent.
            result  = isBitmapPureBlack(bitmap);
            return result;
        }catch (Exception e){
            e.printStackTrace();
            Log.e("ocr","fail");
            return false;
        }
    }

}
