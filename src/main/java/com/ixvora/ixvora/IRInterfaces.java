package com.ixvora.ixvora;

import android.graphics.Bitmap;
import android.view.View;

import org.json.JSONObject;

/**
 * The callbacks through which the SDK hands results back to the host app. Each is a single-method
 * interface, so a lambda can be passed.
 */
public class IRInterfaces {

    /**
     * Receives a downloaded image on the main thread; the bitmap is null when the download failed.
     */
    public interface BitmapAsyncResponse {
        void processFinish(Bitmap bitmapOutput);
    }

    /**
     * Receives the share payload of IxvoRaApi.getSharingDetails on the main thread. A failure has
     * Authentication "fail" with Error and ErrorType.
     */
    public interface SharingInterface {
        void getShareData(JSONObject response);
    }

    /**
     * Receives the answer to IxvoRaApi.userDetails on the main thread: the server's user object on
     * success, otherwise an object whose Authentication says why.
     */
    public interface UserDetailsListener {
        void userDetails(JSONObject response);
    }

    /**
     * Receives the share-button panel built by IxvoRaApi.getSharingView, on the main thread.
     */
    public interface SharingViewCallback {
        void sharingView(View view);
    }
}
