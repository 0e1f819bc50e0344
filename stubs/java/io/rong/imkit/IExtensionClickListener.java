/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): what the input extension (RongExtension)
 * reports to its conversation screen. It also hears the input's text changes.
 */
package io.rong.imkit;

import android.net.Uri;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import io.rong.imkit.plugin.IPluginModule;

import java.util.List;

public interface IExtensionClickListener extends TextWatcher {

    void onSendToggleClick(View v, String text);

    void onImageResult(List<Uri> selectedImages, boolean origin);

    void onLocationResult(double lat, double lng, String poi, Uri thumb);

    void onSwitchToggleClick(View v, ViewGroup extensionBoard);

    /** Touches on the hold-to-talk button. */
    void onVoiceInputToggleTouch(View v, MotionEvent event);

    void onEmoticonToggleClick(View v, ViewGroup extensionBoard);

    void onPluginToggleClick(View v, ViewGroup extensionBoard);

    void onMenuClick(int root, int sub);

    void onEditTextClick(EditText editText);

    boolean onKey(View v, int keyCode, KeyEvent event);

    void onExtensionCollapsed();

    void onExtensionExpanded(int height);

    void onPluginClicked(IPluginModule pluginModule, int position);
}
