/*
 * Counts push notification impressions and clicks in a Firebase database node keyed by the push's
 * app key and a day string built from the repo's server time. The constructor loads the stored
 * Push through MyHouse.getPushShared into a static field, so the newest instance decides what
 * every instance reports. Both counters change inside transactions, which Firebase may run more
 * than once, and each run rebuilds report from currentData. Nothing is sent when there is no
 * stored push or its app key is null or empty.
 */
package com.zenlavio;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.MutableData;
import com.firebase.client.Transaction;
import com.zenlavio.entity.Push;
import com.zenlavio.entity.PushReport;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ReportPush {

	private static Context context;
	private static Push pushShared;

	public  PushReport report = new PushReport();

	
	public ReportPush(Context context) {
		
		Firebase.setAndroidContext(context);
		this.context = context.getApplicationContext();
		pushShared = MyHouse.getPushShared(context);
		
	}
	
	public void prepareReportTransaction(){
		
	  if((pushShared != null) && (pushShared.getAppKey() != null) && (!pushShared.getAppKey().isEmpty())){
			  
		final Firebase reportRef = new Firebase("https://promo-db.example/pushReport").child(pushShared.getAppKey()); 
		// Both methods compute the same day key, so impressions and clicks for one day land in one
		// node.
		final Firebase counterRef = reportRef.child(InitReport.getNowDateFormat(reportRef.getRepo().getServerTime()));
		counterRef.runTransaction(new Transaction.Handler() {
			    
		    @Override
		    public Transaction.Result doTransaction(MutableData currentData) {
		    	// getValue yields null for an empty node; saveReport then starts a fresh
		    	// PushReport.
		    	report = currentData.getValue(PushReport.class);
		    	saveReport(reportRef.getRepo().getServerTime());
		        currentData.setValue(report);
		        return Transaction.success(currentData);
		    }

		    @Override
		    public void onComplete(
		    		FirebaseError firebaseError, 
		    		boolean committed, 
		    		DataSnapshot currentData) {
		          // Only errors are printed; the committed flag is not checked.
		          if (firebaseError != null) {
		        	 System.out.println("Error ao salvar report"+firebaseError);
		          }
		    }
		});
   }
 }
	/**
	 * Adds one impression and refreshes date, app name and key; for example 4 impressions become
	 * 5, and a missing count becomes 1.
	 */
	private void saveReport(long time) {
		if(report == null){
		   report = new PushReport();
		}
		
		if((pushShared != null) && (pushShared.getAppKey() != null ) && 
		   (!pushShared.getAppKey().isEmpty())){
			
		 	//Salva impressoes
		 	report.setImpressions(
		 			report.getImpressions() != null ? report.getImpressions()+1 : 1
		 	);
		 	
		 	report.setDate(InitReport.getNowDateFormat(time));
		 	report.setAppName(pushShared.getName());
		 	report.setAppKey(pushShared.getAppKey());
	  }
	}

	public void reportClicksTransaction(){
      if((pushShared != null) && (pushShared.getAppKey() != null) && (!pushShared.getAppKey().isEmpty())){
	  
			final Firebase reportRef = new Firebase("https://promo-db.example/pushReport").child(pushShared.getAppKey()); 
			final Firebase counterRef = reportRef.child(InitReport.getNowDateFormat(reportRef.getRepo().getServerTime()));
			counterRef.runTransaction(new Transaction.Handler() {
				    
			    @Override
			    public Transaction.Result doTransaction(MutableData currentData) {
			    	
			    	 report = currentData.getValue(PushReport.class);
			    	 // A click on a day with no node writes nothing; the transaction still
			    	 // succeeds with the data unchanged.
			    	 if(report != null){
			    		 report.setClicks(report.getClicks() == null ? 1 : (report.getClicks()+1));
			    		 currentData.setValue(report);
			    	 }
			          // Set value and report transaction success
			          return Transaction.success(currentData);
			    }

			    @Override
			    public void onComplete(
			    		FirebaseError firebaseError, 
			    		boolean committed, 
			    		DataSnapshot currentData) {
			          if (firebaseError != null) {
			        	 System.out.println("Error ao inserir clicks"+firebaseError);
			          }
			    }
			});
	 }
	}
}
