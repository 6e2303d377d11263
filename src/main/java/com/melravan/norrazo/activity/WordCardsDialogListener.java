/*
 * When a word card finishes playing, a message goes to the activity's handler one second later,
 * but only while primaryOffset is below 1 and the handler exists.
 */
package com.melravan.norrazo.activity;

import com.melravan.norrazo.view.WordCardView;

class WordCardsDialogListener
  implements WordCardView.OnPlayCompleteListener
{
  final WordCardsActivity.CardPagerAdapter adapter;

  WordCardsDialogListener(WordCardsActivity.CardPagerAdapter paramCardPagerAdapter)
  {
    adapter = paramCardPagerAdapter;
  }

  @Override
  public void onPlayComplete()
  {
    // WordCardsHandler raises primaryOffset on each message, so starting from 0 only one delayed
    // replay is sent.
    if ((adapter.activity.primaryOffset < 1) && (adapter.activity.handler != null))
      adapter.activity.handler.sendEmptyMessageDelayed(0, 1000L);
  }
}
