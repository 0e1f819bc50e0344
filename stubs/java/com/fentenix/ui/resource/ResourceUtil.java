/*
 * Plain billing stand-in for the unserved Fentenix pay SDK (com.fentenix): reads the app's string
 * resources by name. The stand-in brings no resources of its own, so a name the app does not
 * define reads as an empty string.
 */
package com.fentenix.ui.resource;

import android.content.Context;

import com.fentenix.log.Logger;

public class ResourceUtil {
    private ResourceUtil() {
    }

    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            Logger.error("ResourceUtil", "no string resource named " + name);
            return "";
        }
        return context.getString(id);
    }
}
