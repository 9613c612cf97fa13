/*
 * Builds the detail header for a single content item. On bind it takes the module's first item and
 * starts an asynchronous recent-activity lookup. It then fills in a logo, album cover or plain
 * title, the play, favourite, download and more-info buttons, a row of metadata labels, and
 * horizontal padding taken from the content layer's alignment. A show is first swapped for a built
 * first episode, so the request asks for that show's latest episode; when the reply arrives it
 * replaces the item and redraws the episode labels. The view also serves as the download button's
 * status listener and writes queued, paused, progress and completion text into a status label.
 */
package com.evtetec.disneylife.views.controls.rendering;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.VolleySingleton;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.utils.ImageAPIHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.views.controls.CollectibleToggle;
import com.evtetec.disneylife.views.controls.DownloadButton;
import com.evtetec.disneylife.views.controls.FavouriteButton;
import com.evtetec.horizonhttp.datamodel.EventResponseModel;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.RecentActivityResponseModel;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.BookItemModel;
import com.evtetec.horizonhttp.datamodel.items.BookLocalizationModel;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;
import com.evtetec.horizonhttp.datamodel.items.MovieItemModel;
import com.evtetec.horizonhttp.datamodel.items.ShowItemModel;
import com.evtetec.horizonhttp.datamodel.items.ShowSeasonModel;
import com.evtetec.horizonhttp.datamodel.multiplane.ContentLayerItemModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.List;

public class ContentDetailModuleView extends BaseRenderingModuleView implements DownloadButton.DownloadButtonStatus {

    private static final String TAG = ContentDetailModuleView.class.getSimpleName();
    /**
     * Number of recent-activity entries requested when looking up a show's latest episode.
     */
    private static final int SHOW_LIMIT = 1;

    private LinearLayout _container;
    private NetworkImageView _img;
    private TextView _title;
    private TextView _epTitle;
    private LinearLayout _info;

    private CollectibleToggle _play;
    private FavouriteButton _fav;
    private DownloadButton _download;
    private TextView _downloadStatus;
    private CollectibleToggle _moreInfo;

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    /**
     * Field initializers run in declaration order, so this relies on horizonApp being set above
     * it; the active profile's id from this manager keys both recent-activity requests.
     */
    AuthManager authManager = horizonApp.getAuthManager();

    /**
     * The item being shown. It can be replaced during bind by setEpisodeItem and later by the
     * recent-episode reply, and each click listener reads it at click time, not at bind time.
     */
    private BaseItemModel _item;

    public ContentDetailModuleView(Context context) {
        super(context);
        
    }

    public ContentDetailModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }

    public ContentDetailModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
    }

    public ContentDetailModuleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        
    }

    @Override
    public String getModuleName() {
        return TAG;
    }

    @Override
    protected void onBind(){
        super.onBind();

        // A null item list and an empty one both hide the view and skip the rest of the binding.
        if (_module.getItems() == null || _module.getItems().size() == 0) {
            hideView();
            return;
        }

        _play.setStyle(true);
        _fav.setStyle(false);
        _moreInfo.setStyle(false);
        _download.setStyle(false);

        // Only the first item is shown; any further items in the list are ignored.
        _item = _module.getItems().get(0);

        // query recent activity
        if (_item instanceof ShowItemModel) {
            // start from the first episode, then look up the most recent one
           setEpisodeItem(_item);
            // Must run after setEpisodeItem, because it relies on _item being an EpisodeItemModel.
            // That makes it request the episode type, a limit of 1 and the show id; a show kept
            // for want of an episode uses the module's defaults.
            queryRecentEpisodeActivity();
        }
        else {
            // For items that are not shows, the reply later sets the stored playback position on
            // _item; it can arrive after the rest of this method has run.
            queryRecentItemActivity();
        }

        // After this check, _item is used without any further null checks.
        if (_item == null) {
            return;
        }
        // For a show that has episodes, the handler receives the built first episode rather than
        // the show itself.
        _handleModuleActions.setDetailItem(_item);

        // Image / Title
        if (!StringUtils.isEmpty(_module.getLogoImage())) {
            // get width we want to use
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            float heroWidthPercent = getResources().getInteger(R.integer.detail_logo_width_percent) / 100f;
            int heroWidth = (int)(screenWidth * heroWidthPercent);

            String imageUrl = ImageAPIHelper.resizeImageUrl(_module.getLogoImage(), heroWidth);
            _img.setImageUrl(imageUrl, VolleySingleton.getInstance().getImageLoader());
            _title.setVisibility(View.GONE);
        }
        else if (_item.getModuleContentType() == ModuleContentType.Album && !StringUtils.isEmpty(_item.getThumbnail())) {
            // Album
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenHeight = displayMetrics.heightPixels;
            float heroHeightPercent = getResources().getInteger(R.integer.detail_album_height_percent) / 100f;
            int heroHeight = (int)(screenHeight * heroHeightPercent);

            String imageUrl = ImageAPIHelper.resizeImageUrl(_item.getThumbnail(), heroHeight);
            _img.setDefaultImageResId(R.drawable.image_default);
            _img.setImageUrl(imageUrl, VolleySingleton.getInstance().getImageLoader());
            _img.setMinimumHeight(heroHeight);
            _title.setText(_item.getName());
        }
        else {
            _title.setText(_item.getName());
            _img.setVisibility(View.GONE);

        }

        // Play button
        _play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watch is tracked on every tap, before the play action runs.
                horizonApp.getAnalyticsManager().trackWatchNow(_item);
                onPlay();
            }
        });

        // fav button
        if (_item instanceof AlbumItemModel || _item instanceof EpisodeItemModel){
            // hide fav item for Album, Episode
            _fav.setVisibility(View.GONE);

        }
        else {
            _fav.updateToggle(horizonApp.getAuthManager().isFavorite(_item.getId()));
            _fav.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The favourite state is read from the auth manager at click time, not
                    // captured at bind time, and the toggle is flipped before the handler is
                    // called.
                    boolean favorite = horizonApp.getAuthManager().isFavorite(_item.getId());
                    _fav.updateToggle(!favorite);
                    _handleModuleActions.onFavourite(_item);
                    Log.i(TAG, "Favorited item: " + _item.getName() + " favorited: " + !favorite);
                    horizonApp.getAnalyticsManager().trackFavouriteToggled(_item, !favorite);
                }
            });
        }

        // download button

        // remove download button for Episode/Series
        if (_item instanceof EpisodeItemModel || _item instanceof ShowItemModel){
            // hide download button
            _download.setVisibility(View.GONE);

        }
        else{
            // This view is passed as the status listener, so the set…State methods below receive
            // the button's updates.
            _download.init(_item, this, null, false);
        }

        // more info
        if (_item.getModuleContentType() != ModuleContentType.Album) {
            _moreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _handleModuleActions.onMoreInfo(_item);
                }
            });
        }
        else{
            // hide more info button on album
            _moreInfo.setVisibility(View.GONE);
        }

        // The row is cleared before any labels are added, so a rebind does not stack the previous
        // item's labels.
        _info.removeAllViews();
        // Albums, shows kept as ShowItemModel, and any other type get no metadata row.
        if (_item instanceof MovieItemModel) {
            // movie item
            loadMovieInfo();
        }
        else if (_item instanceof BookItemModel) {
            loadBookInfo();
        }
        else if (_item instanceof EpisodeItemModel) {
            loadShowInfo();
        }

        // check for a content layer alignment
        // albums are not aligned
        // no need to align anything if the xAlignment is 0.5 (center)
        ContentLayerItemModel cl = _handleModuleActions.getContentLayer();
        if (cl != null && cl.xAlignment != null) {

            if (_item.getModuleContentType() != ModuleContentType.Album) {

                // An alignment above 0.5 adds left padding equal to the remaining share of the
                // screen width; for example, 0.75 on a 1080-pixel screen gives 0.25 × 1080 = 270
                // pixels. An alignment below 0.5 adds right padding equal to the alignment itself,
                // so 0.2 gives 216 pixels. At exactly 0.5 the padding is not changed.
                if (cl.xAlignment != 0.5) {
                    if (cl.xAlignment > 0.5) {
                        float percent = (1f - cl.xAlignment);
                        float screenWidth = getResources().getDisplayMetrics().widthPixels;
                        float xOffset = (screenWidth * percent);

                        int xOffsetInt = Math.round(xOffset);
                        _container.setPadding(xOffsetInt, 0,  0, 0);
                    } else {
                        float screenWidth = getResources().getDisplayMetrics().widthPixels;
                        float xOffset = (screenWidth * cl.xAlignment);
                        int xOffsetInt = Math.round(xOffset);
                        _container.setPadding(0,0, xOffsetInt, 0);

                    }
                }
            }
        }
    }

    /**
     * Replaces _item with season 1, episode 1 of the show at position 0, using the first episode
     * id of the first season plus the show's id, name, path, description and type. A show with
     * no season, or whose first season has no episode id, is kept as it is.
     */
    private void setEpisodeItem(BaseItemModel item) {

        EpisodeItemModel ep = new EpisodeItemModel();
        List<ShowSeasonModel> seasons = ((ShowItemModel)item).getSeasons();
        // The conditions short-circuit in order, so get(0) is never called on a null or empty
        // list.
        if (seasons == null || seasons.isEmpty() || seasons.get(0).getEpisodes() == null || seasons.get(0).getEpisodes().isEmpty()) {
            return;
        }

        List<String> episodeList = seasons.get(0).getEpisodes();
        ep.setId(episodeList.get(0));
        ep.setCurrentPosition(0);
        // queryRecentEpisodeActivity later sends this show id to narrow the recent-activity
        // request to this show.
        ep.setShowId(item.getId());
        ep.setName(item.getName());
        ep.setSeasonNumber(1);
        ep.setEpisodeNumber(1);
        ep.setContentPath(item.getContentPath());
        ep.setShowName(item.getName());
        ep.setDescription(item.getDescription());
        ep.setType(item.getType());
        _item = ep;
    }

    /**
     * Query Recent Activity - non-show items
     */
    private void queryRecentItemActivity() {
        Log.d(TAG, "queryRecentItemActivity");

        if (_item == null) {
            return;
        }

        // An item with no id sends no request.
        if (StringUtils.isEmpty(_item.getId())) {
            return;
        }

        // The request is keyed by the active profile's id and the item's id, and the reply changes
        // only the playback position, not anything already drawn.
        horizonApp.getHttpClient().getRecentEventData(authManager.getActiveProfile().getId(), _item.getId(), new Response.Listener<EventResponseModel>() {
            @Override
            public void onResponse(EventResponseModel response) {
                if (response == null) {
                    return;
                }
                Log.d(TAG, "Success queryRecentItemActivity response: " + response);
                // The position is written to whatever _item holds when the reply arrives.
                if (_item != null) {
                    _item.setCurrentPosition(response.getCurrentPosition());
                }

            }
        }, new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError error) {
                // Errors are only logged, and the item keeps the position it already had.
                Log.d(TAG, "Failed to receive RecentActivity Content, error: " + error);
                if (error != null && error.getError() != null) {
                    Log.e(TAG, "RecentActivity error", error.getError());
                }
            }
        });
    }

    /**
     * Query Recent Activity - Show (just Episode)
     */
    private void queryRecentEpisodeActivity() {
        Log.d(TAG, "queryRecentEpisodeActivity");

        if (_item == null) {
            return;
        }

        if (StringUtils.isEmpty(_item.getId())) {
            return;
        }

        int limit = _module.getLimit();
        String moduleType = _module.getModuleContentTypeString();
        // For items other than episodes, showID stays null, so the request is not narrowed to a
        // single show.
        String showID = null;
        if (_item instanceof EpisodeItemModel){
            moduleType = ModuleContentType.Episode.getName().toLowerCase();
            limit = SHOW_LIMIT;
            showID = ((EpisodeItemModel)_item).getShowId();
        }

        horizonApp.getHttpClient().getRecentActivity(authManager.getActiveProfile().getId(), limit, moduleType, showID, new Response.Listener<RecentActivityResponseModel>() {
            @Override
            public void onResponse(RecentActivityResponseModel response) {

                // A null reply, a null list and an empty list all leave the built first episode in
                // place.
                if (response == null){
                    return;
                }

                List<BaseItemModel> items = response.getItems();
                if (items == null) {
                    return;
                }

                if (items.size() == 0) {
                    return;
                }

                EpisodeItemModel episode;
                // Only an episode at the head of the list is used. Only the episode labels are
                // redrawn here, but the play and more-info listeners read _item at click time, so
                // they act on the new episode.
                if (items.get(0) instanceof EpisodeItemModel) {
                    episode = (EpisodeItemModel) items.get(0);
                    Log.d(TAG, "Success RecentActivity Episode name: " + episode.getName());

                    _item = episode;
                    loadShowInfo();
                }

            }
        }, new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError error) {
                Log.d(TAG, "Failed to receive RecentActivity Content, error: " + error);
                if (error != null && error.getError() != null) {
                    Log.e(TAG, "getRecentActivity error", error.getError());
                }
            }
        });
    }



    private void onPlay() {
        // A null item is only logged, so the handler is never asked to play nothing.
        if (_item != null) {
            Log.i(TAG, "onPlay item: " + _item.getName());
            _handleModuleActions.onPlay(_item);
        }
        else{
            Log.d(TAG, "onPlay, item is null");
        }
    }

    @Override
    public void onFinishInflate(){
        super.onFinishInflate();

        _container = (LinearLayout) findViewById(R.id.detail_container);
        _img = (NetworkImageView) findViewById(R.id.detail_img);
        _title = (TextView) findViewById(R.id.detail_title);
        _epTitle = (TextView) findViewById(R.id.detail_episode_title);

        _play = (CollectibleToggle) findViewById(R.id.detail_play);
        _fav = (FavouriteButton) findViewById(R.id.detail_fav);

        _download = (DownloadButton) findViewById(R.id.detail_download);
        _downloadStatus = (TextView)findViewById(R.id.detail_downloadstatus);

        _moreInfo = (CollectibleToggle) findViewById(R.id.detail_moreinfo);

        _info = (LinearLayout) findViewById(R.id.info);
    }

    /**
     * Adds rating, release year and length, with separators between them; the length in seconds is
     * formatted by Utils.secondsToString. Values are added without an emptiness check, so both
     * separators always appear.
     */
    private void loadMovieInfo() {
        _info.removeAllViews();
        MovieItemModel movie = (MovieItemModel) _item;

        String rating = movie.getRating();
        addInfo(rating);
        addSeperator();

        String year = movie.getReleaseYear();
        addInfo(year);
        addSeperator();

        String lengthLabel = Utils.secondsToString(movie.getLength());
        addInfo(lengthLabel);
    }

    /**
     * _item must be an EpisodeItemModel, or the cast throws ClassCastException. This runs during
     * bind and again from the recent-episode reply, and clearing the row first keeps the two calls
     * from stacking labels. Season 2, for example, formats the localized season pattern with "2"
     * as its argument.
     */
    private void loadShowInfo() {
        _info.removeAllViews();
        _epTitle.setVisibility(VISIBLE);
        EpisodeItemModel episode = (EpisodeItemModel)_item;
        String title = episode.getName();
        _epTitle.setText(title);

        int season = ((EpisodeItemModel) _item).getSeasonNumber();
        int episodeNumber = ((EpisodeItemModel) _item).getEpisodeNumber();

        String label = String.format(MessageHelper.getLocalizedString(getResources().getString(R.string.detailSeason)), Integer.toString(season));
        addInfo(label);

        addSeperator();

        label = String.format(MessageHelper.getLocalizedString(getResources().getString(R.string.detailEpisode)), Integer.toString(episodeNumber));
        addInfo(label);

    }

    /**
     * Returns null for a null book or for a null or empty author list; otherwise it joins the
     * names with a comma and a space, so two authors A and B give "A, B".
     */
    private String getAuthorsText(BookLocalizationModel book) {

        if (book == null) {
            return null;
        }

        List<String> authors = book.getAuthors();
        if (authors == null) {
            return null;
        }

        if (authors.size() == 0) {
            return null;
        }

        return TextUtils.join(", ", book.getAuthors());
    }

    /**
     * When no localized content is found, the row stays empty. Authors and their separator are
     * skipped when there are none, and the reading level falls back to the localized all-levels
     * text. The page count is the number, a space, then the localized word, so 32 with a word of
     * "pages" gives "32 pages".
     */
    private void loadBookInfo() {
        _info.removeAllViews();
        BookItemModel book = (BookItemModel) _item;
        BookLocalizationModel bookData = Utils.getLocalizedBookContent(book);
        if (bookData == null) {
            return;
        }

        // Authors
        String authorsText = getAuthorsText(bookData);
        if (!StringUtils.isEmpty(authorsText)) {
            addInfo(authorsText);
            addSeperator();
        }

        // reading level
        String allLevels = MessageHelper.getLocalizedString(getResources().getString(R.string.allLevels));
        String readingLevelText = allLevels;
        if (!StringUtils.isEmpty(bookData.getReadingLevel())) {
            readingLevelText = bookData.getReadingLevel();
        }
        addInfo(readingLevelText);
        addSeperator();

        // page count
        String pagesText = MessageHelper.getLocalizedString(getResources().getString(R.string.pages));
        addInfo(bookData.getPageCount() + " " + pagesText);
    }

    /**
     * Each separator is its own TextView with padded bar text, styled the same as the labels.
     */
    private void addSeperator() {
        TextView sep = new TextView(getContext());
        sep.setText("   |   ");
        sep.setTextAppearance(getContext(), R.style.horizonBodySmall);

        _info.addView(sep);
    }

    /**
     * Appends one label to the end of the info row, so the order of the calls is the order shown
     * on screen.
     */
    private void addInfo(String s){
        TextView textView = new TextView(getContext());
        textView.setText(s);
        textView.setTextAppearance(getContext(), R.style.horizonBodySmall);

        _info.addView(textView);
    }

    // for DownloadButton callbacks
    public void setDownloadingState(String progress){
        if (_downloadStatus != null){
            _downloadStatus.setText(progress);
        }
    }
    public void setQueuedState(){
        if (_downloadStatus != null){
            _downloadStatus.setText(MessageHelper.getLocalizedString(getResources().getString(R.string.detailDownloadQueued)));
        }
    }
    public void setPausedState(){
        if (_downloadStatus != null) {
            _downloadStatus.setText(MessageHelper.getLocalizedString(getResources().getString(R.string.detailDownloadPaused)));
        }
    }

    public void setDownloadedState(){
        if (_downloadStatus != null) {
            _downloadStatus.setText(MessageHelper.getLocalizedString(getResources().getString(R.string.detailDownloadComplete)));
        }
    }

    public void setNotDownloadedState(){
        if (_downloadStatus != null) {
            // The not-downloaded state clears the status text instead of hiding the label.
            _downloadStatus.setText("");
        }
    }
}
