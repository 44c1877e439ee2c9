/*
 * Tests the viewer by making media in a temporary folder, opening the window on the event thread
 * and driving its combo box, file chooser dialogs and Stop button. Each test then checks Stop's
 * action command, the path text field, pixels painted off-screen and whether a frame-reading
 * thread is still running. The helpers are public and static so other test classes can reuse them.
 * media() must run first: it writes the files and loads the native library through video(). Every
 * test ends by disposing all windows.
 */
package com.fenrenex.opencv;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.videoio.VideoWriter;

/** Drives the viewer's window as a user would; media are made here in a temporary folder. */
public class SwingViewerTest {

    /**
     * Static, so one folder and one set of files serve every test in the class.
     */
    @TempDir
    static Path dir;
    static File image;
    static File bigImage;
    static File video;

    @BeforeAll
    static void media() throws Exception {
        image = picture("small.png", 200, 100);
        bigImage = picture("big.png", 1280, 720);
        video = video(dir);
        // The chooser test expects this folder as the chooser's starting directory.
        System.setProperty("opencv.mov.dir", dir.toString());
    }

    static File picture(String name, int w, int h) throws Exception {
        File file = dir.resolve(name).toFile();
        // The whole picture is one green colour, so any pixel the pane paints from it passes
        // green().
        ImageIO.write(filled(w, h, Color.GREEN), "png", file);
        return file;
    }

    static BufferedImage filled(int w, int h, Color colour) {
        // Each pixel is stored as blue, green and red bytes, which is the image toMat receives in
        // the round-trip test.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    /** A 160 by 120 MJPG clip of 40 frames, each a different colour. */
    public static File video(Path dir) {
        // Mat and VideoWriter need the native library loaded. Doing it here means VisionRelayTest,
        // which calls video() without media(), also has the library.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
        File video = dir.resolve("clip.avi").toFile();
        // Ten frames per second at 160 by 120, matching the Mat below, which has 120 rows and 160
        // columns.
        VideoWriter writer = new VideoWriter(video.getPath(), VideoWriter.fourcc('M', 'J', 'P', 'G'), 10, new Size(160, 120));
        for (int i = 0; i < 40; i++) {
            // Channels are blue, green, red, so frame 0 is (0, 255, 128) and frame 39 is (234, 21,
            // 128). Each frame's centre colour therefore differs from the one before, which
            // frameAfter relies on.
            writer.write(new Mat(120, 160, CvType.CV_8UC3, new Scalar(6 * i, 255 - 6 * i, 128)));
        }
        // Releasing closes the writer before any test opens the file.
        writer.release();
        return video;
    }

    @AfterEach
    void dispose() throws Exception {
        disposeWindows();
    }

    public static void disposeWindows() throws Exception {
        // Window.getWindows() lists dialogs as well as frames, so modal choosers and message boxes
        // left open are closed too.
        onEdt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    public static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is polled every 5 ms for up to 10 seconds, then the assertion fails. An
        // exception thrown by the condition ends the wait at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(5);
        }
    }

    /** True while a thread runs the render pane's frame-reading loop. */
    public static boolean readerAlive() {
        // endsWith matches the loop class of both SwingViewer and JFrameOpenCV, because both names
        // end in OpenCVRenderPane$1.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(f -> f.getClassName().endsWith("OpenCVRenderPane$1"));
    }

    @SuppressWarnings("unchecked")
    public static <T> T find(Container c, Class<T> type, Predicate<T> test) {
        // Depth-first search in component order, returning the first match. The predicate runs
        // only on components of the requested type.
        for (Component child : c.getComponents()) {
            T found = type.isInstance(child) && test.test((T) child) ? (T) child
                    : child instanceof Container ? find((Container) child, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static SwingViewer show() throws Exception {
        // The one-slot array lets the lambda hand back the viewer. invokeAndWait guarantees the
        // slot is filled before it is read.
        SwingViewer[] viewer = new SwingViewer[1];
        onEdt(() -> {
            viewer[0] = new SwingViewer();
            viewer[0].setVisible(true);
        });
        return viewer[0];
    }

    public static JButton stop(SwingViewer v) {
        return find(v, JButton.class, b -> "Stop".equals(b.getText()));
    }

    public static SwingViewer.OpenCVRenderPane pane(SwingViewer v) {
        return find(v, SwingViewer.OpenCVRenderPane.class, p -> true);
    }

    /** Picks an item later, as the handler may block the event thread in a modal dialog. */
    public static void pick(SwingViewer v, String item) {
        // The combo handler may open a modal chooser. Running it later keeps the test thread free
        // to find that dialog with inDialog.
        SwingUtilities.invokeLater(() -> find(v, JComboBox.class, c -> true).setSelectedItem(item));
    }

    static <T> T inDialog(String title, Class<T> type) throws Exception {
        Object[] found = new Object[1];
        // Only showing dialogs with the exact title are searched. The first component of the type
        // found is stored as a side effect of anyMatch.
        waitFor(() -> Arrays.stream(Window.getWindows())
                .filter(w -> w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
                .anyMatch(w -> (found[0] = find(w, type, x -> true)) != null));
        return type.cast(found[0]);
    }

    static void choose(JFileChooser chooser, File file) throws Exception {
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    public static void approve(SwingViewer v, String item, File file) throws Exception {
        pick(v, item);
        choose(inDialog("choose " + item, JFileChooser.class), file);
        // The handler replaces Stop's "Stop" command with a mode-specific one such as IMG_STOP or
        // MOV_STOP once the file is loaded.
        waitFor(() -> !"Stop".equals(stop(v).getActionCommand()));
    }

    static BufferedImage shot(Component c) throws Exception {
        // Paints the component into an off-screen image on the event thread, using its current
        // size. A component of width or height zero makes BufferedImage throw.
        BufferedImage shot = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEdt(() -> c.paint(shot.getGraphics()));
        return shot;
    }

    static int centre(Component c) throws Exception {
        // For the 607 by 446 pane this reads pixel (303, 223).
        return shot(c).getRGB(c.getWidth() / 2, c.getHeight() / 2);
    }

    /** Waits for the centre to change from a colour; just after a frame the reading thread sleeps. */
    static int frameAfter(Component pane, int before) throws Exception {
        int[] now = new int[1];
        // Returns the new colour, so one call's result can be passed to the next to wait for a
        // further frame.
        waitFor(() -> (now[0] = centre(pane)) != before);
        return now[0];
    }

    static boolean green(int rgb) {
        Color c = new Color(rgb);
        // The margins allow for compression error. Pure green (0, 255, 0) passes.
        return c.getGreen() > 200 && c.getRed() < 60 && c.getBlue() < 60;
    }

    @Test
    void mainShowsTheViewer() throws Exception {
        SwingViewer.main(new String[0]);
        Frame[] frame = new Frame[1];
        // anyMatch stops at the first match, so frame[0] is left holding the showing viewer.
        waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> (frame[0] = f) instanceof SwingViewer && f.isShowing()));
        SwingViewer v = (SwingViewer) frame[0];
        assertEquals("Swing Viewer for OpenCV", v.getTitle());
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
        JComboBox<?> combo = find(v, JComboBox.class, c -> true);
        Object[] items = new Object[combo.getItemCount()];
        Arrays.setAll(items, combo::getItemAt);
        assertArrayEquals(new Object[]{"None", "Image", "Video", "Cam"}, items);
        assertNotNull(stop(v));
        assertNotNull(find(v, JTextField.class, t -> "print file path you selected...".equals(t.getText())));
        // Preferred size of the pane before any media is loaded.
        assertEquals(new Dimension(607, 446), pane(v).getPreferredSize());
    }

    @Test
    void imageIsChosenAndPaintedCentredOrCancelIsReported() throws Exception {
        SwingViewer v = show();
        pick(v, "Image");
        JFileChooser chooser = inDialog("choose Image", JFileChooser.class);
        assertEquals(dir.toFile(), chooser.getCurrentDirectory());
        assertArrayEquals(new String[]{"jpg", "jpeg", "png"}, ((FileNameExtensionFilter) chooser.getFileFilter()).getExtensions());
        choose(chooser, image);
        waitFor(() -> "IMG_STOP".equals(stop(v).getActionCommand()));
        assertNotNull(find(v, JTextField.class, t -> image.getAbsolutePath().equals(t.getText())));
        BufferedImage shot = shot(pane(v));
        assertTrue(green(shot.getRGB(shot.getWidth() / 2, shot.getHeight() / 2)));
        // The 200 by 100 image sits centred in a larger pane, leaving (5, 5) in the unpainted
        // margin.
        assertFalse(green(shot.getRGB(5, 5)));

        pick(v, "Image");
        onEdt(inDialog("choose Image", JFileChooser.class)::cancelSelection);
        // Cancelling shows a message box under the same dialog title.
        JOptionPane message = inDialog("choose Image", JOptionPane.class);
        assertEquals("Canceled file selection by user", message.getMessage());
        // Closing the message's window ends its modal dialog.
        onEdt(() -> SwingUtilities.getWindowAncestor(message).dispose());
    }

    @Test
    void largeImageResizesThePaneForScrolling() throws Exception {
        SwingViewer v = show();
        approve(v, "Image", bigImage);
        // A 1280 by 720 image makes the pane larger than the viewport, so the horizontal scroll
        // bar gets room to move.
        waitFor(() -> pane(v).getSize().equals(new Dimension(1280, 720)));
        JScrollBar bar = find(v, JScrollPane.class, s -> true).getHorizontalScrollBar();
        waitFor(() -> bar.getMaximum() > bar.getVisibleAmount());
    }

    @Test
    void videoPlaysUntilStopReleasesIt() throws Exception {
        SwingViewer v = show();
        int blank = centre(pane(v));
        pick(v, "Video");
        JFileChooser chooser = inDialog("choose Video", JFileChooser.class);
        assertArrayEquals(new String[]{"mp4", "avi"}, ((FileNameExtensionFilter) chooser.getFileFilter()).getExtensions());
        choose(chooser, video);
        waitFor(() -> "MOV_STOP".equals(stop(v).getActionCommand()));
        // Two successive changes prove playback advances past the first frame.
        frameAfter(pane(v), frameAfter(pane(v), blank));
        // Stop returns only once the reading thread has ended, so no read meets the release.
        onEdt(stop(v)::doClick);
        assertFalse(readerAlive());
    }

    @Test
    void noneReleasesTheCaptureAndStopAloneDoesNothing() throws Exception {
        SwingViewer v = show();
        int blank = centre(pane(v));
        // With nothing loaded, Stop leaves the painting unchanged.
        onEdt(stop(v)::doClick);
        assertEquals(blank, centre(pane(v)));

        approve(v, "Video", video);
        frameAfter(pane(v), blank);
        // Choosing None ends the reading thread, but the last frame stays painted, as the final
        // assertion checks.
        pick(v, "None");
        waitFor(() -> !readerAlive());
        assertNotEquals(blank, centre(pane(v)));
    }

    @Test
    void camWithoutACameraEndsTheReadingThread() throws Exception {
        SwingViewer v = show();
        // Selecting on the event thread blocks until the handler returns. With no camera, the loop
        // ends by itself.
        onEdt(() -> find(v, JComboBox.class, c -> true).setSelectedItem("Cam"));
        assertEquals("CAM_STOP", stop(v).getActionCommand());
        waitFor(() -> !readerAlive());
    }

    @Test
    void matAndBufferedImageRoundTripKeepSizeAndColour() throws Exception {
        Mat mat = SwingViewer.OpenCVRenderPane.toMat(filled(40, 30, new Color(200, 50, 20)));
        assertEquals(new Size(40, 30), mat.size());
        // The Mat holds blue, green, red, so colour (200, 50, 20) reads as 20, 50, 200 at row 15,
        // column 20, within 12.
        assertArrayEquals(new double[]{20, 50, 200}, mat.get(15, 20), 12);
        BufferedImage back = SwingViewer.OpenCVRenderPane.toBufferedImage(mat);
        assertEquals(new Dimension(40, 30), new Dimension(back.getWidth(), back.getHeight()));
        Color c = new Color(back.getRGB(20, 15));
        assertArrayEquals(new double[]{200, 50, 20}, new double[]{c.getRed(), c.getGreen(), c.getBlue()}, 12);
    }
}
