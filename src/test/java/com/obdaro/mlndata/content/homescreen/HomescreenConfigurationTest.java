/*
 * Parses a one-page homescreen JSON that has two news-list widgets, the second lacking has_hero.
 * The page keeps the first widget with its values, and the config records one issue for the
 * dropped widget while not counting as an error config.
 */
package com.obdaro.mlndata.content.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * A feature page's news-list widgets: a complete config becomes a widget, a config missing a value
 * drops only that widget (with its issue) and not the whole page.
 */
public class HomescreenConfigurationTest {

    @Test
    public void newsListConfigsParseAndBadOnesDropOnlyTheirWidget() {
        // Every ' is swapped for ", so no value in this fixture may contain a quote.
        String json = ("{'pages':[{'name':'Home','type':'overlay','live':true,'position':0,'icon':'https://i.example/h.png',"
                + "'content_blocks':["
                + " {'id':'w1','position':1,'type':'news_list','live':true,'title':'Top','category_id':'100',"
                + "  'subcategory_id':'101','config':{'has_hero':true,'article_count':4}},"
                + " {'id':'w2','position':2,'type':'news_list','live':true,'category_id':'100',"
                + "  'subcategory_id':'102','config':{'article_count':4}}]}]}").replace('\'', '"');
        HomescreenConfiguration config = HomescreenConfiguration.createFromString(json);

        assertFalse(HomescreenConfiguration.isErrorConfig(config));
        // Index 0 is w1; w2 was dropped, so the page holds just one widget.
        Widget.NewsListWidget widget = (Widget.NewsListWidget) config.getPages().get(0).getWidgets().get(0);
        assertEquals(1, config.getPages().get(0).getWidgets().size());
        assertEquals(true, widget.getHasHero());
        assertEquals(4, widget.getArticleCount());
        // The content URI is built in MLN nav form from the widget's category and subcategory ids.
        assertEquals("#MLNJUMP/nav/100/101", widget.getContentUri());

        assertEquals(1, config.getErrors().size());
        ParseIssue issue = config.getErrors().get(0);
        // The dropped widget's issue is wrapped: the outer reason is UNEXPECTED_EXCEPTION, and its
        // cause is a ParseIssue.Error carrying NEWS_LIST_MISSING_HERO.
        assertEquals(ParseIssue.Reason.UNEXPECTED_EXCEPTION, issue.getReason());
        assertEquals(ParseIssue.Reason.NEWS_LIST_MISSING_HERO, ((ParseIssue.Error) issue.getCause()).getReason());
    }
}
