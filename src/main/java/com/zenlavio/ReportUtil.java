/*
 * Records ad statistics in a Firebase database under the campaign owner's user id, the day from
 * the repo's server time, and a child named from the ad id and app key. prepareReport first reads
 * this device's install record once, notes whether it exists, and only then runs the impression
 * transaction. The impression path fills campaign fields, counts an impression and writes the
 * device's last-ad record when campaign and ad are active. The click path counts a click, starting
 * from getNewReport on an empty node. The static ads field, set by the promo screen, decides both
 * the node and the ad fields.
 */
package com.zenlavio;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.MutableData;
import com.firebase.client.Query;
import com.firebase.client.Transaction;
import com.firebase.client.ValueEventListener;
import com.zenlavio.entity.Ads;
import com.zenlavio.entity.Report;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class ReportUtil{
	
	public Report report = new Report();
	public static Ads ads;
	private boolean ALREADY_INSTALLED = false;
	
	
	public ReportUtil(Activity context){
		Firebase.setAndroidContext(context);
		this.report.setStatistics(new HashMap<String,Object>());
	}
	
	public void prepareReportTransaction(){
		// For ad id a1 and key k the child is a1_k; with no ad or no id it is stats_k.
		// reportClicksTransaction builds the same name, so clicks and impressions share a node.
		String appStats="stats_"+MyHouse.key;
		if(ads != null && ads.getId() != null)
			appStats = ads.getId()+"_"+MyHouse.key;

		final Firebase reportRef = new Firebase("https://promo-db.example/report").child(MyHouse.camp.getUserId());
		final Firebase counterRef = reportRef.child(InitReport.getNowDateFormat(reportRef.getRepo().getServerTime())).child(appStats);

		counterRef.runTransaction(new Transaction.Handler() {
			    
		    @Override
		    public Transaction.Result doTransaction(MutableData currentData) {
		    	// Null when the node is empty; saveReport then creates a report with zero counts.
		    	report = currentData.getValue(Report.class);
		    		saveReport();
						currentData.setValue(report);
					
		        return Transaction.success(currentData);
		    }

		    @Override
		    public void onComplete(
		    		FirebaseError firebaseError, 
		    		boolean committed, 
		    		DataSnapshot currentData) {
		          if (firebaseError != null) {
		        	 System.out.println("Error ao salvar report"+firebaseError);
		          }
		    }
		});
	}
	
	private void saveLastAds() {
		// Stores the ad id and today's local date, as yyyy-MM-dd, under this device's child for
		// that ad, replacing any earlier value there. Callers must ensure ads is not null.
		Firebase ref = new Firebase("https://promo-db.example/lastad/"+MyHouse.DEVICE_ID);

	   //Salva o id da nova publicidade
		   Firebase userRef  = ref.child(ads.getId());
		   Map<String, String> saveData = new HashMap<String, String>();
		   saveData.put("id", ads.getId());
		   saveData.put("Date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		   userRef.setValue(saveData);
		
	}

	public void prepareReport(){
		 Firebase ref = new Firebase("https://promo-db.example/install");
		 final Query queryRef = ref.child(MyHouse.key).child(MyHouse.DEVICE_ID);
		 
		 // Attach a listener to read the install record of this device
		 ValueEventListener listener = new ValueEventListener() {
		     @Override
		     public void onDataChange(DataSnapshot snapshot) {
		         // Any stored value counts as an existing install.
		         if(snapshot.getValue() != null ){
		        	ALREADY_INSTALLED = true;
		         }
		         
		         // Runs only after the read returns; on a cancelled read no report is sent.
		         prepareReportTransaction();
		         
		         // Remover Listner
		         queryRef.removeEventListener(this);
		     }
		     @Override
		     public void onCancelled(FirebaseError firebaseError) {
		         System.out.println("The read failed: " + firebaseError.getMessage());
		     }
		  };
		  queryRef.addListenerForSingleValueEvent(listener);
	}
	
	/**
	 * Starts both counters at zero; with an active campaign and ad it fills the ad id and name and
	 * sets impressions to 1, so a first click yields clicks 1 and impressions 1.
	 */
	private Report getNewReport() {
		Report report = new Report();
		report.setClicks(0L);
		report.setImpressions(0L);
		
		if(MyHouse.camp.isActive() && ads != null && ads.isActive() ){
			report.setAdsId(ads != null ? ads.getId() : ""); 
		 	report.setAdsName(ads != null ? ads.getName() : ""); 
		 	report.setImpressions(report.getImpressions() != null ? report.getImpressions()+1 : 1);
		}
		return report;
	}

	/**
	 * Campaign fields, app key and the date from InitReport.nowDate are rewritten on every run.
	 * With an active campaign and ad, impressions go up by one, so 0 on a new report becomes 1.
	 */
	private void saveReport() {
		if (report == null) {
			report = new Report();
			report.setClicks(0L);
			report.setImpressions(0L);
		}
		report.setCampKey(MyHouse.camp.getKey());
		report.setUserId(MyHouse.camp.getUserId());
		report.setCampName(MyHouse.camp.getName());
		report.setDate(InitReport.nowDate);
		report.setAppKey(MyHouse.key);
		if (report.getDate() == null
				|| (report.getDate() != null && report.getDate().isEmpty())) {

			report.setCampKey(MyHouse.camp.getKey());
			report.setUserId(MyHouse.camp.getUserId());
			report.setCampName(MyHouse.camp.getName());
			report.setDate(InitReport.nowDate);
			report.setAppKey(MyHouse.key);
		}

		if (MyHouse.camp.isActive() && ads != null && ads.isActive()) {
			report.setAdsId(ads != null ? ads.getId() : "");
			report.setAdsName(ads != null ? ads.getName() : "");
			// Salva impressoes
			report.setImpressions(
					report.getImpressions() == null ? 1 : 
					report.getImpressions() + 1);
		}
		
		//Ativo e com anuncio
		if (MyHouse.camp.isActive() && ads != null && ads.isActive()) saveLastAds();
	}
	
	public void reportClicksTransaction(){

		String appStats="stats_"+MyHouse.key;
		if(ads != null && ads.getId() != null)
			appStats = ads.getId()+"_"+MyHouse.key; 
		
		final Firebase reportRef = new Firebase("https://promo-db.example/report").child(MyHouse.camp.getUserId());
		final Firebase counterRef = reportRef.child(InitReport.getNowDateFormat(reportRef.getRepo().getServerTime())).child(appStats);
		
		counterRef.runTransaction(new Transaction.Handler() {
			    
		    @Override
		    public Transaction.Result doTransaction(MutableData currentData) {
		    	
		    	 report = currentData.getValue(Report.class);
				 
		    	 if(report == null){
					 report = getNewReport();
				 }
		    	 if(report != null){
						report.setClicks(report.getClicks() == null ? 1 : (report
								.getClicks() + 1));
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
