// Stand-in for the Flutter embedding: hands out SurfaceTextures that Dart shows as Texture widgets by id.
package io.flutter.view;

import android.graphics.SurfaceTexture;

public interface TextureRegistry {
    SurfaceTextureEntry createSurfaceTexture();

    interface SurfaceTextureEntry {
        SurfaceTexture surfaceTexture();

        long id();

        /** Unregisters the texture and releases its SurfaceTexture. */
        void release();
    }
}
