// Stand-in for the image library's controller: the image that a SimpleDraweeView shows.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

public final class PipelineDraweeController {
    public final Uri uri;

    PipelineDraweeController(Uri uri) {
        this.uri = uri;
    }
}
