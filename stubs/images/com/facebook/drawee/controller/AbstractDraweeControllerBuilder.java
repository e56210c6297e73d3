// Stand-in for the image library's base controller builder.
package com.facebook.drawee.controller;

public abstract class AbstractDraweeControllerBuilder {
    /** A flag that the callers turn off; this stand-in has no behaviour behind it. */
    public boolean d_3;
}
