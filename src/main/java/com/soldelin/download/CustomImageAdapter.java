/*
 * Builds one list row per Item: a title label in CHANNEL mode, a clickable thumbnail loaded in the
 * background, and a trash icon in FAVORITE and CHANNEL mode. The type set by the owning activity
 * decides which of these appear and which preferences file a deletion edits. Tapping a thumbnail
 * passes the Item's link to FullScreenActivity through its static fields. A deletion removes the
 * Item's keys, then starts the owning list activity again and finishes the current one, so the
 * list is rebuilt from preferences rather than edited in place.
 */
package com.soldelin.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.soldelin.MainActivity;
import com.soldelin.R;
import com.soldelin.fullscreen.FullScreenActivity;

import java.util.ArrayList;

public class CustomImageAdapter extends ArrayAdapter<Item> {
    /**
     * The same list given to the superclass and owned by the activity, indexed by row position in
     * getView.
     */
    ArrayList<Item> data = new ArrayList<Item>();
    public Context context;
    int layoutResourceId;
    LinearLayout linearMain;
    /**
     * Defaults to HISTORY, which shows neither the title label nor the trash icon until setType
     * changes it.
     */
    private AdapterType type = AdapterType.HISTORY;

    public CustomImageAdapter(Context context, int layoutResourceId, ArrayList<Item> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final View row;

        // context must be an Activity: its inflater is used here, and it is cast again for hiding
        // ads and for finish.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // A new row is inflated on every call, so its container starts empty before the label,
        // image and trash views are appended.
        row = inflater.inflate(layoutResourceId, parent, false);
        linearMain = (LinearLayout) row.findViewById(R.id.lineraMain);

        final Item myImage = data.get(position);
        if (type.equals(AdapterType.CHANNEL)) {
            TextView label = new TextView(context);
            label.setText(myImage.getTitle());
            linearMain.addView(label);
        }
        final ImageView image = new ImageView(context);
        // These 300x300 params exist so getLayoutParams() below is non-null; they are then
        // overwritten to 600 wide by 480 high.
        image.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides the banner the list activity showed before the full-screen view opens.
                Appodeal.hide((Activity) context, 8);
                // The link travels through FullScreenActivity's static fields rather than Intent
                // extras, so both are set before startActivity.
                FullScreenActivity.strUrl=myImage.getLink();
                FullScreenActivity.urlToRemove="";
                Intent intent = new Intent(context,FullScreenActivity.class);
                context.startActivity(intent);

            }
        });
        // Starts DownLoadImageTask on the Item's image URL with this ImageView as its target; the
        // view is added to the row right away.
        new DownLoadImageTask(image).execute(myImage.getImage());
        image.getLayoutParams().height = 480;
        image.getLayoutParams().width = 600;

        linearMain.addView(image);

        final ImageView trash = new ImageView(context);
        // The drawable is resolved through MainActivity.activity rather than the adapter's
        // context.
        trash.setImageDrawable(ContextCompat.getDrawable(MainActivity.activity, R.drawable.trash));
        if (!type.equals(AdapterType.HISTORY)) {
            final TextView label1 = new TextView(context);
            label1.setText(context.getString(R.string.removefavorite));
            label1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trash, 0, 0, 0);
            label1.setGravity(Gravity.CENTER);
            trash.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // Each branch removes the same four keys from its own preferences file: Title,
                    // Link and Img suffixed with the Item's 1-based id, plus the Item's tube key.
                    // The list activities skip entries with an empty Img, so removing it hides the
                    // row on reload, and Size is left alone so other indexes stay valid. Example:
                    // deleting Item 2 of 3 leaves entries 1 and 3 with Size 3, and the reload
                    // shows two rows.
                    if (type.equals(AdapterType.FAVORITE)) {
                        SharedPreferences settings = MainActivity.activity.getSharedPreferences("Tube", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.remove("Title" + myImage.getId());
                        editor.remove("Link" + myImage.getId());
                        editor.remove("Img" + myImage.getId());
                        editor.remove(myImage.getTubekey());
                        linearMain.removeView(image);
                        linearMain.removeView(label1);
                        // commit writes synchronously, so the list started just below already
                        // reads the removal.
                        editor.commit();
                        image.refreshDrawableState();
                        linearMain.refreshDrawableState();

                        // Starts a fresh favorites list and finishes this one, so rows are rebuilt
                        // from the updated preferences.
                        Intent intent = new Intent(context, FavoriteListView.class);
                        MainActivity.activity.startActivity(intent);
                        ((Activity) context).finish();
                    } else if (type.equals(AdapterType.HISTORY)) {
                        SharedPreferences settings = MainActivity.activity.getSharedPreferences("History", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.remove("Title" + myImage.getId());
                        editor.remove("Link" + myImage.getId());
                        editor.remove("Img" + myImage.getId());
                        editor.remove(myImage.getTubekey());
                        linearMain.removeView(image);
                        linearMain.removeView(label1);
                        editor.commit();
                        image.refreshDrawableState();
                        linearMain.refreshDrawableState();

                        Intent intent = new Intent(context, HistoryListView.class);
                        MainActivity.activity.startActivity(intent);
                        ((Activity) context).finish();
                    } else if (type.equals(AdapterType.CHANNEL)) {
                        // Channel deletion mirrors the favorites case on the "Channels" file and
                        // reopens ChannelListView.
                        SharedPreferences settings = MainActivity.activity.getSharedPreferences("Channels", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.remove("Title" + myImage.getId());
                        editor.remove("Link" + myImage.getId());
                        editor.remove("Img" + myImage.getId());
                        editor.remove(myImage.getTubekey());
                        linearMain.removeView(image);
                        linearMain.removeView(label1);
                        editor.commit();
                        image.refreshDrawableState();
                        linearMain.refreshDrawableState();

                        Intent intent = new Intent(context, ChannelListView.class);
                        MainActivity.activity.startActivity(intent);
                        ((Activity) context).finish();
                    }

                }
            });
            linearMain.addView(trash);

        }



        return row;


    }

    public AdapterType getType() {
        return type;
    }

    /**
     * Call before the ListView asks for rows; it changes each row's layout and which file a
     * deletion edits.
     */
    public void setType(AdapterType type) {
        this.type = type;
    }
}
