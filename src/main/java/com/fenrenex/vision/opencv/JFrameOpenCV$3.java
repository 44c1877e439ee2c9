/*
 * A task that creates a new JFrameOpenCV and shows it.
 */
package com.fenrenex.vision.opencv;

class JFrameOpenCV$3 implements Runnable {
    public void run() {
        new JFrameOpenCV().setVisible(true);
    }
}
