/*
 * Opens the News list, follows its first row into SingleNews and checks that screen's rows, title
 * and project text. It then does the same for SingleProjectNews with project 5. Further tests
 * change the server's news between pulls to check that pull-to-refresh shows the new rows or stops
 * when none are left. The last test covers a project with no news and an unknown article id, both
 * of which show the no_info snackbar.
 */
package quarovo.cri.qrcriapp;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import quarovo.cri.qrcriapp.projects.SingleProjectNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NewsTest extends ScreenTest {

    @Test
    public void newsListsOpenTheArticle() {
        loginAs("1");
        News list = open(News.class, null);
        // The list shows all three news items the server returns.
        assertEquals(3, rows(list.recyclerView));
        assertTrue(rowTexts(list.recyclerView, 0).contains("Am plantat 500 de copaci")); // newest first
        tapRow(list.recyclerView, 0);
        Intent next = onlyStartedBy(list);
        assertEquals(SingleNews.class.getName(), next.getComponent().getClassName());
        // The tapped row hands over its id and photo URL as extras, so SingleNews does not need to
        // look up the list again.
        assertEquals("3", next.getStringExtra("idnews"));
        assertEquals("http://localhost:8089/img/news_3.png", next.getStringExtra("news_photo"));
        // The value 5 is the News row of the drawer, so the article keeps that row highlighted.
        assertEquals(5, next.getIntExtra("activemenu", 0));

        SingleNews article = (SingleNews) follow(next);
        // The article screen shows a single row that holds its body, date and partner name.
        assertEquals(1, rows(article.recyclerView));
        assertTrue(rowTexts(article.recyclerView, 0).containsAll(java.util.Arrays.asList(
                "Peste 80 de voluntari au plantat 500 de copaci in Iasi.", "2024-04-02", "Asociatia Verde")));
        assertEquals("Am plantat 500 de copaci", ((TextView) article.findViewById(R.id.top_title)).getText().toString());
        // The project field holds the name of the project the article belongs to.
        assertEquals("Plantam impreuna", article.project.getText().toString());

        // a project's news: only those of project 5
        SingleProjectNews project = open(SingleProjectNews.class, new Intent().putExtra("idproject", "5").putExtra("project_name", "Doneaza sange"));
        // Only news of project 5 is listed, so the list shrinks to one row.
        assertEquals(1, rows(project.recyclerView));
        assertTrue(rowTexts(project.recyclerView, 0).contains("Avem nevoie de donatori"));
        tapRow(project.recyclerView, 0);
        next = onlyStartedBy(project);
        assertEquals(SingleNews.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("idnews"));
        assertEquals("Avem nevoie de donatori", next.getStringExtra("news_name"));
        assertEquals(5, next.getIntExtra("activemenu", 0)); // the News row of the drawer
    }

    @Test
    public void pullShowsTheServersRowsAtOnceAndStopsWhenThereAreNone() {
        loginAs("1");
        News list = open(News.class, null);
        // Waiting for the first load makes sure the pull, and not the first request, is what shows
        // the renamed title.
        rows(list.recyclerView);
        // The change is made only in the server data, so the list can show it only after a pull.
        stubserver.Server.get().data().news.get(2).title = "Am plantat 600 de copaci";
        pullShows(list.swipe, list.recyclerView, "Am plantat 600 de copaci");
        // With every news item removed, the next pull gets no rows, and pullStops must see the
        // refresh end.
        stubserver.Server.get().data().news.clear();
        pullStops(list.swipe);
    }

    @Test
    public void projectNewsPullShowsTheServersRowsAtOnce() {
        loginAs("1");
        SingleProjectNews project = open(SingleProjectNews.class, new Intent().putExtra("idproject", "5").putExtra("project_name", "Doneaza sange"));
        rows(project.recyclerView);
        // The renamed item is project 5's news, which is the only row this list shows.
        stubserver.Server.get().data().news.get(1).title = "Donatori, va asteptam";
        pullShows(project.swipe, project.recyclerView, "Donatori, va asteptam");
    }

    @Test
    public void projectWithoutNewsOrUnknownArticleWarns() {
        loginAs("1");
        SingleProjectNews none = open(SingleProjectNews.class, new Intent().putExtra("idproject", "1").putExtra("project_name", "Voluntari pentru comunitate"));
        // Project 1 has no news, so the list warns with no_info.
        waitSnackbar(none, none.getString(R.string.no_info));
        // Id 9 matches no article, so SingleNews warns with no_info.
        SingleNews missing = open(SingleNews.class, new Intent().putExtra("idnews", "9").putExtra("news_name", "Nimic"));
        waitSnackbar(missing, missing.getString(R.string.no_info));
    }
}
