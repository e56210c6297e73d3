// Stand-in for the cards library's card view: shows a card's header and rows, and hands row taps to the row's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
    private CardWithList card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CardWithList getCard() {
        return card;
    }

    public void setCard(CardWithList card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headerView = inflater.inflate(card.cardHeader.innerLayout, this, false);
        card.cardHeader.setupInnerViewElements(headerView);
        addView(headerView);
        for (final CardWithList.ListObject row : card.cardRows) {
            View rowView = card.setupChildView(row, inflater.inflate(card.getChildLayoutId(), this, false));
            if (row instanceof CardWithList.DefaultListObject && ((CardWithList.DefaultListObject) row).listener != null)
                rowView.setOnClickListener(v -> ((CardWithList.DefaultListObject) row).listener.onItemClick(row));
            addView(rowView);
        }
    }

    /** Replaces the shown card. */
    public void replaceCard(CardWithList card) {
        setCard(card);
    }
}
