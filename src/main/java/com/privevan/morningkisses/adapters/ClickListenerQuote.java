/*
 * Callback set through which a host receives actions from quote and post rows: opening, liking,
 * sharing, commenting, deleting, opening a user, opening a post menu, and a refresh request.
 */
package com.privevan.morningkisses.adapters;

import android.view.View;

public interface ClickListenerQuote {

    void clickQuote(View view, String key, String quote, String authorName, String imageURL, String color);
    void clickPost(View view, String post_key, String image_url);
    void clickLike(View view, String post_key, int position);
    void clickLikePost(View view, String post_key, int position);
    void clickUsersLike(View view, String post_key);
    void clickUser(View view, String user_key);
    void clickComment(View view, String post_key, String user_key);
    void clickSharePost(View view, String post_key, String image_url);
    /**
     * Sharing a quote carries the quote's display fields, like clickQuote, plus a quote image
     * string.
     */
    void clickShare(View view, String key, String quote, String authorName, String imageURL, String color, String imageQuote);
    void onRefresh();
    void clickPostMenu(View view, String post_key);
    void clickDelete(View view, String post_key);
}
