/*
 * Barcode scanner view that passes each preview frame to the library first and then keeps the
 * latest frame bytes and the camera that produced it. Other code reads them through getImageData
 * and getCamera.
 */
package com.telviren.idg.sdk.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class MyZXingScannerView extends ZXingScannerView {

    /**
     * Null until the first preview frame arrives.
     */
    public Camera camera;
    public byte[] imageData;

    public MyZXingScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public IViewFinder createViewFinderView(Context context) {
        return super.createViewFinderView(context);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The library's own frame handling runs before the frame is stored.
        super.onPreviewFrame(data, camera);
        this.imageData = data;
        this.camera = camera;
    }

    public Camera getCamera() {
        return this.camera;
    }

    public byte[] getImageData() {
        return this.imageData;
    }
}
