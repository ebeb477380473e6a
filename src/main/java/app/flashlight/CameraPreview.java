/*
 * A process-wide camera preview surface: one lazily created view, built on the application
 * context, that registers itself for its own surface lifecycle events. setCamera binds a camera,
 * points its preview at this surface, sizes it and starts it. surfaceCreated marks the view ready,
 * fires the ready callback and re-attaches the surface; surfaceChanged resizes and restarts the
 * preview; surfaceDestroyed stops it. Every camera call sits in a catch-all block, so failures,
 * including callbacks that arrive before any camera was set, are swallowed silently.
 */
package app.flashlight;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ch.garmevio.common.app.GarmevioApp;

import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    static private CameraPreview instance;

    /**
     * Creates the instance on first use, rechecking inside the class lock so two threads racing
     * here build only one view.
     */
    public static CameraPreview getInstance()
    {
        if (instance == null) {
            synchronized (CameraPreview.class) {
                if (instance == null) {
                    instance = new CameraPreview();
                }
            }
        }

        return instance;
    }

    private ReadyCallback readyCallback;

    public interface ReadyCallback {
        public void onReady();
    }

    /**
     * True from surfaceCreated until surfaceDestroyed; it tracks whether the surface exists, not
     * whether the camera preview actually started.
     */
    public boolean isReady()
    {
        return previewing;
    }

    public void setOnReadyCallback(ReadyCallback callback)
    {
        this.readyCallback = callback;
    }

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private boolean previewing;

    private CameraPreview()
    {
        super(GarmevioApp.getAppContext());

        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
    }

    public void setCamera(Camera camera)
    {
        this.camera = camera;

        attachHolder(this.getHolder());
        applyPreviewSize(this.getWidth(), this.getHeight());
    }

    private void attachHolder(SurfaceHolder holder)
    {
        try {
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
        }
    }

    private void applyPreviewSize(int w, int h)
    {
        try {
            Camera.Parameters cParam = camera.getParameters();
            Camera.Size size = chooseOptimalSize(cParam.getSupportedPreviewSizes(), w, h);
            cParam.setPreviewSize(size.width, size.height);
            camera.setParameters(cParam);

            // If no size could be chosen, size is null and the dereference above throws into the
            // catch, so parameters stay unchanged and the preview is not started.
            camera.startPreview();
        } catch (Exception e) {
        }
    }

    // Prefers a size matching the view's aspect ratio; otherwise the one closest in height.
    private Camera.Size chooseOptimalSize(List<Camera.Size> sizes, int viewWidth, int viewHeight)
    {
        final double ASPECT_TOLERANCE = 0.05;

        Camera.Size optimalSize = null;
        double ratio = (double)viewWidth / viewHeight;

        if (sizes == null) {
            return null;
        }

        double minDiff = Double.MAX_VALUE;

        // Example: a 1280x720 view (ratio 1.778) offered 1920x1080, 1280x720 and 640x480 keeps
        // only the two 16:9 sizes, and 1280x720 wins with height difference 0, while 640x480
        // (1.333) is outside the 0.05 tolerance. On equal differences the strict comparison keeps
        // the earlier size.
        for (Camera.Size size : sizes) {
            double curRatio = (double)size.width / size.height;

            if ((Math.abs(curRatio - ratio) <= ASPECT_TOLERANCE) && (Math.abs(size.height - viewHeight) < minDiff)) {
                optimalSize = size;
                minDiff = Math.abs(size.height - viewHeight);
            }
        }

        // Fallback when no size has a close ratio: take the size nearest in height regardless of
        // shape; an empty list leaves null.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;

            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - viewHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - viewHeight);
                }
            }
        }
        return optimalSize;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        previewing = true;

        if (readyCallback != null) {
            readyCallback.onReady();
        }

        attachHolder(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        applyPreviewSize(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        previewing = false;

        try {
            camera.stopPreview();
        } catch (Exception e) {
        }
    }
}
