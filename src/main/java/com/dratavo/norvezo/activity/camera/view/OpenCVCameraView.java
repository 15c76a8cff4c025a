package com.dratavo.norvezo.activity.camera.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.JavaCameraView;

import java.util.List;

/**
 * OpenCV's camera preview, which also hands out the open camera (for taking pictures) and switches
 * its flash. The screen that shows it is only started once the CAMERA permission is granted.
 */
public class OpenCVCameraView extends JavaCameraView {

    /**
     * Receives the preview frames of this view.
     */
    public interface FrameListener extends CameraBridgeViewBase.CvCameraViewListener2 {
    }

    public OpenCVCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // OpenCV 4 connects no camera before it is told that the permission is there.
        setCameraPermissionGranted();
    }

    /**
     * The open camera, or null while the preview is stopped.
     */
    public Camera getCamera() {
        return mCamera;
    }

    public void setFrameListener(FrameListener listener) {
        setCvCameraViewListener(listener);
    }

    public void setFlashOn() {
        setFlashMode(Camera.Parameters.FLASH_MODE_ON);
    }

    public void setFlashOff() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Applies the mode only when the camera is open and supports it; the screen sets it again
     * once the preview has started.
     */
    private void setFlashMode(String mode) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }
}
