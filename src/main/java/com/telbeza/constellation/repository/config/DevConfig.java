/*
 * Holds shared constants: a zip read buffer size, a dev-build flag and status labels.
 */
package com.telbeza.constellation.repository.config;

public class DevConfig {
  public static final String ANONYMOUS = "anonymous";
  public static final int ZIP_READ_BUFFER_SIZE = 4096;
  public static final boolean IS_DEV_BUILD = false;
  public static final String ACTIVE_STATUS = "Active";
}
