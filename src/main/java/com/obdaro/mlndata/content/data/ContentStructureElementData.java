/*
 * Gson target for the fields that category and subcategory objects share. Every value is kept as
 * the raw JSON string, with no parsing or defaults. Each getter returns null when its key is
 * absent. Turning order and live into numbers and flags is left to the code that reads them.
 */
package com.obdaro.mlndata.content.data;

import com.google.gson.annotations.Expose;

/**
 * The raw JSON of a category or subcategory node of the content file. All values are strings as
 * served: order is numeric, live an integer truth ("1"/"0").
 */
public abstract class ContentStructureElementData {
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String order;
    @Expose
    private String image;
    @Expose
    private String description;
    @Expose
    private String live;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrder() {
        return order;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getLive() {
        return live;
    }
}
