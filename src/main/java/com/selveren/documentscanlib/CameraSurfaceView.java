package com.selveren.documentscanlib;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

/**
 * The surface lifecycle drives the camera. It is opened on create, configured and previewed on the
 * first size change, and released on destroy.
 */
class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /*
     * Camera object to access Android camera.
     */
    protected Camera                 mCamera = null;
    /*
     * Preview callback. Do not set, else it will screw with every other class.
     */
    protected Camera.PreviewCallback mPreviewCallback = null;
    /**
     * Shutter sound call back. Subclass must override this to get shutter sound.
     */
    protected Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        // A non-null shutter callback, even an empty one, lets the platform play the shutter
        // sound.
        @Override
        public void onShutter() {

        }
    };

    /**
     * Flag to indicate if preview is in progress
     */
    private boolean                  isPreviewing = false;
    /**
     * Cameras are assigned an ID. This is helps to manage multiple cameras.
     */
    private int                      mCameraId = -1;
    /**
     * Used to save the rotation value - this does not persist on rotation
     */
    private int                      mRotation = 0;

    /**
     * Constructors
     */
    public CameraSurfaceView(Context context) {
        super(context);
        init();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Implementation of SurfaceHolder.Callback
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Failures are swallowed and the camera is released, so mCamera stays null and later
        // methods then do nothing or fail.
        try {
            //start camera
            if (mCamera == null)
                openCamera();

            // openCamera() leaves mCamera null when no camera could be opened.
            if (mCamera != null) {
                //calculate camera display angle
                mRotation = calculateCameraOrientation();
                //set Camera preview surface
                mCamera.setPreviewDisplay(surfaceHolder);
            }
        } catch (Exception ex) {
            releaseCamera();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        //release the camera
        releaseCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int altWidth, int altHeight) {
        // Configuration happens once per open camera. Size changes while previewing are ignored
        // until the camera is released.
        if (mCamera != null && !isPreviewing) {
            //get the camera configuration
            Camera.Parameters params = mCamera.getParameters();

            //see if the camera supports continuous autofocus
            List<String> camFocusModes = params.getSupportedFocusModes();
            if (camFocusModes != null && camFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                //supports focus, enable it
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            //get the camera preview size
            List<Camera.Size> cameraPreviewSize = params.getSupportedPreviewSizes();
            // The preview size is capped at 640x480 and by the surface size, else the camera's
            // current size is kept. The picture size then follows the preview's aspect ratio when
            // one matches.
            Camera.Size previewSize = calculateCameraPreviewSize(cameraPreviewSize, altWidth, altHeight);
            if (previewSize == null)
                previewSize = params.getPreviewSize();
            params.setPreviewSize(previewSize.width, previewSize.height);

            //get the camera picture size
            List<Camera.Size> cameraPictureSize = params.getSupportedPictureSizes();
            Camera.Size pictureSize = calculateCameraPictureSize(cameraPictureSize, previewSize.width,
                    previewSize.height);
            if (pictureSize == null)
                pictureSize = params.getPictureSize();
            params.setPictureSize(pictureSize.width, pictureSize.height);

            //set the parameters back
            mCamera.setParameters(params);

            //set camera orientation
            mCamera.setDisplayOrientation(mRotation);

            //set preview callback and start the preview
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
            isPreviewing = true;
        }
    }

    /**
     * Stop showing image preview
     */
    protected void stopPreview() {
        // The callback is cleared so no frames arrive while stopped. startPreview() registers the
        // current one again.
        if (isPreviewing) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            isPreviewing = false;
        }
    }

    /**
     * Start showing image preview
     */
    protected void startPreview() {
        if (!isPreviewing) {
            // Requires an open camera, meaning the surface has been created.
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
            isPreviewing = true;
        }
    }

    /**
     * Capture an image. Returns no value. Result is sent via callback.
     *
     * @param callback callback object that receives the captured picture
     */
    protected void takePicture(Camera.PictureCallback callback) {
        // The raw callback is null, so the callback receives the JPEG data.
        mCamera.takePicture(mShutterCallback, null, callback);
        // The camera stops the preview after capture.
        isPreviewing = false;
    }

    /**
     * Register callback used to get preview frames in a byte array. Byte array is in YUV format.
     * This method is used to monitor the frames in real-time.
     *
     * @param callback preview callback receiving the frames
     */
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        // Only stored here. The camera gets it at the next surfaceChanged() or startPreview().
        mPreviewCallback = callback;
    }

    /**
     * Camera flash modes
     */
    protected void flashOn() {
        setFlashMode(Camera.Parameters.FLASH_MODE_ON);
    }

    protected void flashOff() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    protected void flashAuto() {
        setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
    }

    protected void flashTorch() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * Get the camera display orientation
     *
     * @return int camera orientation in degree
     */
    protected int getCameraOrientation() {
        return mRotation;
    }

    /**
     * Initialize camera
     */
    private void init() {
        // Registering this view ties camera open, configure and release to the surface callbacks
        // below.
        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * Open the camera
     */
    private void openCamera() {
        //find the first available camera
        int numCameras = Camera.getNumberOfCameras();
        // Cameras are tried in ID order and the first that opens is used. If none opens, mCamera
        // stays null and mCameraId stays -1.
        for (int i = 0; i < numCameras; i++) {
            try {
                mCamera = Camera.open(i);
                if (mCamera != null) {
                    mCameraId = i;
                    break;
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Release the camera
     */
    private void releaseCamera() {
        if (mCamera != null) {
            // The preview is stopped and the frame callback cleared before release, so no frame is
            // delivered to a released camera.
            if (isPreviewing) {
                //if already in scanning mode, stop scanning
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
            }
            //release camera
            mCamera.release();
            mCamera = null;
            isPreviewing = false;
        }
    }

    /**
     * Set the camera flash mode
     *
     * @param mode FLASH_MODE_ON, FLASH_MODE_OFF, FLASH_MODE_AUTO, FLASH_MODE_TORCH
     */
    private void setFlashMode(String mode) {
        // Afterwards the preview is always running and isPreviewing is true, whatever the state
        // before.
        if (mCamera != null) {
            //pause camera
            if (isPreviewing) {
                mCamera.stopPreview();
                isPreviewing = false;
            }
            //set the camera flash mode now
            Camera.Parameters params = mCamera.getParameters();
            // A mode the camera does not support would make setParameters() throw, so it is not set.
            List<String> flashModes = params.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(mode)) {
                params.setFlashMode(mode);
                mCamera.setParameters(params);
            }
            //start camera back
            mCamera.startPreview();
            isPreviewing = true;
        }
    }

    /**
     * Calculate camera orientation in degree
     *
     * @return rotation in degree for display
     */
    private int calculateCameraOrientation() {
        //get the current display rotation
        int degree = 0;
        // Only the four Surface.ROTATION_* values are mapped. Any other value leaves degree at 0.
        int rotation = getDisplay().getRotation();

        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
        }

        //calculate the camera angle given display rotation
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, camInfo);

        int result = 0;
        // Front camera, sensor 270, display 90: (270+90)%360=0, then (360-0)%360=0. Back camera,
        // sensor 90, display 270: (90-270+360)%360=180.
        if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            //flipped sensor
            result = (camInfo.orientation + degree) % 360;
            result = (360 - result) % 360;
        } else {
            //normal sensor
            result = (camInfo.orientation - degree + 360) % 360;
        }

        return result;
    }

    /**
     * Select the largest supported picture size that has exactly the same aspect ratio as the
     * preview size and does not exceed 3200 X 2400 px.
     *
     * @param sizes       list of supported camera resolution
     * @param altWidth:   preview width
     * @param altHeight:  preview height
     * @return size object if available
     */
    private Camera.Size calculateCameraPictureSize(List<Camera.Size> sizes, int altWidth,
                                                   int altHeight) {
        //set max camera resolution to 3200 X 2400
        int calcWidth = 0;
        int calcHeight = 0;
        // The picture size is capped at 3200x2400. If no size has exactly the preview's ratio,
        // null is returned.
        int maxWidth = 3200;
        int maxHeight = 2400;

        Camera.Size size = null;
        //aspect ratio of the preview
        double deviation = (double)altWidth / altHeight;
        for (Camera.Size item : sizes) {
            int width = item.width;
            int height = item.height;

            //pick the largest size with matching aspect ratio within the max
            double itemDevi = (double)width / height;
            // Ratios are compared as exact doubles. 1600x1200 matches a 640x480 preview because
            // both give the same 4/3 value, but a ratio that is only close fails.
            if ( itemDevi == deviation && width <= maxWidth && height <= maxHeight &&
                    width >= calcWidth && height >= calcHeight) {
                calcWidth = width;
                calcHeight = height;
                size = item;
            }
        }
        return size;
    }

    /**
     * The maximum resolution used to display preview must be (640 X 480 px) because the preview is
     * analyzed in real-time. This method will scan through the camera supported resolutions to
     * identify the largest one that does not exceed the maximum or the surface size.
     *
     * @param sizes      list of supported camera resolution
     * @param altWidth:  SurfaceView width
     * @param altHeight: SurfaceView height
     * @return size object if available
     */
    private Camera.Size calculateCameraPreviewSize(List<Camera.Size> sizes,
                                                   int altWidth, int altHeight) {
        //set default max preview size to 640 X 480
        int calcWidth = 0;
        int calcHeight = 0;
        // The 640x480 cap shrinks to the surface size when that is smaller. A 400x300 surface
        // limits the choice to 400x300.
        int maxWidth = 640;
        int maxHeight = 480;

        //limit to the surface view size when it is smaller than the default max
        if (altWidth <= 640)
            maxWidth = altWidth;

        if (altHeight <= 480)
            maxHeight = altHeight;

        Camera.Size size = null;
        //try to find the largest preview size that is less than max
        for (Camera.Size item : sizes) {
            // A size replaces the current best only if both dimensions are at least as large.
            // After 640x360, 480x480 is skipped, so the result depends on list order.
            int width = item.width;
            int height = item.height;

            //always pick the largest size
            if (width <= maxWidth && height <= maxHeight &&
                    width >= calcWidth && height >= calcHeight) {
                calcWidth = width;
                calcHeight = height;
                size = item;
            }
        }
        return size;
    }
}
