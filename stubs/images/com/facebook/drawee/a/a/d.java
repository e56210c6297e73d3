// Stand-in for the image library's controller builder: builds the controller for one image request.
package com.facebook.drawee.a.a;

import android.net.Uri;

public final class d extends com.facebook.drawee.c.b_2 {
    private Uri request;
    private c oldController;

    public d a(Uri request) {
        this.request = request;
        return this;
    }

    public d a(c oldController) {
        this.oldController = oldController;
        return this;
    }

    /** The controller; the old one is kept when it already shows the same image. */
    public c c() {
        return oldController != null && oldController.uri.equals(request) ? oldController : new c(request);
    }
}
