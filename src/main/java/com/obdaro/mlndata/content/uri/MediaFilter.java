package com.obdaro.mlndata.content.uri;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.impl.MediaEntry;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;

/**
 * Represents filters that can be applied to media items for article specific
 * routes.
 *
 */
public interface MediaFilter extends Serializable {
    /**
     * Returns all media items from {@code article} that match this filter.
     *
     * @param article
     *            The article.
     * @return All media items that match the filter. May be empty but will
     *         never be null.
     */
    List<MediaItem> getMedia(Article article);

    /**
     * Returns a string containing the elements of the path that are specific to
     * this filter. This is used to construct a valid MlnUri strings.
     *
     * @return The path string.
     */
    String pathElement();

    /**
     * Filters media based on url.
     */
    public static class UrlFilter implements MediaFilter {
        /**
         * Compared with equals against each entry URL; a null url would throw in hashCode.
         */
        private final String url;

        public UrlFilter(String url) {
            this.url = url;
        }

        @Override
        public List<MediaItem> getMedia(Article article) {
            return FluentIterable.from(article.getMedia()).filter(new Predicate<MediaItem>() {
                @Override
                public boolean apply(MediaItem input) {
                    MediaEntry entry = input.getEntry();
                    // Items without an entry never match.
                    return entry != null && url.equals(entry.getUrl());
                }
            }).toList();
        }

        @Override
        public boolean equals(Object object) {
            boolean result = false;
            if (null != object) {
                if (object instanceof UrlFilter) {
                    UrlFilter other = (UrlFilter) object;

                    result = Objects.equal(this.url, other.url);
                }
            }
            return result;
        }


        @Override
        public int hashCode() {
            return url.hashCode();
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).add("url", url).toString();
        }

        @Override
        public String pathElement() {
            // Contributes nothing to a URI path, so this filter cannot be rebuilt from asStringUrl
            // output.
            return "";
        }
    }

    /**
     * Filters media based on type.
     */
    public static class TypeFilter implements MediaFilter {
        private final MediaItem.MediaType type;

        public TypeFilter(MediaItem.MediaType type) {
            this.type = type;
        }

        @Override
        public List<MediaItem> getMedia(Article article) {
            return ImmutableList.copyOf(article.getMedia(type));
        }

        @Override
        public String pathElement() {
            // The enum constant name is written into the URI path.
            return type.name();
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).add("Type", type.name()).toString();
        }

        @Override
        public boolean equals(Object object) {
            boolean result = false;
            if (null != object) {
                if (object instanceof TypeFilter) {
                    TypeFilter other = (TypeFilter) object;

                    result = Objects.equal(this.type, other.type);
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(this.type);
        }
    }

    /**
     * Filter media based on the index order of it in the list.
     */
    public static class OrderFilter implements MediaFilter {
        private final int index;

        public OrderFilter(int index) {
            this.index = index;
        }

        @Override
        public List<MediaItem> getMedia(Article article) {
            List<MediaItem> items = article.getMedia();
            // A negative index means no restriction: all media are returned. An index past the end
            // gives an empty list, never an exception.
            if (index < 0) {
                items = ImmutableList.copyOf(items);
            } else if (index >= items.size()) {
                items = ImmutableList.of();
            } else {
                // Exactly one item, wrapped immutably, like the other branches.
                items = ImmutableList.of(items.get(index));
            }
            return items;
        }

        @Override
        public String pathElement() {
            return Integer.toString(index);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this).add("Index", index).toString();
        }

        @Override
        public boolean equals(Object object) {
            boolean result = false;
            if (null != object) {
                if (object instanceof OrderFilter) {
                    OrderFilter other = (OrderFilter) object;

                    result = Objects.equal(this.index, other.index);
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(this.index);
        }
    }
}
