/*
 * Drives, in pairs, the listener and task classes of SwingViewer and their JFrameOpenCV namesakes,
 * reusing SwingViewerTest's helpers and generated clip. The $2 classes relay a combo event to the
 * viewer's handler, and the $3 tasks open a viewer. The $1 render tasks read frames into a pane,
 * and the $1 listeners act as Stop.
 */
package com.fenrenex.vision.opencv;

import static com.fenrenex.opencv.SwingViewerTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fenrenex.opencv.SwingViewer;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The classes under the older names reach the viewer's handlers and the pane's reading loop. */
class VisionRelayTest {

    @TempDir
    static Path dir;
    static File video;

    @BeforeAll
    static void media() {
        video = video(dir);
    }

    @AfterEach
    void dispose() throws Exception {
        disposeWindows();
    }

    @Test
    void comboRelaysReachTheHandlerAndShowTasksOpenAViewer() throws Exception {
        // Each relay is built for a fresh viewer and given an event from a combo holding only
        // "Cam". The viewer's Stop must then carry CAM_STOP.
        List<Function<SwingViewer, ActionListener>> relays = Arrays.asList(SwingViewer$2::new, JFrameOpenCV$2::new);
        for (Function<SwingViewer, ActionListener> relay : relays) {
            SwingViewer v = show();
            JComboBox<String> cam = new JComboBox<>(new String[]{"Cam"});
            onEdt(() -> relay.apply(v).actionPerformed(new ActionEvent(cam, ActionEvent.ACTION_PERFORMED, "comboBoxChanged")));
            assertEquals("CAM_STOP", stop(v).getActionCommand());
        }
        // Windows are disposed first, and disposed frames stop showing. This means each task must
        // leave exactly one showing viewer.
        for (Runnable task : Arrays.asList(new SwingViewer$3(), new JFrameOpenCV$3())) {
            disposeWindows();
            onEdt(task);
            assertEquals(1, Arrays.stream(Frame.getFrames()).filter(f -> f instanceof SwingViewer && f.isShowing()).count());
        }
    }

    @Test
    void renderTasksReadFramesAndStopRelaysReleaseTheCapture() throws Exception {
        List<Function<SwingViewer.OpenCVRenderPane, Runnable>> tasks = Arrays.asList(SwingViewer$OpenCVRenderPane$1::new, JFrameOpenCV$OpenCVRenderPane$1::new);
        List<Function<SwingViewer, ActionListener>> stops = Arrays.asList(SwingViewer$1::new, JFrameOpenCV$1::new);
        Dimension frameSize = new Dimension(160, 120);
        for (int i = 0; i < 2; i++) {
            // The capture is shared: a pane that tried the camera reads the video another viewer opened.
            SwingViewer camViewer = show();
            pick(camViewer, "Cam");
            // The camera attempt fails, so that viewer's reading thread ends, leaving its pane
            // idle.
            waitFor(() -> "CAM_STOP".equals(stop(camViewer).getActionCommand()) && !readerAlive());
            SwingViewer v = show();
            approve(v, "Video", video);
            // The pane takes the frame size once the first video frame is read.
            waitFor(() -> pane(v).getPreferredSize().equals(frameSize));
            // Halfway through the playing thread's pause, so the two never read at once.
            Thread.sleep(75);
            SwingViewer.OpenCVRenderPane pane = pane(camViewer);
            AtomicReference<Throwable> thrown = new AtomicReference<>();
            // Runs the render loop for the idle camera pane on a new thread. The handler records
            // any uncaught throwable.
            Thread task = new Thread(tasks.get(i).apply(pane));
            task.setUncaughtExceptionHandler((t, e) -> thrown.set(e));
            task.start();
            // The idle pane reaches 160 by 120 only by reading from the capture the other viewer
            // opened.
            waitFor(() -> thrown.get() != null || pane.getPreferredSize().equals(frameSize));
            assertNull(thrown.get());
            assertTrue(task.isAlive());
            ActionListener stop = stops.get(i).apply(v);
            // A MOV_STOP event to the other viewer's Stop listener must end every reading loop,
            // including the extra task's.
            onEdt(() -> stop.actionPerformed(new ActionEvent(v, ActionEvent.ACTION_PERFORMED, "MOV_STOP")));
            waitFor(() -> !readerAlive());
            assertNull(thrown.get());
            // Disposing here lets the second pair start with no viewers open.
            disposeWindows();
        }
    }
}
