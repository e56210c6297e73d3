// Stand-in for the cards library's card header: a title and a layout that the card view inflates and hands to a(View).
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    public String A;
    public final int innerLayout;

    public i(Context context, int innerLayout) {
        this.innerLayout = innerLayout;
    }

    public void a(String title) {
        A = title;
    }

    /** Fills the inflated header view; subclasses do the work. */
    public void a(View view) {
    }
}
