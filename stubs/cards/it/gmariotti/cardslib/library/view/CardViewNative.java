// Stand-in for the cards library's card view: shows a card's header and rows, and hands row taps to the row's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return card;
    }

    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headerView = inflater.inflate(card.cardHeader.innerLayout, this, false);
        card.cardHeader.a(headerView);
        addView(headerView);
        for (final a_2.c row : card.cardRows) {
            View rowView = card.a(row, inflater.inflate(card.d(), this, false));
            if (row instanceof a_2.a_3 && ((a_2.a_3) row).listener != null)
                rowView.setOnClickListener(v -> ((a_2.a_3) row).listener.a(row));
            addView(rowView);
        }
    }

    /** Replaces the shown card. */
    public void a(a_2 card) {
        setCard(card);
    }
}
