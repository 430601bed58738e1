/*
 * Shows the about screen and makes three of its views open a web page in whatever browser handles
 * a view intent: two lead to the same carrier page, one to the studio page. Each tap is logged
 * first.
 */
package com.galrolio.fightsong.spiders;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class Info extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The layout must be set before the lookups below, or findViewById finds none of these
	    // views.
	    setContentView(R.layout.about);
	    // Add Listener to Buttons
	    findViewById(R.id.btn_galrolio).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		// Logs under the main screen's tag, so these taps appear alongside its entries.
	    		Log.v(FightSong.TAG, "User navigated to carrier website.");
		    	Uri uriUrl = Uri.parse("http://www.carrier.example/");
		    	Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		    	startActivity(launchBrowser);
	    	}
	    });
	    // Opens the same page as the carrier button above, so either view leads there.
	    findViewById(R.id.aboutdetailsattribution).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Log.v(FightSong.TAG, "User navigated to carrier websites");
		    	Uri uriUrl = Uri.parse("http://www.carrier.example/");
		    	Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		    	startActivity(launchBrowser);
	    	}
	    });
	    findViewById(R.id.btnwta).setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Log.v(FightSong.TAG, "User navigated to studio website.");
		    	Uri uriUrl = Uri.parse("http://www.studio.example/");
		    	Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		    	startActivity(launchBrowser);
	    	}
	    });
	}
}
