/*
 * Static helpers that fetch title manifests, edition manifests, the product's main JSON and the
 * catalog through one shared Retrofit API, write them into app storage, and report the outcome as
 * RxJava Singles that callers combine with zip. Each download is a getData call flat-mapped into
 * saveFileObservable, which runs writeResponseBodyToDisk. That method streams binary bodies to
 * disk in 1 KB chunks, or parses JSON bodies, re-serializes them and renames them into place. The
 * same API posts serial-number or voucher validation requests and routes the reply into
 * purchase-info file handling. Other helpers poll the platform DownloadManager for progress and
 * keep a queue of pending title ids in preferences.
 */
package com.telbeza.constellation.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.models.DownloadEntity;
import com.telbeza.constellation.data.models.snvouchermodels.SNSuccessResponse;
import com.telbeza.constellation.data.models.snvouchermodels.SNVoucherErrorResponse;
import com.telbeza.constellation.data.models.snvouchermodels.SNVoucherResponse;
import com.telbeza.constellation.data.models.snvouchermodels.VoucherSuccessResponse;
import com.telbeza.constellation.data.remote.ConstellationAPI;
import com.telbeza.constellation.data.remote.RetrofitClient;
import com.telbeza.constellation.repository.SkyscapeTitleManager;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.repository.utils.FileUtils;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;
import com.telbeza.constellation.voucher.SerialNumberVoucherRequestType;
import com.telbeza.constellation.voucher.SerialNumberVoucherResponseCode;
import com.telbeza.constellation.voucher.SerialNumberVoucherUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadUtils {

    /**
     * One API proxy, built when the class loads and shared by every request method here; all
     * downloads and the validation post go through it.
     */
    private static ConstellationAPI constellationApi = RetrofitClient.getInstance().create(ConstellationAPI.class);

    /**
     * Emits true once the title's product-key manifest is saved under the manifest store path.
     * isQATitle picks the base URL, and the full URL is base + UUID + separator + productKey +
     * ".manifest". Buzz titles skip the download and succeed at once. When the URL or the save
     * path contains the text "null", the Single fails without making a request.
     */
    public static Single<Boolean> downloadTitleManifestObservable(final Title title) {
        String providerUrl = title.isQATitle() ? "https://download.vendor.example/download/ota/testzapp/" : "https://download.vendor.example/download/ota/lonestar/";
        String downloadUrl = providerUrl + title.getUUID() + File.separator + title.getProductKey() + ".manifest";
        final String titleManifestSavePath = TitleSchemaHelper.getTitleManifestStorePath(ConstellationApplication.getAppContext()) + File.separator + title.getProductKey() + ".manifest";
        if (title.isBuzz()) {
            return Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                    e.onSuccess(true);
                }
            });
        } else if (!downloadUrl.contains("null") && !titleManifestSavePath.contains("null")) {
            return constellationApi.getData(downloadUrl).flatMap(new Function<ResponseBody, Single<Boolean>>() {
                @Override
                public Single<Boolean> apply(ResponseBody response) throws Exception {
                    // true selects JSON mode, so the manifest is parsed and rewritten rather than
                    // streamed byte for byte.
                    return DownloadUtils.saveFileObservable(response, titleManifestSavePath, true);
                }
            });
        } else {
            return Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                    // An exception thrown inside subscribe is delivered to the subscriber as
                    // onError, so callers see a failed Single.
                    throw new Exception();
                }
            });
        }
    }

    /**
     * Downloads the edition manifest the user is entitled to and emits true once it is written.
     * Non-purchasers get the current edition with ".sample" appended. Purchasers get the edition
     * from DataManager.getPurchasedEdition, and isPurchasedUser picks the store directory.
     * Example: product key ABC, current edition 5, not purchased gives ABC.5.sample.manifest in
     * both the URL and the save path.
     */
    public static Single<Boolean> downloadEditionObservable(final Title title) {
        Context appContext = ConstellationApplication.getAppContext();
        final String userId = PrefUtils.getSkyscapeCustomerId();
        final String titleManifestSavePath;
        String editionManifestUrl;

        String currentEdition = title.getCurrentEdition();
        boolean isPurchasedUser = false;
        if (!DataManager.isPurchasedUser(title)) {
            currentEdition = currentEdition + ".sample";
        } else {
            currentEdition = DataManager.getPurchasedEdition(title);
            isPurchasedUser = true;
        }

        // Buzz titles use a fixed file name here and a fixed URL below, so their edition and
        // product key do not affect the paths.
        if (title.isBuzz()) {
            titleManifestSavePath = TitleSchemaHelper.getTitleStorePath(appContext, userId, isPurchasedUser) + File.separator + "BUZZ_Splash_SML.manifest";
        } else {
            titleManifestSavePath = TitleSchemaHelper.getTitleStorePath(appContext, userId, isPurchasedUser) + File.separator + title.getProductKey() + "." + currentEdition + ".manifest";
        }

        String providerUrl = title.isQATitle() ? "https://download.vendor.example/download/ota/testzapp/" : "https://download.vendor.example/download/ota/lonestar/";
        editionManifestUrl = providerUrl + title.getUUID() + File.separator + title.getProductKey() + "." + currentEdition + ".manifest";

        if(title.isBuzz()) {
            // Replaces the URL built above, so the null check below only looks at this fixed
            // address for Buzz titles.
            editionManifestUrl = "https://s3.amazonaws.com/cdn.vendor.example/Buzz/BUZZ_Splash_SML.manifest";
        }

        if (!editionManifestUrl.contains("null") && !titleManifestSavePath.contains("null")) {
            return constellationApi.getData(editionManifestUrl).flatMap(new Function<ResponseBody, Single<Boolean>>() {
                @Override
                public Single<Boolean> apply(ResponseBody response) throws Exception {
                    // false selects raw mode: edition manifests are copied to disk as bytes, not
                    // parsed as JSON.
                    return DownloadUtils.saveFileObservable(response, titleManifestSavePath, false);
                }
            });
        } else {
            return Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                    throw new Exception();
                }
            });
        }
    }

    /**
     * Runs the manifest download and TitleUtils.checkEditionUpdate together and emits true only
     * when both emit true. If either source fails, zip fails the combined Single and disposes the
     * other.
     */
    public static Single<Boolean> downloadTitleManifestAndCheckEditionObservable(final Title title) {
        return Single.zip(
                downloadTitleManifestObservable(title),
                TitleUtils.checkEditionUpdate(title),
                new BiFunction<Boolean, Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean isDownloadSuccess, Boolean isEditionLatest) throws Exception {
                        return isDownloadSuccess && isEditionLatest;
                    }
                });
    }

    /**
     * Downloads the product's main JSON, downloads the catalog and syncs the database together
     * through zip, and emits true only if all three report true. The main JSON URL is built from
     * the productUUID and product_key_name string resources. The catalog is always saved as
     * catalog.json under the catalog store path.
     */
    public static Single<Boolean> getNetworkDataAndSync () {
        Context appContext = ConstellationApplication.getAppContext();
        String prodUUID = appContext.getResources().getString(R.string.productUUID);
        String prodKeyName = appContext.getResources().getString(R.string.product_key_name);
        String downloadMainJsonUrl = "https://download.vendor.example/download/ota/constellation/" + prodUUID + File.separator + prodKeyName + ".json";
        String mainJsonSavePath  = TitleSchemaHelper.getTitleManifestStorePath(appContext) + File.separator + prodKeyName + ".json";
        String catalogJsonSavePath  = TitleSchemaHelper.getCatalogStorePath(appContext) + File.separator + "catalog.json";

        return Single.zip(
                downloadMainJsonObservable(downloadMainJsonUrl, mainJsonSavePath),
                downloadCatalogObservable("https://api.vendor.example/api/catalogv2/data?os=iph", catalogJsonSavePath),
                DatabaseUtils.syncDatabaseObservable(),
                new Function3<Boolean, Boolean, Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean isMainManifestSaved, Boolean isCatalogJsonSaved, Boolean isDatabaseSynced) throws Exception {
                        return isMainManifestSaved && isCatalogJsonSaved && isDatabaseSynced;
                    }
                });

    }

    /**
     * Fetches the main JSON and saves it in JSON mode at the given path; a network error fails the
     * Single before any write.
     */
    private static Single<Boolean> downloadMainJsonObservable(String downloadUrl, final String mainJsonSavePath) {
        return constellationApi.getData(downloadUrl).flatMap(new Function<ResponseBody, Single<Boolean>>() {
            @Override
            public Single<Boolean> apply(ResponseBody response) throws Exception {
                return saveFileObservable(response, mainJsonSavePath, true);
            }
        });
    }

    /**
     * Same flow as the main JSON download, writing the catalog reply to catalogJsonSavePath.
     */
    private static Single<Boolean> downloadCatalogObservable(String downloadUrl, final String catalogJsonSavePath) {
        return constellationApi.getData(downloadUrl).flatMap(new Function<ResponseBody, Single<Boolean>>() {
            @Override
            public Single<Boolean> apply(ResponseBody response) throws Exception {
                return saveFileObservable(response, catalogJsonSavePath, true);
            }
        });
    }

    /**
     * Wraps the disk write in a Single that emits true after writeResponseBodyToDisk returns, or
     * the exception it throws. tryOnError does not pass an error to the global RxJava handler when
     * the subscriber has already disposed.
     */
    private static Single<Boolean> saveFileObservable(final ResponseBody response, final String savePath, final boolean isJsonResponse) {

        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                try {
                    writeResponseBodyToDisk(response, savePath, isJsonResponse);
                    e.onSuccess(true);
                } catch (Exception ex) {
                    e.tryOnError(ex);
                }

            }
        });
    }

    /**
     * Writes a response body to savePath. It first makes sure the catalog directory exists and
     * creates savePath's parent directories, whichever file is being written. Raw mode replaces
     * any existing file and copies the stream. JSON mode parses the body as a JSONObject, so a
     * top-level array or invalid JSON throws, and writes its compact form. JSONException and
     * IOException raised inside are caught and printed, so the method returns normally and
     * saveFileObservable still emits true.
     */
    private static void writeResponseBodyToDisk(ResponseBody body, String savePath, boolean isJsonResponse) throws IOException {
        try {
            String catalogDirPath = TitleSchemaHelper.getCatalogStorePath(ConstellationApplication.getAppContext());
            FileUtils.checkAndCreateDirectory(catalogDirPath);
            File file = new File(savePath);
            // getParentFile is non-null only when savePath has a directory part; every caller here
            // builds the path by joining with File.separator.
            file.getParentFile().mkdirs();
            if (!isJsonResponse) {
                int count;
                byte data[] = new byte[1024];
                InputStream bis = body.byteStream();
                FileOutputStream output = null;
                try {
                    // Deleting and recreating the file empties it first, since the stream below
                    // opens in append mode and would otherwise add to old content.
                    if (file.exists()) file.delete();
                    file.createNewFile();
                    output = new FileOutputStream(savePath, true);
                    long total = body.contentLength();
                    int totalSize = 0;
                    int downloadPercent = 0;
                    count = 0;
                    // Reads until the stream ends or, when contentLength is known, until that many
                    // bytes have arrived; a negative contentLength means the length is unknown, so
                    // only end of stream stops the loop. Example: contentLength 2500 gives reads
                    // of 1024, 1024 and 452, then stops because totalSize equals total.
                    while ((total < 0 || totalSize < total) && count != -1) {
                        count = bis.read(data);
                        if (count > -1) {
                            output.write(data, 0, count);
                            totalSize += count;
                            // Integer percentage of bytes written so far; with total 2500, after
                            // 1024 bytes this is 102400 / 2500 = 40.
                            int status = (int) ((totalSize * 100) / total);
                            if (status > downloadPercent) {
                                downloadPercent = status;
                            }
                        }
                    }
                    output.flush();
                } finally {
                    // Both streams are closed even when a read or a write throws.
                    if (output != null) output.close();
                    bis.close();
                }

            } else {
                // body.string() reads the whole reply into memory and consumes the body, so it can
                // be read only once.
                JSONObject mainJsonObject = new JSONObject(body.string());
                // Written beside and renamed into place: the home list reads the catalog while the
                // sync rewrites it, and finds the old file or the new one, never a missing one.
                File written = new File(savePath + ".part");
                FileWriter writer = new FileWriter(written);
                try {
                    writer.write(mainJsonObject.toString());
                } finally {
                    writer.close();
                }
                written.renameTo(file);
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the license file download for this app's package name, but only when
     * ConnectionDetector reports a connection; offline the call does nothing.
     */
    public static void downloadLicenseFile() {
        String productId = ConstellationApplication.getAppContext().getPackageName();
        boolean isConnectedToInternet = NetworkInfoUtility.isConnectedToInternet();
        if (isConnectedToInternet) {
            SkyscapeTitleManager.downloadLicenseFile(ConstellationApplication.getAppContext(), productId);
        }
    }

    /**
     * Polls DownloadManager every 3 seconds for the id stored in the current DownloadEntity and
     * emits percentage progress. It completes when downloaded bytes equal a positive total size.
     * It fails on a missing row, on STATUS_FAILED, or on any other exception. The loop sleeps on
     * the subscribing thread, so it should be subscribed on a background scheduler.
     */
    public static Observable<Integer> showProgressObservable(final DownloadManager downloadManager) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) {
                // Re-read on each poll until it is positive, because DownloadManager reports the
                // total size as -1 until it is known.
                int total_size = 0;
                DownloadEntity currentEntity = PrefUtils.getCurrentDownloadEntity();
                DownloadManager.Query query = new DownloadManager.Query();

                query.setFilterById(currentEntity.getDownloadId());
                // true while the download is still running
                boolean isDownloadFinished = true;
                while (isDownloadFinished) {
                    try {
                        Cursor cursor = downloadManager.query(query);
                        // If the query returns no row, or the download has failed, polling
                        // ends with an error.
                        if (cursor.moveToFirst()) {
                            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                                cursor.close();
                                throw new Exception("Download failed");
                            }
                            if (total_size <= 0) {
                                total_size = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            }
                            int downloadedBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                            // Polling continues while the byte counts differ or the total is still
                            // unknown. Example: total 2,000,000 with 500,000 downloaded emits 25
                            // and polls again; 2,000,000 of 2,000,000 ends the loop with
                            // onComplete.
                            isDownloadFinished = downloadedBytes != total_size || total_size <= 0;

                            if (isDownloadFinished && total_size > 0) {
                                // The division is done in floating point, so large byte counts do
                                // not overflow before the percentage is truncated to an int.
                                int progress = (int) (downloadedBytes * 100.0 / total_size);
                                e.onNext(progress);
                            } else if (!isDownloadFinished) {
                                e.onComplete();
                            }
                        } else {
                            cursor.close();
                            throw new Exception("Download not found");
                        }
                        cursor.close();

                        // Pause between polls; an interrupt during the sleep lands in the catch
                        // and ends polling with an error.
                        Thread.sleep(3000);
                    } catch (Exception ex) {
                        // Every failure, including the two exceptions thrown above, reaches the
                        // subscriber through tryOnError and then stops the loop.
                        e.tryOnError(ex);
                        isDownloadFinished = false;
                    }
                }
            }
        });
    }

    /**
     * Adds a title id to the pending download list in preferences and skips ids already present.
     * The contains check compares the id as passed, while the stored value is the trimmed id. The
     * list is always written back, even when nothing was added.
     */
    public static void enqueueDownloadToList(String downloadTitleId) {
        ArrayList<String> downloadList = new ArrayList<>();
        // A null stored list starts a new empty one, which is saved below.
        if(PrefUtils.getDownloadList() != null)
            downloadList = PrefUtils.getDownloadList();

        if(!downloadList.contains(downloadTitleId)) {
            downloadTitleId = downloadTitleId.trim();
            downloadList.add(downloadTitleId);
        }
        PrefUtils.setDownloadList(downloadList);
    }

    /**
     * Removes one occurrence of the key from the stored pending list and saves the result; an
     * absent or empty list is left as it is.
     */
    public static void dequeFromDownloadList(String readyToStartDownloadProductKey) {
        ArrayList<String> getDownloadList = PrefUtils.getDownloadList();
        if (getDownloadList == null || getDownloadList.size() <= 0) return;

        getDownloadList.remove(readyToStartDownloadProductKey);
        PrefUtils.setDownloadList(getDownloadList);
    }

    /**
     * Returns the DownloadManager status constant for downloadID, or -1 when no row matches that
     * id.
     */
    public static int checkDownloadStatus(long downloadID, DownloadManager mgr) {
        int status = -1;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadID);
        Cursor c = mgr.query(query);
        if (c.moveToFirst()) {
            status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
        }
        c.close();
        return status;
    }

    /**
     * Posts a validation request for the title's serial number or voucher and maps the JSON reply
     * through savePurchaseInfoFileObservable. A customer id of "anonymous" is sent as empty. A
     * null voucher becomes empty, which makes buildSNVoucherParams mark the request as
     * serial-number based. AppCode is LS, or TZ for QA titles, and DeviceType comes from the
     * isTablet resource.
     */
    public static Single<SNVoucherResponse> checkSNVoucherAvailability(final Title title, String strVoucherCode) {
        Context context = ConstellationApplication.getAppContext();
        String strCustomerId = PrefUtils.getSkyscapeCustomerId();
        if(strCustomerId.equals("anonymous")) strCustomerId = "";
        String strEmailId = PrefUtils.getSkyscapeUserName();
        String productKey = title.getProductKey();
        String strDeviceId = AppUtils.getSecureAndroidId(context);
        String strAppCode = "LS";
        String strAppProductId = TitleUtils.getAppProductIdFromTitleManifest(title);
        if(strVoucherCode == null) strVoucherCode = "";

        boolean isTab = context.getResources().getBoolean(R.bool.isTablet);
        String strDeviceType = isTab ? "Tablet": "Phone";
        // Build fields can be null, so empty strings are sent in their place.
        String strDeviceModel = android.os.Build.MODEL != null ? android.os.Build.MODEL : "";
        String strDeviceManufacturer = android.os.Build.MANUFACTURER != null ? android.os.Build.MANUFACTURER : "";

        if (title.isQATitle()) {
            strAppCode = "TZ";
        }

        ArrayList<String> inAppProductsList = TitleUtils.getInAppProductListFromTitleManifest(title);
        RequestBody reqParam = buildSNVoucherParams(productKey, strCustomerId, strEmailId,
                strDeviceId, strAppProductId, strVoucherCode, strDeviceType,
                strDeviceModel, strDeviceManufacturer, strAppCode, inAppProductsList);

        return constellationApi.postData("https://api.vendor.example/api/v2/validateproduct", reqParam).flatMap(new Function<ResponseBody, Single<SNVoucherResponse>>() {
            @Override
            public Single<SNVoucherResponse> apply(ResponseBody response) throws Exception {
                return DownloadUtils.savePurchaseInfoFileObservable(response, title);
            }
        });
    }

    /**
     * Parses the validation reply and emits a typed response. A reply counts as a success only
     * when ErrorCode equals SUCCESS and RequestType is voucher, serial-number or
     * serial-number-voucher based. In that case the title's purchase info file is deleted if that
     * purchase has expired, and otherwise rewritten with the reply JSON, before the response is
     * emitted. Every other reply, including a missing or unknown RequestType, is emitted through
     * onSuccess as SNVoucherErrorResponse. Only failures such as unreadable JSON or a missing
     * ErrorCode reach onError.
     */
    private static Single<SNVoucherResponse> savePurchaseInfoFileObservable(final ResponseBody response, final Title title) {
        return Single.create(new SingleOnSubscribe<SNVoucherResponse>() {
            @Override
            public void subscribe(SingleEmitter<SNVoucherResponse> e) throws Exception {
                try {
                    JSONObject jsonObject = new JSONObject(response.string());
                    int nErrorCode = jsonObject.getInt("ErrorCode");
                    if(nErrorCode == SerialNumberVoucherResponseCode.SUCCESS.getValue()) {
                        if(jsonObject.has("RequestType")) {
                            String strRequestType = jsonObject.getString("RequestType");
                            if(strRequestType.equals(SerialNumberVoucherRequestType.VOUCHER_BASED.getValue())) {
                                VoucherSuccessResponse voucherSuccessResponse = new Gson().fromJson(jsonObject.toString(), VoucherSuccessResponse.class);
                                if(SerialNumberVoucherUtils.INSTANCE.isVoucherExpired(voucherSuccessResponse)) {
                                    SerialNumberVoucherUtils.INSTANCE.deletePurchaseInfoFileForTitle(ConstellationApplication.getAppContext(), title);
                                } else {
                                    SerialNumberVoucherUtils.INSTANCE.savePurchaseInfoInFile(ConstellationApplication.getAppContext(), title, jsonObject.toString());
                                }
                                e.onSuccess(voucherSuccessResponse);
                            }
                            else if(strRequestType.equals(SerialNumberVoucherRequestType.SERIAL_NUMBER_BASED.getValue()) || strRequestType.equals(SerialNumberVoucherRequestType.SERIALNUMBER_VOUCHER_BASED.getValue())) {
                                SNSuccessResponse snSuccessResponse = new Gson().fromJson(jsonObject.toString(), SNSuccessResponse.class);
                                if(SerialNumberVoucherUtils.INSTANCE.isSNExpired(snSuccessResponse)) {
                                    SerialNumberVoucherUtils.INSTANCE.deletePurchaseInfoFileForTitle(ConstellationApplication.getAppContext(), title);
                                } else {
                                    SerialNumberVoucherUtils.INSTANCE.savePurchaseInfoInFile(ConstellationApplication.getAppContext(), title, jsonObject.toString());
                                }
                                e.onSuccess(snSuccessResponse);
                            } else {
                                SNVoucherErrorResponse snVoucherErrorResponse = new Gson().fromJson(jsonObject.toString(), SNVoucherErrorResponse.class);
                                e.onSuccess(snVoucherErrorResponse);
                            }
                        } else {
                            SNVoucherErrorResponse snVoucherErrorResponse = new Gson().fromJson(jsonObject.toString(), SNVoucherErrorResponse.class);
                            e.onSuccess(snVoucherErrorResponse);
                        }
                    } else {
                        SNVoucherErrorResponse snVoucherErrorResponse = new Gson().fromJson(jsonObject.toString(), SNVoucherErrorResponse.class);
                        e.onSuccess(snVoucherErrorResponse);
                    }
                } catch (Exception ex) {
                    e.onError(ex);
                }

            }
        });
    }


    /**
     * Builds the JSON body for the validation request. RequestType is serial-number based when the
     * voucher is empty and voucher based otherwise. Os is fixed to "and", and Location and Country
     * are always empty. The in-app product ids go in as a JSON array, and the body is sent as
     * UTF-8 JSON.
     */
    private static RequestBody buildSNVoucherParams(String productKey,
                                                            String strCustomerId,
                                                            String strEmailId,
                                                            String strDeviceId,
                                                            String strAppProductId,
                                                            String strVoucher,
                                                            String strDeviceType,
                                                            String strDeviceModel,
                                                            String strDeviceManufacturer,
                                                            String strAppCode,
                                                            ArrayList<String> inAppProductsList) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppProductKey", productKey);
            jsonObject.put("CustomerId", strCustomerId);
            jsonObject.put("EmailId", strEmailId);
            jsonObject.put("RequestType", (strVoucher.equals("") ? SerialNumberVoucherRequestType.SERIAL_NUMBER_BASED:SerialNumberVoucherRequestType.VOUCHER_BASED).getValue());
            jsonObject.put("Os", "and");
            jsonObject.put("DeviceCode", strDeviceId);
            jsonObject.put("Voucher", strVoucher);
            jsonObject.put("Location", "");
            jsonObject.put("Country", "");
            jsonObject.put("DeviceType", strDeviceType);
            jsonObject.put("DeviceModel", strDeviceModel);
            jsonObject.put("DeviceManufacturer", strDeviceManufacturer);
            jsonObject.put("AppProductId", strAppProductId);
            jsonObject.put("AppCode", strAppCode);
            jsonObject.put("InAppPurchaseIds", new JSONArray(inAppProductsList));
        } catch (JSONException ex) {
        }

        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }

}
