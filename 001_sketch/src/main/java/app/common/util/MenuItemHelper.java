package app.common.util;

import android.view.MenuItem;
import android.view.View;

public class MenuItemHelper {
    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }
}
