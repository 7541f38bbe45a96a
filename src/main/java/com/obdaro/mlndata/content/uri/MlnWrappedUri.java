/*
 * Combines an existing URI with a replacement article guid or media filter. Builder.build rebuilds
 * a nav or jump base as a plain instance of its own class with the replacements merged in. Any
 * other base is wrapped in this class, which hands the category and subcategory filters and the
 * string form to the base. A null replacement always means keep the base's value.
 */
package com.obdaro.mlndata.content.uri;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import rx.functions.Func1;

/**
 * A base URI with its article and/or media filter replaced. The category and subcategory filters
 * are the base's. {@link Builder#build()} gives a plain nav or jump URI when the base is one, so
 * the result resolves and prints like any other URI; other bases are wrapped in this class.
 */
public class MlnWrappedUri implements MlnUri {
    private final MlnUri base;
    private final String articleGuid;
    private final MediaFilter mediaFilter;

    private MlnWrappedUri(MlnUri base, String articleGuid, MediaFilter mediaFilter) {
        this.base = base;
        this.articleGuid = articleGuid;
        this.mediaFilter = mediaFilter;
    }

    public static Builder from(MlnUri base) {
        return new Builder(base);
    }

    /** Builds a URI from a base, replacing the article and/or media filter. */
    public static class Builder {
        private final MlnUri base;
        /**
         * Null means the base's guid is kept, so a builder cannot clear a guid the base already
         * has.
         */
        private String articleGuid;
        private MediaFilter mediaFilter;

        public Builder(MlnUri base) {
            this.base = base;
        }

        public Builder withMedia(MediaFilter mediaFilter) {
            this.mediaFilter = mediaFilter;
            return this;
        }

        public Builder withArticle(String guid) {
            this.articleGuid = guid;
            return this;
        }

        public MlnUri build() {
            if (base instanceof MlnNavUri) {
                MlnNavUri nav = (MlnNavUri) base;
                // Example: base nav(news, local, a1) with withMedia(index 0) builds nav(news,
                // local, a1, index 0); the base itself is never changed.
                return new MlnNavUri(nav.categoryId, nav.subcategoryId,
                        articleGuid != null ? articleGuid : nav.articleGuid,
                        mediaFilter != null ? mediaFilter : nav.getMediaFilter());
            } else if (base instanceof MlnJumpUri) {
                MlnJumpUri jump = (MlnJumpUri) base;
                // A jump base keeps its type and takes the new guid in place of its article id.
                return new MlnJumpUri(jump.type, articleGuid != null ? articleGuid : jump.articleId,
                        mediaFilter != null ? mediaFilter : jump.getMediaFilter());
            }
            // The replacements are stored as given, nulls included; the getters below fall back to
            // the base for each null.
            return new MlnWrappedUri(base, articleGuid, mediaFilter);
        }
    }

    @Override
    public String asStringUrl() {
        return base.asStringUrl();
    }

    @Override
    public MediaFilter getMediaFilter() {
        return mediaFilter != null ? mediaFilter : base.getMediaFilter();
    }

    @Override
    public Func1<Category, Boolean> getCategoryFilter() {
        return base.getCategoryFilter();
    }

    @Override
    public Func1<Subcategory, Boolean> getSubcategoryFilter() {
        return base.getSubcategoryFilter();
    }

    @Override
    public Func1<Article, Boolean> getArticleFilter() {
        // Without a replacement guid, the base's article filter, which may be null, is used
        // unchanged.
        if (articleGuid == null) {
            return base.getArticleFilter();
        }
        return new Func1<Article, Boolean>() {
            @Override
            public Boolean call(Article article) {
                return articleGuid.equals(article.getGuid());
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        // Equality needs an equal base and equal replacements, so a wrapper is never equal to a
        // bare nav or jump URI.
        if (!(o instanceof MlnWrappedUri)) {
            return false;
        }
        MlnWrappedUri other = (MlnWrappedUri) o;
        return base.equals(other.base) && Objects.equal(articleGuid, other.articleGuid)
                && Objects.equal(mediaFilter, other.mediaFilter);
    }

    @Override
    public int hashCode() {
        // Hashes the fields that equals compares, so equal wrappers share a hash.
        return Objects.hashCode(base, articleGuid, mediaFilter);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("base", base).add("articleGuid", articleGuid)
                .add("mediaFilter", mediaFilter).toString();
    }
}
