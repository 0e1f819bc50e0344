/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): one plug-in of the input extension's board.
 */
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

public interface IPluginModule {

    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    void onClick(Fragment currentFragment, RongExtension extension);

    /**
     * The result of an activity the plug-in started through
     * RongExtension.startActivityForPluginResult.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
