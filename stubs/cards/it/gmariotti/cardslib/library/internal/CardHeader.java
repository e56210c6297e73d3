// Stand-in for the cards library's card header: a title and a layout that the card view inflates and hands to setupInnerViewElements.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    public String mTitle;
    public final int innerLayout;

    public CardHeader(Context context, int innerLayout) {
        // The context is dropped here; the library's header keeps it.
        this.innerLayout = innerLayout;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Fills the inflated header view; subclasses do the work. */
    public void setupInnerViewElements(View view) {
    }
}
