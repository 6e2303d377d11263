/*
 * Finds the space-delimited word under a finger-down and hands it to a listener on long press.
 * Every touch event first goes to a GestureDetector. On ACTION_DOWN, while a listener is set,
 * onTouchEvent walks the laid-out text character by character, keeps the characters of the line
 * under the touch, and stores in selectedText the word whose span contains the touch x. The
 * detector's long-press callback runs after that scan has finished, so it delivers the text chosen
 * by the latest down event.
 */
package com.melravan.norrazo.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melravan.norrazo.utils.Logger;

public class ClickerTextView extends TextView implements GestureDetector.OnGestureListener {

    private Context context;
    private GestureDetector gestureDetector;
    private TextLongClickListener listener;
    /**
     * Null until a down lands on text. A down outside every line, or before layout exists, leaves
     * the previous value in place.
     */
    private String selectedText;

    public ClickerTextView(Context context) {
        super(context);
        init(context);
    }

    public ClickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClickerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector must see ACTION_DOWN to arm its long-press timer; the scan below then fills
        // selectedText before that timer can fire.
        gestureDetector.onTouchEvent(event);
        if(listener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Layout layout = this.getLayout();
                    if (layout == null) {
                        break;
                    }

                    String sentencestr = "";
                    int charEnd=0,charStart=0;
                    // charcount indexes the whole text and keeps growing across lines. charEnd
                    // counts only the characters gathered from the touched line, and charStart
                    // marks where the current word begins within them.
                    int charcount = 0;
                    int line, start, end;
                    outer:
                    for (line = 0; line < layout.getLineCount(); line++) {
                        start = layout.getLineTop(line);
                        end = layout.getLineBottom(line);
                        int count=layout.getLineEnd(line)-layout.getLineStart(line);
                        int char_start=0;
                        int char_end=0;
                        for(int k=0;k<count;k++){
                            try {
                                char_start=(int) layout.getPrimaryHorizontal(charcount);
                                char_end=(int) layout.getPrimaryHorizontal(charcount+1);
                                if(char_end==0)
                                    char_end=layout.getWidth();
                                int char1 = getText().charAt(charcount);
                                String ListText=String.valueOf((char) char1);

                                int posX = (int) event.getX();
                                int posY = (int) event.getY();
                                // A line matches when the touch y lies in (top, bottom];
                                // characters of other lines are skipped but still advance
                                // charcount.
                                if (start < posY && end >= posY) {
                                    charEnd++;
                                    sentencestr+=ListText;

                                    // Each space left of the touch x moves the word start to just
                                    // after that space.
                                    if(char_start<posX && ListText.equals(" "))
                                        charStart=charEnd;
                                    // For line "ab cd ef" touched inside "cd": the space at index
                                    // 2 sets charStart = 3, and the next space right of x ends the
                                    // scan with substring(3, 6) = "cd ". The closing space is
                                    // included. On the last word the line end closes it instead.
                                    if((char_start>posX && ListText.equals(" ")) || charEnd == count) {
                                        this.selectedText = sentencestr.substring(charStart, charEnd);
                                        break outer;
                                    }

                                }
                                charcount++;

                            } catch (Exception e) {

                                Logger.log(e.toString());
                            }
                        }

                    }
                    break;
                default:
                    break;
            }
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if(listener != null) {
            // selectedText may be null or stale here, as described on the field.
            listener.onTextLongClick(this, selectedText);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void setOnTextLongClickListener(TextLongClickListener listener) {
        this.listener = listener;
    }

    public interface TextLongClickListener {
        void onTextLongClick(View view, String sentence);
    }

    private void init(Context context) {
        this.context = context;

        gestureDetector = new GestureDetector(context,this);
        setClickable(true);
    }
}
