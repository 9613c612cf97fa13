/*
 * Signs a new guest in against a backend server, opens the main screen and drives its home page,
 * hero, show and film pages, more-info card, header, favourites, search and games page, checking
 * the views they render. The Host runner starts the server and points the app's backend property
 * at it; signInAndOpenMain then runs the splash and sign-in calls in order before each test.
 * Asynchronous work is waited on with await, which fails with "timed out" when
 * RunningBackend.runUntil gives up after its limit of 60. modulesOf and visibleModules find a
 * page's shown modules, and texts flattens a view tree's strings. NavigationManager's current
 * fragment is the shared state that most waits read.
 */
package com.evtetec.disneylife.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.FavouritesRenderingAdapter;
import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.disneylife.managers.ConfigManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.NavigationManager;
import com.evtetec.disneylife.managers.authentication.ApiToken;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.views.activities.MainActivity;
import com.evtetec.disneylife.views.controls.grids.TwoWayGridView;
import com.evtetec.disneylife.views.controls.rendering.BaseRenderingListView;
import com.evtetec.disneylife.views.controls.rendering.BrowseModuleView;
import com.evtetec.disneylife.views.controls.rendering.ContentDetailModuleView;
import com.evtetec.disneylife.views.controls.rendering.HeroModuleView;
import com.evtetec.disneylife.views.controls.rendering.SeriesModuleView;
import com.evtetec.disneylife.views.fragments.favourites.FavouritesEpisodesFragment;
import com.evtetec.disneylife.views.fragments.favourites.FavouritesOverviewFragment;
import com.evtetec.horizonhttp.datamodel.config.ConfigResponseModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.ShowItemModel;
import com.evtetec.horizonhttp.datamodel.items.ShowSeasonModel;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;
import com.evtetec.horizonhttp.datamodel.config.OldConfig;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;
import com.evtetec.horizonhttp.datamodel.session.SocialGuestModel;
import com.evtetec.horizonhttp.datamodel.session.SocialSignUpRequestModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import roboguice.RoboGuice;
import server.BackendServer;
import server.RunningBackend;

/**
 * Content pages, tiles, search and favourites on the main screen of a signed-in guest, against the
 * backend stand-in.
 */
@RunWith(ContentPageFragmentTest.Host.class)
public class ContentPageFragmentTest {

    /**
     * JUnit builds this runner once for the test class; its constructor starts the backend server
     * and stores its base URL in the system property named by BackendSelectorConstants before any
     * test runs.
     */
    public static class Host extends RobolectricTestRunner {
        public Host(Class<?> testClass) throws InitializationError, IOException {
            super(testClass);
            System.setProperty(BackendSelectorConstants.BACKEND_PROPERTY, BackendServer.start().getBaseUrl());
        }
    }

    /**
     * The main activity built at the end of signInAndOpenMain; after a recreate it is the old
     * activity, so those tests fetch the new one from MainActivity.getInstance.
     */
    private MainActivity main;

    /**
     * Fails the test with "timed out" when runUntil returns false. Conditions passed in often also
     * store the view they found in a one-element array, so the test can use it after the wait.
     */
    static void await(BooleanSupplier done) {
        assertTrue("timed out", RunningBackend.runUntil(60, done));
    }

    /** What the splash and sign-in screens do: API token, config, a guest's session, its first profile. */
    @Before
    public void signInAndOpenMain() throws ReflectiveOperationException {
        // Each test starts with a new image loader made by RunningBackend.
        RunningBackend.newImageLoader();
        HorizonAppBase app = HorizonAppBase.getInstance();
        AuthManager auth = app.getAuthManager();
        // One holder serves each asynchronous step: a callback sets it, await waits until it is
        // non-null, and it is cleared before the next step, so an earlier answer cannot end a
        // later wait.
        AtomicReference<Object> answer = new AtomicReference<>();
        auth.refreshApiToken(new ApiToken.ApiTokenListener() {
            @Override public void onApiTokenRefreshSuccess(String apiToken) { answer.set(apiToken); }
            // A failure sets FALSE rather than leaving null, so the wait ends instead of timing
            // out; the token's value is not checked.
            @Override public void onApiTokenRefreshFailure() { answer.set(Boolean.FALSE); }
        });
        await(() -> answer.get() != null);
        answer.set(null);
        // Only onOldConfigSuccess can pass the instanceof check below; onConfigSuccess stores
        // nothing, so that path would end in a time-out, and the remaining callbacks store a
        // marker or an error that fails the assertion.
        RoboGuice.getInjector(app).getInstance(ConfigManager.class).getConfig(true, new ConfigManager.ConfigListener() {
            @Override public void onConfigSuccessButError(ConfigResponseModel model) { answer.set(model); }
            @Override public void onConfigSuccess(ConfigResponseModel model) { }
            @Override public void onOldConfigSuccessButError(OldConfig config) { answer.set(Boolean.FALSE); }
            @Override public void onOldConfigSuccess(OldConfig config) { answer.set(config); }
            @Override public void onConfigError(HorizonHttpError error) { answer.set(error); }
            @Override public void onOldConfigError(HorizonHttpError error) { answer.set(error); }
        });
        await(() -> answer.get() != null);
        assertTrue(answer.get() instanceof OldConfig);
        answer.set(null);
        // A guest new to the backend: its sign-in finds no account, so the sign-in screens register it.
        String id = UUID.randomUUID().toString();
        app.getHttpClient().socialSignUp(SocialSignUpRequestModel.createForOneId("Guest", "One", id + "@example.com", "en-gb", 0,
                SocialSignUpRequestModel.Gender.Unknown, "{" + id + "}", "token"), answer::set, answer::set);
        await(() -> answer.get() != null);
        auth.processSessionUpdateFromSignIn((SocialGuestModel) answer.get());
        answer.set(null);
        auth.refreshProfiles(new AuthManager.ProfilesRefreshListener() {
            @Override public void onProfilesRefreshed(List<ProfileModel> profiles) { answer.set(profiles); }
            @Override public void onProfilesError(HorizonHttpError error) { answer.set(error); }
        });
        await(() -> answer.get() != null);
        // Makes the first returned profile active; setup throws if the guest has no profile.
        auth.setActiveProfileById(auth.getProfiles().get(0).getId());

        // Android hands the connectivity state to a receiver as it registers (a sticky broadcast).
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Built last, after every sign-in step above has completed.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Waits until the current fragment is a ContentPageFragment for exactly this path whose view
     * shows more than one visible module, then returns its module list. A page with only one
     * visible module therefore times out here.
     */
    private LinearLayout modulesOf(String path) {
        await(() -> NavigationManager.getCurrentFragment() instanceof ContentPageFragment
                && path.equals(((ContentPageFragment) NavigationManager.getCurrentFragment()).getContentPath())
                && NavigationManager.getCurrentFragment().getView() != null
                && visibleModules(NavigationManager.getCurrentFragment().getView().findViewById(R.id.content_module_list)).size() > 1);
        return NavigationManager.getCurrentFragment().getView().findViewById(R.id.content_module_list);
    }

    /**
     * Children of the list that are VISIBLE, in order; GONE and INVISIBLE children are skipped, so
     * indexes used in the tests count shown modules only.
     */
    private static List<View> visibleModules(ViewGroup list) {
        List<View> modules = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getVisibility() == View.VISIBLE) modules.add(list.getChildAt(i));
        }
        return modules;
    }

    /**
     * Throws NullPointerException for a module that has no module_title view.
     */
    private static String title(View module) {
        return ((TextView) module.findViewById(R.id.module_title)).getText().toString();
    }

    @Test
    public void homePageRendersItsHeroAndSlidersOfTiles() {
        List<View> modules = visibleModules(modulesOf("/"));

        // The continue-watching module hides itself: this guest has watched nothing.
        assertEquals(4, modules.size());
        assertTrue(modules.get(0) instanceof HeroModuleView);
        assertEquals(3, ((ViewPager) modules.get(0).findViewById(R.id.module_hero_pager)).getAdapter().getCount());
        assertEquals("Films", title(modules.get(1)));
        assertEquals(2, ((TwoWayGridView) modules.get(1).findViewById(R.id.module_grid)).getAdapter().getCount());
        assertEquals("TV", title(modules.get(2)));
        assertEquals(1, ((TwoWayGridView) modules.get(2).findViewById(R.id.module_grid)).getAdapter().getCount());
    }

    @Test
    public void theHomeHeroTurnsToItsNextPageEverySixSecondsAndFromItsLastBackToItsFirst() {
        ViewPager hero = visibleModules(modulesOf("/")).get(0).findViewById(R.id.module_hero_pager);
        assertEquals(0, hero.getCurrentItem());
        // Each six-second step should turn the pager once: 0 to 1, 1 to 2, then from the last
        // page, 2, back to 0.
        for (int page : new int[] {1, 2, 0}) {
            // idleFor moves the main looper's clock six seconds ahead and runs every task that
            // falls due in that time, including delayed ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertEquals(page, hero.getCurrentItem());
        }
    }

    /**
     * Native graphics mode gives real text measurement and layout, which the width checks at the
     * end rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showPageRendersItsDetailSeasonsAndEpisodes() {
        // Waits for the home page first, so the main screen is ready before navigating.
        modulesOf("/");
        main.showContentFragment("/show/s1");
        List<View> modules = visibleModules(modulesOf("/show/s1"));

        assertTrue(modules.get(0) instanceof ContentDetailModuleView);
        assertEquals("Harbour Tales", ((TextView) modules.get(0).findViewById(R.id.detail_title)).getText().toString());
        SeriesModuleView series = (SeriesModuleView) modules.get(1);
        assertEquals(1, ((ViewGroup) series.findViewById(R.id.module_tablist)).getChildCount());
        assertEquals(2, ((RecyclerView) series.findViewById(R.id.module_grid)).getAdapter().getItemCount());
        // An episode's name shows whole beside its picture, within the screen.
        RecyclerView episodes = series.findViewById(R.id.module_grid);
        // Waits until the recycler has a first row with a real width before anything is measured.
        await(() -> episodes.getChildCount() > 0 && episodes.getChildAt(0).getWidth() > 0);
        TextView name = episodes.getChildAt(0).findViewById(R.id.title);
        int[] at = new int[2];
        name.getLocationOnScreen(at);
        // measureText gives the single-line width of the whole name, so passing means the name is
        // not cut by its view and the view stays within the screen's width on both sides.
        assertTrue(name.getPaint().measureText(name.getText().toString()) <= name.getWidth() - name.getTotalPaddingLeft()
                && at[0] >= 0 && at[0] + name.getWidth() <= main.getWindow().getDecorView().getWidth());
    }

    @Test
    public void aShowWithNoSeasonOrNoFirstEpisodeYetShowsItsDetailUnderItsName() {
        modulesOf("/");
        // Three season cases: null, an empty list, and a list holding one default ShowSeasonModel;
        // each must still bind the show's name into detail_title.
        for (ArrayList<ShowSeasonModel> seasons : Arrays.asList(null, new ArrayList<ShowSeasonModel>(), new ArrayList<>(List.of(new ShowSeasonModel())))) {
            ShowItemModel show = new ShowItemModel();
            show.setId("s9");
            show.setName("Coming Soon");
            show.setSeasons(seasons);
            BaseModuleModel module = new BaseModuleModel();
            module.setItems(List.of(show));
            // Inflated without a parent and initialised directly with a hand-built module, so no
            // page request is involved.
            ContentDetailModuleView detail = (ContentDetailModuleView) LayoutInflater.from(main).inflate(R.layout.module_detail, null);
            detail.init(module, null, main);
            ((ViewGroup) main.findViewById(android.R.id.content)).addView(detail);
            assertEquals("Coming Soon", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        }
    }

    @Test
    public void tileClickOpensTheItemsPage() {
        View films = visibleModules(modulesOf("/")).get(1);
        TwoWayGridView grid = films.findViewById(R.id.module_grid);
        // performItemClick at position 0 with no view and id 0 acts as a tap on the first Films
        // tile; its page is expected at /movie/m1.
        grid.performItemClick(null, 0, 0);

        View detail = visibleModules(modulesOf("/movie/m1")).get(0);
        assertEquals("The Paper Lantern", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
    }

    /**
     * Collects the text of every TextView in depth-first order, a view before its children;
     * Buttons and EditTexts count as well, being TextViews.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The texts of the more-info card that the detail module of the item's page opens. */
    private List<String> moreInfoOn(String path) {
        // Navigates to the path, waits for the page's detail_moreinfo button, clicks it, and waits
        // until the MoreInfoModal fragment exists with a view. The assignment inside the wait
        // keeps the button found on its last check.
        main.showContentFragment(path);
        View[] button = new View[1];
        await(() -> NavigationManager.getCurrentFragment() instanceof ContentPageFragment
                && path.equals(((ContentPageFragment) NavigationManager.getCurrentFragment()).getContentPath())
                && NavigationManager.getCurrentFragment().getView() != null
                && (button[0] = NavigationManager.getCurrentFragment().getView().findViewById(R.id.detail_moreinfo)) != null);
        button[0].performClick();
        Fragment[] modal = new Fragment[1];
        await(() -> (modal[0] = main.getSupportFragmentManager().findFragmentByTag("MoreInfoModal")) != null && modal[0].getView() != null);
        return texts(modal[0].getView());
    }

    @Test
    public void moreInfoShowsAFilmsRatingLengthCrewAndCastAndABooksPagesCategoryAndAuthors() {
        modulesOf("/");
        List<String> film = moreInfoOn("/movie/m1");
        // film.toString() is the failure message, so a failing run prints every text found on the
        // card.
        assertTrue(film.toString(), film.containsAll(List.of("The Paper Lantern", "U", "1h 30min", "D. Rector (Director)", "A. Player (\"Apprentice\")")));

        // The film's card is closed, and its removal awaited, before the book's card opens, so the
        // tag lookup in moreInfoOn cannot return the film's card.
        main.getSupportFragmentManager().findFragmentByTag("MoreInfoModal").getView().findViewById(R.id.close).performClick();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("MoreInfoModal") == null);
        List<String> book = moreInfoOn("/book/b1");
        assertTrue(book.toString(), book.containsAll(List.of("The Clockwork Fox", "3 Pages", "bedtime", "C. Writer")));
    }

    @Test
    public void theMoreInfoCardShowsItsFilmAgainWhenTheSystemRecreatesTheScreen() {
        modulesOf("/");
        moreInfoOn("/movie/m1");

        // recreate destroys this activity and builds a new one, so the card is then sought in the
        // new activity's fragment manager.
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity again = (MainActivity) MainActivity.getInstance();
        Fragment[] modal = new Fragment[1];
        await(() -> (modal[0] = again.getSupportFragmentManager().findFragmentByTag("MoreInfoModal")) != null && modal[0].getView() != null);
        assertTrue(texts(modal[0].getView()).containsAll(List.of("The Paper Lantern", "D. Rector (Director)")));
    }

    /**
     * Native graphics mode gives a real text layout, so the line and ellipsis counts are
     * meaningful.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongPageTitleShowsInTheHeaderOnOneLineEndingInAnEllipsis() {
        modulesOf("/");
        // Calls the page-changed listeners directly with a long title, as a page change would.
        NavigationManager.invokePageChangedListeners(NavigationManager.getCurrentFragment(), "The Remarkably Long Adventures of the Lantern Keeper");
        TextView title = main.findViewById(R.id.headerBar).findViewById(R.id.title);
        // Waits until the title has a Layout and no pending layout request, so the counts below
        // reflect the new text.
        await(() -> title.getLayout() != null && !title.isLayoutRequested());
        assertEquals(1, title.getLayout().getLineCount());
        assertTrue(title.getLayout().getEllipsisCount(0) > 0);
    }

    @Test
    public void theHeaderOfAScreenTheSystemRecreatedNoLongerFollowsThePages() {
        modulesOf("/");
        // The first activity's header title view, kept so it can be checked after recreation.
        TextView left = main.findViewById(R.id.headerBar).findViewById(R.id.title);

        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity again = (MainActivity) MainActivity.getInstance();
        NavigationManager.invokePageChangedListeners(NavigationManager.getCurrentFragment(), "Harbour Tales");

        assertEquals("Harbour Tales", ((TextView) again.findViewById(R.id.headerBar).findViewById(R.id.title)).getText().toString());
        // The title view of the destroyed activity must not receive the new title.
        assertNotEquals("Harbour Tales", left.getText().toString());
    }

    /**
     * Returns the first visible module whose module_grid is backed by a
     * FavouritesRenderingAdapter, or null if there is none; a module_grid that is not a
     * RecyclerView would throw ClassCastException at the assignment.
     */
    private static RecyclerView favouritesGrid(ViewGroup list) {
        for (View module : visibleModules(list)) {
            RecyclerView grid = module.findViewById(R.id.module_grid);
            if (grid != null && grid.getAdapter() instanceof FavouritesRenderingAdapter) return grid;
        }
        return null;
    }

    @Test
    public void favouritesAreListedAddedAndRemoved() {
        TwoWayGridView films = visibleModules(modulesOf("/")).get(1).findViewById(R.id.module_grid);
        BaseItemModel film = (BaseItemModel) films.getAdapter().getItem(0);
        // onFavourite toggles the item: called here it adds the first Films item, and called again
        // further down it removes it.
        main.onFavourite(film);
        main.showFavourites();
        await(() -> NavigationManager.getCurrentFragment() instanceof FavouritesOverviewFragment
                && NavigationManager.getCurrentFragment().getView() != null
                && favouritesGrid(NavigationManager.getCurrentFragment().getView().findViewById(R.id.content_module_list)) != null);
        View page = NavigationManager.getCurrentFragment().getView();
        assertEquals(1, favouritesGrid(page.findViewById(R.id.content_module_list)).getAdapter().getItemCount());
        // Each kind's button has its own picture; only the chosen kind, films, has a background behind it.
        Set<Object> pictures = new HashSet<>();
        for (int id : new int[] {R.id.moviesButton, R.id.showsButton, R.id.musicButton, R.id.booksButton}) {
            // The drawables' constant states go into a set, so four distinct pictures give four
            // entries, while shared ones would collapse into one.
            pictures.add(((ImageView) page.findViewById(id)).getDrawable().getConstantState());
            assertEquals(id == R.id.moviesButton, page.findViewById(id).getBackground() != null);
        }
        assertEquals(4, pictures.size());
        assertEquals(View.GONE, page.findViewById(R.id.empty_favourites_content).getVisibility());
        // Below it, the films recommended for this guest (the other film).
        await(() -> visibleModules(page.findViewById(R.id.content_module_list)).stream()
                .anyMatch(module -> module.findViewById(R.id.module_title) != null && title(module).equals("Recommended for you")));

        main.onFavourite(film);
        // After the second onFavourite removes the film, the empty state shows and no favourites
        // grid remains.
        await(() -> page.findViewById(R.id.empty_favourites_content).getVisibility() == View.VISIBLE);
        assertEquals(null, favouritesGrid(page.findViewById(R.id.content_module_list)));
    }

    @Test
    public void aFavouriteEpisodeListsItsShowWhoseTileOpensItsFavouriteEpisodes() {
        modulesOf("/");
        // What an episode's favourite button does.
        HorizonAppBase.getInstance().getAuthManager().toggleFavorite("e1");
        main.showFavourites();
        await(() -> NavigationManager.getCurrentFragment() instanceof FavouritesOverviewFragment
                && NavigationManager.getCurrentFragment().getView() != null
                && !FavouritesOverviewFragment.getFavouriteItems().isEmpty());
        View page = NavigationManager.getCurrentFragment().getView();
        page.findViewById(R.id.showsButton).performClick();
        // The show, with one of its episodes favourited, is the tab's first module.
        ViewGroup modules = page.findViewById(R.id.content_module_list);
        // Waits until the first module's recycler shows exactly one tile, the show that holds e1.
        await(() -> modules.getChildCount() > 0 && ((RecyclerView) modules.getChildAt(0).findViewById(R.id.module_grid)).getChildCount() == 1);

        ((RecyclerView) modules.getChildAt(0).findViewById(R.id.module_grid)).getChildAt(0).performClick();
        await(() -> NavigationManager.getCurrentFragment() instanceof FavouritesEpisodesFragment
                && NavigationManager.getCurrentFragment().getView() != null
                && favouritesGrid(NavigationManager.getCurrentFragment().getView().findViewById(R.id.content_module_list)) != null);
        RecyclerView episodes = favouritesGrid(NavigationManager.getCurrentFragment().getView().findViewById(R.id.content_module_list));
        assertEquals(1, episodes.getAdapter().getItemCount());
        // Item 0's id confirms that the one listed episode is e1.
        assertEquals("e1", ((FavouritesRenderingAdapter) episodes.getAdapter()).getItem(0).getId());
    }

    @Test
    public void searchShowsResultsByTypeOrPopularItemsWhenNoneMatch() {
        modulesOf("/");
        main.showSearchFrag();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes that, once the looper is idle, the current fragment is the
        // SearchFragment opened by showSearchFrag.
        SearchFragment search = (SearchFragment) NavigationManager.getCurrentFragment();
        LinearLayout list = search.getView().findViewById(R.id.content_module_list);

        search.doSearch("lantern");
        // One result and one visible module: a single MOVIES browse module for "lantern".
        await(() -> search.getSearchResults() == 1 && visibleModules(list).size() == 1);
        assertTrue(visibleModules(list).get(0) instanceof BrowseModuleView);
        assertEquals("MOVIES", title(visibleModules(list).get(0)));
        // A null lookup shows the no-results header is not in the list.
        assertFalse(list.findViewById(R.id.no_results_header) != null);

        // No match: the no-results texts, then the popular items by type.
        search.doSearch("zebra");
        // More than two visible modules: the header, the description and at least one popular
        // browse module.
        await(() -> visibleModules(list).size() > 2);
        assertEquals(R.id.no_results_header, visibleModules(list).get(0).getId());
        assertEquals("No results", ((TextView) visibleModules(list).get(0)).getText().toString());
        assertEquals(R.id.no_results_description, visibleModules(list).get(1).getId());
        assertFalse(((TextView) visibleModules(list).get(1)).getText().toString().isEmpty());
        assertTrue(visibleModules(list).get(2) instanceof BrowseModuleView);
        assertEquals("POPULAR MOVIES", title(visibleModules(list).get(2)));
    }

    @Test
    public void aSearchMadeBeforeTheLastOneIsAnsweredShowsOnlyItsOwnResults() {
        modulesOf("/");
        main.showSearchFrag();
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment search = (SearchFragment) NavigationManager.getCurrentFragment();
        LinearLayout list = search.getView().findViewById(R.id.content_module_list);

        // Two searches sent back to back; both get answers, and the list must end with only the
        // later query's result.
        search.doSearch("zebra");
        search.doSearch("lantern");

        // The first search's answers (no match, so the popular items) come too, and are left out.
        await(() -> search.getSearchResults() == 1 && visibleModules(list).size() == 1);
        // runUntil returning false over 5 means the list stayed at one module the whole time, so
        // the earlier search's late answer was never shown.
        assertFalse(RunningBackend.runUntil(5, () -> visibleModules(list).size() != 1));
        assertEquals("MOVIES", title(visibleModules(list).get(0)));
    }

    @Test
    public void theGamesPageCountsTheDaysLeftInTheMonth() {
        modulesOf("/");
        main.showContentFragment("/mobile-games");
        TextView[] days = new TextView[1];
        await(() -> NavigationManager.getCurrentFragment() instanceof ContentPageFragment && NavigationManager.getCurrentFragment().getView() != null
                && (days[0] = NavigationManager.getCurrentFragment().getView().findViewById(R.id.days_to_download)) != null && days[0].length() > 0);
        Calendar cal = Calendar.getInstance();
        // The expected text is the month's last day minus today; on the 12th of a 30-day month it
        // is "18 Days".
        assertEquals((cal.getActualMaximum(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH)) + " Days", days[0].getText().toString());
    }

    /**
     * Runs with a 360 by 640 dp xxhdpi configuration; the wait is the only check, timing out
     * unless onboardingImage gets a drawable and a nonzero height.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theGamesPageShowsANewUserItsOnboardingPicture() {
        modulesOf("/");
        main.showContentFragment("/mobile-games");
        ImageView[] picture = new ImageView[1];
        await(() -> NavigationManager.getCurrentFragment() instanceof ContentPageFragment && NavigationManager.getCurrentFragment().getView() != null
                && (picture[0] = NavigationManager.getCurrentFragment().getView().findViewById(R.id.onboardingImage)) != null
                && picture[0].getDrawable() != null && picture[0].getHeight() > 0);
    }

    @Test
    public void theHeadersSearchBarSearchesWhatIsTypedKeepsItsQueryBackFromAResultAndClosingItLeavesSearchWhichItsButtonOpensAgain() {
        modulesOf("/");
        // The header's searchButton opens search here; pressed again later while search is open,
        // it closes it.
        main.findViewById(R.id.searchButton).performClick();
        await(() -> NavigationManager.getCurrentFragment() instanceof SearchFragment && NavigationManager.getCurrentFragment().getView() != null);
        SearchFragment search = (SearchFragment) NavigationManager.getCurrentFragment();
        EditText query = main.findViewById(R.id.searchText);
        query.setText("lantern");
        // IME_ACTION_SEARCH acts as the keyboard's search key, submitting the typed query.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView[] results = new RecyclerView[1];
        await(() -> search.getSearchResults() == 1 && "lantern".equals(search.getQuery()) && (results[0] = search.getView().findViewById(R.id.module_grid)) != null
                && results[0].getChildCount() == 1);

        // Opens the single result; modulesOf then waits for the film's page before back is
        // pressed.
        results[0].getChildAt(0).performClick();
        modulesOf("/movie/m1");
        main.onBackPressed();

        // The same SearchFragment instance must be current again, checked by identity.
        await(() -> NavigationManager.getCurrentFragment() == search && search.getView() != null);
        assertEquals("lantern", query.getText().toString());
        // The search button still closes the bar and leaves search.
        main.findViewById(R.id.searchButton).performClick();
        await(() -> !(NavigationManager.getCurrentFragment() instanceof SearchFragment));

        // Its row slid back where it started: the search button lies within the screen and opens search again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View button = main.findViewById(R.id.searchButton);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // The message prints the button's x and width if it lies outside the screen.
        assertTrue(at[0] + " + " + button.getWidth(), at[0] >= 0 && at[0] + button.getWidth() <= main.getWindow().getDecorView().getWidth());
        button.performClick();
        await(() -> NavigationManager.getCurrentFragment() instanceof SearchFragment);
    }
}
