/*
 * Loads the title's meta/indexlist.json when init runs and turns each entry of its items array
 * into a HierarchicalList, keyed by position both in a map and in an ordered list. A synthetic
 * favorites-and-notes list is appended after the parsed entries. A separate Gson-based path can
 * map the same file to an IndexList and attach each item's topic file. init must run before the
 * getters, which otherwise return empty collections or null.
 */
package com.telbeza.constellation.repository.dataprovider;

import android.content.Context;

import com.google.gson.Gson;
import com.telbeza.constellation.repository.models.HierarchicalList;
import com.telbeza.constellation.repository.models.IndexItem;
import com.telbeza.constellation.repository.models.IndexList;
import com.telbeza.constellation.repository.models.TopicList;
import com.telbeza.constellation.repository.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class IndexListDataProvider extends EntityDataProvider {

  private static final String ITEMS = "items";
  private static final String FILE_NAME = "File";
  private static final String DISPLAY_NAME = "Name";
  private static final String TYPE = "Type";

  /**
   * Maps ordinal to list and shares its HierarchicalList objects with mHierarchicalLists, so both
   * are filled together.
   */
  private Map<Integer, HierarchicalList> mHierarchicalListMap = new HashMap<>();
  private List<HierarchicalList> mHierarchicalLists = new ArrayList<>();
  private IndexList mIndexList;
  private Context mContext;

  public HierarchicalList getHierarchicalList(int id) {
    return mHierarchicalListMap.get(id);
  }

  @Override public void init(Context context, String basePath) {
    mContext = context;
    super.init(context, basePath);
    parseAndLoadContent(mContext, getTitleContentPath("meta" + File.separator + "indexlist.json"));
  }

  private void parseAndLoadContent(Context context, String filePath) {
    // Clearing first makes a re-init, such as through reload, replace rather than append; on a
    // parse failure both keep only what was added before the error.
    mHierarchicalListMap.clear();
    mHierarchicalLists.clear();
    try {

      JSONObject indexListRoot = new JSONObject(FileUtils.readFile(context, filePath));
      JSONArray indexListJsonArray = indexListRoot.getJSONArray(ITEMS);

      for (int i = 0; i < indexListJsonArray.length(); i++) {
        JSONObject indexListJsonObject = (JSONObject) indexListJsonArray.get(i);
        HierarchicalList list = new HierarchicalList();
        // The array index is both ordinal and map key, so ids follow file order: the third entry
        // gets 2.
        list.setOrdinal(i);
        if (indexListJsonObject.has(DISPLAY_NAME)) {
          list.setDisplayName(indexListJsonObject.getString(DISPLAY_NAME));
        }
        if (indexListJsonObject.has(FILE_NAME)) {
          list.setFileName(indexListJsonObject.getString(FILE_NAME));
        }
        if (indexListJsonObject.has(TYPE)) {
          list.setType(indexListJsonObject.getString(TYPE));
        }
        mHierarchicalListMap.put(i, list);
        mHierarchicalLists.add(list);
      }
      // Added after the loop, its key equals the array length, e.g. 4 for a four-item file, one
      // past the last parsed entry; it gets no file name or ordinal.
      HierarchicalList list = new HierarchicalList();

      list.setDisplayName("Favorites & Notes");
      list.setType("hierarchical");

      mHierarchicalListMap.put(indexListJsonArray.length(), list);
      mHierarchicalLists.add(list);
    } catch (JSONException | IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the index file again with Gson; a failure in one topic file is printed and leaves that
   * item without items while the others continue, whereas an error on the index file itself ends
   * the whole pass.
   */
  private void setIndexData() {
    String filePath = getTitleContentPath("meta" + File.separator + "indexlist.json");
    Gson gson = new Gson();
    try {

      mIndexList = gson.fromJson(new BufferedReader(new FileReader(filePath)), IndexList.class);
      for (IndexItem item : mIndexList.getIndexItems()) {
        String filepath = getTitleContentPath("meta" + File.separator + item.getFileName());
        try {

          TopicList topicList =
              gson.fromJson(new BufferedReader(new FileReader(filepath)), TopicList.class);
          item.setItems(topicList);
        } catch (Exception e) {

          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the field itself, not a copy, so a caller's changes show up in later calls.
   */
  public List<HierarchicalList> getHierarchicalList() {
    return mHierarchicalLists;
  }

  public IndexList getIndexList() {
    return mIndexList;
  }
}
