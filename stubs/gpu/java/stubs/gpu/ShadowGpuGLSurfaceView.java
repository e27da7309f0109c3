/*
 * Part of the GPU stand-in (no machine here has a GPU): a GLSurfaceView without a GL thread. It
 * keeps the renderer, and requestRender() and queueEvent() render on the calling thread: the
 * surface is created once, changed when the measured size changes, then the queued events run and
 * a frame is drawn. Nothing renders while the view is 0x0. Registered in robolectric.properties.
 */
package stubs.gpu;

import android.opengl.GLSurfaceView;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGpuGLSurfaceView extends ShadowGLSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private GLSurfaceView.Renderer renderer;
    private final Queue<Runnable> events = new ConcurrentLinkedQueue<>();
    private boolean created;
    private int width, height;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Ignored: frames come only from requestRender() and queueEvent(), even in continuous mode.
     */
    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        events.add(event);
        requestRender();
    }

    @Implementation
    protected synchronized void requestRender() {
        int measuredWidth = view.getMeasuredWidth(), measuredHeight = view.getMeasuredHeight();
        if (renderer == null || measuredWidth == 0 || measuredHeight == 0) {
            return;
        }
        if (!created) {
            renderer.onSurfaceCreated(null, null);
            created = true;
        }
        if (measuredWidth != width || measuredHeight != height) {
            width = measuredWidth;
            height = measuredHeight;
            renderer.onSurfaceChanged(null, width, height);
        }
        for (Runnable event = events.poll(); event != null; event = events.poll()) {
            event.run();
        }
        renderer.onDrawFrame(null);
    }
}
