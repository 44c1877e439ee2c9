/*
 * Passes every action event unchanged to the frame's ComboCVFileTypeActionPerformed method,
 * keeping only the frame reference supplied at construction.
 */
package com.fenrenex.vision.opencv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JFrameOpenCV$2 implements ActionListener {
    final /* synthetic */ JFrameOpenCV frame;
    
    JFrameOpenCV$2(final JFrameOpenCV frame) {
        this.frame = frame;
    }
    
    public void actionPerformed(final ActionEvent evt) {
        this.frame.ComboCVFileTypeActionPerformed(evt);
    }
}
