/*
 * Shows help content chosen by the country of the device locale: a web page loaded into a WebView
 * and a matching image. The WebView runs with JavaScript enabled and UTF-8 as its default text
 * encoding. The image is set during initViews and set again from the current configuration on each
 * resume and pause.
 */
package com.valvozo.emonitorcnCN;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

public class HelpActivity extends Activity {

	private Button backButton;
	private WebView helpWebView;
	private ImageView helpImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initViews();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Skips the call when the image view was not found in the layout.
        if(helpImage != null)
        	setLocaleImage(helpImage);
        MobclickAgent.onPageStart("HelpActivity");
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if(helpImage != null)
        	setLocaleImage(helpImage);
        MobclickAgent.onPageEnd("HelpActivity");
        MobclickAgent.onPause(this);
    }

	private void initViews() {
		helpWebView = (WebView) findViewById(R.id.helpwebview);
		helpImage = (ImageView) findViewById(R.id.helpimage);
		
		loadLocalePage(helpWebView);
		setLocaleImage(helpImage);
		
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	// Picks the help image by the locale's country.
	private void setLocaleImage(ImageView helpimage) {
		// Country codes are compared exactly and case-sensitively. For example, a zh_TW locale
		// gives "TW" and the help_cn image, and an unlisted country such as "FR" falls through to
		// the last branch.
		if(getResources().getConfiguration().locale.getCountry().equals("TW")
				|| getResources().getConfiguration().locale.getCountry().equals("CN")){
			helpimage.setImageResource(R.drawable.help_cn);
			
		}else if(getResources().getConfiguration().locale.getCountry().equals("GB")
				|| getResources().getConfiguration().locale.getCountry().equals("US")){
			helpimage.setImageResource(R.drawable.help_en);
			
		}else if(getResources().getConfiguration().locale.getCountry().equals("JP")){
			helpimage.setImageResource(R.drawable.help_hans);
			
		}else{
			helpimage.setImageResource(R.drawable.help_hans);
			
		}
	}

	// Loads the help page matching the locale's country.
	@SuppressLint("SetJavaScriptEnabled")
	private void loadLocalePage(WebView webView) {
		// JavaScript and the default encoding are set before loadUrl, so the first page load
		// already uses them.
		helpWebView.getSettings().setJavaScriptEnabled(true);
		helpWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// An en_US locale gives "US" and the English page. Any country not listed also gets the
		// English page from the final branch.
		if(getResources().getConfiguration().locale.getCountry().equals("TW")
				|| getResources().getConfiguration().locale.getCountry().equals("CN")){
			helpWebView.loadUrl("https://www.help-site.example/explainCH.html");
			
		}else if(getResources().getConfiguration().locale.getCountry().equals("UK")
				|| getResources().getConfiguration().locale.getCountry().equals("US")){
			helpWebView.loadUrl("https://www.help-site.example/explainEN.html");
			
		}else if(getResources().getConfiguration().locale.getCountry().equals("JP")){
			helpWebView.loadUrl("https://www.help-site.example/explainJP.html");
			
		}else{
			helpWebView.loadUrl("https://www.help-site.example/explainEN.html");
			
		}
		
	}

}
