/*
 * Tests the home screen of a logged-in user through helpers that DetailTest also calls. home logs
 * a user in, builds MainActivity and waits until each of its five lists has at least one item.
 * Readers lay the window out first and then walk list children: texts for a flat list, grouped for
 * the genre, country and job nesting written in the GROUPED format, and row with find to locate a
 * row by its text. The tests cover the loaded sections, keyword search that swaps the jobs adapter
 * between GenreSectionAdapter and JobAdapter, pull to refresh, the adapters' update methods, news
 * dates across time zones and the bottom bar.
 */
package com.example.vieclamtainamchau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Home screen of a logged-in user: its five sections, job search, pull to refresh and bottom bar. */
public class HomeTest extends AppTestBase {
    /**
     * Each genre name is followed by braces holding its countries, and each country name by its
     * job titles in the List.toString form, e.g. "Nhật Bản[Hộ lý bệnh viện]"; genres and countries
     * are separated by single spaces, so a country with two jobs would read "[a, b]".
     */
    static final String GROUPED = "Cơ khí{Nhật Bản[Kỹ sư cơ khí làm việc tại Nhật Bản]"
            + " Hàn Quốc[Thợ hàn bán tự động] Đức[Kỹ thuật viên cơ điện tử]}"
            + " Điều dưỡng{Đức[Điều dưỡng viên chăm sóc người cao tuổi] Nhật Bản[Hộ lý bệnh viện]}"
            + " Xây dựng{Nhật Bản[Công nhân cốp pha xây dựng]}";

    /** Logs a new user in and opens home once all five sections have loaded. */
    static MainActivity home() throws Exception {
        newLoggedInUser("Lan");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] ids = {R.id.rvCategories, R.id.rvNews, R.id.rvJobs, R.id.rvLanguageTraining, R.id.rvStudyAbroad};
        waitFor(() -> {
            // A section counts as loaded once its adapter holds one item; if any section stays
            // empty, the wait never ends.
            for (int id : ids) if (rv(a, id).getAdapter().getItemCount() == 0) return false;
            return true;
        });
        return a;
    }

    static RecyclerView rv(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Lays the screen out; the lists sit in a scroll view, so every row gets a view. */
    static void layout(Activity a) {
        layout(a.getWindow().getDecorView());
    }

    /** The texts of one view in each row of a list on the laid-out screen. */
    static List<String> texts(Activity a, int rvId, int textId) {
        // Layout must run before reading, since texts only sees rows that currently have child
        // views.
        layout(a);
        return texts(rv(a, rvId), textId);
    }

    static List<String> texts(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        // Only attached children are read, one per row after layout; the cast assumes the view
        // with textId in every row is a TextView.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** The job list as "genre{country[titles] ...} ...", read from the rows on screen. */
    static String grouped(MainActivity a) {
        layout(a);
        RecyclerView genres = rv(a, R.id.rvJobs);
        StringBuilder s = new StringBuilder();
        for (int g = 0; g < genres.getChildCount(); g++) {
            View genre = genres.getChildAt(g);
            // A space goes before every genre but the first, then its name and an opening brace;
            // the country loop below follows the same rule.
            s.append(g > 0 ? " " : "").append(((TextView) genre.findViewById(R.id.tvGenreName)).getText()).append('{');
            RecyclerView countries = genre.findViewById(R.id.rvCountries);
            for (int c = 0; c < countries.getChildCount(); c++) {
                View country = countries.getChildAt(c);
                // Appending the List from texts writes its toString, which gives the bracketed
                // titles of the GROUPED format.
                s.append(c > 0 ? " " : "").append(((TextView) country.findViewById(R.id.tvCountryName)).getText())
                        .append(texts((RecyclerView) country.findViewById(R.id.rvJobs), R.id.tvJobTitle));
            }
            s.append('}');
        }
        return s.toString();
    }

    /** The row (of the innermost list) whose text view shows the given text, after laying the screen out. */
    static View row(Activity a, int rvId, int textId, String text) {
        layout(a);
        View view = find(rv(a, rvId), textId, text);
        // The searched text is the failure message when no view matches.
        assertTrue(text, view != null);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        // From the matching text view the loop climbs to the ancestor whose parent is a
        // RecyclerView, which is the row of the innermost list holding that text, even inside
        // nested lists.
        return view;
    }

    private static View find(View view, int textId, String text) {
        // The search is depth-first and pre-order, so the first match in child order wins; any
        // view carrying textId is cast to TextView.
        if (view.getId() == textId && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), textId, text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * setQuery with submit true fires the search view's submit path as if the user had pressed
     * search.
     */
    static void search(MainActivity a, String query) {
        ((SearchView) a.findViewById(R.id.searchView)).setQuery(query, true);
    }

    @Test
    public void homeShowsSeededSections() throws Exception {
        MainActivity a = home();
        // The categories, news, programmes and programme short details are compared in full and in
        // order, so an added, missing or reordered item fails.
        assertEquals(List.of("Kỹ thuật - Cơ khí", "Y tế - Điều dưỡng", "Xây dựng"),
                texts(a, R.id.rvCategories, R.id.tvCategoryName));
        assertEquals(List.of("Nhật Bản mở rộng chương trình kỹ năng đặc định", "Đức tăng nhu cầu tuyển điều dưỡng viên"),
                texts(a, R.id.rvNews, R.id.tvNewsTitle));
        assertEquals(GROUPED, grouped(a));
        assertEquals(List.of("Tiếng Nhật sơ cấp N5", "Tiếng Đức B1"),
                texts(a, R.id.rvLanguageTraining, R.id.tvLanguageTrainingName));
        assertEquals(List.of("Du học nghề Điều dưỡng tại Đức", "Du học tiếng tại Hàn Quốc"),
                texts(a, R.id.rvStudyAbroad, R.id.tvStudyAbroadName));
        assertEquals(List.of("Miễn học phí, trợ cấp hằng tháng", "Được làm thêm 20 giờ/tuần"),
                texts(a, R.id.rvStudyAbroad, R.id.tvStudyAbroadShortDetail));
    }

    @Test
    public void keywordShowsOnlyMatchingJobs() throws Exception {
        MainActivity a = home();
        // The upper-case query still finds the two mixed-case nursing jobs, so the match ignores
        // case for these Vietnamese letters.
        search(a, "ĐIỀU DƯỠNG");
        waitFor(() -> rv(a, R.id.rvJobs).getAdapter() instanceof JobAdapter);
        assertEquals(List.of("Điều dưỡng viên chăm sóc người cao tuổi", "Hộ lý bệnh viện"),
                texts(a, R.id.rvJobs, R.id.tvJobTitle));
    }

    @Test
    public void keywordWithoutMatchShowsToastAndKeepsGroupedList() throws Exception {
        MainActivity a = home();
        search(a, "phi công");
        // A query with no match shows a toast, and the grouped list stays exactly as it was.
        waitForToast("Không tìm thấy việc làm phù hợp");
        assertEquals(GROUPED, grouped(a));
    }

    @Test
    public void clearingQueryBringsGroupedListBack() throws Exception {
        MainActivity a = home();
        search(a, "thợ hàn");
        waitFor(() -> rv(a, R.id.rvJobs).getAdapter() instanceof JobAdapter);
        ((SearchView) a.findViewById(R.id.searchView)).setQuery("", false);
        // Emptying the query without submitting is enough to bring GenreSectionAdapter back.
        waitFor(() -> rv(a, R.id.rvJobs).getAdapter() instanceof GenreSectionAdapter);
        assertEquals(GROUPED, grouped(a));
    }

    @Test
    public void pullToRefreshReloadsSections() throws Exception {
        MainActivity a = home();
        ((CategoryAdapter) rv(a, R.id.rvCategories).getAdapter()).updateCategories(new ArrayList<>());
        ((GenreSectionAdapter) rv(a, R.id.rvJobs).getAdapter()).updateGenreGroups(new ArrayList<>());
        ((StudyAbroadAdapter) rv(a, R.id.rvStudyAbroad).getAdapter()).updateStudyAbroad(new ArrayList<>());
        // Three lists were emptied through their adapters just before, so the counts and the
        // grouped text after the refresh can only come from reloading; 3 categories and 2
        // programmes match the full home view.
        pullToRefresh(a);
        assertEquals(3, texts(a, R.id.rvCategories, R.id.tvCategoryName).size());
        assertEquals(GROUPED, grouped(a));
        assertEquals(2, texts(a, R.id.rvStudyAbroad, R.id.tvStudyAbroadName).size());
    }

    /** Pulls the list down and waits for the spinner to stop. */
    static void pullToRefresh(MainActivity a) {
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefreshLayout);
        // setRefreshing alone does not call the refresh listener, so the listener is read from
        // SwipeRefreshLayout's private field "mListener" and called directly to mimic a pull; the
        // wait below ends when the screen turns the spinner off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void pullToRefreshOverSearchResultsStopsAndKeepsThem() throws Exception {
        MainActivity a = home();
        search(a, "thợ hàn");
        waitFor(() -> rv(a, R.id.rvJobs).getAdapter() instanceof JobAdapter);
        pullToRefresh(a);
        // Refreshing over search results ends the spinner and keeps the single matching row
        // instead of restoring the grouped list.
        assertEquals(List.of("Thợ hàn bán tự động"), texts(a, R.id.rvJobs, R.id.tvJobTitle));
    }

    @Test
    public void adaptersKeepTheirOwnListWhenItIsPassedBack() {
        // Each adapter is built on a list, the same list then gets one item and is passed back to
        // update; if an update cleared its own list and then added all of the argument, the shared
        // list would end up empty, and the count of 1 rules that out.
        List<CountryGroup> countries = new ArrayList<>();
        CountryGroupAdapter countryAdapter = new CountryGroupAdapter(context(), countries);
        countries.add(new CountryGroup());
        countryAdapter.updateCountryGroups(countries);
        List<GenreGroup> genres = new ArrayList<>();
        GenreSectionAdapter genreAdapter = new GenreSectionAdapter(context(), genres);
        genres.add(new GenreGroup());
        genreAdapter.updateGenreGroups(genres);
        List<JobPosting> jobs = new ArrayList<>();
        JobAdapter jobAdapter = new JobAdapter(context(), jobs);
        jobs.add(new JobPosting());
        jobAdapter.updateJobs(jobs);
        List<News> news = new ArrayList<>();
        NewsAdapter newsAdapter = new NewsAdapter(context(), news);
        news.add(new News());
        newsAdapter.updateNews(news);
        List<Category> categories = new ArrayList<>();
        CategoryAdapter categoryAdapter = new CategoryAdapter(context(), categories);
        categories.add(new Category());
        categoryAdapter.updateCategories(categories);
        for (RecyclerView.Adapter<?> adapter : List.of(countryAdapter, genreAdapter, jobAdapter, newsAdapter, categoryAdapter)) {
            assertEquals(adapter.getClass().getSimpleName(), 1, adapter.getItemCount());
        }
    }

    @Test
    public void newsDateInUtcShowsTheLocalDay() {
        TimeZone zone = TimeZone.getDefault();
        // Ho Chi Minh City is UTC+7, so 20:00Z on 2 June is 03:00 on 3 June there, giving
        // "03/06/2025" for both the form with milliseconds and the one without; the finally block
        // restores the default zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        try {
            List<String> dates = new ArrayList<>();
            for (String createdAt : new String[] {"2025-06-02T20:00:00.000Z", "2025-06-02T20:00:00Z"}) {
                News item = new Gson().fromJson("{title:'Tin', created_at:'" + createdAt + "'}", News.class);
                NewsAdapter adapter = new NewsAdapter(context(), new ArrayList<>(List.of(item)));
                // The holder is created and bound directly, with a FrameLayout as its parent, with
                // no RecyclerView or layout involved.
                NewsAdapter.NewsViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context()), 0);
                adapter.onBindViewHolder(holder, 0);
                dates.add(((TextView) holder.itemView.findViewById(R.id.tvNewsDate)).getText().toString());
            }
            assertEquals(List.of("03/06/2025", "03/06/2025"), dates);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void bottomBarOpensCvProfileAndAccount() throws Exception {
        MainActivity a = home();
        a.findViewById(R.id.nav_cv_profile).performClick();
        Intent cv = shadowOf(a).getNextStartedActivity();
        assertEquals(CVProfileActivity.class.getName(), cv.getComponent().getClassName());
        // Each screen opened from the bar must still be running after setup, which shows it
        // accepted the logged-in user.
        assertFalse(Robolectric.buildActivity(CVProfileActivity.class, cv).setup().get().isFinishing());
        a.findViewById(R.id.nav_account).performClick();
        Intent account = shadowOf(a).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(AccountActivity.class, account).setup().get().isFinishing());
    }
}
