/*
 * Screen built in code that shows one TextView with the user's name and points from userSession.
 */
package com.lanvalio.sketch.acc;

import android.os.Bundle;
import android.widget.TextView;

import com.lanvalio.sketch.lib.base.BaseAppCompatActivity;
import com.sketchware.tn.R;

/** The signed-in user's grade points. */
public class UserGradeActivity extends BaseAppCompatActivity {
    public TextView tvPoints;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.user_grade_title);
        // 16 dp in pixels: at a density of 2.0 that is 32 px on each side.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        tvPoints = new TextView(this);
        tvPoints.setPadding(pad, pad, pad, pad);
        // The string resource is formatted with the name first and the points second.
        tvPoints.setText(getString(R.string.user_grade_points, userSession.getUserName(), userSession.getUserPoint()));
        setContentView(tvPoints);
    }
}
