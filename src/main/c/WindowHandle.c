/*
 * WindowHandle: the native window handle (HWND) of an AWT window, through the JDK's AWT native
 * interface (jawt), for nl.ixvodex.util.WindowUtils.getHWnd on MS Windows. See the README for
 * building it into the application's bin folder.
 */
#include <jni.h>
#include <jawt.h>
#include <jawt_md.h>

JNIEXPORT jint JNICALL Java_nl_ixvodex_util_WindowUtils_getHWnd(JNIEnv *env, jclass cls, jobject window)
{
    JAWT awt;
    JAWT_DrawingSurface *ds;
    JAWT_DrawingSurfaceInfo *dsi;
    jint hWnd = 0;

    awt.version = JAWT_VERSION_1_4;
    if (JAWT_GetAWT(env, &awt) == JNI_FALSE)
        return 0;
    ds = awt.GetDrawingSurface(env, window);
    if (ds == NULL)
        return 0;
    if ((ds->Lock(ds) & JAWT_LOCK_ERROR) == 0) {
        dsi = ds->GetDrawingSurfaceInfo(ds);
        if (dsi != NULL) {
            hWnd = (jint) (INT_PTR) ((JAWT_Win32DrawingSurfaceInfo *) dsi->platformInfo)->hwnd;
            ds->FreeDrawingSurfaceInfo(dsi);
        }
        ds->Unlock(ds);
    }
    awt.FreeDrawingSurface(ds);
    return hWnd;
}
