/*
 * Relays each action event it receives to the owning JFrameOpenCV, keeping the handling inside the
 * frame's own method.
 */
package com.fenrenex.vision.opencv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JFrameOpenCV$1 implements ActionListener {
    final /* synthetic */ JFrameOpenCV frame;
    
    JFrameOpenCV$1(final JFrameOpenCV frame) {
        this.frame = frame;
    }
    
    /**
     * The event object passes through unchanged.
     */
    public void actionPerformed(final ActionEvent evt) {
        this.frame.btnStopCVFrameActionPerformed(evt);
    }
}
