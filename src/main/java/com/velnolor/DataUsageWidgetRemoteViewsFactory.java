/*
 * Supplies the rows of the large widget's per-user list. It parses the "users" JSON array that
 * DataUsageUpdateService committed to the "react-native" preferences into one JsonObject per row.
 * The "isUnlimited" flag selects between two row layouts. The constructor and onDataSetChanged
 * both load this state, and getViewAt reads it by position.
 */
package com.velnolor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class DataUsageWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context mContext;
    /**
     * One entry per user, in the order of the stored array. It only changes inside
     * onDataSetChanged, and then only when a non-trivial "users" string exists.
     */
    private ArrayList<JsonObject> arrayList = new ArrayList<>();
    private boolean isUnlimited = false;

    public DataUsageWidgetRemoteViewsFactory(Context applicationContext) {
        mContext = applicationContext;
        SharedPreferences prefs = mContext.getSharedPreferences("react-native",Context.MODE_PRIVATE);
        String users = prefs.getString("users","");
        // This flag comes from the same preferences update as "users". It is false when the key
        // has never been written.
        isUnlimited = prefs.getBoolean("isUnlimited", false);
        // An empty string, the default when "users" was never stored, leaves the list empty.
        if(users.length() > 1){
            JsonArray jsonArray = JsonParser.parseString(users).getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject element = jsonArray.get(i).getAsJsonObject();
                arrayList.add(element);
            }
            Log.d("DataUsageSmall", "Is unlimited : " + isUnlimited);
            Log.d("DataUsageSmall", "Data : " + users);
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        SharedPreferences prefs = mContext.getSharedPreferences("react-native",Context.MODE_PRIVATE);
        String users = prefs.getString("users","");
        isUnlimited = prefs.getBoolean("isUnlimited", false);
        if(users.length() > 1){
            JsonElement jsonElement = JsonParser.parseString(users);
            Log.d("DataUsageSmall Change", "Inital Size : " + arrayList.size());
            // The list is cleared before refilling, so rows from the previous response do not pile
            // up.
            arrayList.clear();
            Log.d("DataUsageSmall Change", "Final Size : " + arrayList.size());

            JsonArray jsonArray = jsonElement.getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject element = jsonArray.get(i).getAsJsonObject();
                arrayList.add(element);
            }
            Log.d("DataUsageSmall Change", "New Size : " + arrayList.size());
            Log.d("DataUsageSmall Change", "Is unlimited : " + isUnlimited);
            Log.d("DataUsageSmall Change", "Data : " + users);
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        if(position == AdapterView.INVALID_POSITION){
            return null;
        }
        Log.d("DataUsageSmall", "Setrting view for "+ position);
        RemoteViews rv;

        if(isUnlimited) {
             rv = new RemoteViews(mContext.getPackageName(), R.layout.line_item_shared_data_usage_widget_unlimited);
        }else {
             rv = new RemoteViews(mContext.getPackageName(), R.layout.line_item_shared_data_usage_widget);
        }
        JsonObject jsonObject = arrayList.get(position);
        rv.setTextViewText(R.id.item_first_name,jsonObject.get("firstName").getAsString());
        rv.setTextViewText(R.id.item_data_usage, Helper.getSize(jsonObject.get("bytes").getAsLong()));
        if(isUnlimited) {
            rv.setTextViewText(R.id.item_data_usage_total, "/" + Helper.getSize(jsonObject.get("maxBytes").getAsLong()));
            rv.setViewVisibility(R.id.item_data_usage_total, View.VISIBLE);
            if(jsonObject.get("isProrated").getAsBoolean()) {
                rv.setViewVisibility(R.id.item_prorated_view, View.VISIBLE);
            }else {
                rv.setViewVisibility(R.id.item_prorated_view,  View.GONE);
            }
        }else {
            rv.setViewVisibility(R.id.item_data_usage_total,  View.GONE);
            rv.setViewVisibility(R.id.item_prorated_view,  View.GONE);
        }
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(mContext.getPackageName(), R.layout.line_item_loading_widget);
    }

    @Override
    public int getViewTypeCount() {
        // Two row layouts are possible, one for unlimited mode and one for shared mode.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id. hasStableIds is false, so ids are not expected to follow
        // rows across reloads.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
