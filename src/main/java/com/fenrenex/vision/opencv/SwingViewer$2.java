/*
 * Passes every action event unchanged to the viewer's ComboCVFileTypeActionPerformed method,
 * keeping only the viewer reference supplied at construction.
 */
package com.fenrenex.vision.opencv;

import com.fenrenex.opencv.SwingViewer;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SwingViewer$2 implements ActionListener {
    final /* synthetic */ SwingViewer viewer;
    
    SwingViewer$2(final SwingViewer viewer) {
        this.viewer = viewer;
    }
    
    public void actionPerformed(final ActionEvent evt) {
        this.viewer.ComboCVFileTypeActionPerformed(evt);
    }
}
