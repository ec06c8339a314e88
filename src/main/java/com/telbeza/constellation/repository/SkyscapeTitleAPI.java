package com.telbeza.constellation.repository;

import android.graphics.Bitmap;

import com.telbeza.constellation.repository.models.Catalog;
import com.telbeza.constellation.repository.models.HierarchicalList;
import com.telbeza.constellation.repository.models.Parser;
import com.telbeza.constellation.repository.models.Question;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.repository.models.Topic;

import java.util.List;

/**
 * Contract for reading title content, receipts, catalog and questions. SkyScapeTitleAPIImpl
 * forwards every method to a remote service and returns null or false when that call fails, so
 * callers must handle null and false results.
 */
public abstract class SkyscapeTitleAPI {
    /**
     * Get the HierarchicalList containing content of the title
     *
     * @param receiptData
     *            receipt
     * @param downloadImages
     *            true, iff images are to be downloaded
     * @return the HierarchicalList containing content of the title
     */
    public abstract List<HierarchicalList> getHierarchicalList(String titleId,
                                                               String receiptData, boolean downloadImages);
    /**
     * This method instantiates the items of a hierarchical list.
     *
     * @return HierarchicalList
     */
    public abstract HierarchicalList setItems(String receiptData, String recieptData,
                                              HierarchicalList hierarchicalList,
                                              boolean unCached, String parentId, Parser parser);
    /**
     * Parse JSON and load the list of OpenBookTopic items into a Topic object
     *
     * @param receiptData
     *            receipt
     * @param topicId
     *            topic ID for the Topic object to be loaded
     * @param downloadImages
     *            true, iff images are to be downloaded
     * @return the populated Topic object
     */
    public abstract Topic getTopic(String titleId,
                                   String receiptData, String topicId,
                                   boolean downloadImages);
    /**
     * Parse JSON and load the list of OpenBookTopic items into a Topic object
     *
     * @param receiptData
     *            receipt
     * @param url
     *            URL for the Topic object to be loaded
     * @param downloadImages
     *            true, iff images are to be downloaded
     * @return the populated Topic object
     */
    public abstract Topic getTopicFromTopicUrl(String titleId,
                                               String receiptData,
                                               String url, boolean downloadImages);
    /**
     * Parse JSON and load the list of OpenBookTopic items into a Topic object
     *
     * @param receiptData
     *            receipt
     * @param title
     *            title for the Topic object to be loaded
     * @param downloadImages
     *            true, iff images are to be downloaded
     * @return the populated Topic object
     */
    public abstract Topic getTopicFromTopicTitle(String titleId,
                                                 String receiptData,String title,
                                                 boolean downloadImages);
    /**
     * SkyScapeTitleAPIImpl passes this argument on to the service as receiptData, even though the
     * parameter here is named titleId. The result is null if the remote call fails.
     */
    public abstract Title getTitle(String titleId);
    /**
     * Save the receipt (for the purchase of full book) to internal storage
     *
     * @param titleID The titleID
     * @param editionID The titleEdition
     * @param UserID The userID
     * @param RecieptData The RecieptData
     */
    public abstract void saveReceipt(String titleID, String editionID, String UserID,
                                     String RecieptData);

    /**
     * Checks if the receipt for the title is available has been created or not
     *
     * @param titleID The titleID
     * @param editionID The editionID
     * @param userID The userID
     */
    public abstract boolean checkIfReceiptAvailable(String titleID, String editionID,
                                                            String userID);

    /**
     * Returns the purchase details. This is an array of strings to distinguish whether data received
     * was for title, product ID, edition ID or so on
     *
     * @param receiptData The receipt string
     * @return purchase details
     */
    public abstract String[] getPurchaseDetailsFromReceipt(String receiptData);

    /**
     * Returns the transaction details. This is an array of strings to distinguish whether data received
     * was for title, product ID, edition ID or so on
     *
     * @param receiptData The receipt string
     * @return transaction details
     */
    public abstract String[] getTransactionDetailsFromReceipt(String receiptData);

    /**
     * Returns the edition read from the receipt string. SkyScapeTitleAPIImpl returns null when the
     * remote call fails.
     */
    public abstract String getPurchasedEditionFromReceipt(String receiptData);
    /**
     * Checks if the indexlist has been created or not
     *
     * @param recieptData The receipt data of the title
     * @param downloadImages Does the downloadimages boolean in UserInfo get processed?
     */
    public abstract boolean checkIfIndexListExists(String titleId, String recieptData,
                                                           boolean downloadImages);
    /**
     * Checks if the catalog images are available
     *
    */
    public abstract boolean checkIfCatalogImagesAvailable();
    /**
     * Gets the receipt data of an eedition/ title
     *
     *@param titleID The titleID
     *@param editionID The titleEdition
     *@param UserID The userID
     */
    public abstract String getReceiptData(String titleID,
                                          String editionID, String UserID);

    /**
     * Moves the contents of the title to another path.
     *
     *@param title The title of the path to get the contents from
     *@param toPath The URI of the path to move the contents to
     *@param downloadImages downloadImages
     */
    public abstract void moveContentsToAnotherFolder(String title, String toPath,
                                                     boolean downloadImages);
    /**
     * Deletes the contents of the sample book
     */
    public abstract void deleteSampleContents();
    /**
     * Gets the list of Products for which receipts have been created for the user
     *
     *@param UserID The userID
     */
    public abstract List<String> getPurchasedProductsList(String UserID);

    /**
     * SkyScapeTitleAPIImpl uses these positions as receiptData, titleId and unCached. A caller
     * must pass values in that order, whatever the parameter names here say.
     */
    public abstract Bitmap getTitleLogoFromContents(String titleId, String title, boolean
            downloadImages);
    /**
     * SkyScapeTitleAPIImpl uses these positions as contentId, receipt data, topicId and
     * downloadImages, so the names here do not describe what the service receives.
     */
    public abstract String getTopicURLFromContents(String topicTitle, String title,
                                                   String path, boolean downloadImages);

    /**
     * Gets the Catalog
     *
     * @return Catalog
     */
    public abstract Catalog getCatalog();

    /**
     * Checks if the contents of the title has been unzipped
     *
     * @param recieptData The receipt data of the title
     * @param unCached Does the downloadimages boolean in UserInfo get processed?
     *
     * @return boolean
     */
    public abstract boolean checkIfContentAvailable(String titleId, String recieptData,
                                                            boolean unCached);

    /**
     * Checks if the topic (x.ebtml) of the title and given id exists in an unzipped format or not
     *
     * @param recieptData The receipt data of the title
     * @param unCached Does the downloadimages boolean in UserInfo get processed?
     * @param contentId The title
     *
     * @return boolean
     */
    public abstract boolean checkIfResourceFileExists(String contentId, String
            recieptData, boolean unCached);

    /**
     * Gets the path of HTML files
     *
     * @param recieptData The receipt data of the title
     * @param unCached Does the downloadimages boolean in UserInfo get processed?
     * @param title The title
     * @return path of HTML files
     */
    public abstract String getLocationForHTMLFiles(String title, String
            recieptData, boolean unCached);

    /**
     * Gets the path of Image files
     *
     * @param recieptData The receipt data of the title
     * @param unCached Does the downloadimages boolean in UserInfo get processed?
     * @param title The title
     * @return path of Image files
     */
    public abstract List<String> getLocationsForImageFiles(String title, String
            recieptData, boolean unCached);
    
    /*
    Question Related
     */

    /**
     * This method instantiates the questions of a hierarchical list that are set in the session
     *
     * @param titleName
     *            titlename to get the question
     * @param titlePath
     *            to path
     * @param questionIds
     *             Question IDs for the questions that are requested
     * @param url
     *             URL for the questions that are requested
     * @param fromQuestionBank
     *             true, iff the question was requested from the question bank
     * @return List<Question>
     */
    public abstract List<Question> getQuestionList(String titleName, String titlePath, boolean
            unCached, List<Integer> questionIds, String url, boolean fromQuestionBank);
    /**
     * Parses the question JSON file for the given filepath
     *
     * @param title
     *            titlename to get the question
     * @param toPath
     *            path location to move files
     * @param getSectionTitle
     *            The boolean value which gets the title of the question.
     * @param url
     *            url of the question json file
     * @param unCached
     *            Does the downloadimages boolean in UserInfo get processed?
     */
    public abstract void parseAndLoadQuestionJson(String title, String toPath, boolean
            getSectionTitle, String url, boolean unCached);
}
