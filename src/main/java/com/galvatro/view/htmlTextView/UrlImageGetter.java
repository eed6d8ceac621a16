/*
 * Loads images for Html.fromHtml asynchronously. getDrawable hands back an empty UrlDrawable at
 * once and starts an ImageGetterAsyncTask for the source. That task downloads and decodes the
 * image off the main thread. When it succeeds, onPostExecute puts the image inside the placeholder
 * and invalidates the container view so the text redraws with it.
 */
package com.galvatro.view.htmlTextView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UrlImageGetter implements Html.ImageGetter {
    Context context;
    View     container;

    public UrlImageGetter(View textView, Context context) {
        this.context = context;
        this.container = textView;
    }


    @Override
    public Drawable getDrawable(String source) {
        // The placeholder has zero bounds and no inner drawable, so it draws nothing until the
        // task fills it in.
        UrlDrawable urlDrawable = new UrlDrawable();
        new ImageGetterAsyncTask(urlDrawable).execute(source);
        return urlDrawable;
    }

    public class UrlDrawable extends BitmapDrawable {
        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            // The inner drawable stays null until the task succeeds, and it stays null forever if
            // the load fails.
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }

    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        UrlDrawable urlDrawable;

        public ImageGetterAsyncTask(UrlDrawable urlDrawable) {
            this.urlDrawable = urlDrawable;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            return fetchDrawable(params[0]);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // the image could not be loaded
            if (result == null) {
                return;
            }
            // The bounds are set on the placeholder, not only on the image, so layout gives it the
            // image's intrinsic size. A 200x100 image gets bounds (0, 0, 200, 100).
            urlDrawable.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
            urlDrawable.drawable = result;
            // Without this invalidate, the already laid-out text would keep showing the empty
            // placeholder.
            container.invalidate();
        }

        public Drawable fetchDrawable(String urlString) {
            try {
                InputStream is = fetch(urlString);
                Drawable drawable = Drawable.createFromStream(is, "src");
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            } catch (Exception e) {
                return null;
            }
        }

        private InputStream fetch(String urlString) throws IOException {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet(urlString);
            HttpResponse httpResponse = httpClient.execute(request);
            HttpEntity entity = httpResponse.getEntity();
            return entity.getContent();
        }
    }
}
