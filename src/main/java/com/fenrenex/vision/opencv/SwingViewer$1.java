/*
 * Relays each action event it receives to the owning SwingViewer, keeping the handling inside the
 * viewer's own method.
 */
package com.fenrenex.vision.opencv;

import com.fenrenex.opencv.SwingViewer;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SwingViewer$1 implements ActionListener {
    final /* synthetic */ SwingViewer viewer;
    
    SwingViewer$1(final SwingViewer viewer) {
        this.viewer = viewer;
    }
    
    /**
     * The event object passes through unchanged.
     */
    public void actionPerformed(final ActionEvent evt) {
        this.viewer.btnStopCVFrameActionPerformed(evt);
    }
}
