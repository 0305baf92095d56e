/*
 * Layout behavior used with CoordinatorLayout. It gives a layout-params gravity field a default
 * when that field is unset. The styled constructor reads one boolean attribute, which defaults to
 * true.
 */
package com.google.android.material.floatingactionbutton;

import E.b_2;
import E.e_2;

import J2.a_2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class FloatingActionButton$BaseBehavior<T> extends b_2 {
    @Override
    public final boolean e(View view2) {
        throw new ClassCastException();
    }

    @Override
    public final void g(e_2 lp) {
        // 80 is Gravity.BOTTOM, used when no gravity has been set yet
        if (lp.h == 0) {
            lp.h = 80;
        }
    }

    @Override
    public final boolean h(CoordinatorLayout parent, View child, View dependency) {
        throw new ClassCastException();
    }

    @Override
    public final boolean l(CoordinatorLayout parent, View child, int layoutDirection) {
        throw new ClassCastException();
    }

    /**
     * Used when the behavior is created in code, so no style attributes are read.
     */
    public FloatingActionButton$BaseBehavior() {
    }

    public FloatingActionButton$BaseBehavior(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, a_2.k);
        a.getBoolean(0, true);
        // Recycling hands the TypedArray back to the framework, so it must not be read after this
        // call.
        a.recycle();
    }
}
