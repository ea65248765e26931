/*
 * Shows a text tip in a PopupWindow beside an anchor view, with a small arrow view on the side
 * facing the anchor. The constructor inflates the layout, wires the text and close-button clicks,
 * and picks the arrow view and enter/exit animation from the direction. show() defers to the
 * anchor's message queue, measures the popup, positions it through findSuitableLocation and
 * displays it. show(delay, time) drives the same show and dismiss through a Timer. The isShowing
 * flag and the timer are shared state that dismiss() and the dismiss listener both reset.
 */
package com.bridevo.mocar.ui.theme.theme;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bridevo.mocar.ui.theme.R;

import java.util.Timer;
import java.util.TimerTask;

public class TipPopupWindow extends ContextWrapper {
    /**
     * Direction values name the side of the anchor where the popup appears; the arrow sits on the
     * opposite side of the popup.
     */
    public static final int UP = 0;
    public static final int DOWN = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;

    private View.OnClickListener contentOnClickListener;
    private Timer timer;
    private final PopupWindow menu;
    private View.OnClickListener closeClickListener = null;
    private final View anchor;
    private final View popupView;
    private final TextView textView;
    private boolean isAbove;
    private View tipUpView;
    private View tipView;
    private Context context;
    private final View closeButton;
    private int direction;
    boolean isShowing =false;

    public TipPopupWindow(Context context, View anchorView, CharSequence text, int direction) {
        super(context);
        this.context = context;
        this.anchor = anchorView;
        this.direction = direction;
        menu = new PopupWindow(context);
        menu.setBackgroundDrawable(null);

        popupView = LayoutInflater.from(context).inflate(R.layout.popup_layout, null);
        closeButton = popupView.findViewById(R.id.image);
        textView = ((TextView) popupView.findViewById(R.id.text));
        textView.setText(text);
        // Text clicks are forwarded only when a content listener has been set; otherwise they do
        // nothing.
        textView.setOnClickListener(v -> {
            if(contentOnClickListener != null)
                contentOnClickListener.onClick(v);
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a custom listener the close button dismisses the popup; a custom
                // listener replaces that, so it must call dismiss() itself if the popup should
                // close.
                if(closeClickListener == null)
                    dismiss();
                else
                    closeClickListener.onClick(v);
            }
        });

        menu.setContentView(popupView);
        menu.setOutsideTouchable(true);

        // Any direction other than the four constants leaves tipView null, so the setVisibility
        // call below throws NullPointerException.
        switch (direction) {
            case UP:
                tipView = popupView.findViewById(R.id.popup_tip_down);
                menu.setAnimationStyle(R.style.popup_anim_above);
                break;
            case DOWN:
                tipView = popupView.findViewById(R.id.popup_tip_up);
                menu.setAnimationStyle(R.style.popup_anim_below);
                break;
            case LEFT:
                tipView = popupView.findViewById(R.id.popup_tip_right);
                menu.setAnimationStyle(R.style.popup_anim_left);
                break;
            case RIGHT:
                tipView = popupView.findViewById(R.id.popup_tip_left);
                menu.setAnimationStyle(R.style.popup_anim_right);
                break;
        }
        tipView.setVisibility(View.VISIBLE);

        // Covers dismissals that don't go through dismiss(), such as outside touches, keeping
        // isShowing and the pending timer tasks in step.
        menu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowing = false;
                if(timer != null)
                    timer.cancel();
            }
        });
    }

    public void setContentOnClickListener(View.OnClickListener contentOnClickListener) {
        this.contentOnClickListener = contentOnClickListener;
    }

    /**
     * Delay and time are in milliseconds; with delay 500 and time 3000 the tip appears at 500 ms
     * and is dismissed at 3500 ms. Timer tasks run on a background thread, so each hops to the UI
     * thread through the context, which must be an Activity or the cast fails.
     */
    public void show(int delay, int time) {
        timer = new Timer();
        TimerTask hideTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });

            }
        };

        TimerTask showTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                });
            }
        };
        timer.schedule(showTask, delay);
        timer.schedule(hideTask, delay + time);
    }


    public void hideCloseButton(){
        closeButton.setVisibility(View.GONE);
    }

    public void setOnCloseClickListener(View.OnClickListener listener){
        this.closeClickListener = listener;
    }


    public void show() {
        // Posting to the anchor runs the placement after pending layout, so the anchor's size and
        // window location are valid. isShowing stays false until this runnable has run.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                int[] locations = new int[2];
                findSuitableLocation(locations);
                menu.showAtLocation(anchor, Gravity.NO_GRAVITY,
                        locations[0], locations[1]);
                isShowing = true;
            }
        });
    }

    public void dismiss(){
        if(timer != null)
            timer.cancel();
        menu.dismiss();
        isShowing = false;
    }

    /**
     * Writes window coordinates for the popup's top-left corner into locations, using the anchor's
     * bounds and the popup's measured size.
     */
    private void findSuitableLocation(int[] locations) {
        int[] anchorLocations = new int[2];
        anchor.getLocationInWindow(anchorLocations);

        Rect anchorLocation = new Rect(anchorLocations[0], anchorLocations[1],
                anchorLocations[0] + anchor.getWidth(),
                anchorLocations[1] + anchor.getHeight());

        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;

        int height = 0;
        int width = 0;
        if (popupView != null) {
            // AT_MOST with the display size lets a wrap_content layout take its natural size,
            // capped at the screen.
            popupView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec
                    .makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
            // popup view is measured, we can get width and height safely.
            height = popupView.getMeasuredHeight();
            width = popupView.getMeasuredWidth();
        }
        switch (direction){
            case UP:
                // Centers horizontally over the anchor: an anchor from x 100 to 300 has centerX
                // 200, so a 120-wide popup starts at 140; with anchor top 400 and popup height 80
                // it starts at y 320.
                locations[0] = anchorLocation.centerX() - width/2;
                locations[1] = anchorLocation.top - height;
                break;

            case DOWN:
                locations[0] = anchorLocation.centerX() - width/2;
                locations[1] = anchorLocation.bottom;
                break;
            case LEFT:
                // Places the popup's right edge on the anchor's left edge, vertically centered on
                // the anchor.
                locations[0] = anchorLocation.left - width;
                locations[1] = anchorLocation.centerY() - height/2;
                break;

            case RIGHT:
                locations[1] = anchorLocation.centerY() - height/2;
                locations[0] = anchorLocation.right;
                break;
        }

    }

    private void setPointingPosition() {
        int[] targetLocation = new int[2];
        anchor.getLocationOnScreen(targetLocation);
        int[] tip = new int[2];
        tipView.getLocationOnScreen(tip);
        // Offset that aligns the arrow's center with the anchor's center: anchor at x 200, width
        // 100, and arrow at x 150, width 20, give 50 - 10 + 200 - 150 = 90.
        int deltaX = anchor.getWidth() / 2 - tipView.getWidth() / 2 + targetLocation[0]- tip[0];
        tipView.setTranslationX(deltaX);

    }

    public boolean isShowing() {
        return isShowing;
    }
}
