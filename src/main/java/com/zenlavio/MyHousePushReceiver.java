/*
 * Receives the broadcast from the alarm MyHouse schedules and posts a notification when the push
 * stored in PushShared has an app key, is active, and the "Interval" flag in the MyHouse
 * preferences is false. Title, text and image come from the static MyHouse.push, not from the
 * stored copy. After posting it reports an impression through ReportPush and sets the flag when
 * the interval code is 0, so that push posts once until savePushShared clears the flag again.
 */
package com.zenlavio;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zenlavio.entity.Push;

import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("NewApi")
public class MyHousePushReceiver extends BroadcastReceiver implements DialogInterface.OnClickListener {
	
	/**
	 * Created anew in each onReceive; onClick uses it and so relies on an earlier onReceive on
	 * this same instance.
	 */
	private ReportPush reportPush;
 	    
    @SuppressLint("NewApi")
	@Override
    public void onReceive(Context context, Intent intent) {
    	reportPush = new ReportPush(context);
    	Push pushShared = MyHouse.getPushShared(context);
    	// getPushShared never returns null; an empty app key means no push was saved yet.
    	if(pushShared != null && pushShared.getAppKey() != null && !pushShared.getAppKey().isEmpty()){
    		SharedPreferences settings = context.getSharedPreferences("MyHouse", Context.MODE_PRIVATE);
			if(pushShared.isActive() && !settings.getBoolean("Interval", false)){
				receivePush(context);
			}
    	}
    }
    
    private void receivePush(Context context){
		// Intent para abrir uma activint
        Intent notificationIntent = new Intent(context, PushActivity.class);
        // Needed to start an activity from a receiver's context, which is not an activity.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         
        // Cria a pilha de voltar
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adiciona a Intent que inicia a Activity no topo da pilha
        stackBuilder.addNextIntent(notificationIntent);
         
        // Pega o PendingIntent contendo a pilha inteira de volta
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
         
        // Cria uma instancia do Notification Builder da API
        Notification.Builder builder = new Notification.Builder(context);
         
        // Seta a Intent pendente para a Notification
        builder.setContentTitle(MyHouse.push.getTitle())
                            .setContentText(MyHouse.push.getDescription())
                            .setTicker(MyHouse.push.getTitle())
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentIntent(pendingIntent);
        // Pega a drawable do icone grande
        
        Drawable pushImg = getImg();
        
        // getImg returns null when there is no image URL or loading fails, and the large icon is
        // then left out.
        if(pushImg != null) {
	        Bitmap bitmap = ((BitmapDrawable)pushImg).getBitmap();
	        builder.setLargeIcon(bitmap);
        }
         
        // Pega a Notification do builder
        Notification notification = builder.build();
         
        // Recupera o gerenciador de notificacoes 
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
         
        // Auto-cancel removes the notification when tapped; insistent repeats its sound until it
        // is cancelled or opened.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
        //Note que este aplicativo exibira somente uma notificacao.
        //Caso seja exibida uma nova notifiacao e a antiga ainda continue visivel,  
        //o usuario sera capaz de clicar somente na ultima notificacao exibida.
        notificationManager.notify(0, notification);
        
        reportImpressions();

        // Runs after posting so that a code-0 push blocks only later alarms, not this one.
        checkInterval(context);
    }
    
    /**
     * Interval code 0 sets the flag that makes onReceive skip posting; any other code clears it.
     */
    private void checkInterval(Context context) {
		SharedPreferences settings = context.getSharedPreferences("MyHouse", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if(MyHouse.push.getInterval() == 0) {
			editor.putBoolean("Interval", true);
			editor.commit();
		} else {
			editor.putBoolean("Interval", false);
			editor.commit();
		}
	}

	/**
	 * Returns true only the first time it is called for this app's preferences, storing false for
	 * later calls.
	 */
	private boolean isFirst(Context context){
    	boolean first  = true;
    	SharedPreferences settings = context.getSharedPreferences("MyHouse", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		boolean firstS = settings.getBoolean("FirstPush", true);
		if(firstS){
			editor.putBoolean("FirstPush", false);
			editor.commit();
		} else {
			first = false;
		}
		return first;
    }
    
    private void reportImpressions(){
    	reportPush.prepareReportTransaction();
    }
    
    /**
     * Downloads the image on the calling thread; any failure is printed and yields null.
     */
    private Drawable getImg(){
    	Drawable img = null;
    	if(MyHouse.push.getImg() != null && !MyHouse.push.getImg().isEmpty()){
	    	try {
	    		URL thumb = new URL(MyHouse.push.getImg());
	    		img = Drawable.createFromStream(thumb.openStream(), "src");
			} catch (MalformedURLException e) {
				e.printStackTrace();
				System.out.println("***********************Erro Imagem push 2***********************");
			} catch (Exception e) {
				System.out.println("***********************Erro Imagem push 3***********************");
				e.printStackTrace();
			}
    	}
    	return img;
    }
    
    /**
     * Same choice as initPush: code 100 cancels the alarm, any other code goes to scheduling.
     */
    private void reloadPush(Context context) {
		if(MyHouse.push.getInterval() == 100){
			MyHouse.stopPushNotifications(context);
		} else {
			MyHouse.initPushNotifications(context);
		}
	}
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	// Counts a click through the reporter created in onReceive.
    	reportPush.reportClicksTransaction();
    }

	
}
