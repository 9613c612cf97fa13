package com.obmelia.drmagent.v2.internal.cache;

public enum CacheItemType {
  //
  // NOTE: The ordinal of each item is stored in the cached data. Do not modify the order or
  //       insert new items anywhere but at the end of the list.
  //
  CACHE_INDEX(true),
  CACHED_MEDIA_INFO(true),
  CACHED_MEDIA_CONTENT(false),;

  private final boolean persistent;

  private CacheItemType(boolean persistent) {
    this.persistent = persistent;
  }

  public final boolean isPersistent() {
    return persistent;
  }

  /**
   * Valid range is 0 to values().length - 1. Anything outside it throws IllegalArgumentException.
   */
  public static CacheItemType fromIndex(final int value) {
    if (value < 0) {
      throw new IllegalArgumentException("value < 0");
    } else if (value > CacheItemType.values().length - 1) {
      throw new IllegalArgumentException("Unknown value: " + value);
    }
    return CacheItemType.values()[value];
  }
}
