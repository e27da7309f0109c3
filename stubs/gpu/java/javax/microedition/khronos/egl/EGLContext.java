/*
 * Part of the GPU stand-in (no machine here has a GPU): replaces the platform's EGLContext on the
 * test class path, since Robolectric loads javax.* outside its sandbox and can't shadow it, and
 * the real EGL loads native code. getEGL() gives an EGL10 that hands out one display, one config,
 * a context and a pbuffer surface and otherwise succeeds; a context's GL10 forwards glReadPixels
 * to the sandbox's GLES20 (see stubs.gpu.ShadowGpuGLES20) and does nothing else.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public abstract class EGLContext {
    private static final GL GL_INSTANCE = (GL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{GL10.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("glReadPixels")) {
                        Class<?> gles20 = Class.forName("android.opengl.GLES20", true,
                                Thread.currentThread().getContextClassLoader());
                        gles20.getMethod("glReadPixels", int.class, int.class, int.class, int.class, int.class,
                                int.class, Buffer.class).invoke(null, args);
                    }
                    // Every other GL10 call does nothing, unlike a real GL.
                    return defaultValue(method.getReturnType());
                }
            });

    private static final EGLDisplay DISPLAY = new EGLDisplay() {
    };
    private static final EGLConfig CONFIG = new EGLConfig() {
    };
    private static final EGLSurface SURFACE = new EGLSurface() {
    };
    private static final EGLContext CONTEXT = new EGLContext() {
        @Override
        public GL getGL() {
            return GL_INSTANCE;
        }
    };

    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[]{EGL10.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("eglChooseConfig")) {
                        EGLConfig[] configs = (EGLConfig[]) args[2];
                        if (configs != null && configs.length > 0) {
                            configs[0] = CONFIG;
                        }
                        ((int[]) args[4])[0] = 1;
                    }
                    Class<?> type = method.getReturnType();
                    if (type == EGLDisplay.class) return DISPLAY;
                    if (type == EGLContext.class) return CONTEXT;
                    if (type == EGLSurface.class) return SURFACE;
                    if (type == String.class) return "";
                    if (type == int.class) return EGL10.EGL_SUCCESS;
                    return defaultValue(type);
                }
            });

    private static Object defaultValue(Class<?> type) {
        // Booleans return true, so calls such as eglMakeCurrent and eglSwapBuffers report success
        // without doing anything.
        if (type == boolean.class) return true;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        return null;
    }

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    /** The GL10 that every context of the stand-in gives. */
    public static GL stubGL() {
        return GL_INSTANCE;
    }
}
