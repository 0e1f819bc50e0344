/*
 * Radio button whose left, top, right and bottom compound drawables can be given pixel sizes
 * through WidgetPlus attributes. The sizes are read once at inflation and applied to the drawables
 * already set from XML. A side's bounds change only when both its width and its height were given.
 */
package com.galbedex.sm.ui.util.customwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.galbedex.sm.R;

public class RadioButtonPlus extends AppCompatRadioButton {
    //四边宽和高
    private int leftWidth = -1, leftHeight = -1, rightWidth = -1, rightHeight = -1, topWidth = -1, topHeight = -1, bottomWidth = -1, bottomHeight = -1;


    /**
     * Reads no attributes, so every size stays -1 and the drawables keep their own bounds.
     */
    public RadioButtonPlus(Context context) {
        super(context);
    }

    public RadioButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context,attrs,0);
    }

    public RadioButtonPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context,attrs,defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr lets a theme style supply defaults, and the TypedArray is recycled inside
        // the null check.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WidgetPlus, defStyleAttr, 0);
        if (typedArray != null) {
            int indexCount = typedArray.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int attr = typedArray.getIndex(i);
                // getIndex returns the position within the WidgetPlus styleable array, so this
                // switch depends on that order: 0 and 1 are bottom, 2 and 3 left, 4 and 5 right, 6
                // and 7 top, with width before height.
                switch (attr) {
                    case 0:
                        // getDimensionPixelSize falls back to -1, the same not-set value the size
                        // fields start with.
                        bottomWidth = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 1:
                        bottomHeight = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 2:
                        leftWidth = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 3:
                        leftHeight = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 4:
                        rightWidth = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 5:
                        rightHeight = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 6:
                        topWidth = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    case 7:
                        topHeight = typedArray.getDimensionPixelSize(attr, -1);
                        break;
                    default:
                        break;
                }
            }
            //设置Drawable的边界
            Drawable[] composedDrawable = getCompoundDrawables();
            int position = 0;
            for (Drawable drawable : composedDrawable
                    ) {
                setDrawableBounds(drawable, position++);
            }
            // setCompoundDrawables uses the bounds as they are, which is why they are applied
            // first; sides without sizes are passed back unchanged.
            setCompoundDrawables(composedDrawable[0], composedDrawable[1], composedDrawable[2], composedDrawable[3]);
            typedArray.recycle();
        }

    }


    // position: 0 左, 1 上, 2 右, 3 下
    private void setDrawableBounds(Drawable drawable, int position) {
        if (drawable == null) return;
        int width=-1, height=-1;
        switch (position) {
            case 0:
                width = leftWidth;
                height = leftHeight;
                break;
            case 1:
                width = topWidth;
                height = topHeight;
                break;
            case 2:
                width = rightWidth;
                height = rightHeight;
                break;
            case 3:
                width = bottomWidth;
                height = bottomHeight;
                break;
        }
        // For example, leftWidth 48 with leftHeight -1 leaves the left drawable's bounds as they
        // were.
        if (height != -1 && width != -1)
            drawable.setBounds(0, 0, width, height);
    }
}
