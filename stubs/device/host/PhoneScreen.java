/*
 * Stand-in for the phone's display: Robolectric gives a TextureView no surface, so this shadow
 * lends it one and shows what the video decoder last rendered (see Phone). It is the host's
 * part, not the app's.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;

@Implements(TextureView.class)
public class PhoneScreen extends ShadowTextureView {
    @RealObject
    private TextureView realView;
    private SurfaceTexture texture;

    @Implementation
    protected boolean isAvailable() {
        return texture != null;
    }

    @Implementation
    protected Bitmap getBitmap(Bitmap bitmap) {
        if (texture != null && bitmap != null) {
            bitmap.eraseColor(Phone.pictureColor());
        }
        return bitmap;
    }

    /** What the screen shows where the view is: the decoded picture. */
    @Implementation
    protected void draw(Canvas canvas) {
        if (texture != null) {
            canvas.drawColor(Phone.pictureColor());
        }
    }

    /** The view gets its surface, as when the compositor first draws it. */
    void attach() {
        texture = new SurfaceTexture(0);
        realView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, realView.getWidth(), realView.getHeight());
    }

    /** A decoded frame reached the surface. */
    void frameShown() {
        if (texture != null) {
            realView.getSurfaceTextureListener().onSurfaceTextureUpdated(texture);
        }
    }

    void detach() {
        if (texture != null) {
            // As on a device: true from the listener means the view releases the texture.
            if (realView.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture)) {
                texture.release();
            }
            texture = null;
        }
    }
}
