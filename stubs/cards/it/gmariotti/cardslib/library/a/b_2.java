// Stand-in for the cards library's card (an obfuscated build that no registry serves): a card made on a Context.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    private final Context context;

    public b_2(Context context) {
        this.context = context;
    }

    public Context m() {
        return context;
    }
}
