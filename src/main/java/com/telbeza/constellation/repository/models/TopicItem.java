/*
 * A node in a tree of topics read from JSON by Gson. Each node carries name, product key, target
 * id, icon, anchor, lock and type strings, child nodes under "items", and a raw list under
 * "questions". The same tree can move between Android components as a Parcelable, where the child
 * list is written and read recursively through this class's own CREATOR. clone and the copy
 * constructor make a new node that shares its child and question lists with the original.
 */
package com.telbeza.constellation.repository.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TopicItem implements Parcelable {//variables of all fields of topics

    public static final Creator<TopicItem> CREATOR = new Creator<TopicItem>() {
        @Override
        public TopicItem createFromParcel(Parcel in) {
            return new TopicItem(in);
        }

        @Override
        public TopicItem[] newArray(int size) {
            return new TopicItem[size];
        }
    };
    /**
     * Gson maps each JSON key named in these annotations onto the public field below. Because the
     * fields are public, code can also set them directly, without the setters.
     */
    @SerializedName("Name")
    public String Name;
    @SerializedName("ProductKey")
    public String ProductKey;
    @SerializedName("TargetId")
    public String TargetId;
    @SerializedName("IconName")
    public String IconName;
    @SerializedName("Anchor")
    public String Anchor;
    @SerializedName("Locked")
    public String Locked;
    @SerializedName("Type")
    public String Type;
    /**
     * Child nodes, which makes the structure recursive; Gson leaves this null when the JSON has no
     * items key.
     */
    @SerializedName("items")
    public ArrayList<TopicItem> topicItems;
    /**
     * Raw type, so no element type is checked; it is written with writeList and read back with
     * readArrayList.
     */
    @SerializedName("questions")
    public ArrayList questions;

    public TopicItem() {
    }

    protected TopicItem(Parcel in) {
        Name = in.readString();
        ProductKey = in.readString();
        TargetId = in.readString();
        IconName = in.readString();
        Anchor = in.readString();
        Locked = in.readString();
        Type = in.readString();
        // Each child is rebuilt through CREATOR, which calls this constructor again, so a whole
        // subtree is read depth first. A null list written by writeTypedList comes back as null.
        topicItems = in.createTypedArrayList(CREATOR);
        // Elements are read back with Integer's class loader, so the list should hold values that
        // Parcel writes natively, such as numbers and strings.
        questions = in.readArrayList(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeString(ProductKey);
        dest.writeString(TargetId);
        dest.writeString(IconName);
        dest.writeString(Anchor);
        dest.writeString(Locked);
        dest.writeString(Type);
        // Writes the children in list order, each through its own writeToParcel, so the recursion
        // goes one call deeper per tree level.
        dest.writeTypedList(topicItems);
        dest.writeList(questions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    //setters and getters on basic datatypes of topics

    public String getAnchor() {
        return Anchor;
    }

    public void setAnchor(String anchor) {
        Anchor = anchor;
    }

    public String getIconName() {
        return IconName;
    }

    public void setIconName(String IconName) {
        this.IconName = IconName;
    }

    public ArrayList getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList questions) {
        this.questions = questions;
    }

    public ArrayList<TopicItem> getItems() {
        return topicItems;
    }

    public void setItems(ArrayList<TopicItem> items) {
        this.topicItems = items;
    }

    public String getLocked() {
        return Locked;
    }

    public void setLocked(String locked) {
        Locked = locked;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getProductKey() {
        return ProductKey;
    }

    public void setProductKey(String productKey) {
        ProductKey = productKey;
    }

    public String getTargetId() {
        return TargetId;
    }

    public void setTargetId(String targetId) {
        TargetId = targetId;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    /**
     * Shallow copy: the new node holds the same child and question list objects, so adding to or
     * removing from a list through the copy also changes the original.
     */
    @Override
    protected TopicItem clone() {
        return new TopicItem(this);
    }

    /**
     * Package-private copy used by clone; it copies references only, not the lists.
     */
    TopicItem(TopicItem topicItem) {

        Name = topicItem.Name;
        ProductKey = topicItem.ProductKey;
        TargetId = topicItem.TargetId;
        IconName = topicItem.IconName;
        Anchor = topicItem.Anchor;
        Locked = topicItem.Locked;
        Type = topicItem.Type;
        topicItems = topicItem.topicItems;
        questions = topicItem.questions;
    }

}
