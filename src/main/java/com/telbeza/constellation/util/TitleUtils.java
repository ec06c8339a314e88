/*
 * Builds the app's in-memory Title and Bundles models by merging the main JSON file, catalog.json,
 * the title database table and per-title manifest files, and supplies the path, update-check,
 * index and logo helpers that work on those models. getTitles produces the Title list that
 * getBundles groups, by matching each bundle entry's product key against that list, so getBundles
 * expects getTitles' result as its input. Most path helpers derive a title's storage folder the
 * same way: a non-purchased title uses its current edition plus ".sample" under the sample store,
 * and a purchased title uses DataManager's purchased edition. Update checks compare a numeric
 * timestamp read from a local manifest with one fetched over HTTP, and run inside RxJava Singles.
 * Most I/O and parse errors are printed and turned into empty or partial results rather than
 * thrown.
 */
package com.telbeza.constellation.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.R;
import com.telbeza.constellation.buzz.BuzzHelper;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBTitle;
import com.telbeza.constellation.data.models.BundleJsonModels.BundleEdition;
import com.telbeza.constellation.data.models.BundleJsonModels.InApp;
import com.telbeza.constellation.data.models.BundleJsonModels.MainJsonData;
import com.telbeza.constellation.data.models.BundleJsonModels.MainJsonTitle;
import com.telbeza.constellation.data.models.BundleJsonModels.Subscription;
import com.telbeza.constellation.data.models.BundleJsonModels.SubscriptionProductId;
import com.telbeza.constellation.data.models.CatalogModels.CatalogData;
import com.telbeza.constellation.data.models.CatalogModels.CatalogPojo;
import com.telbeza.constellation.data.models.ManifestModels.Editions;
import com.telbeza.constellation.data.models.ManifestModels.TitleManifest;
import com.telbeza.constellation.repository.models.Bundles;
import com.telbeza.constellation.repository.models.IndexItem;
import com.telbeza.constellation.repository.models.IndexList;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.repository.models.TopicItem;
import com.telbeza.constellation.repository.models.TopicList;
import com.telbeza.constellation.repository.utils.FileUtils;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;
import com.telbeza.constellation.repository.utils.ZipUtils;
import com.telbeza.constellation.util.comparators.SortFreeTitles;
import com.telbeza.constellation.util.comparators.SortTitleByType;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and no fields, and each call rereads its JSON files from storage, so
 * results reflect the files as they are at call time.
 */
public class TitleUtils {
    //Get Titles list from the main json, catalog.json and the database title list
    public static ArrayList<Title> getTitles() {

        // Builds one Title per database row. The database gives identity and download state, the
        // main JSON gives flags, names and in-app pricing, catalog.json gives author, publisher,
        // description, UUID and logo, and an existing per-title manifest can override the edition
        // and media URL.
        Context mContext = ConstellationApplication.getAppContext();

        ArrayList<Title> arrTitles = new ArrayList<>();

        String jsonMainPath, catalogPath, titleManifestPath;

        // The main JSON sits in the manifest store and is named after the product_key_name string
        // resource; getBundles and getSkuList build exactly the same path.
        jsonMainPath = TitleSchemaHelper.getTitleManifestStorePath(ConstellationApplication.getAppContext())
                + File.separator + mContext.getResources().getString(R.string.product_key_name) + ".json";

        catalogPath = TitleSchemaHelper.getCatalogStorePath(ConstellationApplication.getAppContext()) +
                File.separator + "catalog.json";

        // This base ends with a separator, so each title's manifest path below is just this base
        // plus the product key and ".manifest".
        titleManifestPath = TitleSchemaHelper.getTitleManifestStorePath(ConstellationApplication.getAppContext())
                + File.separator;

        // These defaults are kept only if a read below throws; titleManifest is replaced for every
        // title inside the loop.
        MainJsonData mainJsonData = new MainJsonData();

        CatalogPojo catalogData = new CatalogPojo();

        List<DBTitle> arrayDBTitles = new ArrayList<>();

        TitleManifest titleManifest = new TitleManifest();

        // The three reads share one try, so an IOException on the main JSON also skips the catalog
        // and database reads; arrayDBTitles then stays empty and the method returns an empty list.
        try {
            mainJsonData = new Gson().fromJson(FileUtils.readFile(ConstellationApplication.getAppContext(),
                    jsonMainPath), MainJsonData.class);


            catalogData = new Gson().fromJson(FileUtils.readFile(ConstellationApplication.getAppContext(),
                    catalogPath), CatalogPojo.class);

            // Database rows drive the loop below, so a title that appears only in the JSON files
            // never reaches the result.
            arrayDBTitles = AppDatabase.getInstance(ConstellationApplication.getAppContext()).titleDao().getAll();

            // Gson returns null for empty input, hence this check; loading titles also stores the
            // app name from the main JSON as the product name preference.
            if (mainJsonData != null) {
                PrefUtils.setProductName(mainJsonData.getInfo().getAppName());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (DBTitle titleDB : arrayDBTitles) {

            // Per-title manifest in the manifest store, for example "ABC.manifest" for product key
            // "ABC"; it is read further down only if the file exists.
            String dBtitlePath = titleManifestPath + titleDB.getProductKey() + ".manifest";

            // Any exception while building one title is caught at the end of this block, which
            // drops that title and continues with the next database row.
            try {

                Title title = new Title();

                // Progress always starts at 0 here; the database row supplies the download status
                // but not a percentage.
                title.setDownloadPercentage(0);
                title.setTitleId(titleDB.getTitleId());
                title.setCustomerId(titleDB.getCustomerId());
                title.setDownloadStatus(titleDB.getDownloadStatus());
                title.setContentType(titleDB.getContentType());
                title.setProductKey(titleDB.getProductKey());

                // Looked up by product key; when no main JSON title matches, every flag and name
                // below keeps the Title's own default value.
                MainJsonTitle mainJsonJTitle = getTitleFromMainJson(title.getProductKey(), mainJsonData.getMainJsonTitleList());
                if (mainJsonJTitle != null) {

                    // These flags are stored as text, compared case-insensitively with "yes"; any
                    // other value, such as "no" or "Y", becomes false.
                    if (mainJsonJTitle.getIsTitleTypeQuestionBank() != null) {
                        title.setTitleTypeQuestionBank(mainJsonJTitle.getIsTitleTypeQuestionBank()
                                .toLowerCase().equals("yes"));
                    }

                    if (mainJsonJTitle.getIsOptionChoiceNumerical() != null) {
                        title.setOptionChoiceNumerical(mainJsonJTitle.getIsOptionChoiceNumerical()
                                .toLowerCase().equals("yes"));
                    }

                    if (mainJsonJTitle.getIsAskAnExpert() != null) {
                        title.setAskAnExpert(mainJsonJTitle.getIsAskAnExpert()
                                .toLowerCase().equals("yes"));
                    }

                    if (mainJsonJTitle.getIsQATitle() != null) {
                        title.setQATitle(mainJsonJTitle.getIsQATitle()
                                .toLowerCase().equals("yes"));
                    }

                    // The server product key, not the local product key, is what the catalog
                    // lookup below matches on.
                    if (mainJsonJTitle.getProductKeyForServer() != null) {
                        title.setProductKeyForServer(mainJsonJTitle.getProductKeyForServer());
                    }

                    if (mainJsonJTitle.getLongName() != null) {
                        title.setTitleName(mainJsonJTitle.getLongName());
                    }

                    if (mainJsonJTitle.getMainSearchIndex() != null) {
                        title.setMainSearchIndex(mainJsonJTitle.getMainSearchIndex());
                    }

                    if (mainJsonJTitle.getIsBuzzIntegration() != null) {
                        title.setIsBuzzIntegration(mainJsonJTitle.getIsBuzzIntegration());
                    }

                    if (mainJsonJTitle.getIsExternalLink() != null) {
                        title.setIsExternalLink(mainJsonJTitle.getIsExternalLink());
                    }

                    if (mainJsonJTitle.getLink() != null) {
                        title.setLink(mainJsonJTitle.getLink());
                    }
                }

                // Only in-apps that cover this title alone are returned, and a null result decides
                // below that a normal title is left out of the list.
                InApp bundleEdition = getTitleInAppInformation(title.getProductKey(), mainJsonData.getInfo().getBundleEdition().entrySet());
                if (bundleEdition != null) {

                    if (bundleEdition.getBundles() != null) {
                        // Bundle entries have the form "productKey.edition", and the edition is
                        // everything after the first dot: "ABC.12" gives "12", "ABC.12.1" gives
                        // "12.1", and with no dot indexOf returns -1 so the whole text is kept.
                        String bundlestr = bundleEdition.getBundles()[0];
                        title.setCurrentEdition(bundlestr.substring(bundlestr.indexOf(".") + 1));
                    }
                    if (bundleEdition.getProductId() != null) {
                        // Lowercased so it compares equal to the SKUs that getSkuList also
                        // lowercases.
                        title.setCurrentEditionInAppProductID(bundleEdition.getProductId().toLowerCase());
                    }

                    if (bundleEdition.getPriceAndroid() != null) {
                        title.setPlayStorePrice(bundleEdition.getPriceAndroid());
                    }

                }

                // Keyed by productKeyForServer; when the main JSON gave no such key the lookup
                // runs with null, which equals no catalog key, so no catalog fields are copied.
                CatalogData catalogTitle = getTitleFromCatalogJson(title.getProductKeyForServer(), catalogData.getCatalogData());
                if (catalogTitle != null) {
                    if (catalogTitle.getAuthor() != null) {
                        title.setAuthorName(catalogTitle.getAuthor());
                    }

                    if (catalogTitle.getPublisherName() != null) {
                        title.setPublisherName(catalogTitle.getPublisherName());
                    }

                    if (catalogTitle.getFullDescription() != null) {
                        title.setDescription(catalogTitle.getFullDescription());
                    }

                    if (catalogTitle.getUUID() != null) {
                        title.setUUID(catalogTitle.getUUID());
                    }

                    if (catalogTitle.getImagePath() != null) {
                        title.setLogoPath(catalogTitle.getImagePath());
                    }
                }

                // A manifest takes priority over the in-app edition set above, but only when it
                // carries both a current edition and a media URL; a manifest lacking either leaves
                // the earlier values in place.
                if (FileUtils.checkIfExist(dBtitlePath)) {

                    // Reset to null so that, when this title's manifest fails to parse, the
                    // previous title's manifest is not applied to it.
                    titleManifest = null;
                    try {
                        titleManifest = new Gson().fromJson(FileUtils.readFile(ConstellationApplication.getAppContext(),
                                dBtitlePath), TitleManifest.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (titleManifest != null) {

                        if (titleManifest.getCurrent() != null && titleManifest.getMediaURL() != null) {
                            title.setCurrentEdition(titleManifest.getCurrent());
                            title.setMediaURL(titleManifest.getMediaURL());
                            title.setMinimumVersionAndroid(titleManifest.getMinimumAndroidVersion());
                        }
                    }
                }

                // Buzz and external-link titles skip the in-app and retired checks; a non-empty
                // image name from the main JSON replaces any logo path taken from the catalog.
                if (title.isBuzzOrExternalLink()) {
                    if (mainJsonJTitle != null) {
                        if (mainJsonJTitle.getImageName() != null && mainJsonJTitle.getImageName().length() > 0) {
                            title.setLogoPath(mainJsonJTitle.getImageName());
                        }
                    }

                    arrTitles.add(title);
                } else {
                    // Every other title needs a single-title in-app entry that is not marked
                    // retired ("yes" in any case); titles without such an entry are dropped.
                    if (bundleEdition != null && (bundleEdition.getRetired() == null || !bundleEdition.getRetired().toLowerCase().equals("yes"))) {
                        arrTitles.add(title);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //Sort based on titletype
        Collections.sort(arrTitles, new SortTitleByType());

        //Sort based on isFreeTitle
        Collections.sort(arrTitles, new SortFreeTitles());

        // Collections.sort is stable, so after the second sort the free-title order is the primary
        // key and the title-type order from the first sort breaks ties within each group.
        return arrTitles;
    }

    //Get Bundles list from the main json and the given Title list
    public static ArrayList<Bundles> getBundles(ArrayList<Title> arrTitles) {

        // Creates one Bundles object per in-app and per subscription of every edition in the main
        // JSON. In-apps are kept only when they resolve to more than one known title and are not
        // retired, while subscriptions are always kept.
        Context mContext = ConstellationApplication.getAppContext();

        ArrayList<Bundles> arrBundles = new ArrayList<>();

        String jsonMainPath;

        MainJsonData mainJsonData = new MainJsonData();

        jsonMainPath = TitleSchemaHelper.getTitleManifestStorePath(ConstellationApplication.getAppContext())
                + File.separator + mContext.getResources().getString(R.string.product_key_name) + ".json";

        try {
            mainJsonData = new Gson().fromJson(FileUtils.readFile(ConstellationApplication.getAppContext(),
                    jsonMainPath), MainJsonData.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mainJsonData != null) {

            // The try is per edition entry, so an exception skips the remaining in-apps and
            // subscriptions of that edition while other editions are still processed.
            for (Map.Entry<String, BundleEdition> bundleEdition : mainJsonData.getInfo().getBundleEdition().entrySet()) {

                try {
                    ArrayList<InApp> arrIAPInAppsTitles = bundleEdition.getValue().getInApps();

                    if (arrIAPInAppsTitles != null) {

                        for (int i = 0; i < arrIAPInAppsTitles.size(); i++) {
                            Bundles bundles = new Bundles();

                            // The edition map key, not any value inside the entry, becomes the
                            // bundle's edition.
                            bundles.setEdition(bundleEdition.getKey());

                            if (arrIAPInAppsTitles.get(i).getTitle() != null) {
                                bundles.setTitle(arrIAPInAppsTitles.get(i).getTitle());
                            }

                            if (arrIAPInAppsTitles.get(i).getRetired() != null) {
                                bundles.setRetired(arrIAPInAppsTitles.get(i).getRetired());
                            }

                            if (arrIAPInAppsTitles.get(i).getMarketing() != null) {
                                bundles.setMarketingDetails(arrIAPInAppsTitles.get(i).getMarketing());
                            }

                            if (arrIAPInAppsTitles.get(i).getBundles() != null) {

                                // getBundleTitles returns the very Title objects held in arrTitles
                                // and sets their current edition, so the caller's list is
                                // modified; a title listed by several bundles ends up with the
                                // edition of the last one processed.
                                ArrayList<Title> titleList = getBundleTitles(arrIAPInAppsTitles.get(i).getBundles(), arrTitles);
                                bundles.setTitlesList(titleList);
                            }


                            if (arrIAPInAppsTitles.get(i).getMarketingImage() != null) {

                                String path = arrIAPInAppsTitles.get(i).getMarketingImage();
                                if (path != null) {

                                    bundles.setMarketingImage(path);
                                }
                            }

                            // Lowercased like the per-title in-app ids; a missing or empty id
                            // becomes "" so that later readers of the product id always get a
                            // non-null value.
                            if (arrIAPInAppsTitles.get(i).getProductId() != null && !TextUtils.isEmpty(arrIAPInAppsTitles.get(i).getProductId())) {
                                bundles.setProductID(arrIAPInAppsTitles.get(i).getProductId().toLowerCase());
                            } else {
                                bundles.setProductID("");
                            }

                            if (arrIAPInAppsTitles.get(i).getPriceAndroid() != null) {
                                bundles.setPrice_Android(arrIAPInAppsTitles.get(i).getPriceAndroid());
                            }

                            // More than one title marks a real multi-title bundle, since
                            // single-title in-apps are handled per title by
                            // getTitleInAppInformation; entries whose key matches no known title
                            // are not counted, so a bundle listing three keys of which only one is
                            // known is dropped.
                            if (bundles.getTitlesList().size() > 1) {

                                if (bundles.getRetired() == null || !bundles.getRetired().toLowerCase().equals("yes")) {
                                    arrBundles.add(bundles);
                                }
                            }
                        }
                    }


                    // Subscriptions of the same edition are read after the in-apps, so in the
                    // result each edition's in-app bundles come before its subscription bundles.
                    ArrayList<Subscription> arrIAPSubscription = bundleEdition.getValue().getSubscriptions();

                    if (arrIAPSubscription != null) {
                        for (int i = 0; i < arrIAPSubscription.size(); i++) {
                            Bundles bundles = new Bundles();

                            bundles.setEdition(bundleEdition.getKey());

                            if (arrIAPSubscription.get(i).getTitle() != null) {
                                bundles.setTitle(arrIAPSubscription.get(i).getTitle());
                            }

                            if (arrIAPSubscription.get(i).getRetired() != null) {
                                bundles.setRetired(arrIAPSubscription.get(i).getRetired());
                            }

                            if (arrIAPSubscription.get(i).getMarketingDescription() != null) {
                                bundles.setMarketingDetails(arrIAPSubscription.get(i).getMarketingDescription());
                            }

                            if (arrIAPSubscription.get(i).getBundles() != null) {

                                ArrayList<Title> titleList = getBundleTitles(arrIAPSubscription.get(i).getBundles(), arrTitles);
                                bundles.setTitlesList(titleList);
                            }

                            // Only the first SubscriptionProductId is used, and its price is taken
                            // from that same entry; unlike in-app ids this id is not lowercased,
                            // and when it is missing or empty both id and price become "".
                            if (arrIAPSubscription.get(i).getProductID() != null && !TextUtils.isEmpty(((SubscriptionProductId) arrIAPSubscription.get(i).getProductID().get(0)).getSubscriptionID())) {
                                bundles.setProductID(((SubscriptionProductId) arrIAPSubscription.get(i).getProductID().get(0)).getSubscriptionID());
                                bundles.setPrice_Android(((SubscriptionProductId) arrIAPSubscription.get(i).getProductID().get(0)).getPriceAndroid());
                            } else {
                                bundles.setProductID("");
                                bundles.setPrice_Android("");
                            }

                            // Subscriptions are added without the title-count and retired checks
                            // applied to in-apps above.
                            arrBundles.add(bundles);

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return arrBundles;

    }

    //Get sku list of the non-retired subscriptions or in-apps
    public static ArrayList<String> getSkuList(String inAppType) {
        // Collects store SKUs from the main JSON: the inAppType "subs" selects subscriptions, and
        // any other value selects in-apps.
        Context mContext = ConstellationApplication.getAppContext();

        ArrayList<String> arrSKU = new ArrayList<>();

        String jsonMainPath;

        MainJsonData mainJsonData = new MainJsonData();

        jsonMainPath = TitleSchemaHelper.getTitleManifestStorePath(ConstellationApplication.getAppContext())
                + File.separator + mContext.getResources().getString(R.string.product_key_name) + ".json";

        try {
            mainJsonData = new Gson().fromJson(FileUtils.readFile(ConstellationApplication.getAppContext(),
                    jsonMainPath), MainJsonData.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mainJsonData != null) {
            for (Map.Entry<String, BundleEdition> bundleEdition : mainJsonData.getInfo().getBundleEdition().entrySet()) {
                try {
                    // Exact, case-sensitive comparison, so "SUBS" falls through to the in-app
                    // branch.
                    if (inAppType.equals("subs")) {
                        ArrayList<Subscription> arrIAPSubscription = bundleEdition.getValue().getSubscriptions();

                        if (arrIAPSubscription != null) {
                            for (Subscription subscription : arrIAPSubscription) {

                                // Retired entries are left out, with "yes" matched in any case and
                                // a missing value counted as not retired.
                                if (subscription.getRetired() == null || !subscription.getRetired().toLowerCase().equals("yes")) {

                                    // Only the first product id of each subscription contributes,
                                    // lowercased to match the in-app SKUs.
                                    arrSKU.add(((SubscriptionProductId) subscription.getProductID().get(0)).getSubscriptionID().toLowerCase());
                                }
                            }
                        }
                    } else {
                        ArrayList<InApp> arrIAPTitles = bundleEdition.getValue().getInApps();

                        if (arrIAPTitles != null) {
                            for (InApp title : arrIAPTitles) {

                                if (title.getRetired() == null || !title.getRetired().toLowerCase().equals("yes")) {

                                    // In-app ids are lowercased, matching
                                    // setCurrentEditionInAppProductID and the bundle product ids
                                    // built in getBundles.
                                    arrSKU.add(title.getProductId().toLowerCase());
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    // An exception here stops the rest of this edition's list but leaves the SKUs
                    // already collected and goes on with the next edition.
                    e.printStackTrace();
                }
            }
        }

        return arrSKU;
    }

    //Get titles for respective bundle
    private static ArrayList<Title> getBundleTitles(String[] title, ArrayList<Title> arrDBTitles) {
        // Each entry is split at its first dot: "ABC.12" gives key "ABC" and edition "12". An
        // entry without a dot makes substring(0, -1) throw, which the catch turns into a skipped
        // entry; keys not found in arrDBTitles are skipped too, and the output keeps the entry
        // order.
        ArrayList<Title> arrTitles = new ArrayList<>();

        for (String t : title) {

            try {
                String currentEdition = t.substring(t.indexOf(".") + 1);
                String productKey = t.substring(0, t.indexOf("."));

                Title dbTitle = getTitleFromTitleList(productKey, arrDBTitles);
                if (dbTitle != null) {
                    dbTitle.setCurrentEdition(currentEdition);
                    arrTitles.add(dbTitle);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return arrTitles;

    }


    public static ArrayList<String> getBundleTitlesProductKeyList(Bundles bundle) {
        // Returns the product keys in the bundle's title order, keeping duplicates if a title
        // occurs twice.
        ArrayList<String> titlesProductKyeList = new ArrayList<>();
        for (Title title : bundle.getTitlesList()) {
            titlesProductKyeList.add(title.getProductKey());
        }
        return titlesProductKyeList;
    }

    //Get title object based on title productKey
    private static Title getTitleFromTitleList(String productKey, ArrayList<Title> arrDBTitles) {

        // Linear scan returning the first title whose product key equals the given key, or null
        // when none does.
        Title dbTitle = null;
        for (Title title : arrDBTitles) {

            if (title.getProductKey().equals(productKey)) {
                dbTitle = title;
                break;
            }
        }
        return dbTitle;
    }

    //Get title object from catalog.json
    private static CatalogData getTitleFromCatalogJson(String productKey, ArrayList<CatalogData> catalogDBData) {

        // First catalog record whose product key equals the given key, or null; getTitles passes
        // the server product key here.
        CatalogData catalogData = null;
        for (CatalogData catalog : catalogDBData) {

            if (catalog.getProductKey().equals(productKey)) {
                catalogData = catalog;
                break;
            }
        }
        return catalogData;
    }

    //Get title object from the main json
    private static MainJsonTitle getTitleFromMainJson(String productKey, ArrayList<MainJsonTitle> catalogDBData) {

        // First main JSON title whose key equals the product key, or null when the list has none.
        MainJsonTitle mainJsonTitle = null;
        for (MainJsonTitle mainTitle : catalogDBData) {

            if (mainTitle.getKey().equals(productKey)) {
                mainJsonTitle = mainTitle;
                break;
            }
        }
        return mainJsonTitle;
    }

    //Get the single-title in-app whose bundle entry belongs to the given productKey
    public static InApp getTitleInAppInformation(String productKey,
                                                 Set<Map.Entry<String, BundleEdition>> bundleEditionsMap) {

        // Scans editions in the map's iteration order and returns the first in-app whose bundle
        // list has exactly one entry whose text before the first dot equals productKey. In-apps
        // listing several entries are multi-title bundles and are passed over; an entry without a
        // dot makes substring throw, which reaches the caller.
        for (Map.Entry<String, BundleEdition> bundleEdition : bundleEditionsMap) {

            // Editions that only have subscriptions carry no in-app list and are skipped.
            if (bundleEdition.getValue().getInApps() == null) {
                continue;
            }

            for (InApp inApp : bundleEdition.getValue().getInApps()) {

                if (inApp.getBundles().length == 1
                        && inApp.getBundles()[0].substring(0, inApp.getBundles()[0].indexOf(".")).equals(productKey)) {
                    return inApp;
                }
            }
        }
        return null;
    }

    //Get index of title object based on productKey
    public static int getIndexOfTitleObject(ArrayList<Title> arrTitles, String productKey) {

        // Returns the position of the first title with this product key, or -1 when the list has
        // none.
        for (int i = 0; i < arrTitles.size(); i++) {

            if (arrTitles.get(i).getProductKey().equals(productKey)) {

                return i;
            }
        }
        return -1;
    }

    public static String getTitleLogoPath(Title title) {
        // Builds the poster image path inside the title's content folder. For key "ABC" with
        // current edition "5" and no purchase, the result is the sample store path followed by
        // "/ABC.5.sample/logo/PosterImage.png".
        String customerId = PrefUtils.getSkyscapeCustomerId();
        boolean isTitlePurchased;

        String editionNumber = title.getCurrentEdition();

        // For a purchased title the current edition is ignored and DataManager's purchased edition
        // names the folder instead.
        if (!DataManager.isPurchasedUser(title)) {
            editionNumber += ".sample";
            isTitlePurchased = false;
        } else {
            editionNumber = DataManager.getPurchasedEdition(title);
            isTitlePurchased = true;
        }

        // Purchased content lives under the purchase store, sample content under the title store
        // opened with the purchase flag false.
        if (isTitlePurchased) {
            return TitleSchemaHelper.getTitleStorePurchasePath(ConstellationApplication.getAppContext(),
                    customerId) + File.separator + title.getProductKey() + "." + editionNumber +
                    File.separator + "logo" + File.separator + "PosterImage.png";
        } else {
            return TitleSchemaHelper.getTitleStorePath(ConstellationApplication.getAppContext(),
                    customerId, isTitlePurchased) + File.separator + title.getProductKey() + "." + editionNumber +
                    File.separator + "logo" + File.separator + "PosterImage.png";
        }
    }

    //get MediaUrl of title
    public static String getTitleMediaUrlInfo(String productKey) {
        // Returned unchanged when the manifest is missing, has no mediaURL field or fails to read
        // or parse.
        String mediaUrl = "";

        String titleManifestPath = TitleSchemaHelper.getTitleManifestStorePath(ConstellationApplication.getAppContext())
                + File.separator + productKey + ".manifest";

        try {
            if (FileUtils.checkIfExist(titleManifestPath)) {
                // Parsed with org.json rather than Gson because only the single mediaURL field is
                // needed.
                JSONObject titleJsonData = new JSONObject(FileUtils.readFile(ConstellationApplication.getAppContext(),
                        titleManifestPath));

                if (titleJsonData.has("mediaURL")) {
                    mediaUrl = titleJsonData.getString("mediaURL");
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return mediaUrl;
    }


    //remove title files from device storage
    public static void removeTitleFiles(Title title) {

        // Deletes the edition manifest and content folder for the title's current purchase state,
        // then the product-level manifest in the manifest store; content of the other state, such
        // as a sample kept after purchase, is not touched.
        Context mContext = ConstellationApplication.getAppContext();

        String manifestPath;
        boolean isTitlePurchased;
        String titleFilePath;

        String edition = title.getCurrentEdition();

        if (!DataManager.isPurchasedUser(title)) {
            edition += ".sample";
            isTitlePurchased = false;
        } else {
            edition = DataManager.getPurchasedEdition(title);
            isTitlePurchased = true;
        }

        String customerId = PrefUtils.getSkyscapeCustomerId();

        // Purchased content is addressed through the purchase store and sample content through the
        // title store with the flag false, the same choice made in getTitleLogoPath.
        if (isTitlePurchased) {
            titleFilePath = TitleSchemaHelper.getTitleStorePurchasePath(mContext,
                    customerId) + File.separator + title.getProductKey() + "." + edition;

            manifestPath = TitleSchemaHelper.getTitleStorePurchasePath(mContext,
                    customerId) + File.separator + title.getProductKey() + "." + edition + ".manifest";

            if (FileUtils.checkIfExist(manifestPath)) {
                FileUtils.deleteFile(manifestPath);
            }


            File titleFolder = new File(titleFilePath);
            if (titleFolder.exists()) {
                FileUtils.deleteDir(titleFolder);
            }
        } else {
            titleFilePath = TitleSchemaHelper.getTitleStorePath(mContext,
                    customerId, isTitlePurchased) + File.separator + title.getProductKey() + "." + edition;

            manifestPath = TitleSchemaHelper.getTitleStorePath(mContext,
                    customerId, isTitlePurchased) + File.separator + title.getProductKey() + "." + edition + ".manifest";

            if (FileUtils.checkIfExist(manifestPath)) {
                FileUtils.deleteFile(manifestPath);
            }


            File titleFolder = new File(titleFilePath);
            if (titleFolder.exists()) {
                FileUtils.deleteDir(titleFolder);
            }
        }

        // The product-level manifest is removed in both cases, so afterwards getTitles no longer
        // overrides the edition from it and getTitleMediaUrlInfo returns "".
        manifestPath = TitleSchemaHelper.getTitleManifestStorePath(mContext) + File.separator + title.getProductKey() + ".manifest";
        if (FileUtils.checkIfExist(manifestPath)) {
            FileUtils.deleteFile(manifestPath);
        }
    }

    //check for title sample content exist inside device storage
    public static boolean sampleContentExist(Title title) {
        // Checks whether the content folder exists for the title's current purchase state; for a
        // purchased title the folder is looked up under getTitleStorePath with the flag true and
        // the purchased edition.
        Context mContext = ConstellationApplication.getAppContext();
        String titleFilePath;
        boolean isTitlePurchased;

        String edition = title.getCurrentEdition();


        if (!DataManager.isPurchasedUser(title)) {
            edition += ".sample";
            isTitlePurchased = false;
        } else {
            edition = DataManager.getPurchasedEdition(title);
            isTitlePurchased = true;
        }

        String customerId = PrefUtils.getSkyscapeCustomerId();

        titleFilePath = TitleSchemaHelper.getTitleStorePath
                (mContext, customerId, isTitlePurchased) + File.separator + title.getProductKey() + "." + edition;

        return FileUtils.checkIfExist(titleFilePath);

    }

    //Title zip content is extracted into the title store and the zip is deleted.
    public static Single<Title> extractZipObservable(final Title title) {
        // Single.create defers the work until subscription, so nothing is unzipped until the
        // Single is subscribed, and it runs on whatever thread the subscriber chooses.
        return Single.create(new SingleOnSubscribe<Title>() {
            @Override
            public void subscribe(SingleEmitter<Title> emitter) throws Exception {
                Context mContext = ConstellationApplication.getAppContext();

                String customerId = PrefUtils.getSkyscapeCustomerId();

                String edition = title.getCurrentEdition();
                boolean isTitlePurchased;
                if (!DataManager.isPurchasedUser(title)) {
                    edition += ".sample";
                    isTitlePurchased = false;
                } else {
                    edition = DataManager.getPurchasedEdition(title);
                    isTitlePurchased = true;
                }
                // The downloaded zip is expected in the app's external files directory, named like
                // its folder, for example "ABC.5.sample.zip" for a sample of edition 5.
                String zipFilePath = mContext.getExternalFilesDir(null)
                        + File.separator + title.getProductKey() + "." + edition + ".zip";

                    // Buzz content always uses one fixed zip name, whatever the edition.
                    if(title.isBuzz()){
                        zipFilePath = mContext.getExternalFilesDir(null)
                                + File.separator + "BUZZ_Splash_SML.zip";
                    }

                // The target is the store root, not an edition folder, so the zip's own entries
                // supply the edition folder name.
                String targetLocation = TitleSchemaHelper.getTitleStorePath(ConstellationApplication.getAppContext(),
                        customerId, isTitlePurchased);
                try {

                    // The zip is deleted only after unzip returns; if unzip or delete throws, the
                    // zip may remain and the error goes to onError instead of onSuccess.
                    ZipUtils.unzip(ConstellationApplication.getAppContext(), zipFilePath, targetLocation);

                    FileUtils.deleteFile(zipFilePath);

                    emitter.onSuccess(title);

                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        });
    }

    //Checking for update edition has been changed in server side
    public static Single<Boolean> checkEditionUpdate(final Title title) {

        // Emits true when a title is not marked downloaded, when its local manifest timestamp
        // can't be read, or when the remote timestamp is larger; Buzz titles use their own fixed
        // manifests. Exceptions thrown inside subscribe, such as a non-numeric remote timestamp,
        // are delivered by Single.create as onError.
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                if (title.isBuzz()) {
                    checkBuzzCatalogUpdate(title, emitter);
                } else {
                    Context mContext = ConstellationApplication.getAppContext();
                    boolean isTitlePurchased;

                    String edition = title.getCurrentEdition();
                    boolean isUpdate = false;

                    if (!DataManager.isPurchasedUser(title)) {
                        edition += ".sample";
                        isTitlePurchased = false;
                    } else {
                        edition = DataManager.getPurchasedEdition(title);
                        isTitlePurchased = true;
                    }
                    String productKey = title.getProductKey();
                    String customerId = PrefUtils.getSkyscapeCustomerId();


                    String productUUID = title.getUUID();
                    String downloadPath;
                    // QA titles are fetched from a separate download root, so their remote
                    // manifests are looked up there as well.
                    if (title.isQATitle()) {
                        downloadPath = "https://download.vendor.example/download/ota/testzapp/";
                    } else {
                        downloadPath = "https://download.vendor.example/download/ota/lonestar/";
                    }
                    // Any status other than DOWNLOADED reports an update without contacting the
                    // server.
                    if (AppDatabase.getInstance(mContext).titleDao().getTitleDownloadedStatus(title.getProductKey()) == Constants.DOWNLOADED) {
                        if (edition != null) {
                            // Both manifests hold a single number; the local one is searched in
                            // the stores, the remote one is fetched from the download root and the
                            // title's UUID.
                            Long localManifestTimeStamp = getLocalManifestTimeStamp(customerId, edition, productKey, isTitlePurchased);
                            Long remoteManifestTimeStamp = getRemoteManifestTimeStamp(edition, productKey, productUUID, downloadPath);


                            // With local 100 and remote 120 the result is true; with remote 100 or
                            // a failed fetch (null) it is false; a missing local timestamp gives
                            // true whatever the remote value.
                            if (localManifestTimeStamp == null || (remoteManifestTimeStamp != null && remoteManifestTimeStamp > localManifestTimeStamp)) {
                                isUpdate = true;
                            }
                        }
                    } else {
                        isUpdate = true;
                    }

                    emitter.onSuccess(isUpdate);
                }
            }
        });

    }

    /**
     * Same comparison for Buzz, but with one fixed remote manifest and a manifest under the Buzz
     * root, and it emits on the caller's emitter directly. The result starts as true and turns
     * false only when the database status is 1, the local timestamp exists and the remote one is
     * missing or not larger: local 100 with remote 100 gives false, with remote 101 true.
     */
    public static void checkBuzzCatalogUpdate(Title title, SingleEmitter<Boolean> emitter) {
        Context mContext = ConstellationApplication.getAppContext();
        PrefUtils.getSkyscapeCustomerId();
        String buzzManifestRemoteUrl = "https://cdn.vendor.example/Buzz/BUZZ_Splash_SML.manifest";

        String buzzManifestLocalUrl = BuzzHelper.getBuzzRootDirectory()
                + File.separator + "BUZZ_Splash_SML.manifest";

        int isDownloaded = AppDatabase.getInstance(mContext).titleDao().getTitleDownloadedStatus(title.getProductKey());
        boolean isUpdate = true;

        if (isDownloaded == 1) {
            Long localManifestTimeStamp = getLocalManifestTimeStamp(buzzManifestLocalUrl);
            Long remoteManifestTimeStamp = getRemoteManifestTimeStamp(buzzManifestRemoteUrl);

            if (localManifestTimeStamp != null) {
                if (remoteManifestTimeStamp == null || remoteManifestTimeStamp <= localManifestTimeStamp) {
                    isUpdate = false;
                }
            }
        }
        emitter.onSuccess(isUpdate);
    }

    private static Long getRemoteManifestTimeStamp(String urlString) {
        // Concatenates the response lines without separators and parses the result as one Long; a
        // failed fetch leaves the text empty and returns null, while a non-numeric body makes
        // Long.valueOf throw NumberFormatException to the caller.
        StringBuilder remoteJsonValue = new StringBuilder();
        try {

            URL url = new URL(urlString);
            BufferedReader in = new BufferedReader(new
                    InputStreamReader(url.openStream()));

            String inputLine;

            try {
                while ((inputLine = in.readLine()) != null) {
                    remoteJsonValue.append(inputLine);
                }
            } finally {
                // Closed in finally so the stream is released even when readLine throws.
                in.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (remoteJsonValue.toString().equals(""))
            return null;
        else
            return Long.valueOf(remoteJsonValue.toString());
    }

    /**
     * Reads the whole file and strips its newlines, so "1234\n" parses as 1234. A missing file or
     * empty text gives null, and unlike the remote reader any parse failure is caught here and
     * also gives null.
     */
    private static Long getLocalManifestTimeStamp(String urlString) {
        String localManifestTimeStamp = "";
        File file = new File(urlString);
        try {
            if (file.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(file));
                StringBuilder text = new StringBuilder();
                String line;
                try {
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }
                } finally {
                    br.close();
                }
                localManifestTimeStamp = text.toString();
            }
            localManifestTimeStamp = localManifestTimeStamp.replace("\n", "");
            if ("".equals(localManifestTimeStamp)) {
                return null;
            }
            return Long.valueOf(localManifestTimeStamp);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Builds the remote manifest URL from the download root, the UUID and the edition file name,
     * for example root + UUID + "/ABC.5.sample.manifest" on Android's "/" separator. An empty or
     * failed response yields null and a non-numeric one throws from Long.valueOf.
     */
    private static Long getRemoteManifestTimeStamp(String edition, String productKey, String productUUID, String downloadPath) {
        URL url;
        BufferedReader in;
        StringBuilder remoteJsonValue = new StringBuilder();
        try {

            url = new URL(downloadPath + productUUID + File.separator + productKey + "." + edition + ".manifest");
            in = new BufferedReader(new
                    InputStreamReader(url.openStream()));

            String inputLine;

            try {
                while ((inputLine = in.readLine()) != null) {
                    remoteJsonValue.append(inputLine);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (remoteJsonValue.toString().equals(""))
            return null;
        else
            return Long.valueOf(remoteJsonValue.toString());
    }

    /**
     * Searches the purchase store first; only for a non-purchased title, and only when nothing
     * matched there, is the sample store searched. The found file's newlines are removed and empty
     * text gives null; only IOException is caught, so non-numeric text throws
     * NumberFormatException to the caller.
     */
    private static Long getLocalManifestTimeStamp(String customerId, String edition, String productKey, boolean isTitlePurchased) {
        String localJsonStr;
        Context mContext = ConstellationApplication.getAppContext();
        try {
            String storePath = TitleSchemaHelper.getTitleStorePath(mContext, customerId, true);
            String localManifestFileName = getLocalManifestFileName(storePath, edition, productKey);
            if (localManifestFileName == null && !isTitlePurchased) {
                storePath = TitleSchemaHelper.getTitleStorePath(mContext, customerId, false);
                localManifestFileName = getLocalManifestFileName(storePath, edition, productKey);
            }
            if (localManifestFileName != null) {
                localJsonStr = FileUtils.readFile(mContext, storePath + File.separator + localManifestFileName);
                localJsonStr = localJsonStr.replace("\n", "");
                if ("".equals(localJsonStr)) {
                    return null;
                }
                return Long.valueOf(localJsonStr);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first regular file, in listFiles order, whose name contains "productKey.edition"
     * and ".manifest"; for key "ABC" and edition "5.sample" that matches "ABC.5.sample.manifest".
     * Returns null when the directory is missing or nothing matches.
     */
    private static String getLocalManifestFileName(String path, String editionNumber, String productKey) {
        File storeDirectory = new File(path);
        File files[];
        if (storeDirectory.exists() && storeDirectory.isDirectory()) {
            files = storeDirectory.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    String fileName = files[i].getName();
                    if (fileName != null) {
                        if (fileName.contains(productKey + "." + editionNumber) && fileName.contains(".manifest")) {
                            return fileName;
                        }
                    }
                }
            }
        }
        return null;
    }

    //Get explorer menu based on title type
    public static IndexList getIndexData(Title title) {
        // Builds the explorer index for a title's downloaded content: QA titles get two fixed
        // sections from toc.json and resources.json, other titles get the sections listed in
        // indexlist.json plus a "Favorites & Notes" entry. Read failures are printed and yield a
        // partial or empty list.
        String edition, editionWithProductKey, mainjsonPath;
        boolean isTitlePurchased;

        IndexList indexList = new IndexList();

        String customerId = PrefUtils.getSkyscapeCustomerId();
        // checkEditionFromStorage may replace the current edition with the last segment of the
        // in-app product id when the sample meta folder can't be opened.
        edition = title.getProductKey() + "." + checkEditionFromStorage(title,
                ConstellationApplication.getAppContext().getApplicationContext(), customerId);
        if (!DataManager.isPurchasedUser(title)) {
            editionWithProductKey = edition + ".sample";
            isTitlePurchased = false;
        } else {
            editionWithProductKey = title.getProductKey() + "." + DataManager.getPurchasedEdition(title);
            isTitlePurchased = true;
        }
        // The path ends with a separator so "meta" and a file name can be appended directly.
        mainjsonPath = TitleSchemaHelper.getTitleStorePath
                (ConstellationApplication.getAppContext().getApplicationContext(), customerId, isTitlePurchased) + File.separator + editionWithProductKey + File.separator;

        URL url;
        BufferedReader in;
        try {
            // Opening the folder as a file URL only checks that it can be read; the stream is
            // closed at once, and an IOException rebuilds the path only when the title has an
            // in-app product id.
            url = new URL("file://" + mainjsonPath);
            in = new BufferedReader(new
                    InputStreamReader(url.openStream()));
            in.close();

        } catch (IOException e) {
            if (title.getCurrentEditionInAppProductID() != null) {
                String[] strCurrentEdition = title.getCurrentEditionInAppProductID().split("\\.");
                edition = checkEditionFromStorage(title,
                        ConstellationApplication.getAppContext().getApplicationContext(), customerId);
                editionWithProductKey = title.getProductKey() + "." + edition;
                if (!DataManager.isPurchasedUser(title)) {
                    editionWithProductKey = editionWithProductKey + ".sample";
                    isTitlePurchased = false;
                } else {
                    editionWithProductKey = title.getProductKey() + "." + DataManager.getPurchasedEdition(title);
                    isTitlePurchased = true;
                }
                mainjsonPath = TitleSchemaHelper.getTitleStorePath
                        (ConstellationApplication.getAppContext().getApplicationContext(), customerId, isTitlePurchased) + File.separator + editionWithProductKey + File.separator;
            }
        }

        Gson gson = new Gson();

        // Both QA files are read in one try, so a failure on toc.json also skips resources.json
        // and may leave the list empty.
        if (title.isQATitle()) {

            try {
                String json = mainjsonPath + "meta" + File.separator + "toc.json";
                BufferedReader br = new BufferedReader(new
                        FileReader(json));

                IndexItem tocItem = new IndexItem();
                tocItem.setDisplayName("Study");
                tocItem.setItems(gson.fromJson(br, TopicList.class));
                br.close();

                // A section is "flat" when no topic has child items; an empty topic list also
                // counts as flat.
                if (areAllItemsFlat(tocItem.getItems().getTopicItems())) {
                    tocItem.setType("flat");
                } else {
                    tocItem.setType("hierarchical");
                }

                tocItem.setFileName("toc.json");
                indexList.getIndexItems().add(tocItem);

                json = mainjsonPath + "meta" + File.separator + "resources.json";
                br = new BufferedReader(new FileReader(json));

                IndexItem resourcesItem = new IndexItem();
                resourcesItem.setDisplayName("Resources");
                resourcesItem.setItems(gson.fromJson(br, TopicList.class));
                br.close();

                if (areAllItemsFlat(resourcesItem.getItems().getTopicItems())) {
                    resourcesItem.setType("flat");
                } else {
                    resourcesItem.setType("hierarchical");
                }

                resourcesItem.setFileName("resources.json");
                indexList.getIndexItems().add(resourcesItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {

                // indexlist.json lists the sections and their file names; each section file is
                // loaded separately below.
                String title_json = mainjsonPath + "meta" + File.separator + "indexlist.json";

                BufferedReader br = new BufferedReader(new
                        FileReader(title_json));

                indexList = gson.fromJson(br, IndexList.class);
                br.close();

                for (IndexItem indexItem : indexList.getIndexItems()) {

                    String index_json = mainjsonPath + "meta" + File.separator + indexItem.getFileName();
                    try {
                        // A section whose file is missing or malformed keeps its entry but gets no
                        // topics, and the loop moves on to the next section.
                        BufferedReader indexBr = new BufferedReader(new
                                FileReader(index_json));
                        indexItem.setItems(gson.fromJson(indexBr, TopicList.class));
                        indexBr.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                //To add - Favorites & Notes
                IndexItem indexItem = new IndexItem();
                // This entry has no file name or topics of its own and is appended after the
                // loaded sections, only when indexlist.json was read without an exception.
                indexItem.setDisplayName("Favorites & Notes");
                indexItem.setType("hierarchical");
                indexList.getIndexItems().add(indexItem);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return indexList;
    }

    /**
     * Returns false as soon as any topic has a non-null child list, and true for an empty list.
     */
    private static boolean areAllItemsFlat(ArrayList<TopicItem> items) {

        boolean isFlat = true;
        for (TopicItem topic : items) {

            if (topic.getItems() != null) {
                isFlat = false;
            }
        }
        return isFlat;
    }

    public static TopicList getIndexTopicList(String topicItemFileName, Title title) {
        // Reads one section file from the title's meta folder, using the title's current edition
        // directly instead of checkEditionFromStorage; on any exception the empty TopicList made
        // here is returned.
        TopicList topicList = new TopicList();

        String edition, editionWithProductKey, mainjsonPath;
        boolean isTitlePurchased;

        String customerId = PrefUtils.getSkyscapeCustomerId();

        edition = title.getProductKey() + "." + title.getCurrentEdition();

        if (!DataManager.isPurchasedUser(title)) {
            editionWithProductKey = edition + ".sample";
            isTitlePurchased = false;
        } else {
            editionWithProductKey = title.getProductKey() + "." + DataManager.getPurchasedEdition(title);
            isTitlePurchased = true;
        }

        mainjsonPath = TitleSchemaHelper.getTitleStorePath
                (ConstellationApplication.getAppContext().getApplicationContext(), customerId, isTitlePurchased) + File.separator + editionWithProductKey + File.separator;


        String topicItemsPath = mainjsonPath + "meta" + File.separator + topicItemFileName;


        Gson gson = new Gson();

        try {
            BufferedReader br = new BufferedReader(new
                    FileReader(topicItemsPath));
            topicList = gson.fromJson(br, TopicList.class);
            br.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return topicList;
    }


    public static void setTitleLogo(Context mContext, ImageView imageView, Title title, boolean isDownloaded) {

        // A drawable named after the product key acts as a bundled logo; getIdentifier returns 0
        // when no such drawable exists.
        int drawableResourceId = mContext.getResources().getIdentifier(title.getProductKey()
                , "drawable", mContext.getPackageName());

        Log.i("ssssssssss", "https://cdn.vendor.example/images/LoneStar/LoneStar_Catalog_Images/" +
                "Lonestar_catalog_unzip_images/" + title.getLogoPath());

        // The logo path is first tried as a local file, then as a file name in the remote catalog
        // image folder when no bundled drawable exists, and otherwise the bundled drawable is
        // loaded.
        if (title.getLogoPath() != null && FileUtils.checkIfExist(title.getLogoPath())) {

            Bitmap bitmap = BitmapOperations.getBitmapTitleLogo(mContext, title.getLogoPath());

            // Every branch shows the home_logo placeholder while loading and rounds corners with
            // radius 20 and margin 0.
            Glide.with(mContext).load(bitmap).apply(RequestOptions.placeholderOf(R.drawable.home_logo)
            )
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(20, 0))).into(imageView);


        } else if (title.getLogoPath() != null && drawableResourceId == 0) {
            // A logo path that is not an existing local file is treated as a file name inside the
            // remote catalog image folder.
            String logoPath = "https://cdn.vendor.example/images/LoneStar/LoneStar_Catalog_Images/"
                    + "Lonestar_catalog_unzip_images/" + title.getLogoPath();

            Glide.with(mContext).load(logoPath).apply(RequestOptions.placeholderOf(R.drawable.home_logo)
            )
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(20, 0))).into(imageView);
        } else {
            // Reached when the logo path is null or a bundled drawable exists, so the drawable
            // takes priority over the remote image in that case.
            Glide.with(mContext).load(drawableResourceId).apply(RequestOptions.placeholderOf(R.drawable.home_logo)
            )
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(20, 0))).into(imageView);
        }
    }

    public static void setBundleLogo(Context mContext, ImageView imageView, Bundles bundle) {

        // The bundle's title text doubles as the drawable name for a bundled marketing image.
        int drawableResourceId = mContext.getResources().getIdentifier(bundle.getTitle()
                , "drawable", mContext.getPackageName());

        // Only a local marketing image gets the larger corner radius of 60; the other two branches
        // use 20.
        if (bundle.getMarketingImage() != null && FileUtils.checkIfExist(bundle.getMarketingImage())) {

            Bitmap bitmap = BitmapOperations.getBitmapTitleLogo(mContext, bundle.getMarketingImage());

            Glide.with(mContext).load(bitmap).apply(RequestOptions.placeholderOf(R.drawable.home_logo)
            )
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(60, 0))).into(imageView);


        } else if (bundle.getMarketingImage() != null && drawableResourceId == 0) {
            String logoPath = "https://cdn.vendor.example/images/LoneStar/LoneStar_Catalog_Images/"
                    + "Lonestar_catalog_unzip_images/" + bundle.getMarketingImage();

            Glide.with(mContext).load(logoPath).apply(RequestOptions.placeholderOf(R.drawable.home_logo)
            )
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(20, 0))).into(imageView);
        } else if (drawableResourceId != 0) {
            // Used when the marketing image is null or a bundled drawable exists; when neither
            // branch applies, nothing is loaded and the view keeps whatever it already shows.
            Glide.with(mContext).load(drawableResourceId).apply(RequestOptions.placeholderOf(R.drawable.home_logo)
            )
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(20, 0))).into(imageView);
        }
    }

    public static Title updateTitleWithManifestData(Title title) {
        // Mutates and returns the same Title; when the manifest is missing or fails to parse, the
        // exception is printed and the title comes back with no changes from this method.
        String titleManifestPath = TitleSchemaHelper.getTitleManifestStorePath(ConstellationApplication.getAppContext())
                + File.separator + title.getProductKey() + ".manifest";

        try {

            TitleManifest titleManifest = new TitleManifest();

            titleManifest = new Gson().fromJson(FileUtils.readFile(ConstellationApplication.getAppContext(),
                    titleManifestPath), TitleManifest.class);

            // Edition and media URL are applied independently here, whereas getTitles applies them
            // only when both are present.
            if (titleManifest.getCurrent() != null) {
                title.setCurrentEdition(titleManifest.getCurrent());
            }

            if (titleManifest.getMediaURL() != null) {
                title.setMediaURL(titleManifest.getMediaURL());
                // The minimum Android version is copied only together with the media URL.
                title.setMinimumVersionAndroid(titleManifest.getMinimumAndroidVersion());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return title;
    }

    public static ArrayList<String> getInAppProductListFromTitleManifest(Title title) {
        // Takes the product id of the first in-app of each manifest edition, skipping editions
        // without in-apps and null ids; any exception silently ends the scan, returning the ids
        // collected so far or an empty list when the manifest is missing.
        ArrayList<String> arrProductIDs = new ArrayList<>();
        String titleManifestPath = TitleSchemaHelper.getTitleManifestStorePath(ConstellationApplication.getAppContext())
                + File.separator + title.getProductKey() + ".manifest";

        try {

            TitleManifest titleManifest = new TitleManifest();

            titleManifest = new Gson().fromJson(FileUtils.readFile(ConstellationApplication.getAppContext(),
                    titleManifestPath), TitleManifest.class);

            for (Map.Entry<String, Editions> bundleEdition : titleManifest.getEditions().entrySet()) {
                ArrayList<com.telbeza.constellation.data.models.ManifestModels.InApp> arrIAPInAppsTitles = bundleEdition.getValue().InApps;
                if (arrIAPInAppsTitles != null) {
                    com.telbeza.constellation.data.models.ManifestModels.InApp inAppObj = arrIAPInAppsTitles.get(0);
                    if (inAppObj.productID != null) {
                        arrProductIDs.add(inAppObj.productID);
                    }
                }
            }

        } catch (Exception e) {
        }

        return arrProductIDs;
    }

    public static String getAppProductIdFromTitleManifest(Title title) {
        ArrayList<String> arrIAPProductId = getInAppProductListFromTitleManifest(title);
        String appProductId = "";

        // Returns the first id whose text contains the current edition string, in the edition
        // map's order, and "" when none does; a null edition makes contains throw, which is caught
        // and also leaves "".
        try {
            String edition = title.getCurrentEdition();
            for (String productId : arrIAPProductId) {
                if (productId.contains(edition)) {
                    appProductId = productId;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appProductId;
    }

    public static boolean removeTitleFullContents(Title title) {
        Context mContext = ConstellationApplication.getAppContext();

        String manifestPath;
        String titleFilePath;

        String customerId = PrefUtils.getSkyscapeCustomerId();

        // Always uses the purchased edition and the purchase store, so it addresses purchased
        // content whatever the title's current state.
        String edition = DataManager.getPurchasedEdition(title);

        titleFilePath = TitleSchemaHelper.getTitleStorePurchasePath(mContext,
                customerId) + File.separator + title.getProductKey() + "." + edition;

        manifestPath = TitleSchemaHelper.getTitleStorePurchasePath(mContext,
                customerId) + File.separator + title.getProductKey() + "." + edition + ".manifest";

        // Counts how many of the two items existed and were passed to delete, giving 0, 1 or 2.
        int isDeletingFilesSuccess = 0;

        if (FileUtils.checkIfExist(manifestPath)) {
            FileUtils.deleteFile(manifestPath);
            isDeletingFilesSuccess++;
        }

        File titleFolder = new File(titleFilePath);
        if (titleFolder.exists()) {
            FileUtils.deleteDir(titleFolder);
            isDeletingFilesSuccess++;
        }

        // Succeeds only when both the manifest and the title folder were deleted
        if (isDeletingFilesSuccess != 2) {
            return false;
        }

        return true;
    }

    public static String getEditionFolder(Title title) {
        // Gives the content folder name, for example "ABC.5.sample" for an unpurchased title with
        // current edition 5, or "ABC" plus the purchased edition once bought.
        String edition = title.getCurrentEdition();
        if (DataManager.isPurchasedUser(title)) {
            edition = DataManager.getPurchasedEdition(title);
        } else {
            edition += ".sample";
        }
        return title.getProductKey() + "." + edition;
    }

    //Use the edition from the in-app product id when the sample meta folder can't be opened
    public static String checkEditionFromStorage(Title currentTitle, Context mContext, String customerId) {
        // Probes the "<key>.<edition>.sample/meta" folder under the store chosen by the purchase
        // flag, always with the ".sample" suffix. If opening it throws, the edition becomes the
        // last dot-separated segment of the in-app product id, so "a.b.12" gives "12"; with no
        // product id, or when the probe succeeds, the current edition is returned.
        String edition = currentTitle.getCurrentEdition();
        String mainJsonPath = "file://" + TitleSchemaHelper.getTitleStorePath(mContext, customerId, DataManager.isPurchasedUser(currentTitle)) +
                File.separator + currentTitle.getProductKey() + "." + edition + ".sample" + File.separator + "meta";
        URL url;
        BufferedReader in;
        try {
            url = new URL(mainJsonPath);
            in = new BufferedReader(new
                    InputStreamReader(url.openStream()));
            in.close();
        } catch (FileNotFoundException e) {
            if (currentTitle.getCurrentEditionInAppProductID() != null) {
                String[] strCurrentEdition = currentTitle.getCurrentEditionInAppProductID().split("\\.");
                edition = strCurrentEdition[strCurrentEdition.length - 1];
            }
        } catch (IOException e) {
            if (currentTitle.getCurrentEditionInAppProductID() != null) {
                String[] strCurrentEdition = currentTitle.getCurrentEditionInAppProductID().split("\\.");
                edition = strCurrentEdition[strCurrentEdition.length - 1];
            }
        }

        return edition;
    }
}
