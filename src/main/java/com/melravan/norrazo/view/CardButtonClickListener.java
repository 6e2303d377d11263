/*
 * Forwards clicks on a card's option button to the card's CardButtonListener, and ignores them
 * while none is set.
 */
package com.melravan.norrazo.view;

import android.view.View;

class CardButtonClickListener implements View.OnClickListener {
    final MainCardView card;
	@Override
	public void onClick(View v) {
		if (card.clickListener != null) {
			// button clicked
			card.clickListener.onButtonClick(card);
		}
	}

    CardButtonClickListener(MainCardView maincardview) {
        card = maincardview;
    }
}
