/*
 * Builds an OpenGL ES 2 EGL context whose window surface sits on a SurfaceTexture, doing all setup
 * in the constructor. makeCurrent binds the context, display and surface to the calling thread,
 * and releaseCurrent unbinds them. destroy unbinds, then frees the surface, texture, context and
 * display in that order. After destroy, the instance cannot be made current again.
 */
package com.evernote.android.pagecam

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

internal class EglHelper {

    private val egl: EGL10

    private val display: EGLDisplay

    private val context: EGLContext

    private val surfaceTexture: SurfaceTexture

    private val surface: EGLSurface

    init {
        // EGL attribute lists are key/value pairs ended by EGL_NONE. This list asks for an ES 2
        // client context.
        val contextAttrList = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE)

        // Asks for an ES 2 renderable config with 8 bits for each RGBA channel.
        val configAttrList = intArrayOf(
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_NONE
        )

        egl = EGLContext.getEGL() as EGL10
        PageCamEglLog.logger.debug("EglHelper constructor - got EGL")

        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
        PageCamEglLog.logger.debug("EglHelper constructor - got display")

        val version = IntArray(2)
        // version receives the EGL major and minor version numbers.
        egl.eglInitialize(display, version)

        PageCamEglLog.logger.debug("EglHelper constructor - EGL initialized")

        val config = arrayOfNulls<EGLConfig>(1)
        val config_size = IntArray(1)
        // Only the first matching config is kept, and it is used for both the context and the
        // surface, so the two stay compatible.
        egl.eglChooseConfig(display, configAttrList, config, 1, config_size)
        PageCamEglLog.logger.debug("EglHelper constructor - chose config")

        context = egl.eglCreateContext(display, config[0], EGL10.EGL_NO_CONTEXT, contextAttrList)
        PageCamEglLog.logger.debug("EglHelper constructor - context created")

        // The SurfaceTexture is created with texture name 0 and serves only as the native window
        // behind the EGL surface.
        surfaceTexture = SurfaceTexture(0)
        PageCamEglLog.logger.debug("EglHelper constructor - created surface texture")

        surface = egl.eglCreateWindowSurface(display, config[0], surfaceTexture, null)
        PageCamEglLog.logger.debug("EglHelper constructor - created window surface")
    }

    fun destroy() {
        // Unbinds first, so the surface and context are no longer current when they are destroyed
        // below.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
        egl.eglDestroySurface(display, surface)
        surfaceTexture.release()
        egl.eglDestroyContext(display, context)
        // The display is terminated and every field is a val, so a new EglHelper is needed for any
        // further GL work.
        egl.eglTerminate(display)
    }

    /**
     * Unbinds the context from the calling thread without freeing anything, so makeCurrent can
     * bind it again later.
     */
    fun releaseCurrent() = egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)

    /**
     * Returns true at once when this context and display are already current and this surface is
     * both the read and the draw target. Otherwise it returns the result of eglMakeCurrent,
     * logging only on failure.
     */
    fun makeCurrent(): Boolean {
        PageCamEglLog.logger.debug("EglHelper setEAGLContext - called")

        // All four checks must hold. A thread bound to another surface or context falls through to
        // eglMakeCurrent.
        val isCurrent = context == egl.eglGetCurrentContext() && display == egl.eglGetCurrentDisplay() && surface == egl.eglGetCurrentSurface(EGL10.EGL_READ) && surface == egl.eglGetCurrentSurface(EGL10.EGL_DRAW)

        PageCamEglLog.logger.debugFormat("EglHelper setEAGLContext - is current context %b", isCurrent)

        if (isCurrent) {
            return true
        }

        val makeCurrent = egl.eglMakeCurrent(display, surface, surface, context)

        if (!makeCurrent) {
            PageCamEglLog.logger.debugFormat("EglHelper setEAGLContext - make current %b", makeCurrent)
        }

        return makeCurrent
    }
}
