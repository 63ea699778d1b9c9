package com.solravex.imemodule.capture;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import unnamed.NotificationUtils;

/**
 * Foreground service that takes a single screen frame through MediaProjection, saves it as a JPEG,
 * reports the file URI and stops itself.
 */
public class ScreenCaptureService extends Service {

    public MediaProjectionManager projectionManager;
    public Context appContext;
    public MediaProjection projection;
    public ImageReader imageReader;
    public int width;
    public int height;
    public int densityDpi;
    public VirtualDisplay virtualDisplay;
    public ResultReceiver resultReceiver;

    @Override
    public final void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        projectionManager = (MediaProjectionManager)
                getSystemService(Context.MEDIA_PROJECTION_SERVICE);


    }


    /**
     * Set by ImageListener after the first frame, so later frames are ignored.
     */
    public boolean imageProcessed = false;

    /**
     * Copied into every result bundle so the caller can match replies to its request.
     */
    public String requestToken = "";



    @Override
    public final void onDestroy() {
        super.onDestroy();
        Context context = getApplicationContext();
        // Closes the permission activity whenever the service ends, whatever the reason.
        String stopPermission = context.getPackageName() + ".ACTION_CAPTURE_STOPPED";
        Intent intent = new Intent(stopPermission);
        Log.d(getPackageName(), "ACTION_CAPTURE_STOPPED1");
        try {
            sendBroadcast(intent);
        }catch (Exception e){

        }


        // The virtual display is released before the projection is stopped and before the reader
        // whose surface it renders into is closed.
        if ( virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }


        if (projection != null) {
            projection.stop();
            projection = null;
        }

        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        // Under START_STICKY the system restarts the service with a null intent; here that restart
        // simply ends.
        if (intent == null) {
            // 处理意图为null的情况，可能是服务被系统杀死后重新创建的情况
            // 返回START_NOT_STICKY表示服务在被系统杀死后不自动重启
            stopSelf();
            return START_NOT_STICKY;
        }

        String value = intent.getStringExtra("type");
        resultReceiver = intent.getParcelableExtra("luck_ime_capture_receiver");
        String reqToken = intent.getStringExtra("luck_ime_capture_request_token");
        requestToken = reqToken == null ? "" : reqToken;

        int resultCode = intent.getIntExtra("resultCode", 0);
        Intent data = intent.getParcelableExtra("data");

        // Foreground status with the media-projection type is entered before getMediaProjection,
        // which newer Android versions require.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, NotificationUtils.createCaptureNotification(appContext), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(1, NotificationUtils.createCaptureNotification(appContext));
        }


        // A missing resultCode reads as 0, which equals RESULT_CANCELED. In that case no
        // projection is made and no frame is captured.
        if (resultCode != 0 && data != null) {
            projection = projectionManager.getMediaProjection(resultCode, data);
            projection.registerCallback(new ProjectionCallback(), null);
            WindowManager winMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            // Real metrics include the system bars, so the capture covers the whole physical
            // screen.
            winMgr.getDefaultDisplay().getRealMetrics(dm);
            width = dm.widthPixels;
            height = dm.heightPixels;
            densityDpi = dm.densityDpi;
            // Only one buffered frame is needed, since a single image is taken.
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
            virtualDisplay = projection.createVirtualDisplay("ScreenCapture",
                    width, height, densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);


            // A null handler delivers frames on this thread's looper.
            imageReader.setOnImageAvailableListener(new ImageListener(this), null);
        }



        if ("STOP_SERVICE".equals(intent.getAction())) {
            stopSelf();
            return START_NOT_STICKY;
        }


        // START_STICKY means a restart arrives with a null intent, which is handled above.
        return START_STICKY;
    }

    /**
     * Handles one frame. The finally block always stops the service, even when no image was
     * available; in that case nothing is sent to the receiver.
     */
    public final synchronized void processImage(ImageReader reader) {
        Image image = null;
        Bitmap bitmap = null;
        try {
            image = reader.acquireLatestImage();
            if (image != null) {
                Image.Plane[] planes = image.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                int width = image.getWidth();
                int height = image.getHeight();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                // Rows may be wider than the image. Example: width 1080, pixelStride 4, rowStride
                // 4352 gives a padding of 32 bytes. The bitmap is then 1088 pixels wide before it
                // is cropped back to 1080.
                int rowPadding = rowStride - pixelStride * width;
                // Create bitmap
                bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                // A millisecond timestamp keeps file names distinct between captures.
                String filename = "screenshot" + System.currentTimeMillis() + ".jpg";
                String s = saveBitmap(getApplicationContext(), croppedBitmap, filename);
                Log.d("FilePath", s);
                this.sendResult(croppedBitmap, s);

            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure is reported with result code -1 and an error text.
            if (resultReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putString("luck_ime_capture_request_token", requestToken);
                bundle.putString("luck_ime_capture_error", "截图处理失败");
                resultReceiver.send(-1, bundle);
            }
        } finally{
            if (image != null) {
                image.close();
            }

            if (bitmap != null) {
                bitmap.recycle();
            }
            stopSelf();
        }
    }

    

    public final void sendResult(Bitmap bitmap, String path1) {

        // 调整图片大小，以便减小数据量
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 320, 320 * bitmap.getHeight() / bitmap.getWidth(), true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 选择适合的压缩格式和质量
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        if (resultReceiver != null) {
            if (resultReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putString("luck_ime_capture_request_token", requestToken);
                if (path1 != null && !path1.isEmpty()) {
                    bundle.putString("luck_ime_capture_path", path1);
                }
                // Result code 1 means success. The path key is left out when the path is empty.
                resultReceiver.send(1, bundle);
            }
        }else {
            // 没有接收者时，延迟后直接交给应用处理图片路径
            new Handler().postDelayed(new com.solravex.imemodule.capture.ImagePathNotifier(this, path1), 100);
        }
    }

    public static String saveBitmap(Context context, Bitmap bitmap, String fileName) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences("cache_pref", Context.MODE_PRIVATE);
        String dir = prefs.getString("doc_path", null);
        File directory;
        if (dir == null) {
            // 如果 dir 为 null，使用 Context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
            directory = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        } else {
            // 使用自定义的读写目录，将字符串路径转换为 File 对象
            String finalPath = dir + "doc/";
            String documents = Uri.parse(finalPath).getPath();
            directory = new File(documents);
        }

        // 确保目录存在
        if (directory != null && !directory.exists()) {
            directory.mkdirs();
        }

        // 创建文件
        File file = new File(directory, fileName);
        FileOutputStream fos = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos); // JPEG format
        fos.flush();
        fos.close();
        Uri fileUri = Uri.fromFile(file);
        String path = fileUri.toString();
        return path; // 返回文件 URI
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
