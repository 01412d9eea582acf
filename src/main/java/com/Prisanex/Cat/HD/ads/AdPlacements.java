package com.Prisanex.Cat.HD.ads;

/** Where in the app an ad is placed. */
public enum AdPlacements {
    CONTENT
}
