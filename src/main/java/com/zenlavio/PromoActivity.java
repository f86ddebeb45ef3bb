/*
 * Shows one ad picked at random from MyHouse.adsList as a full-screen image with a close button,
 * and opens the ad's link when the image is tapped. onCreate creates the ReportUtil and sets the
 * Firebase context, then initPromo stores the chosen ad in the static ReportUtil.ads and builds
 * the layout only when both the campaign and the ad are active. It then downloads the images on
 * the calling thread. Afterwards it always starts the impression transaction and cancels
 * MyHouse.progress; the close button and Back just finish.
 */
package com.zenlavio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.firebase.client.Firebase;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class PromoActivity extends Activity {
	
	/**
	 * Created in onCreate before initPromo runs, because initPromo and start both call into it.
	 */
	ReportUtil reportUtil;
	private RelativeLayout relativeLayout;  
	public RelativeLayout.LayoutParams layoutParams;
	public ImageView promoImage;
	public ImageView closeBtn;
	public ImageView validateBtn;
	/**
	 * Static and not final: checkScreen replaces it per screen density, and the new value stays
	 * for later instances of this activity in the same process.
	 */
	private static String CLOSE_URL = "http://www.banner-cdn.example/promo/close_x.png";
	private static String VALIDATE_URL = "http://www.banner-cdn.example/promo/validate.png";
	
	/**
	 * Builds the view tree in code, with every size and margin in raw pixels; aligning the promo
	 * image to all four parent edges stretches it over the layout despite WRAP_CONTENT.
	 */
	private void createLayout(){
		relativeLayout = new RelativeLayout(this);
		 RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				 LayoutParams.FILL_PARENT);
		 relativeLayout.setLayoutParams(rlp);
		 relativeLayout.setBackgroundColor(Color.TRANSPARENT);
		 
		 promoImage = new ImageView(this);
		 RelativeLayout.LayoutParams rlpImg = new RelativeLayout.LayoutParams(
				 LayoutParams.WRAP_CONTENT,
				 LayoutParams.WRAP_CONTENT);
		 rlpImg.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		 rlpImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		 rlpImg.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		 rlpImg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		 promoImage.setLayoutParams(rlpImg);
		 
		 promoImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				start(v);
			}
		});
		 
		 validateBtn = new ImageView(this);
		 validateBtn.setId(100);
		 RelativeLayout.LayoutParams rlpVal = new RelativeLayout.LayoutParams(
				 LayoutParams.WRAP_CONTENT,
				 LayoutParams.WRAP_CONTENT);
		 rlpVal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		 rlpVal.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		 rlpVal.setMargins(0, 0, 0, 130);
		 validateBtn.setLayoutParams(rlpVal);
		 
		 validateBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					start(v);
				}
		});
		 
		 closeBtn = new ImageView(this);
		 RelativeLayout.LayoutParams rlpClose = new RelativeLayout.LayoutParams(
				 LayoutParams.WRAP_CONTENT,
				 LayoutParams.WRAP_CONTENT);
		 rlpClose.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		 rlpClose.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		 closeBtn.setLayoutParams(rlpClose);
		 closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				cancel(v);
			} 
		 });
		 // The params objects set above are changed in place before layout; the 100 pixel close
		 // size stays only if checkScreen matches no density.
		 closeBtn.getLayoutParams().height = 100;
		 closeBtn.getLayoutParams().width = 100;
		 validateBtn.getLayoutParams().height = 75;
		 validateBtn.getLayoutParams().width = 75; 
		 
		 // The close button is added after the image, so it is drawn above it and gets touches in
		 // its corner first.
		 relativeLayout.addView(promoImage);
		 relativeLayout.addView(closeBtn);
		 // Must come after closeBtn has its params, since checkScreen writes into them, and before
		 // initPromo builds the close URL from CLOSE_URL.
		 checkScreen(); 
	}
	
	/**
	 * Reports the click first, and every branch finishes this activity; an empty link skips the
	 * launch because it is not null and the inner test is false.
	 */
	public void start(View view){
		reportUtil.reportClicksTransaction();
		if(ReportUtil.ads.getLink() != null ){
			Intent i = new Intent(Intent.ACTION_VIEW);
			if(ReportUtil.ads.getLink() == null || !ReportUtil.ads.getLink().isEmpty()){
				i.setData(Uri.parse(ReportUtil.ads.getLink()));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			}else{
				finish();
			}
		}else{
			finish();
		}
		
	}
	
	public void cancel(View view){
		finish();
	}
	
	public void onBackPressed() {
		finish();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    reportUtil = new ReportUtil(this);
		
		Firebase.setAndroidContext(this);
	    initPromo();
	}

	/**
	 * Compares densityDpi exactly with six bucket constants, so a density between buckets, such as
	 * 213, keeps the default URL and 100 pixel size; a 240 dpi screen matches DENSITY_HIGH and
	 * gets 45 by 45.
	 */
	private void checkScreen() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if(metrics.densityDpi == metrics.DENSITY_LOW){
			CLOSE_URL = "http://www.banner-cdn.example/promo/close_x_low.png";
			closeBtn.getLayoutParams().height = 25;
			closeBtn.getLayoutParams().width = 25;
		}
		if(metrics.densityDpi == metrics.DENSITY_MEDIUM){
			CLOSE_URL = "http://www.banner-cdn.example/promo/close_x_medium.png";
			closeBtn.getLayoutParams().height = 35;
			closeBtn.getLayoutParams().width = 35;
		}
		if(metrics.densityDpi == metrics.DENSITY_HIGH){
			CLOSE_URL = "http://www.banner-cdn.example/promo/close_x_high.png";
			closeBtn.getLayoutParams().height =  45;
			closeBtn.getLayoutParams().width = 45;
		}
		if(metrics.densityDpi == metrics.DENSITY_XHIGH){
			CLOSE_URL = "http://www.banner-cdn.example/promo/close_x_xhigh.png";
			closeBtn.getLayoutParams().height = 65;
			closeBtn.getLayoutParams().width = 65;
		}
		if(metrics.densityDpi == metrics.DENSITY_XXHIGH){
			CLOSE_URL = "http://www.banner-cdn.example/promo/close_x_xxhigh.png";
			closeBtn.getLayoutParams().height = 80;
			closeBtn.getLayoutParams().width = 80;
		}
		if(metrics.densityDpi == metrics.DENSITY_XXXHIGH){
			CLOSE_URL = "http://www.banner-cdn.example/promo/close_x_xxhigh.png";
			closeBtn.getLayoutParams().height = 100;
			closeBtn.getLayoutParams().width = 100;
		}
	}

	@SuppressLint("NewApi")
	private void initPromo() {
	 	Random randomGenerator = new Random();
		if (!MyHouse.adsList.isEmpty()) {
		  int random = randomGenerator.nextInt(MyHouse.adsList.size());
		  Log.d("PROMO", "Retrieved "+MyHouse.adsList.size()+"promos" );
			for (int i = 0; i < MyHouse.adsList.size(); i++) {
				if(i == random){
					ReportUtil.ads = MyHouse.adsList.get(i);
				
					if(MyHouse.camp.isActive() && ReportUtil.ads.isActive()){
						createLayout();
						setContentView(relativeLayout); 
				        try {
				        	
				        	// getImg must give an absolute URL; otherwise the
				        	// MalformedURLException branch finishes the activity.
				        	URL thumb_promo = new URL(ReportUtil.ads.getImg());//Image showed on the screen
				        	URL thumb_validateBtn = new URL(VALIDATE_URL);
							 URL thumb_closeBtn = new URL(CLOSE_URL);
							 // Images download in order: promo, close, validate. The first failure
							 // skips all setImageDrawable calls and closes the screen.
							 Drawable promo_img = Drawable.createFromStream(thumb_promo.openStream(), "src");
							 Drawable close_img = Drawable.createFromStream(thumb_closeBtn.openStream(), "src");
							 Drawable validate_img = Drawable.createFromStream(thumb_validateBtn.openStream(), "src");
							 promoImage.setImageDrawable(promo_img);
							 closeBtn.setImageDrawable(close_img);
							 validateBtn.setImageDrawable(validate_img);
							 
						 System.out.println("***********************Show anuncio***********************");
				        }catch (MalformedURLException e) {
				        	e.printStackTrace();
							System.out.println("***********************Erro anuncio 2***********************");
							finish();
				        } catch(Exception e){
				        	System.out.println("***********************Erro anuncio 3***********************");
				        	e.printStackTrace();
				        	finish();
				        } 
					}  
				} 
			}
		}    
		// Runs whether or not an ad was shown, even after a failed download has called finish();
		// the transaction adds an impression only when campaign and ad are active.
		reportUtil.prepareReportTransaction();
		if(MyHouse.progress != null){
		MyHouse.progress.cancel(); }
		if(!MyHouse.camp.isActive()){
			finish();
		}
	}
	
	
}
