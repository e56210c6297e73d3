// Stand-in for the image library's entry point: gives a new controller builder.
package com.facebook.drawee.a.a;

public final class b_2 {
    private b_2() {
    }

    public static d a() {
        return new d();
    }
}
