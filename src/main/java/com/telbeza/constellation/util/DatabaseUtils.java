/*
 * Syncs the local title table with the title manifest JSON file that sits in the app's manifest
 * store. syncDatabaseObservable wraps the work in a Single that first reads and parses the
 * manifest with Gson. It then hands the result to insertTitles, which inserts each title the table
 * lacks and updates each one already present, all keyed by product key. Failures on a single title
 * are only logged, while read, parse or null-content failures end the Single with an error. The
 * two catalog helpers read catalog.json from the catalog store to find an entry by product key.
 */
package com.telbeza.constellation.util;

import android.content.Context;

import com.google.gson.Gson;
import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.local.dao.TitleDao;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBTitle;
import com.telbeza.constellation.data.models.BundleJsonModels.InApp;
import com.telbeza.constellation.data.models.BundleJsonModels.MainJsonData;
import com.telbeza.constellation.data.models.BundleJsonModels.MainJsonTitle;
import com.telbeza.constellation.data.models.CatalogModels.CatalogData;
import com.telbeza.constellation.data.models.CatalogModels.CatalogPojo;
import com.telbeza.constellation.repository.utils.FileUtils;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DatabaseUtils {

    /**
     * Nothing runs until something subscribes, and each subscription reads the manifest again and
     * reapplies it. The Single emits true once every title has been tried, even if some of them
     * failed and were only logged.
     */
    public static Single<Boolean> syncDatabaseObservable(){
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception {
                Context mContext = ConstellationApplication.getAppContext();
                String appName = mContext.getResources().getString(R.string.product_key_name);
                // For example, a store path of /x/store and a product key name of abc give
                // /x/store/abc.json.
                String titleManifestFileName = TitleSchemaHelper.getTitleManifestStorePath(mContext) + File.separator + appName + ".json";
                Gson gson = new Gson();
                MainJsonData mainContent = null;
                try {
                    // Gson returns null for empty input, and in that case insertTitles throws
                    // while reading the title list, so the error goes to the catch below.
                    mainContent = gson.fromJson(FileUtils.readFile(mContext, titleManifestFileName), MainJsonData.class);
                    insertTitles(mainContent);
                    e.onSuccess(true);
                } catch (Exception ex) {
                    // tryOnError passes the error on only while the subscriber is still active;
                    // otherwise it returns false rather than sending the error to the global
                    // RxJava handler.
                    e.tryOnError(ex);
                }
            }
        });
    }


    /**
     * Inserts or updates one row per manifest title, reading the current customer id only for rows
     * it inserts.
     */
    private static void insertTitles(final MainJsonData mainContent) {
        Context mContext = ConstellationApplication.getAppContext();
        TitleDao titleDao = AppDatabase.getInstance(ConstellationApplication.getAppContext()).titleDao();

        // A null title list throws here, outside the per-title try, so the exception reaches the
        // subscribe catch instead of being logged.
        for (MainJsonTitle mainJsonTitle : mainContent.getMainJsonTitleList()) {
            try {
                // The manifest key is what makes a row unique, so a key with no row leads to an
                // insert and a key with a row leads to an update.
                DBTitle dbTitle = AppDatabase.getInstance(mContext).titleDao().getTitle(mainJsonTitle.getKey());
                if (dbTitle == null) {
                    DBTitle title = new DBTitle();
                    title.setDownloadStatus(Constants.NOTDOWNLOADED);

                    if (mainJsonTitle.getLongName() != null) {
                        title.setTitleName(mainJsonTitle.getLongName());
                    }

                    if (mainJsonTitle.getKey() != null) {
                        title.setProductKey(mainJsonTitle.getKey());
                    }

                    InApp inApp = TitleUtils.getTitleInAppInformation(title.getProductKey(), mainContent.getInfo().getBundleEdition().entrySet());
                    if (inApp != null && inApp.getBundles() != null) {
                        // The edition is the text after the first dot of the first bundle file
                        // name, so title.v5 gives v5 and a.b.c gives b.c. A name with no dot gives
                        // indexOf -1, which returns the whole name, and an empty array throws, so
                        // this title is skipped and only logged.
                        String fileName = inApp.getBundles()[0];
                        String edition = fileName.substring(fileName.indexOf(".") + 1);
                        title.setCurrentEdition(edition);
                    }

                    // Because of toLowerCase, Yes and YES count as free as well, while any other
                    // value, or no value, falls to the else branch.
                    if (mainJsonTitle.getFree() != null && mainJsonTitle.getFree().toLowerCase().equals("yes")) {
                        title.setContentType(Constants.FREE);
                    } else {
                        // The literal 1 equals Constants.SAMPLE.
                        title.setContentType(1);
                    }

                    title.setCustomerId(AppDatabase.getInstance(mContext).customerDao().getCustomerId(PrefUtils.getSkyscapeUserName()));
                    titleDao.insert(title);

                } else {

                    if (mainJsonTitle.getLongName() != null) {
                        dbTitle.setTitleName(mainJsonTitle.getLongName());
                    }

                    if (mainJsonTitle.getKey() != null) {
                        dbTitle.setProductKey(mainJsonTitle.getKey());
                    }


                    InApp inApp = TitleUtils.getTitleInAppInformation(dbTitle.getProductKey(), mainContent.getInfo().getBundleEdition().entrySet());
                    String edition = null;
                    if (inApp != null && inApp.getBundles() != null) {
                        String fileName = inApp.getBundles()[0];
                        String newName = fileName.substring(fileName.indexOf(".") + 1);

                        // The edition is changed only when it differs from the stored one, but the
                        // row is still written back at the end either way.
                        if (!newName.equals(dbTitle.getCurrentEdition())) {
                            edition = newName;
                            dbTitle.setCurrentEdition(edition);
                        }

                    }

                    // Nothing in this branch clears FREE, so a row that was once free stays free
                    // even if the manifest later drops the flag.
                    if (mainJsonTitle.getFree() != null && mainJsonTitle.getFree().toLowerCase().equals("yes")) {
                        dbTitle.setContentType(Constants.FREE);
                    }
                    titleDao.update(dbTitle);
                }
            } catch (Exception e) {
                // Printing the error and moving on lets one bad title fail without stopping the
                // titles after it.
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads and parses the whole catalog on every call, then returns the first entry whose product
     * key matches, or null if no entry matches.
     */
    private static CatalogData getTitleFromCatalogJson(String productKey) {
        ArrayList<CatalogData> titleCatalogList = getCatalogData();
        for (CatalogData titleCatalogData : titleCatalogList) {
            if (titleCatalogData.getProductKey().equals(productKey)) {
                return titleCatalogData;
            }
        }
        return null;
    }




    private static ArrayList<CatalogData> getCatalogData() {
        Context mContext = ConstellationApplication.getAppContext();
        String catalogFile = "catalog.json";
        String catalogPath = TitleSchemaHelper.getCatalogStorePath(mContext) + File.separator + catalogFile;
        CatalogPojo catalog = null;
        Gson gson = new Gson();
        try {
            // An IOException is only printed, which leaves catalog null.
            catalog = gson.fromJson(FileUtils.readFile(mContext, catalogPath), CatalogPojo.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return catalog.getCatalogData();
    }


}
