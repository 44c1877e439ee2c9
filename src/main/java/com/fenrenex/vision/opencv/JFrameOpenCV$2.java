/*
 * Passes every action event unchanged to the viewer's ComboCVFileTypeActionPerformed method,
 * keeping only the frame reference supplied at construction.
 */
package com.fenrenex.vision.opencv;

import com.fenrenex.opencv.SwingViewer;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JFrameOpenCV$2 implements ActionListener {
    final /* synthetic */ SwingViewer frame;
    
    JFrameOpenCV$2(final SwingViewer frame) {
        this.frame = frame;
    }
    
    public void actionPerformed(final ActionEvent evt) {
        this.frame.ComboCVFileTypeActionPerformed(evt);
    }
}
