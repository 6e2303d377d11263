/*
 * Forwards ViewPager page events to WordCardsActivity: a scroll state change goes to
 * onPageScrollState, and a newly selected page stops the current card's audio before updateIndex
 * gets the page index.
 */
package com.melravan.norrazo.activity;

import android.support.v4.view.ViewPager;

class WordCardsPageListener
  implements ViewPager.OnPageChangeListener
{
  final WordCardsActivity activity;

  WordCardsPageListener(WordCardsActivity paramWordCardsActivity)
  {
    activity = paramWordCardsActivity;
  }

  @Override
  public void onPageScrollStateChanged(int paramInt)
  {
    activity.onPageScrollState(paramInt);
  }

  @Override
  public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2)
  {
  }

  @Override
  public void onPageSelected(int paramInt)
  {
    if (activity.currentCardView != null)
      activity.currentCardView.stopAudio();
    activity.updateIndex(paramInt);
  }
}
