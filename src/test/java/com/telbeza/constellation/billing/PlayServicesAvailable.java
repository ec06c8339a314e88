package com.telbeza.constellation.billing;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A device with Google Play services, which Robolectric's is not: BillingHelper then lets BUY,
 * RESTORE and the redeem choice through to BillingManager. There is still no store, so the billing
 * library finds no billing service and everything answers unpaid.
 */
@Implements(GoogleApiAvailabilityLight.class)
public class PlayServicesAvailable {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
