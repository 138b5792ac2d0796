/*
 * Receives a tapped category's row position, displayed name and label.
 */
package com.privevan.morningkisses.adapters;

import android.view.View;

public interface ClickListenerCategory {

    void clickCategory(View view, int position, String category, String label);

}
