/*
 * Refreshes home-screen data-usage widgets. onStartCommand reads the customer id, endpoint choice
 * and cached response from the "react-native" preferences and checks the Firebase sign-in. It then
 * either shows a plain message, or shows the cached JSON at once and asks for a fresh ID token.
 * With the token, updateWidgetFromAPI calls the usage endpoint asynchronously, and its result is
 * rendered by updateAllWidgetsWithJson or updateAllWidgetsWithJsonError. The "users" and
 * "isUnlimited" preferences written during rendering are what DataUsageWidgetRemoteViewsFactory
 * reads to fill the per-user list of the large layout. Each path ends with stopSelf once it has
 * rendered or failed.
 */
package com.velnolor;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DataUsageUpdateService extends Service {
    private static String TAG = "DataUsageSmall";
    private static String CHANNEL_ID = "DATA_USAGE_NOTIF";
    /**
     * Set at the start of every onStartCommand. updateUI and updateFromJson read it to build
     * intents and layouts, so they must not run before a start command.
     */
    private Context appContext;
    /**
     * Obtained in onStartCommand and used by the update helpers to read each widget's size
     * options.
     */
    AppWidgetManager appWidgetManager;
    /**
     * Read from preferences on each start command and used later by the asynchronous token and
     * HTTP callbacks. It defaults to "", so an id of one character or less counts as absent
     * throughout.
     */
    String customerId = null;
    /**
     * Holds the "newEndpoint" preference. Only a case-insensitive "yes" selects the newer usage
     * host.
     */
    String isNewEndpoint = null;

    public DataUsageUpdateService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Service onStartCommand");
        appContext = getApplicationContext();
        Notification notification = null;
        // From Android O the service creates a low-importance channel and posts a fixed-id
        // notification through startForeground before doing any work. Creating a channel that
        // already exists is allowed, so repeated starts are fine.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Data Usage Notification", importance);
            channel.setDescription("Notification for Data Usage");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle("Carrier App")
                    .setContentText("Updating data usage")
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default);
            notification = builder.build();
            startForeground(60546, notification);
        }

        appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // A null intent gives no widget ids to work on, so the service stops at once. The block
        // below is skipped.
        if (intent == null) {
            stopSelf();
        }
        if (intent != null) {
            // These are the widget instances to redraw. Every helper below loops over this same
            // array.
            final int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            SharedPreferences prefs = getSharedPreferences("react-native",Context.MODE_PRIVATE);
            customerId = prefs.getString("customer-id","");
            isNewEndpoint = prefs.getString("newEndpoint","");
            String cachedResponse = prefs.getString("response","");
            // With no widgets to update, nothing else is needed, and the service ends here.
            if(appWidgetIds.length == 0) {
                stopSelf();
            } else {
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                Log.d(TAG,"DONE AUTH");
                FirebaseUser user = null;
                try {
                    // If this throws, user stays null. The sign-in message is then shown here and
                    // shown again by the check that follows.
                    user = mAuth.getCurrentUser();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG,e.getMessage());
                    updateAllWidgetsWithText("Sign in to view data usage details.", appWidgetIds);
                }
                // Anonymous users are treated the same as signed-out users and get the sign-in
                // prompt instead of usage.
                if (user == null || user.isAnonymous()) {
                    // If not logged in show user not logged in
                    updateAllWidgetsWithText("Sign in to view data usage details.",appWidgetIds);
                }else {
                    // The customer id must be present before any usage is shown. Otherwise the
                    // activation prompt is displayed.
                    if (customerId.length() > 1) {
                        if (cachedResponse.length() > 1) {
                            // The last stored response is drawn first, so the widget is not blank
                            // while the network call runs. Passing false keeps the service alive
                            // for that call.
                            updateAllWidgetsWithJson(cachedResponse, appWidgetIds, false);
                        }
                        // false reuses the cached ID token unless it has expired. A token failure
                        // leaves the cached view in place and ends the service.
                        user.getIdToken(false).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                            @RequiresApi(api = Build.VERSION_CODES.O)
                            @Override
                            public void onSuccess(GetTokenResult result) {
                                String token = result.getToken();
                                // Runs in the success callback of the token task, so the HTTP
                                // request starts only after a token is available.
                                updateWidgetFromAPI(token, appWidgetIds);

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.e(TAG, "ID token not fetched", e);
                                // The cached view drawn earlier, if any, is left in place.
                                stopSelf();
                            }
                        });
                    } else {
                        updateAllWidgetsWithText("Activate your line to view data usage details.", appWidgetIds);
                    }
                }
            }
        }

        // The return value comes from the base Service implementation, so the restart behaviour is
        // the framework default.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Draws the same message on every widget, using each one's size to pick the text size. It
     * always stops the service afterwards, so it is only used as the final step of a run.
     */
    private void updateAllWidgetsWithText(String message, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Minimum width and height are in dp and are turned into grid cells by
            // getCellsForSize.
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            Log.d(TAG, "minWidth: " + minWidth + "  minHeight: " + minHeight);

            int rows = getCellsForSize(minHeight);
            int columns = getCellsForSize(minWidth);
            updateUI(message, columns, rows, appWidgetId);
        }
        stopSelf();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void updateAllWidgetsWithJsonError(String data, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            Log.d(TAG, "minWidth: " + minWidth + "  minHeight: " + minHeight);

            int rows = getCellsForSize(minHeight);
            int columns = getCellsForSize(minWidth);

            JsonElement jsonElement;
            try {
                // The body is parsed again for every widget. The result is the same each time.
                jsonElement = JsonParser.parseString(data);
            } catch (JsonParseException e) {
                // Not JSON at all, such as a gateway's HTML error page.
                break;
            }
            // A body that parses to a JSON array or primitive updates no widget.
            if(jsonElement.isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                if(jsonObject.has("resCode")) {
                    // Only this resCode selects the re-activate wording. Any other code, or no
                    // resCode at all, gets the activate wording.
                    if(jsonObject.get("resCode").getAsInt() == 40257) {
                        updateUI("Re-activate your line to view data usage details.", columns, rows, appWidgetId);
                    } else {
                        updateUI("Activate your line to view data usage details.", columns, rows, appWidgetId);
                    }
                } else {
                    updateUI("Activate your line to view data usage details.", columns, rows, appWidgetId);
                }
            }
        }
        stopSelf();
    }

    /**
     * Renders a usage JSON body on every widget. stopsService is false for the cached preview in
     * onStartCommand, so the service survives until the fresh response arrives, and true for the
     * network result.
     */
    private void updateAllWidgetsWithJson(String data, int[] appWidgetIds, boolean stopsService) {
        for (int appWidgetId : appWidgetIds) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            Log.d(TAG, "minWidth: " + minWidth + "  minHeight: " + minHeight);

            int rows = getCellsForSize(minHeight);
            int columns = getCellsForSize(minWidth);

            try {
                // The full options width and height are passed along so updateFromJson can choose
                // the layout and the narrow-width variants.
                updateFromJson(data, minWidth, minHeight, columns, rows, appWidgetId, customerId);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
                // A date that fails to parse means the stored response cannot be shown. It is
                // removed so later starts do not draw it again.
                SharedPreferences prefs = getSharedPreferences("react-native", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.remove("response");
                prefsEditor.apply();
                updateUI("Activate your line to view data usage details.", columns, rows, appWidgetId);
            }
        }
        if(stopsService){
            stopSelf();
        }
    }

    @SuppressWarnings("deprecation")
    private void updateWidgetFromAPI(String idToken, final int[] appWidgetIds) {
        Log.d(TAG,"Customer id : " + customerId );
        // The same rule as in onStartCommand is checked again here, because this method runs later
        // in an asynchronous callback.
        if (customerId.length() > 1) {
            //Prepare the HTTP request
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // 30-second connect, read and write timeouts. A timeout reaches onFailure, which stops
            // the service and leaves the widgets showing whatever was drawn before.
            httpClient.connectTimeout(30, TimeUnit.SECONDS);
            httpClient.readTimeout(30, TimeUnit.SECONDS);
            httpClient.writeTimeout(30, TimeUnit.SECONDS);
            OkHttpClient client = httpClient.build();

            String apiLink = null;
            // The endpoint is chosen by the "newEndpoint" preference. Both URLs end with the
            // customer id.
            if(isNewEndpoint.equalsIgnoreCase("yes")) {
                apiLink = "https://usage-new.api.example/cdrsvc/v0/cdr/data/usage/overall/customer/" + customerId;
            }else {
                apiLink = "https://usage.api.example/v0/cdr/data/usage/overall/customer/" + customerId;
            }
            Request request = new Request.Builder()
                    .url(apiLink)
                    .addHeader("Authorization", "Bearer " + idToken)
                    .addHeader("txnId", UUID.randomUUID().toString())
                    .build();

            //send HTTP Request
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage(), e);
                    stopSelf();
                }

                @RequiresApi(api = Build.VERSION_CODES.N)
                @Override
                public void onResponse(Call call, Response response) {
                    // try-with-resources closes the response body on every branch, including the
                    // exception path.
                    try (ResponseBody responseBody = response.body()) {
                        if (response.isSuccessful()){
                            // string() reads the whole body into memory. It may only be called
                            // once, which is why each branch reads it exactly once.
                            String data = responseBody.string();

                            SharedPreferences prefs = getSharedPreferences("react-native", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            // A successful body becomes the cached response that the next
                            // onStartCommand draws first.
                            prefsEditor.putString("response", data);
                            prefsEditor.apply();
                            updateAllWidgetsWithJson(data, appWidgetIds,  true);
                        } else {
                            String data = responseBody.string();

                            SharedPreferences prefs = getSharedPreferences("react-native", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            // A failed response removes the cache, so stale usage is not shown on
                            // the next start.
                            prefsEditor.remove("response");
                            prefsEditor.apply();
                            updateAllWidgetsWithJsonError(data, appWidgetIds);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getMessage());
                        // If the body cannot be read, the cache is cleared and every widget shows
                        // the activation prompt. That call also stops the service.
                        SharedPreferences prefs = getSharedPreferences("react-native", Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.remove("response");
                        prefsEditor.apply();
                        updateAllWidgetsWithText("Activate your line to view data usage details.", appWidgetIds);
                    }
                }
            });

        } else {
            updateAllWidgetsWithText("Activate your line to view data usage details.", appWidgetIds);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void updateFromJson(String data, int width, int height, int columns, int rows, int appID, String customerId) throws ParseException {
        SharedPreferences prefs = getSharedPreferences("react-native", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        JsonElement jsonElement = JsonParser.parseString(data);
        if (jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            String status = jsonObject.get("status").getAsString();
            if (status.equals("SUCCESS")) {
                JsonObject usageData = jsonObject.get("data").getAsJsonObject();
                // The "Z" in the pattern expects a numeric offset such as +0000 after the
                // milliseconds.
                SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                SimpleDateFormat shownDateFormat = new SimpleDateFormat("MMM dd");
                // The layout choice repeats the cell calculation for the same 4x3 threshold used
                // throughout: large only when width > 250 dp and height > 180 dp.
                RemoteViews remoteViews = getRemoteViews(appContext, width, height);

                Date fromDate = serverDateFormat.parse(usageData.get("startDate").getAsString());
                Date toDate = serverDateFormat.parse(usageData.get("endDate").getAsString());
                //convert from UTC to Local Time
                TimeZone tz = TimeZone.getDefault();
                // Each instant is moved back by the default zone's raw offset, which leaves out
                // daylight saving, and is then formatted in the default zone. For example, a raw
                // offset of -5 hours moves the instant 5 hours later.
                Date fromDateNew = new Date(fromDate.getTime() - tz.getRawOffset());
                Date toDateNew = new Date(toDate.getTime() - tz.getRawOffset());
                remoteViews.setTextViewText(R.id.date_view, shownDateFormat.format(fromDateNew) + " - " + shownDateFormat.format(toDateNew));
                remoteViews.setTextViewText(R.id.date_view1, shownDateFormat.format(fromDateNew) + " - " + shownDateFormat.format(toDateNew));
                // commit() writes synchronously, so the "users" list is on disk before the list
                // adapter is told to reload at the end of this method.
                prefsEditor.putString("users", usageData.get("users").getAsJsonArray().toString());
                prefsEditor.commit();
                // Whether "group" is present decides the mode. It is recorded in "isUnlimited",
                // which the list factory uses to pick its row layout.
                if (usageData.has("group")) {
                    // Group exists, so plan is shared
                    prefsEditor.putBoolean("isUnlimited", false);
                    prefsEditor.commit();
                    JsonObject group = usageData.get("group").getAsJsonObject();
                    // In shared mode the headline numbers are the group's bytes and maxBytes
                    // formatted by Helper.getSize.
                    remoteViews.setTextViewText(R.id.used_data, Helper.getSize(group.get("bytes").getAsLong()));
                    String totalData = "of " + Helper.getSize(group.get("maxBytes").getAsLong());
                    remoteViews.setTextViewText(R.id.total_data, totalData);
                    Log.d(TAG, "Rows: " + rows + "  Columns: " + columns);
                    if (columns >= 4 && rows >= 3) {
                        //large_shared_layout
                        Intent sharedIntent = new Intent(appContext, DataUsageWidgetRemoteViewsService.class);
                        // The list in the large layout is filled by
                        // DataUsageWidgetRemoteViewsService, which reads the "users" preference
                        // committed above.
                        remoteViews.setRemoteAdapter(R.id.details_view, sharedIntent);

                        if (group.get("isProrated").getAsBoolean()) {
                            // Below 300 dp of width, the prorated and date views switch to their
                            // alternate "1" variants.
                            if(width < 300) {
                                remoteViews.setViewVisibility(R.id.prorated_view1, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.prorated_view, View.INVISIBLE);
                            }else{
                                remoteViews.setViewVisibility(R.id.prorated_view, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.prorated_view1, View.GONE);
                            }
                        } else {
                            remoteViews.setViewVisibility(R.id.prorated_view, View.INVISIBLE);
                            remoteViews.setViewVisibility(R.id.prorated_view1,  View.GONE);
                        }
                        // The divisor is maxBytes/100 in whole numbers. For example, bytes
                        // 3221225472 and maxBytes 10737418240 give 3221225472 / 107374182 = 30, so
                        // the progress bar is set to 30 of 100.
                        long usagePercentage = group.get("bytes").getAsLong() / (group.get("maxBytes").getAsLong() / 100);
                        remoteViews.setProgressBar(R.id.data_progress, 100, (int) usagePercentage, false);
                        if(width < 300) {
                            remoteViews.setViewVisibility(R.id.date_view, View.INVISIBLE);
                            remoteViews.setViewVisibility(R.id.date_view1, View.VISIBLE);
                        }else{
                            remoteViews.setViewVisibility(R.id.date_view, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.date_view1, View.GONE);
                        }
                    } else { //smaller than large
                        if (group.get("isProrated").getAsBoolean()) {
                            remoteViews.setViewVisibility(R.id.prorated_view, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(R.id.prorated_view, View.INVISIBLE);
                        }
                    }
                } else {
                    //UNLIMITED
                    prefsEditor.putBoolean("isUnlimited", true);
                    prefsEditor.commit();
                    // A small unlimited widget shows only the entry in "users" whose id equals the
                    // customer id.
                    if (columns < 4 || rows < 3) {
                        JsonObject myUserJsonObject = null;
                        JsonArray usersJsonArray = usageData.get("users").getAsJsonArray();
                        for (JsonElement o : usersJsonArray) {
                            JsonObject userJsonObject = o.getAsJsonObject();
                            if (userJsonObject.get("id").getAsString().equals(customerId)) {
                                myUserJsonObject = userJsonObject;
                                break;
                            }
                        }

                        // The lookup above only assigns myUserJsonObject when a matching id is
                        // found.
                        remoteViews.setTextViewText(R.id.used_data, Helper.getSize(myUserJsonObject.get("bytes").getAsLong()));
                        String totalData = "of " + Helper.getSize(myUserJsonObject.get("maxBytes").getAsLong());
                        remoteViews.setTextViewText(R.id.total_data, totalData);

                        if (myUserJsonObject.get("isProrated").getAsBoolean()) {
                            remoteViews.setViewVisibility(R.id.prorated_view, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(R.id.prorated_view, View.INVISIBLE);
                        }
                    } else {
                        //THIS IS A LARGE WIDGET
                        Intent sharedIntent = new Intent(appContext, DataUsageWidgetRemoteViewsService.class);
                        remoteViews.setRemoteAdapter(R.id.details_view, sharedIntent);
                        remoteViews.setViewVisibility(R.id.shared_view, View.GONE);
                        remoteViews.setViewVisibility(R.id.date_view1,  View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.data_progress,  View.GONE);
                    }
                }
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.setComponent(new ComponentName(appContext.getPackageName(), MainActivity.class.getName()));

                // The same request code 0 and empty flags are used here and in updateUI, so both
                // paths share one PendingIntent for opening MainActivity.
                PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, i, 0);
                remoteViews.setOnClickPendingIntent(R.id.mainLayout, pendingIntent);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);

                // The full view is pushed, replacing whatever the widget showed before.
                appWidgetManager.updateAppWidget(appID, remoteViews);
                // Only the large layout has the list. This call makes the factory's
                // onDataSetChanged reload the new "users" data.
                if (columns >= 4 && rows >= 3) {
                    appWidgetManager.notifyAppWidgetViewDataChanged(appID, R.id.details_view);
                }
            }
        }
    }

    /**
     * Shows a plain text message in the message layout. The text is 14 sp on widgets of at least
     * 4x3 cells and 12 sp otherwise. Tapping it opens MainActivity.
     */
    private void updateUI(String message, int columns, int rows, int appWidgetId) {
        RemoteViews remoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.data_usage_message);
        if (columns >= 4 && rows >= 3) {
            remoteView.setTextViewTextSize(R.id.message_textView, TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            remoteView.setTextViewTextSize(R.id.message_textView, TypedValue.COMPLEX_UNIT_SP, 12);
        }
        remoteView.setTextViewText(R.id.message_textView, message);

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.setComponent(new ComponentName(appContext.getPackageName(), MainActivity.class.getName()));
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, i, 0);
        remoteView.setOnClickPendingIntent(R.id.mainLayout, pendingIntent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        appWidgetManager.updateAppWidget(appWidgetId, remoteView);
    }

    /**
     * Picks the large layout at 4 columns and 3 rows or more, and the small layout otherwise.
     */
    private RemoteViews getRemoteViews(Context context, int width, int height) {
        RemoteViews remoteViews;
        int rows = getCellsForSize(height);
        int columns = getCellsForSize(width);
        if (columns >= 4 && rows >= 3) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.data_usage_large);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.data_usage_small);
        }

        return remoteViews;
    }


    /**
     * Returns number of cells needed for given size of the widget.
     *
     * @param size Widget size in dp.
     * @return Size in number of cells.
     */
    private static int getCellsForSize(int size) {
        // Starting at n=2, n grows until 70*n-30 reaches the size, and n-1 is returned. For 250
        // dp: 110 and 180 are less than 250, 250 is not, so the result is 3. For 251 dp it becomes
        // 4.
        int n = 2;
        while (70 * n - 30 < size) {
            ++n;
        }
        return n - 1;
    }
}
