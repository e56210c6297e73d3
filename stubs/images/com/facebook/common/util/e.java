// Stand-in for the image library's Uri helper (an obfuscated build that no registry serves).
package com.facebook.common.util;

import android.net.Uri;

public final class e {
    private e() {
    }

    /** The Uri of a drawable resource of this app, such as "res:/2130837504". */
    public static Uri a(int resourceId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
    }
}
