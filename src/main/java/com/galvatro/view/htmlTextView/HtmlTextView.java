package com.galvatro.view.htmlTextView;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

/**
 * A text view that shows HTML. Images in the HTML are fetched by UrlImageGetter when remote images
 * are asked for; otherwise they are left out.
 */
public class HtmlTextView extends AppCompatTextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Renders the HTML with Html.fromHtml; links can be followed. A null text shows nothing.
     */
    @SuppressWarnings("deprecation")
    public void setHtmlFromString(String html, boolean useRemoteImages) {
        Html.ImageGetter imageGetter = useRemoteImages ? new UrlImageGetter(this, getContext()) : null;
        setText(Html.fromHtml(html == null ? "" : html, imageGetter, null));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
