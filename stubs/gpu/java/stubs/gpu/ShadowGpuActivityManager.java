/*
 * Part of the GPU stand-in (no machine here has a GPU): reports OpenGL ES 2.0, which GPUImage
 * asks for before it starts. Registered in robolectric.properties.
 */
package stubs.gpu;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowGpuActivityManager extends ShadowActivityManager {

    @Implementation
    @Override
    protected ConfigurationInfo getDeviceConfigurationInfo() {
        ConfigurationInfo info = new ConfigurationInfo();
        // Fixed at ES 2.0, whatever the host supports.
        info.reqGlEsVersion = 0x20000;
        return info;
    }
}
