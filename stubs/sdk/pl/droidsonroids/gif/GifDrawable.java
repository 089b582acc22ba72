// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif.GifDrawable): decodes the GIF with Glide 3's
// pure-Java GIF decoder, shows one frame at a time on the main looper after each frame's own delay, and calls the
// AnimationListeners each time a loop of the animation ends. Like the real one it starts playing when made.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends Drawable implements Animatable {

    private final GifDecoder decoder;
    private final int width;
    private final int height;
    private final int loopCount;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<AnimationListener>();
    private Bitmap frame;
    private boolean running;
    private int loopsDone;

    /**
     * Each frame is decoded on the main thread in this callback; android-gif-drawable decodes on
     * its own background thread.
     */
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            showNextFrame();
            if (decoder.getCurrentFrameIndex() == 0) {
                loopsDone++;
                for (AnimationListener l : listeners) {
                    l.onAnimationCompleted();
                }
                if (loopCount > 0 && loopsDone >= loopCount) {
                    running = false;
                }
            }
            scheduleNext();
        }
    };

    public GifDrawable(Resources res, int id) throws IOException {
        // The whole resource is read into memory; android-gif-drawable opens it through a file
        // descriptor.
        byte[] data = readAll(res.openRawResource(id));
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() <= 0) {
            throw new IOException("resource " + id + " is not a GIF");
        }
        decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int w, int h, Bitmap.Config config) {
                // A new bitmap for each frame, none given back; android-gif-drawable draws every
                // frame into one kept bitmap.
                return Bitmap.createBitmap(w, h, config);
            }

            @Override
            public void release(Bitmap bitmap) {
            }
        });
        decoder.setData(header, data);
        width = header.getWidth();
        height = header.getHeight();
        loopCount = decoder.getLoopCount();
        showNextFrame();
        start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void showNextFrame() {
        decoder.advance();
        Bitmap next = decoder.getNextFrame();
        if (next != null) {
            frame = next;
        }
        invalidateSelf();
    }

    private void scheduleNext() {
        handler.removeCallbacks(nextFrame);
        if (running) {
            handler.postDelayed(nextFrame, Math.max(decoder.getDelay(decoder.getCurrentFrameIndex()), 10));
        }
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            loopsDone = 0;
            scheduleNext();
        }
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Stops at the frame shown; start() goes on from there. */
    public void pause() {
        stop();
    }

    /** Shows the frame that plays at the given time (ms) of the loop. */
    public void seekTo(int position) {
        decoder.resetFrameIndex();
        showNextFrame();
        int elapsed = decoder.getDelay(0);
        // each frame is drawn over the one before, so the frames up to the wanted one are all decoded
        while (elapsed <= position && decoder.getCurrentFrameIndex() < decoder.getFrameCount() - 1) {
            showNextFrame();
            elapsed += decoder.getDelay(decoder.getCurrentFrameIndex());
        }
        scheduleNext();
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame != null) {
            canvas.drawBitmap(frame, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
