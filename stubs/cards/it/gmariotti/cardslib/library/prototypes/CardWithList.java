// Stand-in for the cards library's card with a list: a header and one row view per row, built by init().
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    public CardHeader cardHeader;
    public List<ListObject> cardRows;

    public CardWithList(Context context) {
        super(context);
    }

    public void init() {
        cardHeader = initCardHeader();
        initCard();
        cardRows = initChildren();
    }

    /** A card option that the callers set; this stand-in draws nothing for it. */
    protected void a(boolean option) {
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract int getChildLayoutId();

    public abstract View setupChildView(ListObject row, View view);

    /** A row of the list. */
    public interface ListObject {
    }

    /** A row's tap listener. */
    public interface OnItemClickListener {
        void onItemClick(ListObject row);
    }

    /** A row of a parent card, with its tap listener. */
    public static class DefaultListObject implements ListObject {
        public final Card parentCard;
        public OnItemClickListener listener;

        public DefaultListObject(Card parentCard) {
            this.parentCard = parentCard;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }
}
