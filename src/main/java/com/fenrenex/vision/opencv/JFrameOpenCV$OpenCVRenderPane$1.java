/*
 * A task tied to one SwingViewer.OpenCVRenderPane that runs the pane's frame-reading loop.
 */
package com.fenrenex.vision.opencv;

import com.fenrenex.opencv.SwingViewer;

class JFrameOpenCV$OpenCVRenderPane$1 implements Runnable {
    final /* synthetic */ SwingViewer.OpenCVRenderPane pane;
    
    JFrameOpenCV$OpenCVRenderPane$1(final SwingViewer.OpenCVRenderPane pane) {
        this.pane = pane;
    }
    
    /**
     * Runs the pane's movRunner, which logs the pane's isClose flag once and reads frames until the
     * pane is stopped or the capture is released.
     */
    public void run() {
        this.pane.movRunner.run();
    }
}
