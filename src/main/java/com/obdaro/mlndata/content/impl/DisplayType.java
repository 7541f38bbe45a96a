/*
 * Names the forms an article can be drawn in; the enum holds no logic, only the eight constants
 * callers choose among.
 */
package com.obdaro.mlndata.content.impl;

/**
 * The forms an article can take in a stream; an article lists the ones to try, in order.
 */
public enum DisplayType {
    ARTICLE,
    ARTICLE_CONDENSED,
    IMAGE_GALLERY_1UP,
    IMAGE_GALLERY_2UP,
    IMAGE_GALLERY_3UP,
    IMAGE_GALLERY_4UP,
    IMAGE_GALLERY_5UP,
    IMAGE_GALLERY_SCROLLER
}
