/*
 * Declares adding (by int id) and removing (by String id) a user's favorite, reported through a
 * raw OkHttp Callback.
 */
package com.galbedex.base.model.net.impl;

import android.content.Context;

import okhttp3.Callback;

public interface MyFavoriteManager {

    void addStarsignTarotFavorite(Context context, long userId, int id, int type, Callback callback);

    void delStarsignTarotFavorite(Context context, long userId, String id, int type, Callback callback);
}
