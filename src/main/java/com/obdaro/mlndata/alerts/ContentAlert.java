/*
 * Wraps one Article as a home-screen alert and reads every value from that article at call time.
 * The only value it changes is the style, where a missing style becomes NORMAL.
 */
package com.obdaro.mlndata.alerts;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.data.PushInfo;
import com.obdaro.mlndata.content.impl.ClickAction;
import com.google.common.base.MoreObjects;

/**
 * One alert for the home-screen banner and badge: a current story of the push feed on a channel
 * the user follows.
 */
public class ContentAlert {

	private final Article article;

	public ContentAlert(Article article) {
		this.article = article;
	}

	public Article getArticle() {
		return article;
	}

	public String getGuid() {
		return article.getGuid();
	}

	public String getTitle() {
		return article.getTitle();
	}

	/** How prominently to show the alert. */
	public Article.Style getStyle() {
		// A story with no style shows as NORMAL, so callers never get null here.
		return article.getStyle() == null ? Article.Style.NORMAL : article.getStyle();
	}

	/** What opening the alert does; may be null. */
	public ClickAction getClickAction() {
		return article.getClickAction();
	}

	/** The push channel the story was sent on; null for the main audience's stories. */
	public PushInfo getPushInfo() {
		return article.getPushInfo();
	}

	@Override
	public String toString() {
		// Includes only the guid and the resolved style, not the title.
		return MoreObjects.toStringHelper(this).add("guid", getGuid()).add("style", getStyle()).toString();
	}
}
