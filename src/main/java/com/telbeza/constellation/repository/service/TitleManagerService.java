/*
 * Runs an Android bound service that answers title-content, receipt and catalog queries through an
 * AIDL stub, turning each request into files under storage paths supplied by TitleSchemaHelper.
 * Content queries go through getTitleDataManager, which builds one TitleDataManager per title,
 * edition and purchase flag and caches it in a map shared by every stub the service hands out;
 * that cache lasts until onDestroy clears it. Receipt methods read and write text files below a
 * per-title Receipts folder under the manifest store. getTitle and getCatalog parse manifest and
 * catalog JSON into model objects. Existence checks and path getters only build paths and test the
 * file system, without touching the cache.
 */
package com.telbeza.constellation.repository.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.telbeza.constellation.repository.ISkyscapeTitleService;
import com.telbeza.constellation.repository.dataprovider.TitleDataManager;
import com.telbeza.constellation.repository.models.Catalog;
import com.telbeza.constellation.repository.models.Edition;
import com.telbeza.constellation.repository.models.HierarchicalList;
import com.telbeza.constellation.repository.models.InAppProduct;
import com.telbeza.constellation.repository.models.Parser;
import com.telbeza.constellation.repository.models.Product;
import com.telbeza.constellation.repository.models.Question;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.repository.models.Topic;
import com.telbeza.constellation.repository.utils.FileUtils;
import com.telbeza.constellation.repository.utils.ParameterVerifier;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-client state apart from the manager cache. Clients reach all behaviour through the
 * binder returned by onBind.
 */
public class TitleManagerService extends Service {

    /**
     * Cache of managers keyed by the plain concatenation titleId + editionId + purchasedStatus.
     * For example, "t1", "ed2" and true give "t1ed2true". A concurrent map is used because stub
     * methods can run on several binder threads, but the combined check-then-create step is still
     * guarded by mTitleAccessLock.
     */
    private final Map<String, TitleDataManager> mTitleManagerMap = new ConcurrentHashMap<String, TitleDataManager>();
    /**
     * Serialises the lookup-or-create sequence in getTitleDataManager, so two threads asking for
     * the same key cannot each build and store a separate manager.
     */
    private final Object mTitleAccessLock = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("TitleManagerService", "onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY tells the system not to recreate the service after it is killed unless
        // start intents are still pending.
        return Service.START_NOT_STICKY;
    }

    /**
     * Helper method to get the TitleDataManager for the given titleId and
     * editionId, if the required title exists in local storage.
     *
     * @param titleId        - Title Id, whose corresponding TitleDataManager object to
     *                       get.
     * @param editionId    - Edition Name, for the required Edition of the given Title
     * @param purchasedStatus - Flag which checks if an edition is purchased
     */
    private TitleDataManager getTitleDataManager(String titleId, String editionId, boolean purchasedStatus) {
        // Runs before the lock and the cache lookup, so an empty editionId fails inside
        // ParameterVerifier instead of producing a key or a path. titleId is not checked here.
        ParameterVerifier.verifyNonEmptyString(editionId,
                "CurrentEdition cannot be empty");
        // Holding the lock across containsKey, creation and put makes the whole lookup-or-create
        // step atomic. The map on its own would only make each single call atomic.
        synchronized (mTitleAccessLock) {
            TitleDataManager manager = null;
            // A cached manager is reused without checking again that the title still exists
            // locally. Only onDestroy removes entries from the map.
            if (mTitleManagerMap.containsKey(titleId + editionId + purchasedStatus)) {
                manager = mTitleManagerMap.get(titleId + editionId + purchasedStatus);
            } else if (TitleSchemaHelper.checkTitleExistInLocal(this, titleId, purchasedStatus)) {
                // The edition folder is the title store path plus the edition id, so store path S
                // and edition ed2 give S/ed2. Which store path is used depends on purchasedStatus.
                String titleDataPath = TitleSchemaHelper.getTitleStorePath(this, titleId, purchasedStatus) + File.separator + editionId;
                manager = new TitleDataManager(editionId, titleDataPath);
                mTitleManagerMap.put(titleId + editionId + purchasedStatus, manager);
            }

            return manager;
        }
    }

    /**
     * Returns true if the target resolves to a location below the given base folder.
     */
    private static boolean isWithinDirectory(File base, File target) throws IOException {
        // Canonical paths resolve "." and ".." segments and symbolic links. A target such as
        // base/../other is therefore compared by where it really points, not by its text.
        String basePath = base.getCanonicalPath();
        // The trailing separator keeps sibling folders with a shared prefix apart. Base /a/b
        // becomes /a/b/, so /a/bc/file no longer matches while /a/b/file still does.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // Because the base now ends with a separator, a target equal to the base itself returns
        // false; only paths strictly below it pass. getCanonicalPath can throw IOException, which
        // the caller must handle.
        return target.getCanonicalPath().startsWith(basePath);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh stub. Every stub is an inner instance of this service, so all of
        // them share mTitleManagerMap and the lock.
        return new SkyscapeTitleManagerServiceStub();
    }

    @Override
    public void onDestroy() {
        // Clearing releases every cached manager; nothing else ever shrinks the map.
        mTitleManagerMap.clear();
        super.onDestroy();
    }


    /**
     * Implements the AIDL interface as an inner class, so each method can use the enclosing
     * service as a Context and reach its manager cache. Calls from other processes arrive on
     * binder threads, which is why the shared cache is guarded. When no manager is available for
     * the title, methods that need one return null, except setItems, which returns the item it was
     * given.
     */
    public class SkyscapeTitleManagerServiceStub extends
            ISkyscapeTitleService.Stub {
        @Override
        public List<HierarchicalList> getHierarchicalList(String titleId,
                                                          String editionId, boolean purchasedStatus) {
            // Delegates to the cached manager and passes the service as the Context. A null result
            // means the title is not stored locally.
            TitleDataManager manager = getTitleDataManager(titleId, editionId, purchasedStatus);
            if (manager != null) {
                return manager.getHierarchicalList(
                        TitleManagerService.this, editionId);
            }
            return null;
        }

        @Override
        public boolean checkIfContentAvailable(String titleId, String edition, boolean purchasedStatus) throws RemoteException {

            File tempFile;
            // Availability depends only on whether meta/toc.json exists under the edition folder,
            // for example S/ed2/meta/toc.json for store path S. The file is not opened or parsed.
            String absoluteFileName = TitleSchemaHelper.getTitleStorePath(TitleManagerService.this.getApplicationContext(), titleId, purchasedStatus);
            absoluteFileName = absoluteFileName + File.separator + edition
                    + File.separator + "meta" + File.separator + "toc.json";

            try {

                tempFile = new File(absoluteFileName);
                if (tempFile.exists()) {
                    return true;
                }

            } catch (Exception e) {
                // Any exception from building or probing the path is logged and reported as false,
                // so callers cannot tell a failure from absent content.
                Log.e("TAG", "Error in reading: " + e.getLocalizedMessage());
            }
            return false;
        }

        @Override
        public boolean checkIfResourceFileExists(String titleId, String edition, boolean purchasedStatus) throws RemoteException {

            File tempFile;
            // Performs the same check as checkIfContentAvailable, but for meta/resources.json. A
            // false result covers both a missing file and an exception.
            String absoluteFileName = TitleSchemaHelper.getTitleStorePath(TitleManagerService.this.getApplicationContext(), titleId, purchasedStatus);
            absoluteFileName = absoluteFileName + File.separator + edition
                    + File.separator + "meta" + File.separator + "resources.json";

            try {

                tempFile = new File(absoluteFileName);
                if (tempFile.exists()) {
                    return true;
                }

            } catch (Exception e) {
                Log.e("TAG", "Error in reading: " + e.getLocalizedMessage());
            }
            return false;
        }

        @Override
        public String getLocationForHTMLFiles(String titleId, String editionId, boolean purchasedStatus) throws RemoteException {
            String imageFolderLocation = "file://" + TitleSchemaHelper.getTitleStorePath(
                    TitleManagerService.this.getApplicationContext(), titleId, purchasedStatus) + File.separator + editionId + File.separator + "content" + File.separator + "HTML";
            return imageFolderLocation;
        }

        @Override
        public List<String> getLocationsForImageFiles(String titleId, String editionId, boolean purchasedStatus) throws RemoteException {
            // Neither candidate is checked for existence, so callers must probe them. The list
            // always holds two entries, with Images first and images second.
            List<String> listImageFolderLocation = new ArrayList<String>();
            // Both the uppercase and the lowercase image folder names are returned.
            listImageFolderLocation.add(TitleSchemaHelper.getTitleStorePath(
                    TitleManagerService.this.getApplicationContext(), titleId, purchasedStatus) + File.separator + editionId + File.separator + "content" + File.separator + "Images");
            listImageFolderLocation.add(TitleSchemaHelper.getTitleStorePath(
                    TitleManagerService.this.getApplicationContext(), titleId, purchasedStatus) + File.separator + editionId + File.separator + "content" + File.separator + "images");
            return listImageFolderLocation;
        }

        @Override
        public List<Question> getQuestionList(String titleId,
                                              String editionId, boolean purchasedStatus, int[] ids, String scheduledQuestions, boolean resetflag) {
            TitleDataManager manager = getTitleDataManager(titleId, editionId, purchasedStatus);
            if (manager != null) {
                // The ids, scheduledQuestions and resetflag arguments are passed through
                // unchanged. This method adds only the manager lookup and the null result for a
                // title that is not stored locally.
                return manager.getQuestionList(TitleManagerService.this, ids, scheduledQuestions, resetflag);
            }
            return null;
        }

        @Override
        public void parseAndLoadQuestionJson(String titleId, String editionId, boolean purchasedStatus, String jsonFile,boolean resetflag) {
            // Does nothing when the title is not stored locally, and the caller gets no signal
            // that the JSON was not loaded.
            TitleDataManager manager = getTitleDataManager(titleId, editionId, purchasedStatus);
            if (manager != null) {
                manager.parseAndLoadQuestionJson(TitleManagerService.this, jsonFile, resetflag);
            }
        }

        @Override
        public HierarchicalList setItems(String titleId, String editionId,
                                         HierarchicalList item, boolean purchasedStatus, String sampleTitlesID, Parser parser) {
            // When no manager is available, the caller's item is handed back untouched instead of
            // null.
            TitleDataManager manager = getTitleDataManager(titleId, editionId, purchasedStatus);
            if (manager != null) {
                return manager.setItems(TitleManagerService.this, editionId, item, sampleTitlesID, parser);
            }
            return item;
        }

        @Override
        public Topic getTopic(String titleId, String editionId,
                              String templateId, boolean purchasedStatus) {
            TitleDataManager manager = getTitleDataManager(titleId, editionId, purchasedStatus);
            if (manager != null) {
                // templateId is resolved by the manager. This method returns null only for a title
                // without a local manager.
                return manager.getTopic(TitleManagerService.this,
                        templateId);
            }
            return null;
        }


        @Override
        public Topic getTopicFromTopicUrl(String titleId, String editionId, String topicUrl, boolean purchasedStatus) {

            TitleDataManager manager = getTitleDataManager(titleId, editionId, purchasedStatus);
            if (manager != null) {
                // Resolves the topic by its URL through the cached manager. Returns null when the
                // title is not stored locally.
                return manager.getTopicFromTopicUrl(TitleManagerService.this, topicUrl);
            }
            return null;
        }

        @Override
        public Topic getTopicFromTopicTitle(String titleId, String editionId,
                                            String topicTitle, boolean purchasedStatus) {

            TitleDataManager manager = getTitleDataManager(titleId, editionId, purchasedStatus);
            if (manager != null) {
                // Resolves the topic by its title text through the cached manager, following the
                // same null rule as getTopic.
                return manager.getTopicFromTopicTitle(TitleManagerService.this, topicTitle);
            }
            return null;
        }

        @Override
        public String getTopicURLFromContents(String titleId, String edition, String topicUrl, boolean purchasedStatus) {
            // The edition argument plays the role of editionId in the cache key and the path.
            // Returns null when there is no local manager.
            TitleDataManager manager = getTitleDataManager(titleId, edition, purchasedStatus);
            if (manager != null) {
                return manager.getTopicURLFromContents(TitleManagerService.this, topicUrl);
            }
            return null;

        }

        @Override
        public Title getTitle(String titleId) throws RemoteException {
            Title title = null;
            // A title's manifest is a flat file named titleId.manifest directly in the manifest
            // store, for example t1.manifest. When that file is missing, parsing is skipped and
            // null is returned.
            String titleJSONAbsolutePath = TitleSchemaHelper.getTitleManifestStorePath(TitleManagerService.this.getApplicationContext()) + File.separator + titleId + ".manifest";
            try {
                if (FileUtils.checkIfExist(titleJSONAbsolutePath)) {
                    Log.i("TitleManagerService", ">>>>>>>>" + titleJSONAbsolutePath);
                    JSONObject jsonObject = new JSONObject(FileUtils.readFile(TitleManagerService.this.getApplicationContext(), titleJSONAbsolutePath));
                    // The Title is created before any field is read. A parse error later in the
                    // method therefore returns this partly filled object rather than null.
                    title = new Title();
                    // Optional keys are checked with has(), so a manifest that lacks them leaves
                    // the matching Title fields at their defaults.
                    if (jsonObject.has("current")) {
                        title.setCurrentEdition(jsonObject.getString("current"));
                    }
                    if (jsonObject.has("MinimumVersion_Android")) {
                        title.setMinimumVersionAndroid(jsonObject.getString("MinimumVersion_Android"));
                    }
                    if (jsonObject.has("mediaURL")) {
                        title.setMediaURL(jsonObject.getString("mediaURL"));
                    }

                    if (jsonObject.has("editions")) {
                        JSONObject jsonObjectEditions = jsonObject.getJSONObject("editions");
                        Iterator<String> iterator;

                        // keys() walks the editions object, and org.json does not fix its
                        // iteration order. Each key becomes an Edition id.
                        iterator = jsonObjectEditions.keys();

                        List<Edition> editionArrayList = new ArrayList<Edition>();
                        while (iterator.hasNext()) {
                            String editionId = iterator.next();
                            Edition edition = new Edition();
                            edition.setEditionId(editionId);
                            JSONObject jsonObjectVersion = jsonObjectEditions.getJSONObject(editionId);
                            if (jsonObjectVersion.has("title")) {
                                edition.setLongDisplayName(jsonObjectVersion.getString("title"));
                            }
                            if (jsonObjectVersion.has("mediaURL")) {
                                edition.setMediaURL(jsonObjectVersion.getString("mediaURL"));
                            }
                            if (jsonObjectVersion.has("InApp")) {
                                JSONArray inAppjsonArray = jsonObjectVersion.getJSONArray("InApp");
                                ArrayList<InAppProduct> inAppProductList = new ArrayList<InAppProduct>();
                                // Every InApp element becomes one InAppProduct. An element with
                                // neither ProductID nor Price_Android still yields an empty
                                // product.
                                for (int index = 0; index < inAppjsonArray.length(); index++) {
                                    JSONObject jsonObjectInApp = inAppjsonArray.getJSONObject(index);
                                    InAppProduct inAppProduct = new InAppProduct();

                                    if (jsonObjectInApp.has("ProductID")) {
                                        inAppProduct.setProductId(jsonObjectInApp.getString("ProductID"));
                                    }
                                    if (jsonObjectInApp.has("Price_Android")) {
                                        inAppProduct.setPriceAndroid(jsonObjectInApp.getString("Price_Android"));
                                    }
                                    inAppProductList.add(inAppProduct);
                                }
                                edition.setInAppProducts(inAppProductList);
                            }
                            // current is read here with getString and no has() check. A manifest
                            // that has editions but no current key throws JSONException, which is
                            // caught below, and the title is returned as built so far.
                            if (editionId.equals(jsonObject.getString("current"))) {
                                JSONObject jsonObjectCurrent = jsonObjectEditions.getJSONObject(editionId);
                                if (jsonObjectCurrent.has("InApp")) {
                                    // Only the first InApp entry of the current edition sets the
                                    // title-level product id and price. An empty InApp array makes
                                    // getJSONObject(0) throw, which ends parsing and returns the
                                    // partly built title.
                                    JSONObject jsonObjectCurrentInApp = jsonObjectCurrent.getJSONArray("InApp").getJSONObject(0);
                                    if (jsonObjectCurrentInApp.has("ProductID")) {
                                        title.setCurrentEditionInAppProductID(jsonObjectCurrentInApp.getString("ProductID"));
                                    }
                                    if (jsonObjectCurrentInApp.has("Price_Android")) {
                                        title.setPlayStorePrice(jsonObjectCurrentInApp.getString("Price_Android"));
                                    }
                                }
                            }
                            editionArrayList.add(edition);
                        }
                    }
                }
            } catch (IOException e) {
                // All three handlers only print the stack trace and none rethrow. Failures show up
                // only as missing fields or a null result.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return title;
        }

        @Override
        public void saveReceipt(String titleId, String receiptJSON, String receiptName, String receiptFor) throws RemoteException {
            FileWriter fileWriter = null;
            // The receipt is stored at manifestStore/titleId/Receipts/receiptFor/receiptName.txt.
            // Lookups by receiptName in checkIfReceiptAvailable and getReceiptData compare whole
            // file names, so they must be given the name with the .txt suffix.
            String receiptPath = TitleSchemaHelper.getTitleManifestStorePath(TitleManagerService.this.getApplicationContext()) + File.separator + titleId + File.separator + "Receipts" + File.separator + receiptFor + File.separator + receiptName + ".txt";
            File file = null;
            String titlePath = TitleSchemaHelper.getTitleManifestStorePath(TitleManagerService.this.getApplicationContext()) + File.separator + titleId;
            String receiptsDir = TitleSchemaHelper.getTitleManifestStorePath(TitleManagerService.this.getApplicationContext()) + File.separator + titleId + File.separator + "Receipts";
            String receiptsForDir = TitleSchemaHelper.getTitleManifestStorePath(TitleManagerService.this.getApplicationContext()) + File.separator + titleId + File.separator + "Receipts" + File.separator + receiptFor;
            try {
                File manifestDir = new File(TitleSchemaHelper.getTitleManifestStorePath(TitleManagerService.this.getApplicationContext()));
                // Both checks run before any folder is created. titleId must resolve inside the
                // manifest store, and receiptFor plus receiptName must resolve inside that title's
                // Receipts folder. For example, receiptFor "../x" canonicalises to a path outside
                // Receipts, so the method logs and returns without writing.
                if (!isWithinDirectory(manifestDir, new File(titlePath))
                        || !isWithinDirectory(new File(receiptsDir), new File(receiptPath))) {
                    Log.e("TAG", "Error in Writing: receipt path outside receipts folder");
                    return;
                }
                // mkdir creates only one level, so the title, Receipts and receiptFor folders are
                // made in this order, each needing the parent made in the step before. The mkdir
                // results are not checked; a missing folder surfaces as an IOException from
                // FileWriter.
                file = new File(titlePath);
                if (!file.exists()) {
                    file.mkdir();
                }
                file = new File(receiptsDir);
                if (!file.exists()) {
                    file.mkdir();
                }
                file = new File(receiptsForDir);
                if (!file.exists()) {
                    file.mkdir();
                }
                file = new File(receiptPath);
                // Any existing receipt with the same name is removed first, so a save replaces the
                // old receipt rather than appending to it.
                if (file.exists()) {
                    file.delete();
                }
                fileWriter = new FileWriter(receiptPath);
                // The receipt text is written exactly as given, with no JSON validation here. The
                // reading methods later parse these files as JSON.
                fileWriter.write(receiptJSON);
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                // Write failures are only logged, so callers get neither an exception nor a return
                // value.
                Log.e("TAG", "Error in Writing: " + e.getLocalizedMessage());
            }
        }

        @Override
        public boolean checkIfReceiptAvailable(String titleId, String receiptName, String receiptFor) throws RemoteException {
            File receiptDir = null;
            // Points at Receipts/receiptFor under the title. receiptName is compared with each
            // file's full name, extension included: a receipt saved as r1 is stored as r1.txt and
            // is found only by r1.txt.
            String titlePath = TitleSchemaHelper.getTitleManifestStorePath(TitleManagerService.this.getApplicationContext()) + File.separator + titleId + File.separator + "Receipts" + File.separator + receiptFor;
            try {
                receiptDir = new File(titlePath);
                if (receiptDir.exists() && receiptDir.isDirectory()) {
                    File[] files = receiptDir.listFiles();
                    for (File file : files) {
                        if (file.getName().equals(receiptName)) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from a failed directory listing, is logged and
                // reported as false.
                Log.e("TAG", "Error in reading: " + e.getLocalizedMessage());
            }
            return false;
        }

        @Override
        public String[] getPurchaseDetailsFromReceipt(String titleId) throws RemoteException {
            File receiptDir = null;
            // Scans the entries directly inside Receipts. An entry that fails to read, or a JSON
            // object without productId, aborts the scan, and the method returns null.
            String receiptsDir = TitleSchemaHelper.getTitleManifestStorePath(TitleManagerService.this.getApplicationContext()) + File.separator + titleId + File.separator + "Receipts";
            String productId = null;
            String editionId = null;
            String jsonData[] = new String[2];
            try {
                receiptDir = new File(receiptsDir);
                if (receiptDir.exists() && receiptDir.isDirectory()) {
                    File[] files = receiptDir.listFiles();
                    if (files != null && files.length > 0) {
                        // Each receipt overwrites productId and editionId, so the result comes
                        // from the last file listed. listFiles does not promise an order, so with
                        // several receipts the file that supplies the result can differ between
                        // calls.
                        for (File file : files) {
                            JSONObject jsonObj = new JSONObject(FileUtils.readFile(TitleManagerService.this.getApplicationContext(), file.getAbsolutePath()));
                            productId = jsonObj.getString("productId");
                            // The edition is the text after the last dot. For example, "a.b.ed16a"
                            // gives "ed16a", which is then mapped to "ed16". An id with no dot
                            // gives -1 + 1 = 0, so the whole string is used.
                            editionId = productId.substring(productId.lastIndexOf(".") + 1);
                            // Only these two suffixed forms are folded to their base edition; any
                            // other suffix is returned as extracted.
                            if (editionId.equals("ed16a")) {
                                editionId = "ed16";
                            } else if (editionId.equals("ed20a")) {
                                editionId = "ed20";
                            }
                        }
                    }
                    // An existing but empty Receipts folder still returns a two-element array
                    // holding two nulls. null is returned only when the folder is missing or an
                    // exception occurs.
                    jsonData[0] = productId;
                    jsonData[1] = editionId;
                    return jsonData;
                }
            } catch (Exception e) {
                Log.e("TAG", "Error in reading: " + e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        public String[] getTransactionDetailsFromReceipt(String titleId) throws RemoteException {
            File receiptDir = null;
            String receiptsDir = TitleSchemaHelper.getTitleManifestStorePath(TitleManagerService.this.getApplicationContext()) + File.separator + titleId + File.separator + "Receipts";
            String orderId = null;
            String purchaseTime = null;
            String jsonData[] = new String[2];
            try {
                receiptDir = new File(receiptsDir);
                if (receiptDir.exists() && receiptDir.isDirectory()) {
                    File[] files = receiptDir.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            JSONObject jsonObj = new JSONObject(FileUtils.readFile(TitleManagerService.this.getApplicationContext(), file.getAbsolutePath()));
                            // Both keys are required. If either is missing, getString throws and
                            // the method returns null.
                            orderId = jsonObj.getString("orderId");
                            purchaseTime = jsonObj.getString("purchaseTime");
                        }
                    }
                    // As in getPurchaseDetailsFromReceipt, an empty folder yields two nulls, and
                    // the last receipt read supplies the values.
                    jsonData[0] = orderId;
                    jsonData[1] = purchaseTime;
                    return jsonData;
                }
            } catch (Exception e) {
                Log.e("TAG", "Error in reading: " + e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        public String getPurchasedEditionFromReceipt(String titleId) throws RemoteException {
            File receiptDir = null;
            String receiptsDir = TitleSchemaHelper.getTitleManifestStorePath(TitleManagerService.this.getApplicationContext()) + File.separator + titleId + File.separator + "Receipts";
            String editionId = null;
            try {
                receiptDir = new File(receiptsDir);
                if (receiptDir.exists() && receiptDir.isDirectory()) {
                    File[] files = receiptDir.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            JSONObject jsonObj = new JSONObject(FileUtils.readFile(TitleManagerService.this.getApplicationContext(), file.getAbsolutePath()));
                            String productId = jsonObj.getString("productId");

                            // Uses the same suffix extraction and folding as
                            // getPurchaseDetailsFromReceipt, so both must change together if the
                            // product id format changes.
                            editionId = productId.substring(productId.lastIndexOf(".") + 1);
                            if (editionId.equals("ed16a")) {
                                editionId = "ed16";
                            } else if (editionId.equals("ed20a")) {
                                editionId = "ed20";
                            }
                        }
                    }
                    // null is returned both for an empty Receipts folder and after a read failure,
                    // so callers cannot tell these cases apart.
                    return editionId;
                }
            } catch (Exception e) {
                Log.e("TAG", "Error in reading: " + e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        public String getReceiptData(String titleId, String receiptName, String receiptFor) throws RemoteException {
            File receiptDir = null;
            String titlePath = TitleSchemaHelper.getTitleManifestStorePath(TitleManagerService.this.getApplicationContext()) + File.separator + titleId + File.separator + "Receipts" + File.separator + receiptFor;
            JSONObject receiptObj = null;
            try {
                receiptDir = new File(titlePath);
                if (receiptDir.exists() && receiptDir.isDirectory()) {
                    File[] files = receiptDir.listFiles();
                    for (File file : files) {
                        if (file.getName().equals(receiptName)) {
                            // The stored text is parsed and returned through toString, so its
                            // formatting and key order may differ from the text saveReceipt wrote.
                            receiptObj = new JSONObject(FileUtils.readFile(TitleManagerService.this.getApplicationContext(), file.getAbsolutePath()));
                        }
                    }
                    return receiptObj.toString();
                }
            } catch (Exception e) {
                Log.e("TAG", "Error in reading: " + e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        public boolean checkIfIndexListExists(String titleId, String edition, boolean purchasedStatus) throws RemoteException {

            File tempFile;
            // Only the presence of meta/indexlist.json decides the result; the index itself is not
            // loaded.
            String absoluteFileName = TitleSchemaHelper.getTitleStorePath(TitleManagerService.this.getApplicationContext(), titleId, purchasedStatus);

            absoluteFileName = absoluteFileName + File.separator + edition
                    + File.separator + "meta" + File.separator + "indexlist.json";

            try {

                tempFile = new File(absoluteFileName);
                if (tempFile.exists()) {
                    return true;
                }

            } catch (Exception e) {
                Log.e("TAG", "Error in reading: " + e.getLocalizedMessage());
            }
            return false;
        }

        @Override
        public boolean checkIfCatalogImagesAvailable() throws RemoteException {
            File catalogImageFolder = null;
            // Only existence is tested, so an empty folder with this name still counts as
            // available.
            String path = TitleSchemaHelper.getCatalogStorePath(TitleManagerService.this.getApplicationContext()) + File.separator + "Lonestar_catalog_images";
            try {
                catalogImageFolder = new File(path);
                if (catalogImageFolder.exists()) {
                    return true;
                }
            } catch (Exception e) {
                Log.e("TAG", "Error in reading: " + e.getLocalizedMessage());
            }
            return false;
        }

        @Override
        public void moveContentsToAnotherFolder(final String titleId, String editionId, boolean purchasedStatus) throws android.os.RemoteException {
            File contentFolder = null;
            // The flag selects the source folder: true uses getTitleStorePath with the flag, and
            // false uses getTitleStorePurchasePath.
            String contentPath = purchasedStatus?TitleSchemaHelper.getTitleStorePath(TitleManagerService.this.getApplicationContext(), titleId, purchasedStatus):TitleSchemaHelper.getTitleStorePurchasePath(TitleManagerService.this.getApplicationContext(),titleId);
            try {
                contentFolder = new File(contentPath);
                if (contentFolder.isDirectory()) {
                    // The folder becomes a sibling named editionId, at parent + separator +
                    // editionId. A path that is not a directory is left alone.
                    contentFolder.renameTo(new File(contentFolder.getParent() + File.separator + editionId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void deleteSampleContents() throws RemoteException {
            File sampleFolder = null;
            // The sample folder sits directly in the manifest store. Any exception during deletion
            // is ignored, so the call returns normally whatever the outcome.
            String path = TitleSchemaHelper.getTitleManifestStorePath(TitleManagerService.this.getApplicationContext()) + File.separator + "sample";
            try {
                sampleFolder = new File(path);
                if (sampleFolder.exists()) {
                    FileUtils.deleteDir(sampleFolder);
                }
            } catch (Exception e) {
            }

        }

        @Override
        public List<String> getPurchasedProductsList(String titleId) throws RemoteException {
            String productId = null;
            List<String> productIdList = new ArrayList<String>();
            File receiptDir = null;
            // Collects the productId of every receipt in listing order and never returns null. A
            // failing file stops the scan, and the ids gathered so far are returned.
            String titlePath = TitleSchemaHelper.getTitleManifestStorePath(TitleManagerService.this.getApplicationContext()) + File.separator + titleId + File.separator + "Receipts";
            try {
                receiptDir = new File(titlePath);
                if (receiptDir.exists() && receiptDir.isDirectory()) {
                    File[] files = receiptDir.listFiles();
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            JSONObject jsonObj = new JSONObject(FileUtils.readFile(TitleManagerService.this.getApplicationContext(), file.getAbsolutePath()));
                            productId = jsonObj.getString("productId");
                            productIdList.add(productId);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("TAG", "Error in reading: " + e.getLocalizedMessage());
            }
            return productIdList;
        }

        @Override
        public Bitmap getTitleLogoFromContents(String titleId, String editionId, boolean purchasedStatus) throws RemoteException {
            // Looks up the logo through the cached manager using editionId. Returns null when the
            // title has no local manager.
            TitleDataManager manager = getTitleDataManager(titleId, editionId, purchasedStatus);
            if (manager != null) {
                return manager.getTitleLogoFromContents(TitleManagerService.this, editionId);
            }

            return null;
        }

        @Override
        public Catalog getCatalog() throws RemoteException {
            // catalog.json is read from the catalog store. If reading the file or parsing its top
            // level fails, catalog is still null, and null is returned.
            String catalogJSONAbsolutePath = TitleSchemaHelper.getCatalogStorePath(TitleManagerService.this.getApplicationContext()) + File.separator + "catalog.json";
            List<Product> productArrayList = new ArrayList<Product>();
            Catalog catalog = null;
            try {

                JSONObject jsonObj = new JSONObject(FileUtils.readFile(TitleManagerService.this.getApplicationContext(), catalogJSONAbsolutePath));
                JSONObject jsonObjCatalog = null;
                // From here on, a failure returns a Catalog whose products and trailing fields are
                // not yet set, because setProducts runs only after the loop.
                catalog = new Catalog();
                JSONArray jsonArray = null;
                if (jsonObj.has("data")) {
                    // data is read as a string and parsed again into a JSONArray, so getString
                    // must yield array text for this key.
                    jsonArray = new JSONArray(jsonObj.getString("data"));
                    for (int index = 0; index < jsonArray.length(); index++) {
                        // The cast expects every array element to be a JSON object. Any other
                        // element throws ClassCastException, which the generic handler catches.
                        jsonObjCatalog = (JSONObject) jsonArray.get(index);
                        Product product = new Product();
                        if (jsonObjCatalog.has("Product_Key")) {
                            product.setProductKey(jsonObjCatalog.getString("Product_Key"));
                        }
                        if (jsonObjCatalog.has("Product_Name")) {
                            product.setProductName(jsonObjCatalog.getString("Product_Name"));
                        }
                        if (jsonObjCatalog.has("Product_SKU")) {
                            product.setSKU(jsonObjCatalog.getString("Product_SKU"));
                        }
                        if (jsonObjCatalog.has("PlayStore_Price")) {
                            product.setPrice(jsonObjCatalog.getString("PlayStore_Price"));
                        }
                        if (jsonObjCatalog.has("Image_Path")) {
                            product.setImagePath(jsonObjCatalog.getString("Image_Path"));
                        }
                        if (jsonObjCatalog.has("PlayStore_URL")) {
                            product.setPlayStoreURL(jsonObjCatalog.getString("PlayStore_URL"));
                        }
                        // The equals("null") test leaves the field unset when the value reads back
                        // as the text null. Fields without this test are copied whatever their
                        // text.
                        if (jsonObjCatalog.has("Category") && !jsonObjCatalog.getString("Category").equals("null")) {
                            product.setCategory(jsonObjCatalog.getString("Category"));
                        }
                        if (jsonObjCatalog.has("MetaData") && !jsonObjCatalog.getString("MetaData").equals("null")) {
                            product.setMetadata(jsonObjCatalog.getString("MetaData"));
                        }
                        if (jsonObjCatalog.has("CreatedDateTime")) {
                            product.setCreatedDateTime(jsonObjCatalog.getString("CreatedDateTime"));
                        }
                        if (jsonObjCatalog.has("UpdatedDateTime")) {
                            product.setUpdatedDateTime(jsonObjCatalog.getString("UpdatedDateTime"));
                        }
                        if (jsonObjCatalog.has("AddedBy")) {
                            // AddedBy and UpdatedBy are read with getLong. A value that cannot be
                            // read as a number throws and ends parsing of the whole catalog.
                            product.setAddedBy(jsonObjCatalog.getLong("AddedBy"));
                        }
                        if (jsonObjCatalog.has("UpdatedBy")) {
                            product.setUpdatedBy(jsonObjCatalog.getLong("UpdatedBy"));
                        }
                        if (jsonObjCatalog.has("EmailId") && !jsonObjCatalog.getString("EmailId").equals("null")) {
                            product.setEmailId(jsonObjCatalog.getString("EmailId"));
                        }
                        if (jsonObjCatalog.has("FullDescription")) {
                            product.setFullDescription(jsonObjCatalog.getString("FullDescription"));
                        }
                        if (jsonObjCatalog.has("ShortDescription")) {
                            product.setShortDescription(jsonObjCatalog.getString("ShortDescription"));
                        }
                        if (jsonObjCatalog.has("PublisherName")) {
                            product.setPublisherName(jsonObjCatalog.getString("PublisherName"));
                        }
                        if (jsonObjCatalog.has("Editor")) {
                            product.setEditor(jsonObjCatalog.getString("Editor"));
                        }
                        if (jsonObjCatalog.has("PrintEditionBasedOn") && !jsonObjCatalog.getString("PrintEditionBasedOn").equals("null")) {
                            product.setPrintEditionBasedOn(jsonObjCatalog.getString("PrintEditionBasedOn"));
                        }
                        if (jsonObjCatalog.has("ISBN10") && !jsonObjCatalog.getString("ISBN10").equals("null")) {
                            product.setISBN10(jsonObjCatalog.getString("ISBN10"));
                        }
                        if (jsonObjCatalog.has("ISBN13") && !jsonObjCatalog.getString("ISBN13").equals("null")) {
                            product.setISBN13(jsonObjCatalog.getString("ISBN13"));
                        }
                        if (jsonObjCatalog.has("Author")) {
                            product.setAuthor(jsonObjCatalog.getString("Author"));
                        }
                        if (jsonObjCatalog.has("Status") && !jsonObjCatalog.getString("Status").equals("null")) {
                            product.setStatus(jsonObjCatalog.getString("Status"));
                        }
                        if (jsonObjCatalog.has("InAppPurchase_ID") && !jsonObjCatalog.getString("InAppPurchase_ID").equals("null")) {
                            product.setInAppPurchaseId(jsonObjCatalog.getString("InAppPurchase_ID"));
                        }
                        // Each element produces a Product, even one with none of the expected
                        // keys.
                        productArrayList.add(product);
                    }
                }
                // Catalog-level fields are read after the products, so a failure in any product
                // leaves them unset as well.
                if (jsonObj.has("Special_Feature_Text")) {
                    catalog.setSpecialFeatures(jsonObj.getString("Special_Feature_Text"));
                }
                if (jsonObj.has("Last_Updated_DateTime")) {
                    catalog.setLastUpdatedDateTime(jsonObj.getString("Last_Updated_DateTime"));
                }
                // The list is copied into an array of exactly its size, so a catalog without data
                // gets a zero-length products array, not null.
                Product[] productArray = new Product[productArrayList.size()];
                productArrayList.toArray(productArray);
                catalog.setProducts(productArray);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return catalog;
        }
    }

}
