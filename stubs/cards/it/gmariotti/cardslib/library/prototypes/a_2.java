// Stand-in for the cards library's card with a list: a header and one row view per row, built by A().
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    public i cardHeader;
    public List<c> cardRows;

    public a_2(Context context) {
        super(context);
    }

    public void A() {
        cardHeader = a();
        b();
        cardRows = c();
    }

    /** A card option that the callers set; this stand-in draws nothing for it. */
    protected void a(boolean option) {
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c> c();

    public abstract int d();

    public abstract View a(c row, View view);

    /** A row of the list. */
    public interface c {
    }

    /** A row's tap listener. */
    public interface d {
        void a(c row);
    }

    /** A row of a parent card, with its tap listener. */
    public static class a_3 implements c {
        public final b_2 parentCard;
        public d listener;

        public a_3(b_2 parentCard) {
            this.parentCard = parentCard;
        }

        public void a(d listener) {
            this.listener = listener;
        }
    }
}
