// Stand-in for QREader (the camera is a device that can't be had here): while started, it reads the picture the camera would see from the file camera_frame.png in the app's cache folder and reports the QR code zxing finds in it.
package github.nisrulz.qreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

public class QREader {
    public static final int BACK_CAM = 0;
    public static final int FRONT_CAM = 1;

    private static final long FRAME_INTERVAL_MS = 500;

    private final Context context;
    private final QRDataListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running = false;
    private boolean flashOn = false;

    private final Runnable readFrame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            String text = decodeFrame();
            if (text != null) {
                running = false;
                listener.onDetected(text);
            } else {
                handler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    private QREader(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
    }

    public void initAndStart(SurfaceView surfaceView) {
        running = true;
        handler.removeCallbacks(readFrame);
        handler.post(readFrame);
    }

    public void releaseAndCleanup() {
        running = false;
        flashOn = false;
        handler.removeCallbacks(readFrame);
    }

    public void turnFlashOn() {
        flashOn = true;
    }

    public void turnFlashOff() {
        flashOn = false;
    }

    /**
     * The text of the QR code in the camera's current picture, or null when there is none.
     */
    private String decodeFrame() {
        File frame = new File(context.getCacheDir(), "camera_frame.png");
        if (!frame.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(frame.getPath());
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } catch (Exception e) {
            listener.onReadQrError(e);
            return null;
        }
    }

    public static class Builder {
        private final Context context;
        private final QRDataListener listener;

        public Builder(Context context, SurfaceView surfaceView, QRDataListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder facing(int facing) {
            return this;
        }

        public Builder enableAutofocus(boolean autofocus) {
            return this;
        }

        public Builder height(int height) {
            return this;
        }

        public Builder width(int width) {
            return this;
        }

        public QREader build() {
            return new QREader(this);
        }
    }
}
