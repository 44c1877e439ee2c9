/*
 * A task that creates a new SwingViewer and shows it.
 */
package com.fenrenex.vision.opencv;

class SwingViewer$3 implements Runnable {
    public void run() {
        new SwingViewer().setVisible(true);
    }
}
