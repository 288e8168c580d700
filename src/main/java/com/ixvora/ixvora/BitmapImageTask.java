/*
 * Downloads one image on a background thread, decodes it into a Bitmap and hands the result to a
 * BitmapAsyncResponse callback on the UI thread; the caller starts it with execute(url) and
 * receives the bitmap in processFinish.
 */
package com.ixvora.ixvora;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ixvora.ixvora.IRInterfaces.BitmapAsyncResponse;

import java.io.InputStream;
import java.net.URL;

public class BitmapImageTask extends AsyncTask<String, Void , Bitmap> {
    Bitmap bmImage;
    public BitmapAsyncResponse delegate;

    public BitmapImageTask(Bitmap bmImage) {
        this.bmImage = bmImage;
    }

    public BitmapImageTask(BitmapAsyncResponse delegate){
        this.delegate = delegate;
    }

    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        try {
            InputStream in = FirebasePerfUrlConnection.openStream(new URL(urldisplay));
            bmImage = BitmapFactory.decodeStream(in);
            in.close();
        }
        catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
        // After any failure this is whatever bmImage already held: the bitmap given to the first
        // constructor, or null.
        return bmImage;
    }

    protected void onPostExecute(Bitmap result) {
        delegate.processFinish(result);
    }
}
