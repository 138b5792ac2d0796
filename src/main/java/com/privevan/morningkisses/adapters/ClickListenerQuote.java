package com.privevan.morningkisses.adapters;

import android.view.View;

/**
 * Callbacks from quote and post rows to the hosting screen. Keys identify database records, and
 * user_key identifies the user the action concerns.
 */
public interface ClickListenerQuote {

    void clickQuote(View view, String key, String authorName, String quote, String imageName, String imageURL);
    void clickPost(View view, String player, String category);
    void clickLike(View view, String user_key, int position);
    void clickLikePost(View view, String user_key, int position);
    void clickUsersLike(View view, String user_key);
    void clickUser(View view, String user_key);
    void clickComment(View view, String post_key, String user_key);
    void clickSharePost(View view, String post_key, String image_url);
    void clickShare(View view, String authorName, String quote, String imageURL, String categoryName, String activity, String fullName);
    void onRefresh();
    void clickPostMenu(View view, String user_key);
    void clickDelete(View view, String post_key);
}
