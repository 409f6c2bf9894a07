/*
 * After each page finishes loading, injects a script element into the page head that defines a
 * JavaScript function setting every image to full width with automatic height.
 */
package jie.android.zjsx.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ArticleWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {

        // The javascript: URL runs in the loaded page, so it needs that page to have a head
        // element, and clearing the height lets each image keep its aspect ratio.
        view.loadUrl("javascript:var script = document.createElement('script');" +
                "script.type = 'text/javascript';" +
                "script.text = \"function ResizeImages() { " +
                    "for(i=0;i < document.images.length;i++){" +
                    "var myimg = document.images[i];" +
                    "var touchopen = 1;" +
                    "myimg.style.width = '100%';" +
                    "myimg.style.height = '';" +
                    "}" +
                "};\";" +
                "document.getElementsByTagName('head')[0].appendChild(script);");
    }
}
