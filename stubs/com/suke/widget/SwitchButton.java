/*
 * Stand-in for com.suke.widget.SwitchButton, a switch widget that no package registry serves.
 * A checkable view with the constructor that layout inflation needs, setChecked and isChecked;
 * it is compiled into the app from stubs/.
 */
package com.suke.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
