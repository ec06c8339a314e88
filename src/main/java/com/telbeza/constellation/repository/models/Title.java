/*
 * Describes one title in a catalogue: names, edition and price text, download progress and status,
 * purchase state, and a set of feature flags. It is filled through setters, read through getters,
 * and moved between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * walk the fields in one fixed order: fourteen strings, six ints, five boolean flags as bytes,
 * then three link-related strings. That order is not the order of the field declarations. Two of
 * the flags are kept as text, and isBuzz, isExternalLink and isBuzzOrExternalLink turn that text
 * into a yes or no answer.
 */
package com.telbeza.constellation.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Title implements Parcelable {

    /**
     * Plain int values, stored and parceled exactly as given; this class does no range checks on
     * any of them.
     */
    private int ContentType;
    private int DownloadPercentage;
    private int DownloadStatus;
    private int TitleId;
    private String ProductKey;
    private String TitleName;
    private String AuthorName;
    private String PublisherName;
    private String CurrentEdition;
    private String CurrentEditionInAppProductID;
    private String PlayStorePrice;
    private String MinimumVersionAndroid;
    private String MediaURL;
    private String MainSearchIndex;
    private String LogoPath;
    /**
     * Kept as an int rather than a boolean and parceled with writeInt among the other ints.
     */
    private int TitlePurchased;
    private String UUID;
    /**
     * Boolean flags; each is parceled as a single byte, 1 for true and 0 for false.
     */
    private boolean isQATitle;
    private String ProductKeyForServer;
    private int CustomerId;
    private String Description;
    private boolean isOptionChoiceNumerical;
    private boolean isAskAnExpert;
    private boolean isTitleTypeQuestionBank;
    private boolean isSingleIndexVersion;
    /**
     * Link data kept as strings. The isExternalLink and isBuzzIntegration fields hold text that
     * the matching methods compare with "yes" ignoring case. The field isExternalLink shares its
     * name with the method isExternalLink(), which Java allows because fields and methods are
     * looked up separately.
     */
    private String link;
    private String isExternalLink;
    private String isBuzzIntegration;

    public Title() {
    }

    /**
     * Reads in the exact order writeToParcel writes: fourteen strings, six ints, five flag bytes,
     * then the buzz, external-link and link strings. Any change on one side must be made on the
     * other at the same position, or every later field is read from the wrong bytes.
     */
    public Title(Parcel in) {
        this.TitleName = in.readString();
        this.AuthorName = in.readString();
        this.PublisherName = in.readString();
        this.CurrentEdition = in.readString();
        this.CurrentEditionInAppProductID = in.readString();
        this.PlayStorePrice = in.readString();
        this.MinimumVersionAndroid = in.readString();
        this.MediaURL = in.readString();
        this.MainSearchIndex = in.readString();
        this.LogoPath = in.readString();
        this.ProductKey = in.readString();
        this.ProductKeyForServer = in.readString();
        this.Description = in.readString();
        this.UUID = in.readString();
        this.TitleId = in.readInt();
        this.CustomerId = in.readInt();
        this.DownloadPercentage = in.readInt();
        this.TitlePurchased = in.readInt();
        this.DownloadStatus = in.readInt();
        this.ContentType = in.readInt();
        // Any nonzero byte reads as true, matching the 1 that writeToParcel writes for true.
        this.isQATitle = in.readByte() != 0;
        this.isOptionChoiceNumerical = in.readByte() != 0;
        this.isAskAnExpert = in.readByte() != 0;
        this.isTitleTypeQuestionBank = in.readByte() != 0;
        this.isSingleIndexVersion = in.readByte() != 0;
        // These three are read last, in the order buzz, external link, link. This differs from
        // their declaration order but matches writeToParcel.
        this.isBuzzIntegration = in.readString();
        this.isExternalLink = in.readString();
        this.link = in.readString();
    }

    public static final Creator<Title> CREATOR = new Creator<Title>() {
        @Override
        public Title createFromParcel(Parcel in) {
            return new Title(in);
        }

        @Override
        public Title[] newArray(int size) {
            return new Title[size];
        }
    };

    /**
     * Mirror of the Parcel constructor, field for field; the flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.TitleName);
        dest.writeString(this.AuthorName);
        dest.writeString(this.PublisherName);
        dest.writeString(this.CurrentEdition);
        dest.writeString(this.CurrentEditionInAppProductID);
        dest.writeString(this.PlayStorePrice);
        dest.writeString(this.MinimumVersionAndroid);
        dest.writeString(this.MediaURL);
        dest.writeString(this.MainSearchIndex);
        dest.writeString(this.LogoPath);
        dest.writeString(this.ProductKey);
        dest.writeString(this.ProductKeyForServer);
        dest.writeString(this.Description);
        dest.writeString(this.UUID);
        dest.writeInt(this.TitleId);
        dest.writeInt(this.CustomerId);
        dest.writeInt(this.DownloadPercentage);
        dest.writeInt(this.TitlePurchased);
        dest.writeInt(this.DownloadStatus);
        dest.writeInt(this.ContentType);
        // The five flags go out as one byte each, in the same order the constructor reads them
        // back with != 0.
        dest.writeByte((byte) (this.isQATitle ? 1 : 0));
        dest.writeByte((byte) (this.isOptionChoiceNumerical ? 1 : 0));
        dest.writeByte((byte) (this.isAskAnExpert ? 1 : 0));
        dest.writeByte((byte) (this.isTitleTypeQuestionBank ? 1 : 0));
        dest.writeByte((byte) (this.isSingleIndexVersion ? 1 : 0));
        // The text flags and link are written last so that the constructor's final three reads
        // line up with them.
        dest.writeString(this.isBuzzIntegration);
        dest.writeString(this.isExternalLink);
        dest.writeString(this.link);
    }

    /**
     * Returns true if either text flag equals yes in any letter case, and a null flag counts as
     * false. For example, isBuzzIntegration "YES" with isExternalLink null gives true, while "no"
     * and "y" give false. The result is the same as isBuzz() || isExternalLink().
     */
    public boolean isBuzzOrExternalLink() {
        return (isBuzzIntegration != null && isBuzzIntegration.toLowerCase().equals("yes")) ||
                (isExternalLink != null && isExternalLink.toLowerCase().equals("yes"));
    }

    /**
     * A null flag gives false; "Yes", "yes" and "YES" all give true, and any other text gives
     * false.
     */
    public boolean isBuzz() {
        return isBuzzIntegration != null && isBuzzIntegration.toLowerCase().equals("yes");
    }

    /**
     * Reads the string field of the same name; a null value gives false, and only the word yes in
     * any letter case gives true.
     */
    public boolean isExternalLink() {
        return isExternalLink != null && isExternalLink.toLowerCase().equals("yes");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAuthorName() {
        return AuthorName;
    }

    public int getContentType() {
        return ContentType;
    }

    public String getCurrentEdition() {
        return CurrentEdition;
    }

    public String getCurrentEditionInAppProductID() {
        return CurrentEditionInAppProductID;
    }

    public int getCustomerId() {
        return CustomerId;
    }

    public String getDescription() {
        return Description;
    }

    public int getDownloadPercentage() {
        return DownloadPercentage;
    }

    public int getDownloadStatus() {
        return DownloadStatus;
    }

    /**
     * Raw text of the flag as stored; isBuzz gives the yes or no reading.
     */
    public String getIsBuzzIntegration() {
        return isBuzzIntegration;
    }

    /**
     * Raw text of the flag as stored; isExternalLink() gives the yes or no reading.
     */
    public String getIsExternalLink() {
        return isExternalLink;
    }

    public String getLink() {
        return link;
    }

    public String getLogoPath() {
        return LogoPath;
    }

    public String getMainSearchIndex() {
        return MainSearchIndex;
    }

    public String getMediaURL() {
        return MediaURL;
    }

    public String getMinimumVersionAndroid() {
        return MinimumVersionAndroid;
    }

    public boolean isOptionChoiceNumerical() {
        return isOptionChoiceNumerical;
    }

    public String getPlayStorePrice() {
        return PlayStorePrice;
    }

    public String getProductKey() {
        return ProductKey;
    }

    public String getProductKeyForServer() {
        return ProductKeyForServer;
    }

    public boolean isAskAnExpert() {
        return isAskAnExpert;
    }

    public boolean isQATitle() {
        return isQATitle;
    }

    public boolean isSingleIndexVersion() {
        return isSingleIndexVersion;
    }

    public boolean isTitleTypeQuestionBank() {
        return isTitleTypeQuestionBank;
    }

    public String getPublisherName() {
        return PublisherName;
    }

    public int getTitleId() {
        return TitleId;
    }

    public String getTitleName() {
        return TitleName;
    }

    /**
     * Returns the int that was stored, not a boolean.
     */
    public int getTitlePurchased() {
        return TitlePurchased;
    }

    public String getUUID() {
        return UUID;
    }

    public void setAskAnExpert(boolean askAnExpert) {
        isAskAnExpert = askAnExpert;
    }

    public void setAuthorName(String authorName) {
        AuthorName = authorName;
    }

    public void setContentType(int contentType) {
        ContentType = contentType;
    }

    public void setCurrentEdition(String currentEdition) {
        CurrentEdition = currentEdition;
    }

    public void setCurrentEditionInAppProductID(String currentEditionInAppProductID) {
        CurrentEditionInAppProductID = currentEditionInAppProductID;
    }

    public void setCustomerId(int customerId) {
        CustomerId = customerId;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setDownloadPercentage(int downloadPercentage) {
        DownloadPercentage = downloadPercentage;
    }

    public void setDownloadStatus(int downloadStatus) {
        DownloadStatus = downloadStatus;
    }

    /**
     * Accepts any string, including null; only a value equal to yes ignoring case makes isBuzz
     * return true.
     */
    public void setIsBuzzIntegration(String buzzIntegration) {
        isBuzzIntegration = buzzIntegration;
    }

    /**
     * Accepts any string, including null; only a value equal to yes ignoring case makes
     * isExternalLink() return true.
     */
    public void setIsExternalLink(String externalLink) {
        isExternalLink = externalLink;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLogoPath(String logoPath) {
        LogoPath = logoPath;
    }

    public void setMainSearchIndex(String mainSearchIndex) {
        MainSearchIndex = mainSearchIndex;
    }

    public void setMediaURL(String mediaURL) {
        MediaURL = mediaURL;
    }

    public void setMinimumVersionAndroid(String minimumVersionAndroid) {
        MinimumVersionAndroid = minimumVersionAndroid;
    }

    public void setOptionChoiceNumerical(boolean optionChoiceNumerical) {
        isOptionChoiceNumerical = optionChoiceNumerical;
    }

    public void setPlayStorePrice(String playStorePrice) {
        PlayStorePrice = playStorePrice;
    }

    public void setProductKey(String productKey) {
        ProductKey = productKey;
    }

    public void setProductKeyForServer(String productKeyForServer) {
        ProductKeyForServer = productKeyForServer;
    }

    public void setPublisherName(String publisherName) {
        PublisherName = publisherName;
    }

    public void setQATitle(boolean QATitle) {
        isQATitle = QATitle;
    }

    public void setSingleIndexVersion(boolean singleIndexVersion) {
        isSingleIndexVersion = singleIndexVersion;
    }

    public void setTitleId(int titleId) {
        TitleId = titleId;
    }

    public void setTitleName(String titleName) {
        TitleName = titleName;
    }

    public void setTitlePurchased(int titlePurchased) {
        TitlePurchased = titlePurchased;
    }

    public void setTitleTypeQuestionBank(boolean titleTypeQuestionBank) {
        isTitleTypeQuestionBank = titleTypeQuestionBank;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }
}
