/*
 * Stand-in for the unserved RongCloud IM SDK (io.rong): the base of the kit's screens. A screen is
 * told what to show by a rong:// URI; initFragment runs with it once the view exists, and again
 * whenever a new URI is set after that.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class UriFragment extends Fragment {

    private Uri uri;
    private boolean viewReady;
    private Handler handler;

    public void setUri(Uri uri) {
        this.uri = uri;
        if (viewReady && uri != null) {
            initFragment(uri);
        }
    }

    public Uri getUri() {
        return uri;
    }

    protected abstract void initFragment(Uri uri);

    /**
     * The host's back key; true when the screen used it.
     */
    public boolean onBackPressed() {
        return false;
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(View view, int id) {
        return (T) view.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewReady = true;
        if (uri != null) {
            initFragment(uri);
        }
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }
}
