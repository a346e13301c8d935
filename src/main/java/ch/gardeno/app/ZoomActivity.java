/*
 * Shows one image, named by the image intent extra, in a WebView that the user can pinch-zoom and
 * pan. The image's path from ImagesProvider is placed into a small HTML page at a fixed 1136 by
 * 640 size.
 */
package ch.gardeno.app;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import ch.gardeno.app.Helpers.ImagesProvider;

public class ZoomActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zoom_layout);
        setTitle(R.string.title_activity_zoom);

        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(false);

        String imageName = getIntent().getStringExtra("image");

        WebView myWebView = findViewById(R.id.zoomWebView);

        // A wide viewport with overview mode starts the page zoomed out to fit the width, and the
        // built-in controls allow pinch zoom.
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);

        myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        String imgTag = String.format("<html>" +
                "<body><img src=\"%s\" width=\"1136\" height=\"640\" " +
                "alt=\"" + imageName + "\"" + "></body>" +
                "</html>", ImagesProvider.getImagePath(ZoomActivity.this, imageName));

        myWebView.loadDataWithBaseURL(null, imgTag, "text/html", "utf-8", null);

    }

    @Override
    public void onBackPressed() {
      super.onBackPressed();
      // Zero animations make the closing instant instead of playing the default transition.
      overridePendingTransition(0, 0);
   }
}
