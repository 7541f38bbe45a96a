/*
 * Pairs a target screen with the MLN URI of the content to open in it. Gson can map it and Java
 * can serialize it, so articles can carry it. Gson maps the screen type by constant name, and a
 * name it does not know leaves the field null.
 */
package com.obdaro.mlndata.content.impl;

import com.obdaro.mlndata.content.uri.MlnUri;
import com.obdaro.mlndata.content.uri.MlnUris;
import com.google.common.base.MoreObjects;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;

/**
 * What tapping a piece of content opens: a screen and the MLN URI of the content to show there. In
 * JSON the URI is its string form.
 */
public class ClickAction implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The screens content can open; callers switch over exactly these. */
    public enum ScreenType {
        IMAGE_VIEWER,
        IMAGE_GALLERY,
        VIDEO_VIEWER,
        VIDEO_GALLERY,
        ARTICLE_VIEWER,
        SUBCATEGORY_VIEWER
    }

    @Expose
    private ScreenType screenType;
    /**
     * The adapter applies to this field only; other MlnUri values are not affected.
     */
    @Expose
    @JsonAdapter(MlnUris.GsonAdapter.class)
    private MlnUri contentUri;

    /**
     * No argument is checked, so either may be null. Gson also leaves a field null when its key is
     * missing.
     */
    public ClickAction(ScreenType screenType, MlnUri contentUri) {
        this.screenType = screenType;
        this.contentUri = contentUri;
    }

    public ScreenType getScreenType() {
        return screenType;
    }

    public MlnUri getContentUri() {
        return contentUri;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("screenType", screenType).add("contentUri", contentUri).toString();
    }
}
