/*
 * Common contract of categories and subcategories. compareTo is declared here so every node type
 * uses the same ordering, which BaseCategory relies on when it sorts its subcategories.
 */
package com.obdaro.mlndata.content;

/**
 * A node of the content tree (a category or a subcategory): its id, display name, order and live
 * flag. Elements sort by order, then id.
 */
public interface ContentStructureElement extends Comparable<ContentStructureElement> {
    String getName();

    int getOrder();

    String getId();

    boolean isLive();

    /** The element's image, or null when it has none. */
    String getImageUrl();

    String getDescription();

    @Override
    int compareTo(ContentStructureElement another);
}
