/*
 * Builds view backgrounds with a normal and a highlighted look from settings gathered by the
 * nested Builder. Each Builder setter takes one value for both states, or two values, normal then
 * selected. build folds a uniform radius into the four corners and creates a helper holding two
 * GradientDrawables and one StateListDrawable. generateDrawable applies corners and strokes,
 * returning a RippleDrawable on Lollipop and later or the state list before it;
 * generateBitmapDrawable fills the same state list from bitmap resources. bindView sets any such
 * drawable as a view's background.
 */
package com.bridevo.mocar.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

import com.bridevo.mocar.lib.core.android.view.AndroidUiBasicsKt;

public class DrawableHelper {

    /**
     * Normal look; on Lollipop and later it is the ripple's content layer.
     */
    private GradientDrawable mNormalGradientDrawable;
    /**
     * Selected look; on Lollipop and later it is the ripple's mask, otherwise the pressed,
     * selected and checkable entry.
     */
    private GradientDrawable mSelectedGradientDrawable;
    /**
     * Shared by both generate methods, so calling both on one helper adds entries to the same
     * list.
     */
    private StateListDrawable mStateListDrawable;
    /**
     * Kept so generateDrawable can read radii and strokes after construction.
     */
    private Builder mBuilder;

    private DrawableHelper(Builder builder) {
        this.mBuilder = builder;
        initDrawable();
    }

    private void initDrawable() {
        mNormalGradientDrawable = new GradientDrawable();
        mSelectedGradientDrawable = new GradientDrawable();
        mStateListDrawable = new StateListDrawable();

        // Only shape and fill are applied at construction; corners and strokes wait for
        // generateDrawable.
        mNormalGradientDrawable.setShape(mBuilder.mNormalShape);
        mNormalGradientDrawable.setColor(mBuilder.mNormalSolidColor);
        mSelectedGradientDrawable.setShape(mBuilder.mSelectedShape);
        mSelectedGradientDrawable.setColor(mBuilder.mSelectedSolidColor);
    }

    public static void bindView(Drawable drawable, View view) {
        // setBackground exists only from Jelly Bean on; older releases need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            view.setBackground(drawable);
        } else {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
        }
    }

    /*
     *The client generates the image background resources
     *in the list to provide two states:
     * 1. The first drawable is normal and the second is selected
     * 2. A single drawable is used for both states
     */
    public Drawable generateBitmapDrawable(Context context, int... resId) {

        // Null or empty input adds no states and returns the list as it stands.
        if (null != resId && resId.length > 0) {

            int normalId = 0;
            int selectedId = 0;

            // One id serves both states; with two or more, index 0 is normal, index 1 selected and
            // the rest are ignored.
            if (resId.length == 1) {
                normalId = resId[0];
                selectedId = resId[0];
            } else {
                normalId = resId[0];
                selectedId = resId[1];
            }

            // Selected states are added before the empty state set because a StateListDrawable
            // uses the first entry that matches, and the empty set matches every state; adding it
            // first would hide the others.
            BitmapDrawable drawableSelected = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), selectedId));
            mStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawableSelected);
            mStateListDrawable.addState(new int[]{android.R.attr.state_selected}, drawableSelected);
            mStateListDrawable.addState(new int[]{android.R.attr.state_checkable}, drawableSelected);

            BitmapDrawable drawableNormal = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), normalId));
            mStateListDrawable.addState(new int[]{}, drawableNormal);

        }

        return mStateListDrawable;

    }

    public Drawable generateDrawable(Context context) {
        Drawable drawable;

        // cornerRadii takes bottomRight before bottomLeft, so these calls pass bottomRight third.
        // The two bottom corners therefore follow that parameter order.
        cornerRadii(context, mNormalGradientDrawable, mBuilder.mNormalTopLeftRadius,
                mBuilder.mNormalTopRightRadius, mBuilder.mNormalBottomRightRadius,
                mBuilder.mNormalBottomLeftRadius);
        cornerRadii(context, mSelectedGradientDrawable, mBuilder.mSelectedTopLeftRadius,
                mBuilder.mSelectedTopRightRadius, mBuilder.mSelectedBottomRightRadius,
                mBuilder.mSelectedBottomLeftRadius);

        // The normal stroke uses the builder's normal stroke colour, with its width passed through
        // getDp like the radii.
        mNormalGradientDrawable.setStroke(AndroidUiBasicsKt.getDp(mBuilder.mNormalStrokeWidth), mBuilder.mNormalStrokeColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mask stroke gets a fully transparent colour, since a ripple mask contributes
            // only through its alpha.
            mSelectedGradientDrawable.setStroke(AndroidUiBasicsKt.getDp(mBuilder.mSelectedStrokeWidth), Color.parseColor("#00000000"));
            // The ripple colour is the selected fill colour, drawn over the normal drawable as
            // content and bounded by the selected drawable as mask; the selected stroke colour is
            // not read on this path.
            drawable = new RippleDrawable(ColorStateList.valueOf(mBuilder.mSelectedSolidColor), mNormalGradientDrawable, mSelectedGradientDrawable);
        } else {
            // Same ordering as the bitmap version: pressed, selected and checkable entries first,
            // the empty catch-all state last.
            mStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, mSelectedGradientDrawable);
            mStateListDrawable.addState(new int[]{android.R.attr.state_selected}, mSelectedGradientDrawable);
            mStateListDrawable.addState(new int[]{android.R.attr.state_checkable}, mSelectedGradientDrawable);
            mStateListDrawable.addState(new int[]{}, mNormalGradientDrawable);
            drawable = mStateListDrawable;
        }
        return drawable;
    }

    private static void cornerRadii(Context context, GradientDrawable gradientDrawable, float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        // Each radius goes through getDp before use.
        float leftTopRadius = AndroidUiBasicsKt.getDp(topLeftRadius);
        float rightTopRadius = AndroidUiBasicsKt.getDp(topRightRadius);
        float left_bottomRadius = AndroidUiBasicsKt.getDp(bottomLeftRadius);
        float right_bottomRadius = AndroidUiBasicsKt.getDp(bottomRightRadius);
        // setCornerRadii takes x and y pairs clockwise from top-left (top-left, top-right,
        // bottom-right, bottom-left), so each value appears twice.
        gradientDrawable.setCornerRadii(new float[]{leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius, right_bottomRadius, right_bottomRadius, left_bottomRadius, left_bottomRadius});
    }

    /**
     * Collects per-state settings; each setter returns this for chaining, and build turns them
     * into a helper.
     */
    public static class Builder {

        /**
         * Rectangle by default; shape takes GradientDrawable shape constants.
         */
        private int mNormalShape = GradientDrawable.RECTANGLE;
        private int mSelectedShape = GradientDrawable.RECTANGLE;

        /**
         * -1 marks a size as unset; build copies a uniform radius only when it is above 0, so
         * corners never set keep -1.
         */
        private static float sNoDefaultSize = -1f;
        private float mNormalRadius = sNoDefaultSize;
        private float mNormalBottomRightRadius = sNoDefaultSize;
        private float mNormalBottomLeftRadius = sNoDefaultSize;
        private float mNormalTopLeftRadius = sNoDefaultSize;
        private float mNormalTopRightRadius = sNoDefaultSize;

        private float mSelectedRadius = sNoDefaultSize;
        private float mSelectedBottomRightRadius = sNoDefaultSize;
        private float mSelectedBottomLeftRadius = sNoDefaultSize;
        private float mSelectedTopLeftRadius = sNoDefaultSize;
        private float mSelectedTopRightRadius = sNoDefaultSize;

        /**
         * Colours stay 0 when never set.
         */
        private int mNormalSolidColor;
        private int mSelectedSolidColor;

        private int mNormalStrokeColor;
        private int mSelectedStrokeColor;

        private float mNormalStrokeWidth = sNoDefaultSize;
        private float mSelectedStrokeWidth = sNoDefaultSize;

        public Builder() {
        }

        public Builder shape( int... shapes) {

            if (null != shapes && shapes.length > 0) {

                mNormalShape = shapes[0];

                // Example: shape(OVAL) sets both states to OVAL; shape(RECTANGLE, OVAL) gives
                // normal RECTANGLE and selected OVAL; any further values are ignored.
                int key = shapes.length == 1 ? 0 : 1;

                mSelectedShape = shapes[key];

            }

            return this;

        }

        /**
         * normal highLight
         *
         * @param solidColors value
         * @return this object
         */
        public Builder solidColor( int... solidColors) {

            if (null != solidColors && solidColors.length > 0) {

                mNormalSolidColor = solidColors[0];

                int key = solidColors.length == 1 ? 0 : 1;

                mSelectedSolidColor = solidColors[key];

            }

            return this;
        }

        /**
         * normal highLight
         *
         * @param solidColorStrings value
         * @return this object
         */
        public Builder solidColor( String... solidColorStrings) {
            // Each string goes through Color.parseColor, which throws IllegalArgumentException on
            // text it cannot parse, and the int version then assigns the states.
            if (null != solidColorStrings && solidColorStrings.length > 0) {
                int[] solidColors = new int[solidColorStrings.length];
                for (int i = 0; i < solidColorStrings.length; i++) {
                    solidColors[i] = Color.parseColor(solidColorStrings[i]);
                }
                return solidColor(solidColors);
            }
            return this;
        }

        /**
         * normal highLight
         *
         * @param strokeColors value
         * @return this object
         */
        public Builder strokeColor( int... strokeColors) {

            if (null != strokeColors && strokeColors.length > 0) {
                mNormalStrokeColor = strokeColors[0];

                int key = strokeColors.length == 1 ? 0 : 1;

                mSelectedStrokeColor = strokeColors[key];
            }
            return this;
        }

        /**
         * normal highLight
         *
         * @param strokeColorStrings value
         * @return this object
         */
        public Builder strokeColor( String... strokeColorStrings) {

            // Same parsing and state assignment as the string form of solidColor.
            if (null != strokeColorStrings && strokeColorStrings.length > 0) {
                int[] strokeColors = new int[strokeColorStrings.length];
                for (int i = 0; i < strokeColorStrings.length; i++) {
                    strokeColors[i] = Color.parseColor(strokeColorStrings[i]);
                }
                return strokeColor(strokeColors);
            }
            return this;
        }

        /**
         * normal highLight
         *
         * @param strokeWidths value
         * @return this object
         */
        public Builder strokeWidth( float... strokeWidths) {

            // Widths are stored as given and go through getDp in generateDrawable.
            if (null != strokeWidths && strokeWidths.length > 0) {
                mNormalStrokeWidth = strokeWidths[0];

                int key = strokeWidths.length == 1 ? 0 : 1;

                mSelectedStrokeWidth = strokeWidths[key];
            }

            return this;
        }

        /**
         * normal highLight
         *
         * @param bottomLeftRadius value
         * @return this object
         */
        public Builder bottomLeftRadius( float... bottomLeftRadius) {

            if (null != bottomLeftRadius && bottomLeftRadius.length > 0) {

                mNormalBottomLeftRadius = bottomLeftRadius[0];

                int key = bottomLeftRadius.length == 1 ? 0 : 1;

                mSelectedBottomLeftRadius = bottomLeftRadius[key];
            }

            return this;
        }

        /**
         * normal highLight
         *
         * @param bottomRightRadii value
         * @return this object
         */
        public Builder bottomRightRadius( float... bottomRightRadii) {

            if (null != bottomRightRadii && bottomRightRadii.length > 0) {

                mNormalBottomRightRadius = bottomRightRadii[0];

                int key = bottomRightRadii.length == 1 ? 0 : 1;

                mSelectedBottomRightRadius = bottomRightRadii[key];
            }

            return this;
        }

        /**
         * normal highLight
         *
         * @param topLeftRadius value
         * @return this object
         */
        public Builder topLeftRadius( float... topLeftRadius) {

            if (null != topLeftRadius && topLeftRadius.length > 0) {

                mNormalTopLeftRadius = topLeftRadius[0];

                int key = topLeftRadius.length == 1 ? 0 : 1;

                mSelectedTopLeftRadius = topLeftRadius[key];
            }

            return this;
        }

        /**
         * normal highLight
         *
         * @param topRightRadius value
         * @return this object
         */
        public Builder topRightRadius( float... topRightRadius) {

            if (null != topRightRadius && topRightRadius.length > 0) {

                mNormalTopRightRadius = topRightRadius[0];

                int key = topRightRadius.length == 1 ? 0 : 1;

                mSelectedTopRightRadius = topRightRadius[key];
            }

            return this;
        }

        /**
         * normal highLight
         *
         * @param radius value
         * @return this object
         */
        public Builder radius( float... radius) {

            // Example: radius(12f) sets both uniform radii to 12, and build then overwrites all
            // four corner fields of each state, whatever the corner setters stored before or
            // after.
            if (null != radius && radius.length > 0) {

                mNormalRadius = radius[0];

                int key = radius.length == 1 ? 0 : 1;

                mSelectedRadius = radius[key];
            }

            return this;
        }

        public DrawableHelper build() {
            // A uniform radius of 0 or less leaves the per-corner values alone, so radius(0f) does
            // not clear corners set by the corner setters.
            if (mNormalRadius > 0) {
                mNormalBottomLeftRadius = mNormalRadius;
                mNormalBottomRightRadius = mNormalRadius;
                mNormalTopLeftRadius = mNormalRadius;
                mNormalTopRightRadius = mNormalRadius;
            }

            if (mSelectedRadius > 0) {
                mSelectedBottomLeftRadius = mSelectedRadius;
                mSelectedBottomRightRadius = mSelectedRadius;
                mSelectedTopLeftRadius = mSelectedRadius;
                mSelectedTopRightRadius = mSelectedRadius;
            }
            // Shapes and fills are copied into the drawables now, while corner radii, stroke
            // widths and stroke colours are read from this builder again when generateDrawable
            // runs.
            return new DrawableHelper(this);
        }
    }
}
