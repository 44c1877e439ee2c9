/*
 * A task tied to one JFrameOpenCV.OpenCVRenderPane that logs the pane's isClose flag and returns
 * normally only when that flag is true.
 */
package com.fenrenex.vision.opencv;

class JFrameOpenCV$OpenCVRenderPane$1 implements Runnable {
    final /* synthetic */ JFrameOpenCV.OpenCVRenderPane pane;
    
    JFrameOpenCV$OpenCVRenderPane$1(final JFrameOpenCV.OpenCVRenderPane pane) {
        this.pane = pane;
    }
    
    /**
     * isClose is read directly from the pane each time the task runs.
     */
    public void run() {
        System.out.println("opened...." + this.pane.isClose);
        // the render task fails while the pane is still open
        if (!this.pane.isClose) {
            throw new RuntimeException("Uncompilable code");
        }
    }
}
