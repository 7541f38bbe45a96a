/*
 * Defines the contract for sharable content and the immutable, serializable title-and-link pair it
 * returns; Articles.getShareData builds one from an article.
 */
package com.obdaro.mlndata.content.impl;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

/**
 * Something that can be shared as a title and a link.
 */
public interface Shareable {

    /** What to share, or null when there is nothing to share. */
    Share getShareData();

    /** A title and a link to share. */
    class Share implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String title;
        private final String link;

        /**
         * Neither value is checked, so either may be null; Articles.getShareData only builds one
         * when the link is non-empty.
         */
        public Share(String title, String link) {
            this.title = title;
            this.link = link;
        }

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).add("title", title).add("link", link).toString();
        }
    }
}
