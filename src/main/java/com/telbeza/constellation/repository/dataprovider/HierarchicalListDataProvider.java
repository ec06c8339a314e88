package com.telbeza.constellation.repository.dataprovider;

import android.content.Context;
import android.os.AsyncTask;

import com.telbeza.constellation.repository.models.HierarchicalList;
import com.telbeza.constellation.repository.models.Parser;
import com.telbeza.constellation.repository.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

class HierarchicalListDataProvider extends EntityDataProvider {
  private static final String ITEMS = "items";
  private Context mContext;

  @Override public void init(Context context, String basePath) {
    mContext = context;
    super.init(context, basePath);
  }

  /**
   * Returns the list at once, and parsing finishes later in the parser. The stream is not closed
   * here unless starting the parser fails.
   */
  public HierarchicalList setItems(HierarchicalList list, String query, Parser parser) {
    String filepath = getTitleContentPath("meta" + File.separator + list.getFileName());
    InputStream inputStream = null;
    try {
      inputStream = new FileInputStream(filepath);
      parser.setInputStream(inputStream);
      // A null query throws here and is logged, and the list is returned unchanged.
      parser.setSearchText(query.trim());
      // The parser reads the topic file in the background
      parser.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    } catch (Exception e) {
      e.printStackTrace();
      FileUtils.closeQuietly(inputStream);
    }

    return list;

  }
}
