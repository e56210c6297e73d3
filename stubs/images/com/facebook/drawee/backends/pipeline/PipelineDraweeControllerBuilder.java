// Stand-in for the image library's controller builder: builds the controller for one image request.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;

public final class PipelineDraweeControllerBuilder extends AbstractDraweeControllerBuilder {
    private Uri request;
    private PipelineDraweeController oldController;

    public PipelineDraweeControllerBuilder setImageRequest(Uri request) {
        this.request = request;
        return this;
    }

    public PipelineDraweeControllerBuilder setOldController(PipelineDraweeController oldController) {
        this.oldController = oldController;
        return this;
    }

    /** The controller; the old one is kept when it already shows the same image. */
    public PipelineDraweeController build() {
        // The library reuses any old controller; this stub reuses only same-image ones.
        return oldController != null && oldController.uri.equals(request) ? oldController : new PipelineDraweeController(request);
    }
}
