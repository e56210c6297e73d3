// Stand-in for the image library's Uri helper.
package com.facebook.common.util;

import android.net.Uri;

public final class UriUtil {
    private UriUtil() {
    }

    /** The Uri of a drawable resource of this app, such as "res:/2130837504". */
    public static Uri getUriForResourceId(int resourceId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
    }
}
