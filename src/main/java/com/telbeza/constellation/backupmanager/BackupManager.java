/*
 * Drives backup, restore and a server-side backup check for a subclass that supplies the URLs, the
 * data and the UI hooks. A backup collects its data off the main thread in a BackgroundTask, then
 * POSTs it through BackupManagerNetworkTask. A restore first GETs the data, then hands it to a
 * BackgroundTask that applies it. Each network result comes back through a per-request wrapper
 * that sets the static taskType before passing the call to one shared listener. Progress flags and
 * two date-time stamps live in the default SharedPreferences, so they outlast the instance that
 * wrote them.
 */
package com.telbeza.constellation.backupmanager;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telbeza.constellation.ConstellationApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BackupManager {

    /**
     * When true, progress dialogs and the backup result callback are skipped, while the restore
     * and check results are still reported. checkBackupOnServer sets it, and nothing in this class
     * sets it back to false.
     */
    protected boolean isAutoSync = false;
    private boolean isForceSync = false;
    /**
     * Holds the latest network task. Each request replaces it with a new instance, because an
     * AsyncTask can be executed only once.
     */
    private BackupManagerNetworkTask networkTask;
    /**
     * Stamp of the last local database change, read with "" as its default. After a successful
     * backup it is copied into the backup stamp.
     */
    private final String PREF_DBUPDATE_DATETIMESTAMP = "pref_db_update_datetime_stamp";
    private String PREF_BACKUP_DATETIMESTAMP= "pref_backup_datetime_stamp";
    /**
     * The three progress flags are persisted booleans. Each is set true when its request starts
     * and false when the result is handled.
     */
    private static final String PREF_BACKUP_PROGRESS = "pref_backup_progress";
    private static final String PREF_RESTORE_PROGRESS = "pref_restore_progress";
    private static final String PREF_CHECK_BACKUP = "pref_check_backup";
    /**
     * Request kinds carried by taskType. Any other value, such as the initial 0, matches no case,
     * so the listeners and BackgroundTask then do nothing.
     */
    public static final int BACKUP_TASK = 1;
    public static final int RESTORE_TASK = 2;
    public static final int CHECK_BACKUP_TASK = 3;
    /**
     * Static, so it is shared by every instance. Each request's listener sets it to that request's
     * type before the shared listener reads it, so a pending response is handled as its own type.
     */
    private static int taskType = 0;


    /**
     * Single handler for all responses. It has no request kind of its own and branches on the
     * static taskType, so it is reached only through listenerFor.
     */
    private BackupManagerNetworkTask.ResponseListener networkResponseListener = new BackupManagerNetworkTask.ResponseListener() {
        @Override
        public void isProcessing(boolean showProgress) {
            // CHECK_BACKUP_TASK has no case here, so a check never opens a dialog.
            switch (taskType) {
                case BACKUP_TASK:
                    if (!isAutoSync) {
                        setBackupProcessDialog(showProgress);
                    }
                    break;
                case RESTORE_TASK:
                    if (!isAutoSync) {
                        setRestoreProcessDialog(showProgress);
                    }
                    break;
            }
        }

        @Override
        public void onResponse(boolean isSuccess, String response) {
            Log.i("BackupManager::", "Interface Call");
            switch (taskType) {
                case BACKUP_TASK:
                    // The flag is cleared before the UI callback, so the callback already sees the
                    // backup as finished.
                    markBackupInProgress(false);
                    if (!isAutoSync) {
                        setBackupResponseUIAction(isSuccess, response);
                    }
                    if (isSuccess) {
                        // The backup stamp takes the stored database update stamp if there is one.
                        // Otherwise it takes the current local time in 14-digit yyyyMMddHHmmss
                        // form, the same width as the default of getBackupDateTimeStamp.
                        String dateTimeStamp = getDbUpdateDateTimeStamp();
                        if (!dateTimeStamp.isEmpty()) {
                            setBackupDateTimeStamp(getDbUpdateDateTimeStamp());
                        } else {
                            setBackupDateTimeStamp(new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()));
                        }
                    }
                    break;
                case RESTORE_TASK:
                    // The downloaded data is applied in the background
                    BackgroundTask restoreTask = new BackgroundTask(RESTORE_TASK);
                    if (isSuccess) {
                        // The database update stamp may be "" if none was stored, and then "" is
                        // saved as the backup stamp once the data has been applied.
                        restoreTask.restoredStamp = getDbUpdateDateTimeStamp();
                    }
                    if (restoreTask.getStatus() != AsyncTask.Status.RUNNING) {
                        // Runs on failure too, with the network task's response text, which is
                        // then an error message or "". In that case restoredStamp stays null, so
                        // onPostExecute leaves the backup stamp unchanged.
                        restoreTask.execute(response);
                    }
                    break;
                case CHECK_BACKUP_TASK:
                    // A check response always goes to the subclass, whatever isAutoSync is.
                    markCheckBackupInProgress(false);
                    setBackupCheckUIAction(isSuccess, response);
                    break;
            }
        }
    };

    /**
     * Package-private, so subclasses must live in this package.
     */
    BackupManager() {
    }

    /**
     * Wraps the shared listener for one request. Each callback first sets the static taskType to
     * requestType, so the response is handled as its own kind even if another request changed
     * taskType in the meantime.
     */
    private BackupManagerNetworkTask.ResponseListener listenerFor(final int requestType) {
        return new BackupManagerNetworkTask.ResponseListener() {
            @Override
            public void isProcessing(boolean showProgress) {
                taskType = requestType;
                networkResponseListener.isProcessing(showProgress);
            }

            @Override
            public void onResponse(boolean isSuccess, String response) {
                taskType = requestType;
                networkResponseListener.onResponse(isSuccess, response);
            }
        };
    }


    /**
     * Asks the server whether a backup exists with a GET on getCheckBackupUrl and reports the
     * answer through setBackupCheckUIAction. Setting isAutoSync here also hides dialogs for any
     * later backup or restore on this instance.
     */
    protected void checkBackupOnServer() {
        markCheckBackupInProgress(true);
        Log.i("BackupManager::", "CheckBackupStart");

        isAutoSync = true;
        taskType = CHECK_BACKUP_TASK;
        RequestObject requestObject = new RequestObject();
        requestObject.setRequestType(RequestObject.GET);
        requestObject.setUrl(getCheckBackupUrl());
        networkTask = new BackupManagerNetworkTask(requestObject);
        if (networkTask.getStatus() != AsyncTask.Status.RUNNING) {
            networkTask.setResponseListener(listenerFor(CHECK_BACKUP_TASK));
            networkTask.execute();
        }
    }

    /**
     * Starts the two-step backup. BackgroundTask calls getBackupData off the main thread, and its
     * onPostExecute uploads the result. The progress flag is cleared when the upload result
     * arrives or when collection fails.
     */
    protected void backup() {
        markBackupInProgress(true);
        Log.i("BackupManager::", "BackupStart");
        taskType = BACKUP_TASK;
        BackgroundTask backupTask = new BackgroundTask(BACKUP_TASK);
        if (backupTask.getStatus() != AsyncTask.Status.RUNNING) {
            backupTask.execute();
        }
    }


    /**
     * Starts a restore with a GET on getRestoreUrl. The data is applied only after the download
     * returns, in the RESTORE_TASK branch of onResponse.
     */
    protected void restore() {
        markRestoreInProgress(true);
        Log.i("BackupManager::", "RestoreStart");
        taskType = RESTORE_TASK;
        RequestObject requestObject = new RequestObject();
        requestObject.setRequestType(RequestObject.GET);
        requestObject.setUrl(getRestoreUrl());
        networkTask = new BackupManagerNetworkTask(requestObject);
        if (networkTask.getStatus() != AsyncTask.Status.RUNNING) {
            networkTask.setResponseListener(listenerFor(RESTORE_TASK));
            networkTask.execute();
        }
    }


    /*
     *
     * SharedPreference
     *
     */

    public String getDbUpdateDateTimeStamp() {
        // Returns "" when nothing was stored, and onResponse treats that as having no stamp.
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).getString(PREF_DBUPDATE_DATETIMESTAMP, "");
    }

    public void setDbUpdateDateTimeStamp(String dbUpdateDateTimeStamp) {
        // apply() updates memory at once and disk later, so a read right after this set already
        // sees the new value.
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().putString(PREF_DBUPDATE_DATETIMESTAMP, dbUpdateDateTimeStamp).apply();
    }

    public String getBackupDateTimeStamp() {
        // The default is fourteen zeros, the same width as the yyyyMMddHHmmss stamps written
        // elsewhere.
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).getString(PREF_BACKUP_DATETIMESTAMP, "00000000000000");
    }

    public void setBackupDateTimeStamp(String backupDateTimeStamp) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().putString(PREF_BACKUP_DATETIMESTAMP, backupDateTimeStamp).apply();
    }

    /**
     * The value is boxed from a primitive read, so it is never null.
     */
    public Boolean isBackupInProgress() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).getBoolean(PREF_BACKUP_PROGRESS, false);
    }

    /**
     * A null argument fails when it is unboxed for putBoolean.
     */
    public void markBackupInProgress(Boolean isBackupInProgress) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().putBoolean(PREF_BACKUP_PROGRESS, isBackupInProgress).apply();
    }

    public Boolean isRestoreInProgress() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).getBoolean(PREF_RESTORE_PROGRESS, false);
    }

    public void markRestoreInProgress(Boolean isRestoreInProgress) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().putBoolean(PREF_RESTORE_PROGRESS, isRestoreInProgress).apply();
    }

    public Boolean isCheckBackupInProgress() {
        return PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).getBoolean(PREF_CHECK_BACKUP, false);
    }

    public void markCheckBackupInProgress(Boolean isCheckBackupInProgress) {
        PreferenceManager.getDefaultSharedPreferences(ConstellationApplication.getAppContext()).edit().putBoolean(PREF_CHECK_BACKUP, isCheckBackupInProgress).apply();
    }


    /*
     *
     * ABSTRACT METHODS
     *
     */

    protected abstract String getBackupUrl();

    /**
     * Hooks the subclass supplies: the three URLs, the dialog and result callbacks, and the data
     * to upload or apply.
     */
    protected abstract String getRestoreUrl();

    protected abstract String getCheckBackupUrl();

    protected abstract void setBackupProcessDialog(boolean showProgressDialog);

    protected abstract void setRestoreProcessDialog(boolean showProgressDialog);

    protected abstract void setBackupCheckUIAction(boolean isSuccess, String responseString);

    protected abstract void setBackupResponseUIAction(boolean isSuccess, String responseString);

    protected abstract void setRestoreResponseUIAction(boolean isSuccess);

    /**
     * Called on a background thread with the downloaded response text. Any exception it throws
     * makes the restore report failure.
     */
    protected abstract void setRestoreData(String backupData);

    /**
     * Called on a background thread. Each returned string is sent as a separate POST body.
     */
    protected abstract String[] getBackupData();


    /**
     * A non-static inner task, so it can call the outer hooks and read isAutoSync. Each instance
     * runs once, so backup and restore create a new one for every run.
     */
    @SuppressLint("StaticFieldLeak")
    class BackgroundTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Shadows the outer static taskType. This task's kind is fixed when it is built and is not
         * changed by other requests.
         */
        private int taskType;
        private String[] backupData;
        /**
         * Set only after a successful download. While it is null, the backup stamp is not changed.
         */
        private String restoredStamp;

        BackgroundTask(int taskType) {
            this.taskType = taskType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isAutoSync) {
                switch (taskType) {
                    case BACKUP_TASK:
                        setBackupProcessDialog(true);
                        break;
                    case RESTORE_TASK:
                        setRestoreProcessDialog(true);
                        break;
                }
            }
        }

        @Override
        protected Boolean doInBackground(String... s) {
            // Any exception from a subclass hook is logged and turned into false, which
            // onPostExecute reports as a failed backup or restore.
            try {
                switch (taskType) {
                    case BACKUP_TASK:
                        backupData = getBackupData();
                        break;
                    case RESTORE_TASK:
                        setRestoreData(s[0]);
                        break;
                }
                return true;
            } catch (Exception ex) {
                Log.e("BackupManager::", "Background task failed", ex);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            if (!isAutoSync) {
                switch (taskType) {
                    case BACKUP_TASK:
                        setBackupProcessDialog(false);
                        break;
                    case RESTORE_TASK:
                        setRestoreProcessDialog(false);
                        break;
                }
            }
            // For a backup, the dialog hidden above is shown again by the network task's
            // isProcessing(true), so each phase gets its own dialog.
            switch (taskType) {
                case BACKUP_TASK:
                    if (bool) {
                        // Upload the collected backup data
                        RequestObject requestObject = new RequestObject();
                        requestObject.setRequestType(RequestObject.POST);
                        requestObject.setUrl(getBackupUrl());
                        networkTask = new BackupManagerNetworkTask(requestObject);
                        networkTask.setResponseListener(listenerFor(BACKUP_TASK));
                        // Each string in backupData becomes its own POST. The result comes back
                        // through listenerFor(BACKUP_TASK).
                        networkTask.execute(backupData);
                    } else {
                        markBackupInProgress(false);
                        if (!isAutoSync) {
                            setBackupResponseUIAction(false, "");
                        }
                    }
                    break;
                case RESTORE_TASK:
                    markRestoreInProgress(false);
                    if (bool && restoredStamp != null) {
                        setBackupDateTimeStamp(restoredStamp);
                    }
                    // Called whatever isAutoSync is, after the flag and the stamp have been
                    // updated.
                    setRestoreResponseUIAction(bool);
                    break;
            }
        }
    }



}
