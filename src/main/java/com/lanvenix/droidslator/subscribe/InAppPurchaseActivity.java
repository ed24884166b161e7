/*
 * Shows a web page from a fixed address inside this activity's layout: on creation it inflates the
 * layout, looks up the web view and header text, then loads the page.
 */
package com.lanvenix.droidslator.subscribe;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvenix.droidslator.dictbundle.R;

public class InAppPurchaseActivity extends Activity {

    private static final String promotionLink = "https://dictionary-service.example/droidslatorNew/droidslatorUpdate.php";
    private WebView webViewInApp;
    private TextView headerText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase);
        bindWidgets();
        // The widgets must be bound before this call, because webViewInApp stays null until
        // bindWidgets has run.
        webViewInApp.loadUrl(promotionLink);
    }

    private void bindWidgets() {
        webViewInApp = (WebView) findViewById(R.id.webViewInApp);
        headerText = (TextView) findViewById(R.id.headerText);
    }

}
