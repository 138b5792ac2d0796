/*
 * Receives a tapped author's row position, database key, name and label.
 */
package com.privevan.morningkisses.adapters;

import android.view.View;

public interface ClickListenerAuthor {

    void clickAuthor(View view, int position, String authorKey, String authorName, String label);
}
