// Stand-in for the image library's image view: shows a drawable resource at once, and loads any other
// Uri off the main thread, showing the image when it arrives (the layout's image until then).
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private PipelineDraweeController controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PipelineDraweeController getController() {
        return controller;
    }

    public void setController(final PipelineDraweeController controller) {
        this.controller = controller;
        // A null controller throws here, unlike the library, which takes null and shows no image.
        if ("res".equals(controller.uri.getScheme())) {
            setImageResource(Integer.parseInt(controller.uri.getLastPathSegment()));
            return;
        }
        new Thread(() -> {
            try (InputStream in = new URL(controller.uri.toString()).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (this.controller == controller)
                        setImageBitmap(bitmap);
                });
            } catch (IOException ex) {
                Log.w("SimpleDraweeView", "image not loaded: " + controller.uri, ex);
            }
        }).start();
    }
}
