/*
 * Shows a web page inside a WebView, using a URL and an optional title passed as a JSON string in
 * the "JSONParams" intent extra. InitControls parses the extra, turns on JavaScript, storage and
 * geolocation, and installs clients that grant location requests, hand tel: links to the dialer
 * and keep http and https navigation inside the view. Whenever SyncAgent reports no connection
 * while a resource loads, the view is hidden, and it is shown again once a page finishes. The
 * action-bar home button closes the activity.
 */
package com.elledor.app.Surveys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elledor.app.General.ActivityGenerics;
import com.elledor.app.R;

import core.exceptions.ExceptionsManager;
import core.sync.SyncAgent;

import org.json.JSONObject;

public class BrowserExpanded extends ActivityGenerics
{
	/**
	 * Object containing the parameters for the activity.
	 */
	private JSONObject jsonParams;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.browser_expanded);
		InitControls();
	}
	
	/**
	 * Only turns on the up arrow and inflates no menu items; returning true lets the menu be
	 * displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		try
		{
			// Enable the back button
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		catch (Exception ex)
		{
			ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onCreateOptionsMenu",false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The up arrow finishes the activity, and any other item goes to the base class.
		if(item.getItemId() == android.R.id.home)
		{
			finish();
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Initializes all the necessary components.
	 *
	 */
	private void InitControls()
	{
		try
		{
			Bundle params = getIntent().getExtras();
			if (params != null)
			{
				// Without a JSONParams extra no page is loaded, but the keyboard and NFC settings
				// below still apply; a missing "Url" or "Title" key throws, and the outer catch
				// publishes it.
				jsonParams = params.containsKey("JSONParams") ? new JSONObject(params.getString("JSONParams")) : null;
				if (jsonParams != null)
				{
					// Gets the data from the JSON object
					String strURL = jsonParams.getString("Url");
					String strTitle = jsonParams.getString("Title");
					// An empty title keeps the activity's default title.
					if(!strTitle.equals(""))
					{
						setTitle(strTitle);
					}
					// Initializes and configures the web client
					final WebView wvContent = (WebView) findViewById(R.id.wvContent);
					wvContent.getSettings().setJavaScriptEnabled(true);
					wvContent.getSettings().setDatabaseEnabled(true);
					wvContent.getSettings().setDomStorageEnabled(true);
					wvContent.getSettings().setGeolocationEnabled(true);
					wvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
					// Overview mode together with a wide viewport scales pages laid out for a wide
					// screen down to the screen's width.
					wvContent.getSettings().setLoadWithOverviewMode(true);
					wvContent.getSettings().setUseWideViewPort(true);
					wvContent.setVerticalScrollBarEnabled(true);
					
					// Grant the app the permissions for GPS capabilities
					wvContent.setWebChromeClient(new WebChromeClient() {
					  public void onGeolocationPermissionsShowPrompt(String origin,
							  GeolocationPermissions.Callback callback)
					  {
						  // Grants location access to every origin without asking the user; the
						  // false argument means the grant is not remembered for later requests.
						  callback.invoke(origin, true, false);
					  }
					});
					
					wvContent.setWebViewClient(new WebViewClient()
					{
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url)
						{
							try
							{
								// Intercept when the user taps a telephone number to dial it
								if(url.startsWith("tel:"))
								{
									// ACTION_DIAL opens the dialer with the number filled in
									// rather than placing the call, so no call permission is
									// involved.
									Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
									startActivity(intent);
								}
								else if(url.startsWith("http:") || url.startsWith("https:"))
								{
									// Web links load in this same view; because every URL returns
									// true, links with any other scheme are neither handled here
									// nor loaded.
									view.loadUrl(url);
								}
							}
							catch(Exception ex)
							{
								ExceptionsManager.Publish(ex, getClass().getSimpleName(), "Control_Browser.shouldOverrideUrlLoading",false);
							}
							return true;
						}
						
						@Override
						public void onLoadResource(WebView view, String url)
						{
							try
							{
								// Each resource request made while SyncAgent reports no connection
								// hides the view until onPageFinished shows it again.
								if(!SyncAgent.GetInstance().isConnected)
								{
									wvContent.setVisibility(View.GONE);
								}
							}
							catch (Exception ex)
							{
								ExceptionsManager.Publish(ex, getClass().getSimpleName(), "Control_Browser.onLoadResource",false);
							}
							finally
							{
								// The base call sits in finally so it still runs if the
								// connectivity check throws.
								super.onLoadResource(view,url);
							}
						}
	
						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon)
						{
						}
	
						@Override
						public void onPageFinished(WebView view, String url)
						{
							// A finished page always makes the view visible again, even after an
							// offline hide; errors here are dropped without being published.
							try
							{
								// Displays the contents of the control again
								wvContent.setVisibility(View.VISIBLE);
							}
							catch(Exception ex)
							{
							}
						}
	
						@Override
						public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
						{
							// Defers to WebViewClient's default handling, which cancels the
							// authentication request, so no credentials are ever supplied.
							super.onReceivedHttpAuthRequest(view, handler, host, realm);
						}
					});
					wvContent.loadUrl(strURL);
				}
				// Keeps the soft keyboard hidden
				this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
				// Runs whenever extras are present, whether or not JSONParams was supplied.
				setNfcDetecting(true);
			}
		}
		catch (Exception e)
		{
			ExceptionsManager.Publish(e, getClass().getSimpleName(), "InitControls");
		}
	}

}
