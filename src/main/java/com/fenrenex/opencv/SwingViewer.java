/*
 * Shows a still image, a video file or a live camera feed in a Swing window using OpenCV. Choosing
 * an item in the combo box first releases any open capture, then either opens a file chooser
 * filtered to that media type or opens the camera directly. The chosen file and mode go to the
 * nested render pane's onCVBufferReady. Images are decoded once; video and camera start a daemon
 * thread that reads frames from one shared VideoCapture every 150 ms, turns each into a
 * BufferedImage and requests a repaint. The Stop button's action command is set to match the
 * current mode, and its handler ends the reading loop after its current pass, then releases the
 * capture.
 */
package com.fenrenex.opencv;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.videoio.VideoCapture;

/**
 * OpenCV print out the picture and video, capture the camera, Swing UI.
 *
 */
public class SwingViewer extends javax.swing.JFrame {

    /**
     * Create util view.
     */
    public SwingViewer() {
        // Builds and lays out every child widget and sizes the frame before it is shown.
        initComponents();
    }

    /**
     * Creates the widgets, wires their listeners, then lays out the render pane and the content
     * pane with GroupLayout.
     */
    private void initComponents() {

        btnStopCVFrame = new javax.swing.JButton();
        ComboCVFileType = new javax.swing.JComboBox<>();
        openCVScrollPane = new javax.swing.JScrollPane();
        // Constructing the first render pane runs its static block, which loads the OpenCV native
        // library, and creates the shared VideoCapture.
        openCVRenderPane = new OpenCVRenderPane();
        filePathTextField = new javax.swing.JTextField();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Swing Viewer for OpenCV");

        btnStopCVFrame.setText("Stop");
        // Until a mode sets an action command, the button reports its text "Stop", which the stop
        // handler ignores.
        btnStopCVFrame.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnStopCVFrameActionPerformed(evt);
            }
        });

        // These strings are matched literally by the switch in ComboCVFileTypeActionPerformed, so
        // renaming an item means changing both places.
        ComboCVFileType.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"None", "Image", "Video", "Cam"}));
        ComboCVFileType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ComboCVFileTypeActionPerformed(evt);
            }
        });

        // The 607 by 446 gaps give the empty pane its size; once an image is loaded, the pane's
        // getPreferredSize override reports the image size instead.
        javax.swing.GroupLayout openCVRenderPaneLayout = new javax.swing.GroupLayout(openCVRenderPane);
        openCVRenderPane.setLayout(openCVRenderPaneLayout);
        openCVRenderPaneLayout.setHorizontalGroup(
                openCVRenderPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 607, Short.MAX_VALUE)
        );
        openCVRenderPaneLayout.setVerticalGroup(
                openCVRenderPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 446, Short.MAX_VALUE)
        );

        openCVScrollPane.setViewportView(openCVRenderPane);
        // Scroll bars are always shown, so frames larger than the viewport can be panned.
        openCVScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        openCVScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        filePathTextField.setText("print file path you selected...");

        // Puts the path field and scroll pane in a left column and the combo box and Stop button
        // in a right-aligned column; vertically, the scroll pane is fixed at 448.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(filePathTextField)
                                .addComponent(openCVScrollPane))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(ComboCVFileType, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(btnStopCVFrame, javax.swing.GroupLayout.Alignment.TRAILING))
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(ComboCVFileType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(btnStopCVFrame))
                                .addComponent(openCVScrollPane, javax.swing.GroupLayout.PREFERRED_SIZE, 448, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(filePathTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
        );

        pack();
    }

    private javax.swing.JComboBox<String> ComboCVFileType;
    private javax.swing.JButton btnStopCVFrame;
    private javax.swing.JTextField filePathTextField;
    /**
     * Declared as a plain JPanel, so both handlers cast it to OpenCVRenderPane to reach its stop
     * and load methods.
     */
    private javax.swing.JPanel openCVRenderPane;
    private javax.swing.JScrollPane openCVScrollPane;

    public void btnStopCVFrameActionPerformed(java.awt.event.ActionEvent evt) {
        String cmd = evt.getActionCommand();
        // MOV_STOP falls through to CAM_STOP, so both release the capture; the second call finds
        // the capture no longer opened and does nothing.
        switch (cmd) {
            case "MOV_STOP":
                ((OpenCVRenderPane) openCVRenderPane).onCVBufferStop();
                // falls through
            case "CAM_STOP":
                ((OpenCVRenderPane) openCVRenderPane).onCVBufferStop();
                break;
            // A still image has nothing to stop, so IMG_STOP, like the initial "Stop" command,
            // falls into default.
            case "IMG_STOP":

            default:
                break;
        }
    }

    public void ComboCVFileTypeActionPerformed(java.awt.event.ActionEvent evt) {
        JComboBox comboBox = null;
        // Only a combo box source is handled; anything else leaves comboBox null and returns.
        if (evt.getSource() instanceof javax.swing.JComboBox) {
            comboBox = (JComboBox) evt.getSource();
        }
        if (comboBox == null) {
            return;
        }
        String itemName = (String) comboBox.getSelectedItem();
        // If the property is unset, initDir is null and JFileChooser opens in the user's default
        // directory.
        String initDir = System.getProperty("opencv.mov.dir");
        File chooseFile = null;
        JFileChooser jFileChooser = null;
        String title = "choose ";
        OpenCVRenderPane renderPane = ((OpenCVRenderPane) openCVRenderPane);
        // Releases whatever the previous mode opened before a new mode starts, so switching media
        // also ends a running video or camera loop.
        renderPane.onCVBufferStop();
        switch (itemName) {
            case "Image":
                jFileChooser = new JFileChooser(initDir);
                FileNameExtensionFilter extFilter = new FileNameExtensionFilter(
                        "images", "jpg", "jpeg", "png");
                jFileChooser.setFileFilter(extFilter);
                title += itemName;
                break;
            case "Video":
                jFileChooser = new JFileChooser(initDir);
                extFilter = new FileNameExtensionFilter(
                        "movies", "mp4", "avi");
                jFileChooser.setFileFilter(extFilter);
                title += itemName;
                break;
            // The camera needs no file, so chooseFile stays null and the camera branch of
            // onCVBufferReady ignores it.
            case "Cam":
                renderPane.onCVBufferReady(chooseFile, OpenCVRenderPane.CV_CAM_BUFFER);
                btnStopCVFrame.setActionCommand("CAM_STOP");
                break;
            // None only stops; the last image painted stays on screen.
            case "None":
                return;
        }
        // Only Image and Video create a chooser; Cam has already started and returns here.
        if (jFileChooser == null) {
            return;
        }
        // The title grows to, for example, "choose Image" for the Image item.
        int returnType = jFileChooser.showDialog(this, title);
        // The result is handled per media type; an ERROR_OPTION result matches no case and does
        // nothing.
        switch (itemName) {
            case "Image":
                switch (returnType) {
                    case JFileChooser.APPROVE_OPTION:
                        chooseFile = jFileChooser.getSelectedFile();
                        filePathTextField.setText(chooseFile.getAbsolutePath());
                        renderPane.onCVBufferReady(chooseFile, OpenCVRenderPane.CV_IMG_BUFFER);
                        // Records the current mode in the button so the stop handler knows what to
                        // release.
                        btnStopCVFrame.setActionCommand("IMG_STOP");
                        break;
                    case JFileChooser.CANCEL_OPTION:
                        // Only informs the user; whatever button they press is ignored.
                        JOptionPane.showConfirmDialog(
                                null, "Canceled file selection by user",
                                title, JOptionPane.YES_NO_CANCEL_OPTION);
                        break;
                }
                break;
            case "Video":
                switch (returnType) {
                    case JFileChooser.APPROVE_OPTION:
                        chooseFile = jFileChooser.getSelectedFile();
                        filePathTextField.setText(chooseFile.getAbsolutePath());
                        renderPane.onCVBufferReady(chooseFile, OpenCVRenderPane.CV_MOV_BUFFER);
                        // Video needs the MOV_STOP command so Stop releases the capture and the
                        // reading thread exits.
                        btnStopCVFrame.setActionCommand("MOV_STOP");
                        break;
                    case JFileChooser.CANCEL_OPTION:
                        JOptionPane.showConfirmDialog(
                                null, "Canceled file selection by user",
                                title, JOptionPane.YES_NO_CANCEL_OPTION);
                        break;
                }
                break;
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Picks Nimbus if installed; otherwise the default look and feel stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | javax.swing.UnsupportedLookAndFeelException ex) {
            Logger.getLogger(SwingViewer.class.getName()).log(Level.SEVERE, null, ex);
        }
        // </editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Builds and shows the frame on the event dispatch thread, as Swing requires.
                new SwingViewer().setVisible(true);
            }
        });
    }

    /**
     * Holds the current image and the shared capture, runs the frame-reading thread and paints the
     * latest frame centred in the pane.
     */
    public static final class OpenCVRenderPane extends javax.swing.JPanel {

        private static final long serialVersionUID = 1L;
        /**
         * Mode codes passed to onCVBufferReady; the combo handler picks one from the chosen item.
         */
        static final int CV_NON_BUFFER = 0;
        static final int CV_IMG_BUFFER = 1;
        static final int CV_MOV_BUFFER = 2;
        static final int CV_CAM_BUFFER = 3;
        /**
         * Static, so it holds the last mode requested by any pane.
         */
        private static int mCVTypeNow;
        /**
         * Latest decoded image; the reading thread replaces it and paintComponent draws it.
         */
        private BufferedImage cvBuffer;
        /**
         * Reused as the read target for each frame; a new Mat is made each time a stream starts.
         */
        private Mat cvFrame;
        private Thread frameThread;
        /**
         * Loop flag for movRunner; set by onCVBufferStop and reset to false each time a stream
         * starts.
         */
        private volatile boolean isClose = false;
        /**
         * Static and shared, so only one file or camera is open at a time across all panes.
         */
        private static VideoCapture capture;

        public OpenCVRenderPane() {
            // Created once, by the first pane constructed.
            if (capture == null) {
                capture = new VideoCapture();
            }
        }

        static {
            // Loads the native library before any Mat or VideoCapture is created; a static block
            // runs before the first constructor.
            System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
            mCVTypeNow = CV_NON_BUFFER;
        }

        /**
         * Sets the flag that movRunner checks at the top of each pass.
         */
        private void close() {
            isClose = true;
        }

        /**
         * Ends this pane's reading thread, then releases only an opened capture, so it can be
         * called in any mode, including before anything has been opened.
         */
        private void onCVBufferStop() {
            // Waits for the thread to finish its pass, so no read meets the release and no old
            // thread reads the next file or camera opened.
            close();
            if (frameThread != null) {
                try {
                    frameThread.join();
                } catch (InterruptedException ex) {
                    Logger.getLogger(SwingViewer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (capture != null && capture.isOpened()) {
                capture.release();
            }
        }

        @Override
        public Dimension getPreferredSize() {
            // With no image yet, falls back to the size set by the pane's layout.
            if (cvBuffer == null) {
                return super.getPreferredSize();
            }
            // A 1280 by 720 frame makes the preferred size 1280 by 720, and the scroll pane lets
            // the user pan across it.
            int w = cvBuffer.getWidth();
            int h = cvBuffer.getHeight();
            return new Dimension(w, h);
        }

        /**
         * Stores the mode, then either decodes an image once or (re)opens the shared capture and
         * starts a reading thread; it always ends with a repaint.
         */
        public void onCVBufferReady(File cvFile, int renderType) {
            mCVTypeNow = renderType;
            switch (mCVTypeNow) {
                case CV_IMG_BUFFER:
                    try {
                        // The file is read by OpenCV, then converted through toBufferedImage; no
                        // thread is started for a still image.
                        Mat fromMat = Imgcodecs.imread(cvFile.getAbsolutePath());
                        cvBuffer = toBufferedImage(fromMat);
                    } catch (IOException ex) {
                        Logger.getLogger(SwingViewer.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    break;
                case CV_MOV_BUFFER:
                    // The capture is shared, so any open source is released before this file is
                    // opened.
                    if (capture.isOpened()) {
                        capture.release();
                    }
                    capture.open(cvFile.getAbsolutePath());
                    cvFrame = new Mat();
                    // Cleared before the thread starts so its loop is entered.
                    isClose = false;
                    frameThread = new Thread(movRunner);
                    // A daemon thread does not keep the JVM running after the window is closed.
                    frameThread.setDaemon(true);
                    frameThread.start();
                    break;
                case CV_CAM_BUFFER:
                    System.out.println(CV_CAM_BUFFER);
                    if (capture.isOpened()) {
                        capture.release();
                    }
                    // Opens camera index 0 rather than a file path.
                    capture.open(0);
                    cvFrame = new Mat();
                    isClose = false;
                    frameThread = new Thread(movRunner);
                    frameThread.setDaemon(true);
                    frameThread.start();
                    break;
            }
            // Shows a loaded image at once, laid out at its size; for streams, the thread does so
            // after each frame.
            revalidate();
            repaint();
        }

        /**
         * One Runnable shared by every thread this pane starts; each pass reads, converts, sleeps,
         * then repaints.
         */
        public final Runnable movRunner = new Runnable() {

            @Override
            public void run() {
                System.out.println("opened...." + isClose);
                // Ends when isClose is set by Stop or a mode change, or when the capture has been
                // released.
                while (!isClose) {
                    if (!capture.isOpened()) {
                        break;
                    }
                    // An empty frame, as at the end of a file, is logged, and the loop keeps
                    // polling until the capture is released.
                    capture.read(cvFrame);
                    if (!cvFrame.empty()) {
                        try {
                            cvBuffer = toBufferedImage(cvFrame);
                        } catch (IOException ex) {
                            Logger.getLogger(SwingViewer.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // Frees the frame's native data each pass; the next read fills it again.
                        cvFrame.release();
                    } else {
                        System.out.println("Cam fream is empty..");
                    }
                    try {
                        // The 150 ms pause sets the pace, about 6.7 frames a second, whatever the
                        // source's own frame rate.
                        Thread.sleep(150);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(SwingViewer.class.getName()).log(Level.SEVERE, null, ex);
                        // If interrupted, the capture is released so the next pass's isOpened
                        // check ends the loop.
                        capture.release();
                    }
                    // revalidate and repaint only queue requests, so they are called from the
                    // worker thread.
                    revalidate();
                    repaint();
                }
            }
        };

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (cvBuffer != null) {
                // Draws on a copy of the Graphics so disposing it leaves the caller's context
                // untouched.
                Graphics2D g2d = (Graphics2D) g.create();
                // Centres the image: a 800-wide pane and a 640-wide image give x = (800 - 640) / 2
                // = 80.
                int x = (getWidth() - cvBuffer.getWidth()) / 2;
                int y = (getHeight() - cvBuffer.getHeight()) / 2;
                g2d.drawImage(cvBuffer, x, y, this);
                g2d.dispose();
                // Frees cached image resources after drawing; the image can still be drawn again.
                cvBuffer.flush();
            }
        }

        /**
         * Converts by encoding the Mat to JPEG in memory and letting ImageIO decode those bytes,
         * so the result carries JPEG compression loss.
         */
        public static BufferedImage toBufferedImage(Mat matrix) throws IOException {
            MatOfByte mob = new MatOfByte();
            Imgcodecs.imencode(".jpg", matrix, mob);
            return ImageIO.read(new ByteArrayInputStream(mob.toArray()));
        }

        /**
         * Does the reverse: writes the image to JPEG bytes with ImageIO and decodes them with
         * OpenCV.
         */
        public static Mat toMat(BufferedImage image) throws IOException {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", byteArrayOutputStream);
            byteArrayOutputStream.flush();
            return Imgcodecs.imdecode(new MatOfByte(byteArrayOutputStream.toByteArray()), Imgcodecs.IMREAD_UNCHANGED);
        }
    }
}
