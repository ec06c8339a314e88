package com.telbeza.constellation.analytics;

import android.content.Context;

import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.R;
import com.telbeza.constellation.util.AppUtils;
import com.telbeza.constellation.util.PrefUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Wraps one process-wide Mixpanel client. The instance methods and registerSuperProperties use
 * mixpanel, which only getInstance sets, so getInstance must run first.
 */
public class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";
    private static AnalyticsManager analyticsManager = null;
    private static MixpanelAPI mixpanel;
    /**
     * Used by increment until createPeopleProperty stores the real customer ID.
     */
    private static String currentUserDistinctID = "anonymous";

    /**
     * The Mixpanel client is built from the context of the first call only. Later contexts are
     * ignored.
     */
    public static synchronized AnalyticsManager getInstance(Context context) {

        if (mixpanel == null)
            initMixpanelTool(context);

        if (analyticsManager == null)
            analyticsManager = new AnalyticsManager();

        return analyticsManager;
    }

    private static void initMixpanelTool(Context context) {
        if (mixpanel == null) {
            mixpanel = MixpanelAPI.getInstance(context, context.getText(R.string.mixpanel_token).toString());
        }
    }


    /***
     * This is used to log Events with Properties.
     * @param event_key is the key to the Event.
     * @param properties is the list of properties for that Event.
     */
    public void trackEventWithProperties(String event_key, JSONObject properties) {
        mixpanel.track(event_key, properties);
    }

    /***
     * This is used to log Events.
     * @param event_key is the key to the Event.
     */
    public void trackEvent(String event_key) {
        mixpanel.track(event_key);
    }

    /***
     * This is used to track Super-Properties.
     * @param props is the list of properties for all events.
     */
    public static void registerSuperProperties(JSONObject props) {
        // Clearing first makes registerSuperPropertiesOnce act as a full replacement. Keys not
        // present in props stop being sent.
        mixpanel.clearSuperProperties();
        mixpanel.registerSuperPropertiesOnce(props);
    }

    /***
     * This is used to increment different kind of counters.
     * @param variableName is the name of the counter that has to be increased.
     */
    public void increment(String variableName) {
        // People updates go to currentUserDistinctID, which is still "anonymous" if no profile has
        // been created yet.
        mixpanel.getPeople().identify(currentUserDistinctID);
        mixpanel.getPeople().increment(variableName, 1);
    }


    public void setSuperPropertiesForMixpanel() {
        Context context = ConstellationApplication.getAppContext();
        HashMap<String, String> hmap = new HashMap<>();

        String customerID = PrefUtils.getSkyscapeCustomerId();
        String userName = PrefUtils.getSkyscapeUserName();
        String productKey = context.getResources().getString(R.string.product_key_name);


        hmap.put(AnalyticsUtils.KEY_SUPERPROPERTY_CUSTOMERID, customerID);
        hmap.put(AnalyticsUtils.KEY_SUPERPROPERTY_EMAIL, userName);
        hmap.put(AnalyticsUtils.KEY_SUPERPROPERTY_PRODUCTKEY, productKey);

        registerSuperProperties(AnalyticsUtils.createPropertiesForMixpanel(hmap));
    }

    public void setPeoplePropertiesForMixpanel() {
        Context context = ConstellationApplication.getAppContext();
        HashMap<String, String> hmap = new HashMap<>();

        String customerID = PrefUtils.getSkyscapeCustomerId();
        String userName = PrefUtils.getSkyscapeUserName();
        String firstName = PrefUtils.getSkyscapeFirstName();
        String lastname = PrefUtils.getSkyscapeLastName();
        String profession = PrefUtils.getSkyscapeProfession();
        String specialty = PrefUtils.getSkyscapeSpecialty();
        // String concatenation turns a null part into the text "null", for example "null Smith".
        String name = firstName + " " + lastname;
        String appVersion = AppUtils.getAppVersion();
        String productKey = context.getResources().getString(R.string.product_key_name);


        hmap.put(AnalyticsUtils.KEY_PEOPLEPROPERTY_CUSTOMERID, customerID);
        hmap.put(AnalyticsUtils.KEY_PEOPLEPROPERTY_EMAIL, userName);
        hmap.put(AnalyticsUtils.KEY_PEOPLEPROPERTY_FIRSTNAME, firstName);
        hmap.put(AnalyticsUtils.KEY_PEOPLEPROPERTY_LASTNAME, lastname);
        hmap.put(AnalyticsUtils.KEY_PEOPLEPROPERTY_PROFESSION, profession);
        hmap.put(AnalyticsUtils.KEY_PEOPLEPROPERTY_SPECIALTY, specialty);
        hmap.put(AnalyticsUtils.KEY_PEOPLEPROPERTY_NAME, name);
        hmap.put(AnalyticsUtils.KEY_PEOPLEPROPERTY_APPVERSION, appVersion);
        hmap.put(AnalyticsUtils.KEY_PEOPLEPROPERTY_PRODUCTKEY, productKey);

        createPeopleProperty(context, customerID, AnalyticsUtils.createPropertiesForMixpanel(hmap));

    }

    /**
     * customerID must be non-null. The literal "anonymous" attaches the profile to Mixpanel's
     * generated distinct ID. A real ID is aliased to that generated ID once per install, as
     * recorded in PrefUtils. Every later call identifies directly with the real ID.
     */
    public void createPeopleProperty(Context context, String customerID, JSONObject userProfile) {
        String distinctId = mixpanel.getDistinctId();

        if (customerID.equals("anonymous")) {
            mixpanel.identify(distinctId);
            customerID = distinctId;
        } else if (!PrefUtils.isMixpanelAliasSet()) {
            mixpanel.alias(customerID, mixpanel.getDistinctId());
            PrefUtils.markMixpanelAliasSet(true);
        } else
            mixpanel.identify(customerID);

        mixpanel.getPeople().identify(customerID);
        mixpanel.getPeople().set(userProfile);

        // Kept so increment targets the same people profile that was just set.
        currentUserDistinctID = customerID;
    }

    /**
     * People properties run first, so the identity is settled before super properties are
     * registered.
     */
    public void setMixpanelBasicProperties() {
        setPeoplePropertiesForMixpanel();
        setSuperPropertiesForMixpanel();
    }

}
