// Stand-in for the image library's entry point: gives a new controller builder.
package com.facebook.drawee.backends.pipeline;

public final class Fresco {
    private Fresco() {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        // No Fresco.initialize is needed here; the library fails without it.
        return new PipelineDraweeControllerBuilder();
    }
}
