/*
 * A task that creates a new SwingViewer and shows it.
 */
package com.fenrenex.vision.opencv;

import com.fenrenex.opencv.SwingViewer;

class JFrameOpenCV$3 implements Runnable {
    public void run() {
        new SwingViewer().setVisible(true);
    }
}
