/*
 * Sets up app-wide state when the process starts and exposes it through getters: a Gson instance
 * that reads and writes dates as "yyyy-MM-dd'T'HH:mm:ss" text and handles only @Expose fields, a
 * money format with no fraction digits, and a stored list position. onCreate also starts a
 * Firebase Remote Config fetch whose values are activated when it succeeds, and fixes the app to
 * light mode.
 */
package com.rallalin.clstoeng;

import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.rallalin.clstoeng.model.Transaction;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class clsApplication extends MultiDexApplication {

    /**
     * A single int shared by whatever screens call getPosition and setPosition; it starts at 0.
     */
    private int position;
    private Gson gson;
    private DecimalFormat moneyFormat;
    private static final String LOG_TAG = "clsApplication";


    @Override
    public void onCreate() {

        QueueManager.init(this);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Fields without @Expose are skipped both when reading and when writing JSON.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                // A new formatter per call means no SimpleDateFormat instance is shared between
                // threads; it uses the default time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                if (!(json instanceof JsonPrimitive)) {
                    throw new JsonParseException("The date should be a string value");
                }

                try {
                    // parse(String) need not consume the whole text, so anything after the
                    // seconds, such as a fraction or a zone suffix, is ignored; text that does not
                    // match the pattern becomes a JsonParseException.
                    return dateFormat.parse(json.getAsString());
                } catch (ParseException e) {
                    throw new JsonParseException(e);
                }
            }
        });

        gsonBuilder.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
            @Override
            public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                // A null date serializes to null; other dates use the same pattern as the reader.
                if (src == null) {
                    return null;
                } else {
                    return new JsonPrimitive(dateFormat.format(src.getTime()));
                }
            }
        });
        gson = gsonBuilder.create();

        DecimalFormat decimalFormat = new DecimalFormat();
        Long currencyDecimalPlace = 0L;
        try {
            // The fraction-digit count is parsed from "0", so minimum and maximum fraction digits
            // are both 0 and an amount of 1234.56 formats as 1,235 in an English locale.
            currencyDecimalPlace = Long.parseLong("0");
        } catch (ClassCastException e) {
            Log.e(this.getClass().getName(), "casting error");
        } catch (NumberFormatException e) {
            Log.e(this.getClass().getName(), "parse error");
        }
        decimalFormat.setMaximumFractionDigits(currencyDecimalPlace.intValue());
        decimalFormat.setMinimumFractionDigits(currencyDecimalPlace.intValue());


        setMoneyFormat(decimalFormat);
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The 120-second minimum interval governs fetches made without an explicit expiration.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(120).build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The explicit 60-second cache expiration passed to fetch applies to this call; activate()
        // runs only on success, so a failed fetch leaves the active values unchanged.
        firebaseRemoteConfig.fetch(60L).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(LOG_TAG, "remote config is fetched.");
                    firebaseRemoteConfig.activate();
                }
            }
        });
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate();
    }
    public Gson getGson() {
        return gson;
    }
    public DecimalFormat getMoneyFormat() {
        return moneyFormat;
    }
    public void setMoneyFormat(DecimalFormat moneyFormat) {
        this.moneyFormat = moneyFormat;
    }
    public int getPosition() {
        return position;
    }
    public void setPosition(int position) {
        this.position = position;
    }


    public int getIndexWithTransactionList(List<Transaction> allObjects, Transaction selected) {
        // Linear search by id: returns the first matching index, or -1 when none matches or the
        // list is empty; ids [5, 7, 9] with selected id 7 give 1.
        for (int i = 0; i < allObjects.size(); i++) {
            if (allObjects.get(i).getId() == selected.getId())
                return i;
        }
        return -1;
    }

}
