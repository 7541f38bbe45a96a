/*
 * Represents an id-based navigation address and converts it both ways: parseUri reads the path
 * elements that MlnUris extracts, and asStringUrl writes them back. Each non-null id yields one Rx
 * filter for its level, which MlnUris.getCategory, getSubcategory and getArticle apply in turn
 * down the content tree. The id fields are package-private so that MlnWrappedUri.Builder can copy
 * them into a new instance.
 */
package com.obdaro.mlndata.content.uri;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.net.URI;

import rx.functions.Func1;

/**
 * A URI that navigates by ids: a category, optionally one of its subcategories, optionally one
 * article of it (and a media filter). String form:
 * {@code #MLNJUMP/nav/<categoryId>[/<subcategoryId>[/<articleGuid>[/<media>]]]}. A level with a null
 * id has no filter.
 */
public class MlnNavUri implements MlnUri {
    public static final String ACTION = "nav";

    final String categoryId;
    final String subcategoryId;
    final String articleGuid;
    private final MediaFilter mediaFilter;

    public MlnNavUri(String categoryId) {
        this(categoryId, null, null, null);
    }

    public MlnNavUri(String categoryId, String subcategoryId) {
        this(categoryId, subcategoryId, null, null);
    }

    public MlnNavUri(String categoryId, String subcategoryId, String articleGuid) {
        this(categoryId, subcategoryId, articleGuid, null);
    }

    /**
     * Package-private: only parsing and MlnWrappedUri.Builder set a media filter, while the public
     * constructors pass null.
     */
    MlnNavUri(String categoryId, String subcategoryId, String articleGuid, MediaFilter mediaFilter) {
        this.categoryId = categoryId;
        this.subcategoryId = subcategoryId;
        this.articleGuid = articleGuid;
        this.mediaFilter = mediaFilter;
    }

    /**
     * The inverse of {@link #asStringUrl()}.
     *
     * @throws IllegalArgumentException when the string is not a nav URI
     */
    public static MlnNavUri parseUri(String navUriString) {
        // URI.create throws IllegalArgumentException for a malformed string, which
        // MlnUris.tryParseUri catches just like a failed action check below.
        ImmutableList<String> elements = MlnUris.getPathElements(URI.create(navUriString));
        if (!ACTION.equals(Iterables.get(elements, 0, null))) {
            throw new IllegalArgumentException("Action must be " + ACTION + ", uri was " + navUriString);
        }
        // Missing trailing elements default to null, so #MLNJUMP/nav/news/local gives category
        // news, subcategory local, and no article or media. Empty segments are dropped before
        // this, so a double slash shifts every later id one place left.
        return new MlnNavUri(Iterables.get(elements, 1, null), Iterables.get(elements, 2, null),
                Iterables.get(elements, 3, null), MlnUris.parseMediaFilter(Iterables.get(elements, 4, null)));
    }

    @Override
    public String asStringUrl() {
        StringBuilder sb = new StringBuilder(MlnUris.getUriPrefix()).append(ACTION);
        // Each level is written only below a written level, so the string parses back to the same
        // ids.
        if (!Strings.isNullOrEmpty(categoryId)) {
            sb.append('/').append(categoryId);
            if (!Strings.isNullOrEmpty(subcategoryId)) {
                sb.append('/').append(subcategoryId);
                if (!Strings.isNullOrEmpty(articleGuid)) {
                    sb.append('/').append(articleGuid);
                    // A null filter and a filter whose pathElement is empty both write nothing.
                    String media = mediaFilter == null ? "" : mediaFilter.pathElement();
                    if (!media.isEmpty()) {
                        sb.append('/').append(media);
                    }
                }
            }
        }
        return sb.toString();
    }

    @Override
    public MediaFilter getMediaFilter() {
        return mediaFilter;
    }

    @Override
    public Func1<Category, Boolean> getCategoryFilter() {
        // A null id means no filter, and callers then keep every category instead of applying a
        // test.
        if (categoryId == null) {
            return null;
        }
        return new Func1<Category, Boolean>() {
            @Override
            public Boolean call(Category category) {
                return categoryId.equals(category.getId());
            }
        };
    }

    @Override
    public Func1<Subcategory, Boolean> getSubcategoryFilter() {
        if (subcategoryId == null) {
            return null;
        }
        // When a category id is set, a subcategory with no parent never matches; when it is not,
        // any parent is accepted.
        return new Func1<Subcategory, Boolean>() {
            @Override
            public Boolean call(Subcategory subcategory) {
                // Subcategory ids are matched inside the named category only.
                return subcategoryId.equals(subcategory.getId()) && (categoryId == null
                        || (subcategory.getParent() != null && categoryId.equals(subcategory.getParent().getId())));
            }
        };
    }

    @Override
    public Func1<Article, Boolean> getArticleFilter() {
        if (articleGuid == null) {
            return null;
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
        // Only another MlnNavUri can be equal, so an MlnWrappedUri carrying the same filters is
        // not.
        if (!(o instanceof MlnNavUri)) {
            return false;
        }
        MlnNavUri other = (MlnNavUri) o;
        // Objects.equal is null-safe, so two URIs that both lack a level compare equal on it;
        // media filters are compared with their own equals.
        return Objects.equal(categoryId, other.categoryId) && Objects.equal(subcategoryId, other.subcategoryId)
                && Objects.equal(articleGuid, other.articleGuid) && Objects.equal(mediaFilter, other.mediaFilter);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, which keeps the two consistent for
        // hash sets and maps.
        return Objects.hashCode(categoryId, subcategoryId, articleGuid, mediaFilter);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("categoryId", categoryId).add("subcategoryId", subcategoryId)
                .add("articleGuid", articleGuid).add("mediaFilter", mediaFilter).toString();
    }
}
