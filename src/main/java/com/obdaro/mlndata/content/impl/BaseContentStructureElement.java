/*
 * Shared base for content structure elements. The constructor copies the id, name, order, image,
 * description and live flag from a data object and normalises them once; the getters then return
 * the stored values. Subclasses build their toString from toStringHelper. Sorting is by order,
 * then by id.
 */
package com.obdaro.mlndata.content.impl;

import com.obdaro.mlndata.content.ContentStructureElement;
import com.obdaro.mlndata.content.data.ContentStructureElementData;
import com.obdaro.mlndata.content.util.StringUtils;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;

public abstract class BaseContentStructureElement implements ContentStructureElement {
    private String name;
    private int order;
    private String id;
    private boolean live;
    private String image;
    private String description;

    protected BaseContentStructureElement(ContentStructureElementData data) {
        // A null id fails here with NullPointerException, because hashCode and compareTo both
        // depend on it.
        Preconditions.checkNotNull(data.getId());
        id = data.getId();
        name = data.getName();
        // A missing order becomes -1, so such elements sort before any with order 0 or more; a
        // non-numeric string throws NumberFormatException.
        order = Integer.parseInt(MoreObjects.firstNonNull(data.getOrder(), "-1"));
        String image = data.getImage();
        // An image that StringUtils.isBlankOrEmpty accepts is stored as null, so getImageUrl gives
        // either null or the given string.
        if (image == null || StringUtils.isBlankOrEmpty(image)) {
            image = null;
        }
        this.image = image;
        description = data.getDescription();
        live = StringUtils.testIntegerTruth(data.getLive());
    }

    protected MoreObjects.ToStringHelper toStringHelper(ContentStructureElement element) {
        return MoreObjects.toStringHelper(element).add("id", getId()).add("name", getName()).add("order", getOrder())
                .add("image", getImageUrl()).add("description", getDescription()).add("live", isLive());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean isLive() {
        return live;
    }

    @Override
    public String getImageUrl() {
        return image;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int compareTo(ContentStructureElement another) {
        return ComparisonChain.start().compare(getOrder(), another.getOrder()).compare(getId(), another.getId())
                .result();
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
