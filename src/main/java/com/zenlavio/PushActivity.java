/*
 * Handles a tap on a push notification without showing any UI: it reports the click, opens the
 * push's link in a new task when one is set or else relaunches this app's launcher activity, then
 * stops push notifications and finishes.
 */
package com.zenlavio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class PushActivity extends Activity{
	
	private ReportPush reportPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		reportPush = new ReportPush(this);
		reportPush.reportClicksTransaction();
		actionActivity();
	}
	
	@SuppressLint("NewApi")
	private void actionActivity(){
	  String PACKAGE_NAME = getPackageName();
	  Intent notificationIntent;
	  
	  if((MyHouse.push.getLink() != null) && (!MyHouse.push.getLink().isEmpty())){
		  notificationIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(MyHouse.push.getLink()));
		  notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  
	  }else{
       notificationIntent = 
	    getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME);
	  }
      
      try {
   	   startActivity(notificationIntent);
   	  }catch(ActivityNotFoundException e) {
   	   e.printStackTrace();
   	  }
      
      MyHouse.stopPushNotifications(this);
      finish();
  }

}
