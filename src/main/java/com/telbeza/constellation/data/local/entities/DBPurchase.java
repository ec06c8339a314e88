/*
 * Maps one row of the Purchase table: a title's purchase and billing period and, from schema
 * version 4, serial-number, voucher and campaign data. Each purchase belongs to one Title row
 * through titleId, and the declared cascades delete or renumber purchases along with their title.
 * Room reads rows through the nine-argument constructor and fills the remaining version-4 columns
 * through the setters, since every field is private.
 */
package com.telbeza.constellation.data.local.entities;

import static androidx.room.ForeignKey.CASCADE;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * The three indices mirror the CREATE INDEX statements in both migrations, and the titleId index
 * backs the child lookups done when a title cascades.
 */
@Entity(tableName = "Purchase",
        indices = {
                @Index(value = "purchaseId"),
                @Index(value = "titleId"),
                @Index(value = "purchaseProductId")
        },
        foreignKeys = @ForeignKey(entity = DBTitle.class,
                parentColumns = "titleId",
                childColumns = "titleId",
                onUpdate = CASCADE,
                onDelete = CASCADE))

public class DBPurchase {

    // autoGenerate with an int key means passing 0 lets SQLite assign the id on insert.
    @PrimaryKey(autoGenerate = true)
    @NonNull
    @ColumnInfo(name = "purchaseId")
    private int purchaseId;

    // Has no default, so a purchase built with the no-argument constructor carries 0 until a real
    // title id is set.
    @ColumnInfo(name = "titleId")
    private int titleId;

    // Indexed, so lookups by product id avoid a full scan; duplicates are allowed because the
    // index is not unique.
    @ColumnInfo(name = "purchaseProductId")
    private String purchaseProductId;

    @ColumnInfo(name = "purchaseStatus")
    private int purchaseStatus;

    @ColumnInfo(name = "purchaseEdition")
    private String purchaseEdition;

    // purchaseType and purchaseBillingPeriod are NOT NULL integers in the table, so they store 0
    // when never set.
    @ColumnInfo(name = "purchaseType")
    private int purchaseType;

    @ColumnInfo(name = "purchaseBillingPeriod")
    private int purchaseBillingPeriod;

    // Stored as epoch milliseconds through DateConverter, which is why the migrations declare
    // these two columns INTEGER; null stays null.
    @ColumnInfo(name = "billingPeriodStartDate")
    private Date billingPeriodStartDate;

    @ColumnInfo(name = "billingPeriodEndDate")
    private Date billingPeriodEndDate;

    // The sn dates and status are plain strings, so the database applies no date parsing, and
    // sorting them orders by text.
    @ColumnInfo(name = "snStartDate")
    private String snStartDate;

    @ColumnInfo(name = "snExpireDate")
    private String snExpireDate;

    @ColumnInfo(name = "snStatus")
    private String snStatus;

    @ColumnInfo(name = "snIssueDate")
    private String snIssueDate;

    // defaultValue 0 matches DEFAULT 0 in MIGRATION_3_4; rows upgraded from version 3 read back as
    // 0 here.
    @ColumnInfo(name = "voucherId", defaultValue = "0")
    private int voucherId;

    // Voucher code, type, status and file paths are free text with no constraint beyond
    // nullability.
    @ColumnInfo(name = "voucherCode")
    private String voucherCode;

    @ColumnInfo(name = "campaignStartDate")
    private String campaignStartDate;

    @ColumnInfo(name = "campaignEndDate")
    private String campaignEndDate;

    @ColumnInfo(name = "voucherType")
    private String voucherType;

    @ColumnInfo(name = "voucherZipFilePath")
    private String voucherZipFilePath;

    @ColumnInfo(name = "voucherStatus")
    private String voucherStatus;

    // Like the other version-4 columns, these are nullable and absent from the constructor, so
    // they are null until a setter runs or Room fills them from a stored row.
    @ColumnInfo(name = "fullContentStartDate")
    private String fullContentStartDate;

    @ColumnInfo(name = "fullContentExpirationDate")
    private String fullContentExpirationDate;

    @ColumnInfo(name = "voucherManifestFilePath")
    private String voucherManifestFilePath;

    @ColumnInfo(name = "issuer")
    private String issuer;

    // Covers only the version-3 columns; the version-4 fields start null, or 0 for voucherId,
    // until set.
    public DBPurchase(@NonNull int purchaseId,
                      int titleId,
                      String purchaseProductId,
                      int purchaseStatus,
                      String purchaseEdition,
                      int purchaseType,
                      int purchaseBillingPeriod,
                      Date billingPeriodStartDate,
                      Date billingPeriodEndDate)
    {
        this.purchaseId = purchaseId;
        this.titleId = titleId;
        this.purchaseProductId = purchaseProductId;
        this.purchaseStatus = purchaseStatus;
        this.purchaseEdition = purchaseEdition;
        this.purchaseType = purchaseType;
        this.purchaseBillingPeriod = purchaseBillingPeriod;
        this.billingPeriodStartDate = billingPeriodStartDate;
        this.billingPeriodEndDate = billingPeriodEndDate;
    }

    // Ignored by Room; lets app code build an empty purchase and fill it through setters before
    // insert.
    @Ignore
    public DBPurchase()
    {

    }

    // Returns the stored Date object itself, so a caller changing it changes this entity too.
    public Date getBillingPeriodEndDate() {
        return billingPeriodEndDate;
    }

    public Date getBillingPeriodStartDate() {
        return billingPeriodStartDate;
    }

    public String getCampaignEndDate() {
        return campaignEndDate;
    }

    public String getCampaignStartDate() {
        return campaignStartDate;
    }

    public String getFullContentExpirationDate() {
        return fullContentExpirationDate;
    }

    public String getFullContentStartDate() {
        return fullContentStartDate;
    }

    public String getIssuer() {
        return issuer;
    }

    public int getPurchaseBillingPeriod() {
        return purchaseBillingPeriod;
    }

    public String getPurchaseEdition() {
        return purchaseEdition;
    }

    public int getPurchaseId() {
        return purchaseId;
    }

    public String getPurchaseProductId() {
        return purchaseProductId;
    }

    public int getPurchaseStatus() {
        return purchaseStatus;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public String getSnExpireDate() {
        return snExpireDate;
    }

    public String getSnIssueDate() {
        return snIssueDate;
    }

    public String getSnStartDate() {
        return snStartDate;
    }

    public String getSnStatus() {
        return snStatus;
    }

    public int getTitleId() {
        return titleId;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public int getVoucherId() {
        return voucherId;
    }

    public String getVoucherManifestFilePath() {
        return voucherManifestFilePath;
    }

    public String getVoucherStatus() {
        return voucherStatus;
    }

    public String getVoucherType() {
        return voucherType;
    }

    public String getVoucherZipFilePath() {
        return voucherZipFilePath;
    }

    // Accepts null, which DateConverter stores as SQL NULL.
    public void setBillingPeriodEndDate(Date billingPeriodEndDate) {
        this.billingPeriodEndDate = billingPeriodEndDate;
    }

    public void setBillingPeriodStartDate(Date billingPeriodStartDate) {
        this.billingPeriodStartDate = billingPeriodStartDate;
    }

    public void setCampaignEndDate(String campaignEndDate) {
        this.campaignEndDate = campaignEndDate;
    }

    public void setCampaignStartDate(String campaignStartDate) {
        this.campaignStartDate = campaignStartDate;
    }

    public void setFullContentExpirationDate(String fullContentExpirationDate) {
        this.fullContentExpirationDate = fullContentExpirationDate;
    }

    public void setFullContentStartDate(String fullContentStartDate) {
        this.fullContentStartDate = fullContentStartDate;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setPurchaseBillingPeriod(int purchaseBillingPeriod) {
        this.purchaseBillingPeriod = purchaseBillingPeriod;
    }

    public void setPurchaseEdition(String purchaseEdition) {
        this.purchaseEdition = purchaseEdition;
    }

    // Changing the key of an object already stored makes a later update or delete target a
    // different row.
    public void setPurchaseId(int purchaseId) {
        this.purchaseId = purchaseId;
    }

    public void setPurchaseProductId(String purchaseProductId) {
        this.purchaseProductId = purchaseProductId;
    }

    public void setPurchaseStatus(int purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setSnExpireDate(String snExpireDate) {
        this.snExpireDate = snExpireDate;
    }

    public void setSnIssueDate(String snIssueDate) {
        this.snIssueDate = snIssueDate;
    }

    public void setSnStartDate(String snStartDate) {
        this.snStartDate = snStartDate;
    }

    public void setSnStatus(String snStatus) {
        this.snStatus = snStatus;
    }

    // Pointing titleId at another title moves the purchase under it, and that title's cascade then
    // applies to it.
    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public void setVoucherId(int voucherId) {
        this.voucherId = voucherId;
    }

    public void setVoucherManifestFilePath(String voucherManifestFilePath) {
        this.voucherManifestFilePath = voucherManifestFilePath;
    }

    public void setVoucherStatus(String voucherStatus) {
        this.voucherStatus = voucherStatus;
    }

    public void setVoucherType(String voucherType) {
        this.voucherType = voucherType;
    }

    public void setVoucherZipFilePath(String voucherZipFilePath) {
        this.voucherZipFilePath = voucherZipFilePath;
    }
}
