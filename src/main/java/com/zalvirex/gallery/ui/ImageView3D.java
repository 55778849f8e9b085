/*
 * Draws an image view with edge lines that give it a raised look. After the normal image drawing,
 * it adds a solid top line, a vertical gradient on the left and on the right edges, and a solid
 * bottom line in the right gradient's end color. The five colors come from the ImageView3D
 * styleable attributes, with grey-to-black defaults. The one-argument constructor skips init, so
 * all five colors stay 0, which is fully transparent, and the lines draw nothing visible.
 */
package com.zalvirex.gallery.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalvirex.gallery.R;

public class ImageView3D extends ImageView {
    private int topColor;
    private int leftStartColor;
    private int leftEndColor;
    private int rightStartColor;
    private int rightEndColor;

    public ImageView3D(Context context) {
        super(context);
    }

    public ImageView3D(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ImageView3D(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Each color falls back to its hard-coded ARGB default when the attribute is absent from the
     * layout or style.
     */
    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ImageView3D);
        topColor = typedArray.getColor(R.styleable.ImageView3D_topColor, 0xff989898);
        leftStartColor = typedArray.getColor(R.styleable.ImageView3D_leftStartColor, 0xff696969);
        leftEndColor = typedArray.getColor(R.styleable.ImageView3D_leftEndColor, 0xff323232);
        rightStartColor = typedArray.getColor(R.styleable.ImageView3D_rightStartColor, 0xff353535);

        rightEndColor = typedArray.getColor(R.styleable.ImageView3D_rightEndColor, 0xff000000);

    }


    /**
     * Reused on every draw. Its shader is cleared at the end of onDraw, so the next draw's top
     * line uses the plain color again.
     */
    Paint paint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        final Drawable background = getBackground();
        if (background != null){
            background.setDither(true);
        }
        super.onDraw(canvas);

        // The last pixel column and row, where the right and bottom lines are drawn.
        int right = this.getWidth()-1;
        int bottom = this.getHeight()-1;

        // A 2 pixel stroke is centred on each line, so half of the lines along x = 0 and y = 0
        // falls outside the view and is clipped.
        paint.setStrokeWidth(2);
        paint.setColor(topColor);
        canvas.drawLine(0, 0, getWidth(), 0, paint);

        //left
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(),
                new int[] {leftStartColor, leftEndColor},
                new float [] {0,1}, Shader.TileMode.CLAMP));

        canvas.drawLine(0, 0, 0, bottom, paint);

        // right
        paint.setShader(new LinearGradient(0, 0, 0, bottom,
                new int[] {rightStartColor, rightEndColor},
                new float [] {0,1}, Shader.TileMode.CLAMP));

        canvas.drawLine(right, 0, right, bottom, paint);

        // The shader has to be removed, or it would override the color set next.
        paint.setShader(null);
        paint.setColor(rightEndColor);
        canvas.drawLine(0, bottom, right, bottom, paint);

    }

}
