/*
 * Pairs a Title with a download id and an integer status.
 */
package com.telbeza.constellation.data.models;

import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.util.PrefUtils;

/**
 * Model class for a Title and its download status
 */
public class DownloadEntity {
  private int downloadStatus;
  private long downloadId;
  private Title title;

  public DownloadEntity(long id, Title title, int status) {
    this.title = title;
    this.downloadStatus = status;
    this.downloadId = id;
  }

  /**
   * Only this setter hands the whole entity to PrefUtils.setCurrentDownloadEntity; the constructor
   * and the other setters do not. Set the id and the title before the status if the entity handed
   * over should carry them.
   */
  public void setDownloadStatus(int downloadStatus) {
    this.downloadStatus = downloadStatus;
    PrefUtils.setCurrentDownloadEntity(this);
  }

  public long getDownloadId() {
    return downloadId;
  }

  public int getDownloadStatus() {
    return downloadStatus;
  }

  public Title getTitle() {
    return title;
  }

  public void setDownloadId(long downloadId) {
    this.downloadId = downloadId;
  }

  public void setTitle(Title title) {
    this.title = title;
  }
}
