/*
 * Relays each action event it receives to the owning SwingViewer, keeping the handling inside the
 * frame's own method.
 */
package com.fenrenex.vision.opencv;

import com.fenrenex.opencv.SwingViewer;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JFrameOpenCV$1 implements ActionListener {
    final /* synthetic */ SwingViewer frame;
    
    JFrameOpenCV$1(final SwingViewer frame) {
        this.frame = frame;
    }
    
    /**
     * The event object passes through unchanged.
     */
    public void actionPerformed(final ActionEvent evt) {
        this.frame.btnStopCVFrameActionPerformed(evt);
    }
}
