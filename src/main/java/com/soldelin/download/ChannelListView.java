/*
 * Shows the saved channels as a list of titled thumbnails. onCreate reads numbered entries from
 * the "Channels" preferences of MainActivity.activity, keeps those with a non-empty image URL, and
 * hands them to a CustomImageAdapter in CHANNEL mode. That adapter also deletes entries and then
 * relaunches this activity to rebuild the list. The banner is shown on create and on resume when
 * MyHouse.app allows it, and attachBaseContext applies the stored language before onCreate runs.
 */
package com.soldelin.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.appodeal.ads.Appodeal;
import com.zenlavio.MyHouse;
import com.soldelin.MainActivity;
import com.soldelin.R;
import com.soldelin.TCContextWrapper;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("NewApi")
public class ChannelListView extends Activity {
    CustomImageAdapter adapter;
    ArrayList<Item> imageArry = new ArrayList<Item>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites);
        setTitle(getString(R.string.channels));
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        if (MyHouse.app.isAppodealBanner()) {
            Appodeal.show(this, 8);
        }

        // Read through MainActivity.activity, so that activity must already exist; "Size" holds
        // the highest 1-based index written.
        SharedPreferences settings = MainActivity.activity.getSharedPreferences("Channels", Context.MODE_PRIVATE);
        int size = settings.getInt("Size", 0);

        // Indexes run from 1 to Size inclusive, so Size 3 reads Title1 to Title3. An entry whose
        // Img was removed comes back empty and is skipped, while each kept Item keeps its index i
        // so a later deletion targets the right keys.
        for (int i = 1; i <= size; i++) {

            String title = settings.getString("Title" + i, "Channel");
            String link = settings.getString("Link" + i, "https://www.youtube.com/channel/UC7Pq3Ko42YpkCB_Q4E981jw");
            String img = settings.getString("Img"+i, "");
            if(img!=null && !img.isEmpty()) {

                imageArry.add(new Item(i, img, title, link));
            }
        }

        // The dialog is shown but setup continues, so the empty adapter is still attached behind
        // it.
        if(imageArry.isEmpty()) {

            showMessage(getString(R.string.favoriteempty));
        }
        adapter = new CustomImageAdapter(this, R.layout.list, imageArry);
        adapter.setType(AdapterType.CHANNEL);
        ListView dataList = (ListView) findViewById(R.id.list);
        dataList.setAdapter(adapter);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the language saved under "language", falling back to the
        // device language, so resources resolve in that locale.
        SharedPreferences myPreferences
                = newBase.getSharedPreferences("language_preference", Context.MODE_PRIVATE);
        String language =  myPreferences.getString("language", Locale.getDefault().getLanguage());
        super.attachBaseContext(TCContextWrapper.wrap(newBase, new Locale(language)));
    }

    @Override
    protected void onResume() {
        if(MyHouse.app.isAppodealBanner()) {
            Appodeal.show(this, 8);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void showMessage(String text){
        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
        dlgAlert.setTitle(text);
        dlgAlert.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        dlgAlert.show();
    }
}
