// Stand-in for net.frakbot:jumpingbeans (JumpingBeans), which no registry serves. Only the
// members the app calls.
package net.frakbot.jumpingbeans;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Appends three dots to a TextView's text and animates them: they appear one after another, then
 * start over, until {@link #stopJumping()} leaves the text with all three dots.
 */
public class JumpingBeans {
    private static final String DOTS = "...";
    private static final int LOOP_MS = 1300;
    /** The running beans of each TextView; a new build replaces them. */
    private static final Map<TextView, JumpingBeans> RUNNING = new WeakHashMap<>();

    private final TextView textView;
    private final CharSequence text;
    private final ValueAnimator animator;

    private JumpingBeans(TextView textView, CharSequence text) {
        this.textView = textView;
        this.text = text;
        animator = ValueAnimator.ofInt(0, DOTS.length() + 1);
        animator.setDuration(LOOP_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showDots(Math.min(DOTS.length(), (Integer) animation.getAnimatedValue()));
            }
        });
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    private void showDots(int visible) {
        SpannableStringBuilder s = new SpannableStringBuilder(text).append(DOTS);
        if (visible < DOTS.length()) {
            // Hidden dots stay in the text (transparent) so the text keeps its width.
            s.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), text.length() + visible, s.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(s);
    }

    /** Stops the dots, leaving all three shown; a no-op once stopped. */
    public void stopJumping() {
        if (!animator.isStarted()) {
            return;
        }
        if (RUNNING.get(textView) == this) {
            RUNNING.remove(textView);
        }
        animator.cancel();
        showDots(DOTS.length());
    }

    public static class Builder {
        private final TextView textView;
        private boolean dots;

        Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder appendJumpingDots() {
            dots = true;
            return this;
        }

        public JumpingBeans build() {
            JumpingBeans running = RUNNING.remove(textView);
            if (running != null) {
                running.stopJumping();
            }
            CharSequence text = textView.getText() == null ? "" : textView.getText();
            if (dots && text.toString().endsWith(DOTS)) {
                text = text.subSequence(0, text.length() - DOTS.length());
            }
            JumpingBeans beans = new JumpingBeans(textView, text);
            if (dots) {
                beans.showDots(0);
                beans.animator.start();
                RUNNING.put(textView, beans);
            } else {
                textView.setText(text);
            }
            return beans;
        }
    }
}
