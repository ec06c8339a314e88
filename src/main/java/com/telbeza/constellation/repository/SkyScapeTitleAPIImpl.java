/*
 * Adapts the title service interface to the SkyscapeTitleAPI abstract class. Each method passes
 * its arguments unchanged to the service given at construction and returns that service's result.
 * A RemoteException, which signals a failed cross-process call, is caught and dropped. Callers
 * then get null for object results, false for boolean results and no signal at all from void
 * calls. getQuestionList is the one call that reshapes an argument: it turns the question ID list
 * into an int array first.
 */
package com.telbeza.constellation.repository;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.telbeza.constellation.repository.models.Catalog;
import com.telbeza.constellation.repository.models.HierarchicalList;
import com.telbeza.constellation.repository.models.Parser;
import com.telbeza.constellation.repository.models.Question;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.repository.models.Topic;

import java.util.Iterator;
import java.util.List;

/**
 * An implementation of SkyscapeTitleAPI
 */
public class SkyScapeTitleAPIImpl extends SkyscapeTitleAPI {

    /**
     * Must be non-null, because every method dereferences it and only RemoteException is caught.
     */
    private ISkyscapeTitleService mSkyscapeTitleService;

    private final String TAG = "SkyScapeTitleAPIImpl";
    public SkyScapeTitleAPIImpl(ISkyscapeTitleService skyscapeTitleService){
        mSkyscapeTitleService = skyscapeTitleService;

    }

    @Override
    public List<HierarchicalList> getHierarchicalList(String contentId,
                                                      String receiptData, boolean downloadImages) {
        try {
            // A null result means either that the service returned null or that the call failed;
            // the caller cannot tell which.
            return mSkyscapeTitleService.getHierarchicalList(contentId, receiptData, downloadImages);
        } catch (RemoteException e) {
        }
        return null;
    }

    @Override
    public HierarchicalList setItems(String title, String toPath, HierarchicalList hierarchicalList
            , boolean unCached, String parentId, Parser parser) {
        try {
            // If the call fails, the result is null, not the hierarchicalList argument.
            return mSkyscapeTitleService.setItems(title, toPath, hierarchicalList, unCached,parentId, parser);
        } catch (RemoteException e) {
        }
        return null;
    }

    @Override
    public Topic getTopic(String contentId, String receiptData, String topicId, boolean downloadImages) {
        try {
            // The three Topic lookups differ only in the key they send (topic ID, URL or title),
            // and each yields null when the call fails.
            return mSkyscapeTitleService.getTopic(contentId, receiptData, topicId, downloadImages);
        } catch (RemoteException e) {
        }
        return null;
    }

    @Override
    public Topic getTopicFromTopicUrl(String contentId, String receiptData, String url, boolean downloadImages) {
        try {
            return mSkyscapeTitleService.getTopicFromTopicUrl(contentId, receiptData, url, downloadImages);
        } catch (RemoteException e) {
        }
        return null;
    }

    @Override
    public Topic getTopicFromTopicTitle(String contentId, String receiptData, String title, boolean downloadImages) {
        try {
            return mSkyscapeTitleService.getTopicFromTopicTitle(contentId, receiptData, title, downloadImages);
        } catch (RemoteException e) {
        }
        return null;
    }

    @Override
    public Title getTitle(String receiptData) {
        try {
            return mSkyscapeTitleService.getTitle(receiptData);
        } catch (RemoteException e) {
        }
        return null;
    }

    @Override
    public void saveReceipt(String titleID, String editionID, String userID, String receiptData) {
        try {
            // A save lost to a RemoteException is not reported; checkIfReceiptAvailable is the way
            // to confirm it.
            mSkyscapeTitleService.saveReceipt(titleID, editionID, userID, receiptData);
        } catch (RemoteException e) {
        }
    }

    @Override
    public boolean checkIfReceiptAvailable(String titleId, String editionId, String userID) {
        try {
            // false covers both a missing receipt and a failed call.
            return mSkyscapeTitleService.checkIfReceiptAvailable(titleId, editionId, userID);
        } catch (RemoteException e) {
        }
        return false;
    }

    @Override
    public String[] getPurchaseDetailsFromReceipt(String receiptData) {
        try {
            // Array results come back as null on failure, so they need a null check before
            // indexing.
            return mSkyscapeTitleService.getPurchaseDetailsFromReceipt(receiptData);
        } catch (RemoteException e) {
        }
        return null;
    }

    @Override
    public String[] getTransactionDetailsFromReceipt(String receiptData) {
        try {
            return mSkyscapeTitleService.getTransactionDetailsFromReceipt(receiptData);
        } catch (RemoteException e) {
        }
        return null;
    }

    @Override
    public String getPurchasedEditionFromReceipt(String receiptData) {
        try {
            return mSkyscapeTitleService.getPurchasedEditionFromReceipt(receiptData);
        } catch (RemoteException e) {
        }
        return null;
    }

    @Override
    public boolean checkIfIndexListExists(String contentId, String receiptData, boolean downloadImages) {
        try {
            // Existence checks in this class fall back to false, so a failed call reads as "not
            // present".
            return mSkyscapeTitleService.checkIfIndexListExists(contentId, receiptData, downloadImages);
        } catch (RemoteException e) {
        }
        return false;
    }

    @Override
    public boolean checkIfCatalogImagesAvailable() {
        try {
            return mSkyscapeTitleService.checkIfCatalogImagesAvailable();
        } catch (RemoteException e) {
        }
        return false;
    }

    @Override
    public String getReceiptData(String titleID,
                                 String editionID, String UserID) {
        try {
            return mSkyscapeTitleService.getReceiptData(titleID,editionID,UserID);
        } catch (RemoteException e) {
        }
        return null;
    }

    @Override
    public void moveContentsToAnotherFolder(String title, String toPath,boolean unCached) {
        try {
            mSkyscapeTitleService.moveContentsToAnotherFolder(title,toPath,unCached);
        } catch (RemoteException e) {
        }
    }

    @Override
    public void deleteSampleContents() {
        try {
            // Failure of the deletion is not reported to the caller.
            mSkyscapeTitleService.deleteSampleContents();
        } catch (RemoteException e) {
        }
    }

    @Override
    public List<String> getPurchasedProductsList(String userId) {
        try {
            // Failure gives null rather than an empty list, so an empty list only ever comes from
            // the service itself.
            return mSkyscapeTitleService.getPurchasedProductsList(userId);
        } catch (RemoteException e) {
        }
        return null;
    }

    @Override
    public Bitmap getTitleLogoFromContents(String receiptData, String titleId, boolean unCached) {
        try {
            return mSkyscapeTitleService.getTitleLogoFromContents(receiptData,
                    titleId,unCached);
        } catch (RemoteException e) {
        }
        return null;
    }

    @Override
    public String getTopicURLFromContents(String contentId, String recieptData, String
            topicId,boolean downloadImages) {
        try {
            return mSkyscapeTitleService.getTopicURLFromContents(contentId,
                    recieptData,topicId,downloadImages);
        } catch (RemoteException e) {
        }
        return null;
    }


    @Override
    public Catalog getCatalog() {
        try {
            // Takes no key and, like the other object getters, yields null if the call fails.
            return mSkyscapeTitleService.getCatalog();
        } catch (RemoteException e) {
        }
        return null;
    }

    @Override
    public boolean checkIfContentAvailable(String titleId, String recieptData,
                                           boolean unCached) {
        try {
            return mSkyscapeTitleService.checkIfContentAvailable(titleId, recieptData, unCached);
        } catch (RemoteException e) {
        }
        return false;
    }

    @Override
    public boolean checkIfResourceFileExists(String contentId, String receiptData, boolean downloadImages) {
        try {
            return mSkyscapeTitleService.checkIfResourceFileExists(contentId,
                    receiptData,downloadImages);
        } catch (RemoteException e) {
        }
        return false;
    }

    @Override
    public String getLocationForHTMLFiles(String titleId, String recieptData,
                                          boolean unCached) {
        try {
            // The location string is returned as the service gives it, or null on a failed call.
            return mSkyscapeTitleService.getLocationForHTMLFiles(titleId, recieptData, unCached);
        } catch (RemoteException e) {
        }
        return null;
    }

    @Override
    public List<String> getLocationsForImageFiles(String titleId,String recieptData,boolean
            unCached) {
        try {
            // Failure gives null here, not an empty list.
            return mSkyscapeTitleService.getLocationsForImageFiles(titleId,recieptData,unCached);
        } catch (RemoteException e) {
        }
        return null;
    }

    @Override
    public List<Question> getQuestionList(String titleName, String titlePath, boolean downloadImages,
                                          List<Integer> questionsList, String url,
                                          boolean getTopic) {
        try {
            // The service method takes a primitive int array, so the list is converted first; for
            // example, [3, 7] reaches the service as {3, 7}.
            return mSkyscapeTitleService.getQuestionList(titleName, titlePath, downloadImages,
                    convertIntegerListToArray(questionsList), url, getTopic);
        } catch (RemoteException e) {
        }
        return null;
    }

    @Override
    public void parseAndLoadQuestionJson(String title, String toPath, boolean getSectionTitle, String url, boolean unCached) {
        try {
            mSkyscapeTitleService.parseAndLoadQuestionJson(title, toPath, getSectionTitle, url, unCached);
        } catch (RemoteException e) {
        }
    }

    /**
     * Converts a List<Integer> to int[]
     */
    private int[] convertIntegerListToArray(List<Integer> list) {
        // The array is sized from list.size() before the loop, which then fills indexes 0 to
        // size-1 in iteration order; an empty list gives an empty array.
        int[] result = new int[list.size()];
        int index = 0;
        Iterator<Integer> it = list.iterator();
        while (it.hasNext()) {
            // Auto-unboxing turns each Integer into an int as it is stored.
            result[index] = it.next();
            index++;
        }
        return result;
    }

}
