/*
 * A view that paints a white right triangle over its lower-left half and leaves the upper-right
 * half transparent, giving a slanted edge.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class SlantView extends View {
    private Context mContext;

    Paint paint;
    Path path;
    public SlantView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setWillNotDraw(false);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = getWidth();
        int y = getHeight();

        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);

        // The path is rebuilt on each draw so that it follows the current size. For a 100 by 50
        // view, the corners are (0,0), (0,50) and (100,50), and the diagonal runs from the
        // top-left to the bottom-right.
        path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(0, 0);
        path.lineTo(0, y);
        path.lineTo(x, y);
        path.close();
        canvas.drawPath(path, paint);



    }
}
