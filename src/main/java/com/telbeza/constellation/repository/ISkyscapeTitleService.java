/*
 * Declares the calls a title service answers over a binder: reading a title's contents
 * (hierarchical lists, topics, questions, HTML and image locations, logo), checking what is on
 * disk, and storing and reading purchase receipts. Most content calls take titleId, an edition id
 * and purchasedStatus together. The nested Stub is the base a service extends: its constructor
 * registers the object under DESCRIPTOR, and asInterface finds that same object again from the
 * IBinder a client is given.
 */
package com.telbeza.constellation.repository;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.telbeza.constellation.repository.models.Catalog;
import com.telbeza.constellation.repository.models.HierarchicalList;
import com.telbeza.constellation.repository.models.Parser;
import com.telbeza.constellation.repository.models.Question;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.repository.models.Topic;

import java.util.List;

/**
 * The binder interface of TitleManagerService. The service runs in the app's own process and
 * SkyscapeTitleManager reaches it through the local Stub (Parser and Catalog carry no parcel data).
 */
public interface ISkyscapeTitleService extends IInterface {

    /**
     * Stub attaches itself under this key and asInterface looks it up by the same key, so both
     * sides must use this exact string or the lookup finds nothing.
     */
    String DESCRIPTOR = "com.telbeza.constellation.repository.ISkyscapeTitleService";

    List<HierarchicalList> getHierarchicalList(String titleId, String editionId, boolean purchasedStatus) throws RemoteException;

    boolean checkIfContentAvailable(String titleId, String edition, boolean purchasedStatus) throws RemoteException;

    boolean checkIfResourceFileExists(String titleId, String edition, boolean purchasedStatus) throws RemoteException;

    String getLocationForHTMLFiles(String titleId, String editionId, boolean purchasedStatus) throws RemoteException;

    List<String> getLocationsForImageFiles(String titleId, String editionId, boolean purchasedStatus) throws RemoteException;

    List<Question> getQuestionList(String titleId, String editionId, boolean purchasedStatus, int[] ids, String scheduledQuestions, boolean resetflag) throws RemoteException;

    void parseAndLoadQuestionJson(String titleId, String editionId, boolean purchasedStatus, String jsonFile, boolean resetflag) throws RemoteException;

    HierarchicalList setItems(String titleId, String editionId, HierarchicalList item, boolean purchasedStatus, String sampleTitlesID, Parser parser) throws RemoteException;

    Topic getTopic(String titleId, String editionId, String templateId, boolean purchasedStatus) throws RemoteException;

    Topic getTopicFromTopicUrl(String titleId, String editionId, String topicUrl, boolean purchasedStatus) throws RemoteException;

    Topic getTopicFromTopicTitle(String titleId, String editionId, String topicTitle, boolean purchasedStatus) throws RemoteException;

    String getTopicURLFromContents(String titleId, String edition, String topicUrl, boolean purchasedStatus) throws RemoteException;

    Title getTitle(String titleId) throws RemoteException;

    /**
     * Receipts are keyed per title by receiptName and receiptFor; checkIfReceiptAvailable and
     * getReceiptData take the same pair that saveReceipt stores under.
     */
    void saveReceipt(String titleId, String receiptJSON, String receiptName, String receiptFor) throws RemoteException;

    boolean checkIfReceiptAvailable(String titleId, String receiptName, String receiptFor) throws RemoteException;

    String[] getPurchaseDetailsFromReceipt(String titleId) throws RemoteException;

    String[] getTransactionDetailsFromReceipt(String titleId) throws RemoteException;

    String getPurchasedEditionFromReceipt(String titleId) throws RemoteException;

    String getReceiptData(String titleId, String receiptName, String receiptFor) throws RemoteException;

    boolean checkIfIndexListExists(String titleId, String edition, boolean purchasedStatus) throws RemoteException;

    boolean checkIfCatalogImagesAvailable() throws RemoteException;

    void moveContentsToAnotherFolder(String titleId, String editionId, boolean purchasedStatus) throws RemoteException;

    void deleteSampleContents() throws RemoteException;

    List<String> getPurchasedProductsList(String titleId) throws RemoteException;

    Bitmap getTitleLogoFromContents(String titleId, String editionId, boolean purchasedStatus) throws RemoteException;

    Catalog getCatalog() throws RemoteException;

    /**
     * No onTransact is declared here, so the methods are reached only as plain Java calls on the
     * local object and never through parcels.
     */
    public abstract static class Stub extends Binder implements ISkyscapeTitleService {

        /**
         * Attaching the descriptor lets queryLocalInterface find this object in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, else the service's own Stub (same process).
         */
        public static ISkyscapeTitleService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (ISkyscapeTitleService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so the object a service hands out is the one asInterface
            // finds again.
            return this;
        }
    }
}
