/*
 * Each message, whatever its content, plays the current card's voice and raises primaryOffset by
 * one; WordCardsDialogListener checks that count before sending more.
 */
package com.melravan.norrazo.activity;

import android.os.Handler;
import android.os.Message;

class WordCardsHandler extends Handler {
  final WordCardsActivity activity;

  WordCardsHandler(WordCardsActivity paramWordCardsActivity)
  {
    activity = paramWordCardsActivity;
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    activity.currentCardView.playVoice();
    activity.primaryOffset++;
  }
}
