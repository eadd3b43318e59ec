// Stand-in for the Flutter embedding: the engine's texture registry (textures are made but never composited).
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;

import io.flutter.view.TextureRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FlutterRenderer implements TextureRegistry {
    private final AtomicLong nextTextureId = new AtomicLong(0L);
    /** Stand-in only: the registered textures by id, until released. */
    public final Map<Long, SurfaceTextureEntry> entries = new ConcurrentHashMap<>();

    @Override
    public SurfaceTextureEntry createSurfaceTexture() {
        final SurfaceTexture texture = new SurfaceTexture(0);
        final long id = nextTextureId.getAndIncrement();
        SurfaceTextureEntry entry = new SurfaceTextureEntry() {
            @Override
            public SurfaceTexture surfaceTexture() {
                return texture;
            }

            @Override
            public long id() {
                return id;
            }

            @Override
            public void release() {
                entries.remove(id);
                texture.release();
            }
        };
        entries.put(id, entry);
        return entry;
    }
}
