/*
 * Reads the GPU's GL_MAX_TEXTURE_SIZE by building a throwaway EGL setup: initialize the default
 * display, choose one RGB pbuffer-capable config, create a 64x64 pbuffer surface and a context,
 * make them current, query the limit, then unbind and tear everything down. getMaxTextureSize
 * picks the EGL14 and GLES 2.0 path on API 17 and later, and the EGL10 and GLES 1.x path below
 * that. It yields 0 when no config matches or a call throws.
 */
package unnamed;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Build;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EglUtils {

  /**
   * Uses the javax.microedition.khronos EGL10 bindings with a GLES 1.x context, so it also runs
   * below API 17, where android.opengl.EGL14 does not exist.
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public static int queryMaxTextureSizeEgl10() {
    final EGL10 egl = (EGL10) EGLContext.getEGL();

    final EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

    // The call requires a version output array, but its contents are never read.
    egl.eglInitialize(display, new int[2]);

    // Key/value pairs ended by EGL_NONE: an RGB color buffer at level 0 that supports pbuffer
    // surfaces.
    final int[] attribList = new int[]{
            EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
            EGL10.EGL_LEVEL, 0,
            EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
            EGL10.EGL_NONE
    };

    final EGLConfig[] configs = new EGLConfig[1];
    final int[] numConfigs = new int[1];
    egl.eglChooseConfig(display, attribList, configs, 1, numConfigs);

    // With no matching config, no surface or context can be made, so the display is terminated and
    // 0 is returned before anything else is allocated.
    if (numConfigs[0] == 0) {
      egl.eglTerminate(display);
      return 0;
    }

    final EGLConfig config = configs[0];
    // glGetIntegerv needs a current context, and a context needs a surface; a small offscreen
    // pbuffer provides one without any window.
    final EGLSurface surface = egl.eglCreatePbufferSurface(display, config, new int[]{
            EGL10.EGL_WIDTH, 64,
            EGL10.EGL_HEIGHT, 64,
            EGL10.EGL_NONE
    });
    // Client version 1 matches the GLES10 query below.
    final EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                                                    new int[]{
                                                            EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
                                                            EGL10.EGL_NONE
                                                    });


    egl.eglMakeCurrent(display, surface, surface, context);

    final int[] maxSize = new int[1];
    GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

    // Unbinding first means the surface and context are no longer current when destroyed, so they
    // are released at once rather than deferred; the display is terminated last.
    egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                       EGL10.EGL_NO_CONTEXT);
    egl.eglDestroySurface(display, surface);
    egl.eglDestroyContext(display, context);
    egl.eglTerminate(display);

    return maxSize[0];
  }

  /**
   * Same sequence through android.opengl.EGL14, which needs API 17, with the config restricted to
   * ES2-renderable and a version 2 context to match the GLES20 query.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public static int queryMaxTextureSizeEgl14() {
    final android.opengl.EGLDisplay display = android.opengl.EGL14.eglGetDisplay(android.opengl.EGL14.EGL_DEFAULT_DISPLAY);

    final int[] version = new int[2];
    // Major and minor versions land in slots 0 and 1 of one array that is otherwise unused.
    android.opengl.EGL14.eglInitialize(display, version, 0, version, 1);

    final int[] attribList = new int[]{
            android.opengl.EGL14.EGL_COLOR_BUFFER_TYPE, android.opengl.EGL14.EGL_RGB_BUFFER,
            android.opengl.EGL14.EGL_LEVEL, 0,
            android.opengl.EGL14.EGL_RENDERABLE_TYPE, android.opengl.EGL14.EGL_OPENGL_ES2_BIT,
            android.opengl.EGL14.EGL_SURFACE_TYPE, android.opengl.EGL14.EGL_PBUFFER_BIT,
            android.opengl.EGL14.EGL_NONE
    };

    final android.opengl.EGLConfig[] configs = new android.opengl.EGLConfig[1];
    final int[] numConfigs = new int[1];
    android.opengl.EGL14.eglChooseConfig(display, attribList, 0,
                                         configs, 0, 1,
                                         numConfigs, 0);

    if (numConfigs[0] == 0) {
      android.opengl.EGL14.eglTerminate(display);
      return 0;
    }

    final android.opengl.EGLConfig config = configs[0];
    final android.opengl.EGLSurface surface = android.opengl.EGL14.eglCreatePbufferSurface(display, config, new int[]{
                                                                                                  android.opengl.EGL14.EGL_WIDTH, 64,
                                                                                                  android.opengl.EGL14.EGL_HEIGHT, 64,
                                                                                                  android.opengl.EGL14.EGL_NONE
                                                                                          }, 0);
    final android.opengl.EGLContext context = android.opengl.EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
                                                    new int[]{
                                                            EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                                                            EGL14.EGL_NONE
                                                    }, 0);


    android.opengl.EGL14.eglMakeCurrent(display, surface, surface, context);

    final int[] maxSize = new int[1];
    android.opengl.GLES20.glGetIntegerv(android.opengl.GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);

    android.opengl.EGL14.eglMakeCurrent(display, android.opengl.EGL14.EGL_NO_SURFACE, android.opengl.EGL14.EGL_NO_SURFACE,
                       android.opengl.EGL14.EGL_NO_CONTEXT);
    android.opengl.EGL14.eglDestroySurface(display, surface);
    android.opengl.EGL14.eglDestroyContext(display, context);
    android.opengl.EGL14.eglTerminate(display);

    return maxSize[0];
  }

  /**
   * Dispatches on SDK level and turns any Exception, logged at debug level, into 0, so 0 means the
   * size could not be determined.
   */
  public static int getMaxTextureSize() {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        return queryMaxTextureSizeEgl14();
      } else {
        return queryMaxTextureSizeEgl10();
      }
    } catch (Exception e) {
      android.util.Log.d("EglUtils", "getMaxTextureSize: ", e);
    }
    return 0;
  }

}
