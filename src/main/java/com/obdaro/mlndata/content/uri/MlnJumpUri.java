/*
 * Models a jump link that names a subcategory type, optionally an article id, and optionally a
 * media filter within that article. parseUri checks the path elements of a string and builds an
 * instance; asStringUrl writes the string back and stops at the first absent part. The filter
 * getters turn each part into an Rx Func1 predicate and return null for an absent part; the
 * category filter is derived from the subcategory filter. Equality and hashing cover the type, the
 * article id and the media filter.
 */
package com.obdaro.mlndata.content.uri;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.util.RxDataUtils;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.net.URI;

import rx.functions.Func1;

/**
 * Represents an uri that is used to link from a widget to a specific
 * subcategory and/or article.
 *
 * <p>
 * Valid mlnjump urls are as follows:
 *
 * <ul>
 * <li>#MLNJUMP/jump/subcategoryType/hls</li>
 * <li>#MLNJUMP/jump/subcategoryType/depth:article/article/GD16FA18-4DB4-4E86
 * -AED5-1EE8B8E0CBB4</li>
 * <li>#MLNJUMP/jump/subcategoryType/depth:article/article/GD16FA18-4DB4-4E86
 * -AED5-1EE8B8E0CBB4/type:IMAGE</li>
 * <li>#MLNJUMP/jump/subcategoryType/depth:article/article/GD16FA18-4DB4-4E86
 * -AED5-1EE8B8E0CBB4/index:0</li>
 * <li>#MLNJUMP/jump/subcategoryType/depth:article/article/GD16FA18-4DB4-4E86
 * -AED5-1EE8B8E0CBB4/url:ThIP6264nVk</li>
 * </ul>
 *
 *
 */
public class MlnJumpUri implements MlnUri {
    public static final String TAG = MlnJumpUri.class.getSimpleName();

    public static final String ACTION = "jump";
    public static final String JUMP_LABEL_SUBCATEGORY_TYPE = "subcategoryType";
    public static final String TARGET_LABEL_ARTICLE_GUID = "article";

    /**
     * A null type selects no subcategory, which makes both the subcategory filter and the category
     * filter null.
     */
    final SubcategoryType type;
    final String articleId;
    private final MediaFilter mediaFilter;

    public MlnJumpUri(SubcategoryType type) {
        this(type, null);
    }

    public MlnJumpUri(SubcategoryType type, String articleGuid) {
        this(type, articleGuid, null);
    }

    public MlnJumpUri(SubcategoryType type, String articleId, MediaFilter mediaFilter) {
        this.type = type;
        this.articleId = articleId;
        this.mediaFilter = mediaFilter;
    }

    /**
     * Parses the specified string and returns a {@link MlnJumpUri}.
     *
     * @param mlnJumpUriString
     *            The string.
     * @return an {@link MlnJumpUri} object representing {@code
     *         mlnJumpUriString}.
     */
    public static MlnJumpUri parseUri(String mlnJumpUriString) {

        // Elements are read by position: 0 action, 1 jump label, 2 subcategory type id, 3 target
        // label, 4 article id, 5 media filter. Positions past the end of the list become null
        // instead of throwing, so the checks below see a short path as nulls.
        ImmutableList<String> pathElements = MlnUris.getPathElements(URI.create(mlnJumpUriString));
        String error = null;

        String action = Iterables.get(pathElements, 0, null);
        String jumpLabel = Iterables.get(pathElements, 1, null);
        String subcategoryTypeId = Iterables.get(pathElements, 2, null);
        String targetLabel = Iterables.get(pathElements, 3, null);
        String targetValue = Iterables.get(pathElements, 4, null);
        String mediaFilterPath = Iterables.get(pathElements, 5, null);

        // The checks run in this order, and only the first failure is reported. The target label
        // may be absent, but when present it must be article and be followed by a non-empty value;
        // for example, jump/subcategoryType/hls passes with no target.
        if (action == null || !ACTION.equals(action)) {
            error = "Action must but " + ACTION;
        } else if (jumpLabel == null || !JUMP_LABEL_SUBCATEGORY_TYPE.equals(jumpLabel)) {
            error = "Jump label must be " + JUMP_LABEL_SUBCATEGORY_TYPE;
        } else if (targetLabel != null && !TARGET_LABEL_ARTICLE_GUID.equals(targetLabel)) {
            error = "Target label must but " + TARGET_LABEL_ARTICLE_GUID;
        } else if (Strings.isNullOrEmpty(subcategoryTypeId)) {
            error = "Must specify " + JUMP_LABEL_SUBCATEGORY_TYPE;
        } else if (targetLabel != null && Strings.isNullOrEmpty(targetValue)) {
            error = "Must specify a target when using " + TARGET_LABEL_ARTICLE_GUID;
        }

        if (error != null) {
            // Every failed check surfaces as IllegalArgumentException with the input string
            // appended; a malformed string already fails in URI.create, which throws the same
            // exception type.
            throw new IllegalArgumentException(error + ", uri was " + mlnJumpUriString);
        }

        // Element 5 is passed on as it is, and is null when the path has fewer than six elements.
        MediaFilter mediaFilter = MlnUris.parseMediaFilter(mediaFilterPath);
        return new MlnJumpUri(SubcategoryType.getType(subcategoryTypeId), targetValue, mediaFilter);
    }

    @Override
    public String asStringUrl() {
        // Writes the same positional layout that parseUri reads, and each later part is written
        // only when the earlier ones exist. So an article id without a type is dropped, and a null
        // type leaves the string ending in jump/. For example, a type with no article gives the
        // prefix plus jump/subcategoryType/ and the type id.
        final StringBuilder sb = new StringBuilder(MlnUris.getUriPrefix());
        sb.append(ACTION).append("/");
        if (type != null) {
            sb.append(JUMP_LABEL_SUBCATEGORY_TYPE).append("/").append(SubcategoryType.getTypeId(type));
            if (articleId != null) {
                sb.append("/").append(TARGET_LABEL_ARTICLE_GUID).append("/").append(articleId);
                if (mediaFilter != null) {
                    sb.append("/").append(mediaFilter.pathElement());
                }
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("SubcategoryType", type).add("articleId", articleId)
                .add("MediaFilter", mediaFilter).toString();
    }

    @Override
    public MediaFilter getMediaFilter() {
        return mediaFilter;
    }

    @Override
    public Func1<Category, Boolean> getCategoryFilter() {
        // A category matches when any of its subcategories passes the subcategory filter; with no
        // type, both filters are null.
        final Func1<Subcategory, Boolean> subcategoryFilter = getSubcategoryFilter();
        Func1<Category, Boolean> result = null;
        if (subcategoryFilter != null) {
            final Predicate<Subcategory> filterPredicate = RxDataUtils.filterAsPredicate(subcategoryFilter);
            result = new Func1<Category, Boolean>() {
                @Override
                public Boolean call(final Category category) {
                    return FluentIterable.from(category.getSubcategories()).anyMatch(filterPredicate);
                }
            };
        }
        return result;
    }

    @Override
    public Func1<Subcategory, Boolean> getSubcategoryFilter() {
        return internalGetSubcategoryFilter();
    }

    /**
     * The anonymous Func1 captures the type; Objects.equal makes a subcategory with a null type
     * fail the match instead of throwing.
     */
    private Func1<Subcategory, Boolean> internalGetSubcategoryFilter() {
        Func1<Subcategory, Boolean> result = null;
        if (type != null) {
            result = new Func1<Subcategory, Boolean>() {
                @Override
                public Boolean call(Subcategory subcategory) {
                    return Objects.equal(type, subcategory.getSubcategoryType());
                }
            };
        }
        return result;
    }

    @Override
    public Func1<Article, Boolean> getArticleFilter() {
        // Matches only articles whose guid equals the stored id exactly; the filter is null when
        // no article id was given.
        Func1<Article, Boolean> result = null;
        if (articleId != null) {
            result = new Func1<Article, Boolean>() {
                @Override
                public Boolean call(Article article) {
                    return Objects.equal(articleId, article.getGuid());
                }
            };
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (null != o) {
            if (o instanceof MlnJumpUri) {
                MlnJumpUri other = (MlnJumpUri) o;

                result = Objects.equal(this.type, other.type) && Objects.equal(this.articleId, other.articleId)
                        && Objects.equal(this.mediaFilter, other.mediaFilter);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.type, this.articleId, this.mediaFilter);
    }
}
