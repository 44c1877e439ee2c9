/*
 * A task tied to one SwingViewer.OpenCVRenderPane that logs the pane's isClose flag and returns
 * normally only when that flag is true.
 */
package com.fenrenex.vision.opencv;

class SwingViewer$OpenCVRenderPane$1 implements Runnable {
    final /* synthetic */ SwingViewer.OpenCVRenderPane pane;
    
    SwingViewer$OpenCVRenderPane$1(final SwingViewer.OpenCVRenderPane pane) {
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
