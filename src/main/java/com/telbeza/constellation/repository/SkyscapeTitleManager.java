package com.telbeza.constellation.repository;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telbeza.constellation.repository.exceptions.APIConnectionException;
import com.telbeza.constellation.repository.service.DownloadLicenseService;
import com.telbeza.constellation.repository.service.VoucherSplashImagesUpdateService;
import com.telbeza.constellation.repository.utils.ParameterVerifier;

import java.lang.ref.WeakReference;

/**
 * Binds to the title manager service and exposes the title API once connected.
 */

public class SkyscapeTitleManager {

    /**
     * Resolved inside the calling app's own package by getServiceIntent, so the service must be
     * declared in that app.
     */
    private static final String TITLE_MANAGE_SERVICE_CLASS_NAME = "com.telbeza.constellation.repository.service.TitleManagerService";
    public static final String FREE_EDITION = "free_edition";
    public static final String IS_DOWNLOAD_CANCEL = "is_download_cancel";

    private ServiceConnection mConnection;
    /**
     * Turns true only in onServiceConnected, not when bindService is called.
     */
    private Boolean mIsBound = false;
    private Context mContext;
    private static final String APP_PRODUCT_ID = "app_product_id";
    private static final String VOUCHER_CODE = "voucher_code";
    private static final String VOUCHER_ZIP_FILE_PATH = "voucher_zip_file_path";
    private static final String VOUCHER_MANIFEST_FILE_PATH = "voucher_manifest_file_path";
    /**
     * 1800 s × 1000 = 1,800,000 ms, which is 30 minutes.
     */
    private static final int TITLE_SYNC_INTERVAL = 1800 * 1000;
    private static final String PRODUCT_UUID = "product_uuid";
    private static final String CUSTOMER_ID = "customer_id";
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String EMAIL = "email";
    private static final String PURCHASED_EDITION = "purchased_edition";
    private static final String IS_SN_VOUCHER_AVAILABLE = "is_sn_voucher_available";
    private static final String PRODUCT_KEY = "product_key";
    private static final String CATALOG_TIMESTAMP = "catalog_timestamp";
    private static final String IN_APP_PRODUCT_LIST = "in_app_product_list";
    private static final String DEVICE_TYPE = "device_type";
    private static final String DEVICE_ID = "device_id";
    private static final String DEVICE_MANUFACTURER = "device_manufacturer";
    private static final String DEVICE_MODEL = "device_model";

    /**
     * Held weakly so the manager does not keep the caller alive. Once the callback is collected,
     * connection events are dropped.
     */
    private WeakReference<ConnectionCallback> mConnectionCallbackRef;
    private SkyscapeTitleAPI mSkyscapeTitleAPI;

    public SkyscapeTitleManager(Context context) {
        // The application context outlives any activity, so the binding is not tied to one screen.
        mContext = context.getApplicationContext();
        mConnection = new ServiceConnection() {

            /**
             * Called when a connection to the title manager service has been established.
             * Without a registered callback the service is unbound again.
             *
             * @param className The concrete component name of the service that has
             *                  been connected.
             * @param service The IBinder of the Service's communication channel,
             *                which you can now make calls on.
             */
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                mIsBound = true;

                // Set before the callback runs so that onConnected can already call
                // getTitleManager.
                mSkyscapeTitleAPI = new SkyScapeTitleAPIImpl(ISkyscapeTitleService.Stub.asInterface(service));

                // With no callback ever registered, the service is unbound at once. A callback
                // that was registered but has since been collected leaves it bound.
                if (mConnectionCallbackRef != null) {
                    ConnectionCallback cb = mConnectionCallbackRef.get();
                    if (cb != null) {
                        cb.onConnected();
                    }
                } else {
                    disconnect();
                }
            }

            /**
             * Called when a connection to the title manager service has been lost.
             *
             * @param className The component name of the service whose connection has been lost.
             */
            @Override
            public void onServiceDisconnected(ComponentName className) {
                // The API wrapper is kept, so getTitleManager still returns it after this.
                mIsBound = false;

                if (mConnectionCallbackRef != null) {
                    ConnectionCallback cb = mConnectionCallbackRef.get();
                    if (cb != null) {
                        cb.onDisconnected();
                    }
                }
            }
        };
    }

    /**
     * Connect to the Lone Star runtime. If this device does not contain the Lone Star runtime
     * {@link APIConnectionException} will be thrown.
     *
     * @see {@link ConnectionCallback}
     */
    public void connect(ConnectionCallback callback) {
        // Stored before the bound check, so even a call that throws replaces the earlier callback.
        mConnectionCallbackRef = new WeakReference<>(callback);

        if (mIsBound) {
            throw new APIConnectionException("Client already connected");
        }
        Intent serviceIntent = getServiceIntent();

        // An empty result means the service component does not resolve in this package.
        boolean isInstalled = mContext.getPackageManager().queryIntentServices(serviceIntent, 0).size()
                > 0;
        if (!isInstalled) {
            throw new APIConnectionException("Standalone runtime not installed.");
        }

        // BIND_AUTO_CREATE starts the service if it is not already running.
        mContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Disconnects with the Lone Star runtime.
     */
    public void disconnect() {
        // Throws on a second call, and also while the connection has not yet completed.
        if (!mIsBound) {
            throw new APIConnectionException("Client already disconnected");
        }
        mContext.unbindService(mConnection);
        // onServiceDisconnected is not called for an unbind made by the client, so the flag is
        // reset here.
        mIsBound = false;
    }

    /**
     * Gets the binding intent
     *
     * @return intent for binding to corresponding TitleManagerService.
     */
    private Intent getServiceIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(
                mContext.getPackageName(), TITLE_MANAGE_SERVICE_CLASS_NAME));
        return intent;
    }

    /**
     * The API exists only after onServiceConnected has run at least once.
     */
    public SkyscapeTitleAPI getTitleManager() {
        ParameterVerifier.verifyNotNull(mSkyscapeTitleAPI, "Connect should be invoked before accessing title manager") ;
        return mSkyscapeTitleAPI;
    }

    public static void downloadLicenseFile(Context mContext, String productKey) {
        Intent intent = new Intent();
        DownloadLicenseService.enqueueWork(mContext, intent);
    }


    /**
     * The extras use the key constants above, and the service has to read the same keys.
     */
    public static void downloadOrUpdateVoucherSplashImages(Context applicationContext, String productKey, String voucherCode, String voucherManifestFilePath, String voucherZipFilePath) {
        Intent intent = new Intent();
        intent.putExtra(VOUCHER_CODE, voucherCode);
        intent.putExtra(VOUCHER_MANIFEST_FILE_PATH, voucherManifestFilePath);
        intent.putExtra(VOUCHER_ZIP_FILE_PATH, voucherZipFilePath);
        VoucherSplashImagesUpdateService.enqueueWork(applicationContext, intent);
    }

    public Boolean isConnected() {
        return mIsBound;
    }



}
