// Stand-in for the image library's controller: the image that a SimpleDraweeView shows.
package com.facebook.drawee.a.a;

import android.net.Uri;

public final class c {
    public final Uri uri;

    c(Uri uri) {
        this.uri = uri;
    }
}
