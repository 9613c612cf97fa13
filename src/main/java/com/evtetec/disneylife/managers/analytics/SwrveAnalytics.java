/*
 * Sends the app's user-activity analytics to Swrve, either as named events through a SwrveManager
 * wrapper or as user-property updates on the Swrve SDK. The constructor takes the app singleton
 * and its HorizonSwrveManager, and init must run before any track method because it creates the
 * SwrveManager every other call goes through. init also caches device details, and signinProfile
 * caches hashed identity strings. newConsumptionTracker copies both into a ConsumptionTracker,
 * sends it as a "consumption_tracking" action and keeps it as the current activity, which
 * trackContentProgress reads. The remaining methods build small string-keyed maps from item models
 * or arguments and log them under the constant event and key names declared in the nested classes.
 */
package com.evtetec.disneylife.managers.analytics;

import android.app.Application;
import android.content.Context;

import com.melrenix.swrvemanager.SwrveManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.BookItemModel;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;
import com.evtetec.horizonhttp.datamodel.items.FavouritesItemModel;
import com.evtetec.horizonhttp.datamodel.items.GameItemModel;
import com.evtetec.horizonhttp.datamodel.items.LiveItemModel;
import com.evtetec.horizonhttp.datamodel.items.MovieItemModel;
import com.evtetec.horizonhttp.datamodel.items.SongItemModel;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;
import com.swrve.sdk.SwrveSDK;
import com.swrve.sdk.config.SwrveConfig;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

/*
 * Class to send Horizon analytics to Swrve
 */
public class SwrveAnalytics implements IAnalyticsSystem {

    private final static String TAG = "SwrveAnalytics";

    // Swrve analytics on Everest specific keys
    private final class EverestKey {
        /**
         * Payload keys for consumption and progress records. ConsumptionID and ConsumptionId hold
         * the same string, so either one writes the same map entry.
         */
        private static final String HashedDeviceId = "h_device_id";
        private static final String HashedProfileId = "h_profile_id";
        private static final String HashedGuestId = "h_guest_id";
        private static final String ConsumptionType = "consumption_type";
        private static final String ConsumptionID = "consumption_id";
        private static final String ContentId = "content_id";
        private static final String SourceSlug = "source_slug";
        private static final String SourceId = "source_id";
        private static final String DeviceType = "device_type";
        private static final String Country = "country";
        private static final String TzOffset = "tz_offset";
        private static final String DeviceModel = "device_model";
        private static final String DevicePlatform = "device_platform";
        private static final String StartPos = "start_pos";
        private static final String Length = "length";
        private static final String Timestamp = "timestamp";
        private static final String ProgressType = "progress_type";
        private static final String Pos = "pos";
        private static final String Percent = "percent";
        private static final String ConsumptionId = "consumption_id";
    }

    // General Swrve analytics keys
    private final class Key {
        /**
         * Keys for user-property updates and media event payloads; each value here is sent to
         * Swrve exactly as written.
         */
        private static final String UserLogin = "user_login";
        private static final String WifiOnly = "wify_only";
        private static final String LimitDeviceSpace = "limit device space";
        private static final String PinActivated = "pin_activated";
        private static final String deviceConnected = "device_connected";
        private static final String latestBirthday = "latest_birthday";
        protected static final String UserMarket = "user_market";
        private static final String profileNumber = "profile_number";
        private final static String latestGender = "latest_gender";
        private static final String CharacterName = "character_name";

        private static final String MessageContent = "message_content";

        private static final String CoreId = "core_ID";
        private static final String ContentType = "content_type";
        private static final String Title = "title";
        private static final String ShowName = "show_name";
        private static final String AlbumName = "album_name";
        private static final String AgeRating = "age_rating";
        private static final String Favorite = "favourite";
    }

    // General swrve events
    private final class Event {
        /**
         * Event names passed to logGenericAction or SwrveSDK.event; the dotted strings are the
         * names that appear in Swrve.
         */
        private static final String SigninSuccess = "login.success";
        private static final String OptInButtonYes = "optin_button_yes";
        private static final String SignupSuccess = "signup.success";
        private static final String SEARCH = "search";
        private static final String SEARCH_NORESULT = "search.no_results";
        private static final String LIVETV = "livetv";
        private static final String HOMEPAGE_ACTIVE = "homepage.active";
        private static final String HOMEPAGE_COLLECTION = "homepage.collection";
        private static final String BOOKS_HOME = "books.home";
        private static final String BOOKS_READ = "books.read";
        private static final String BOOKS_DETAIL = "books.detail";
        private static final String BOOKS_ALL = "books.all";
        private static final String BOOKS_AUDIO = "books.audio";
        private static final String MOVIES_HOME = "movies.home";
        private static final String TVSHOWS_HOME = "tvshows.home";
        private static final String MUSIC_HOME = "music.home";
        private static final String MOVIES_ALL = "movies.all";
        private static final String TVSHOWS_ALL = "tvshows.all";
        private static final String TVSHOWS_DETAIL = "tvshows.detail";
        private static final String TVSHOWS_WATCHNOW = "tvshows.watchnow";
        private static final String ProfileCreate = "subprofile.create";
        private static final String CARDMEMBER_VISIT = "cardmember.visit";
        private static final String CAST = "cast";
        private static final String LIVETV_CHANNEL = "livetv.channel";
        private static final String InboxVisit = "inbox.visit";
        private static final String InboxOpenMessage = "inbox.open_message";

        private static final String DownloadedVideo = "downloaded_video";

        private static final String MediaAny = "media.any";
        private static final String Mediabooks = "media.books";
        private static final String MediaGames = "media.games";
        private static final String MediaMovies = "media.movies";
        private static final String MediaMusic = "media.music";
        private static final String MediaShows = "media.shows";

        private static final String HOMEPAGE_GUEST = "homepage.guest";
        private static final String ViewFavorites = "view_favorites";
        private static final String MEDIA_ANY_COMPLETED = "media_any.completed";

        private static final String HOMEPAGE_WATCHTODAY = "homepage.watchtoday";
        private static final String BRAND_PAGE_VISIT = "brand_page_visit";
        private static final String MOVIES_DETAIL = "movies.detail";
        private static final String MOVIES_COMEDY = "movies.allcomedy";
        private static final String MOVIES_ADVENTURE = "movies.alladventure";
        private static final String MOVIES_DOCUMENTARY = "movies.alldocumentary";
        private static final String MOVIES_RECENTLYADDED = "movies.recentlyadded";
        private static final String PARENTAL_CONTROLS = "parentalcontrols";
        private static final String PLAYER_LANGUAGE_CHANGE = "player.languagechange";
        private static final String MUSIC_ALLALBUMS = "music.allalbums";
        private static final String MUSIC_SOUNDTRACKS = "music.soundtracks";
        private static final String MUSIC_VIDEO = "music.video";
        private static final String MUSIC_COMPILATION = "music.compilation";
        private static final String MUSIC_POPSTAR = "music.popstars";
        private static final String MUSIC_DETAIL = "music.detail";
        private static final String MUSIC_SONGSANDSTARS = "music.songsandstars";
    }

    // Event progress types
    public final class ProgressType {
        /**
         * Allowed values for trackContentProgress's progressType argument; nothing in
         * trackContentProgress checks the argument against them.
         */
        public static final String Play = "play";
        public static final String Pause = "pause";
        public static final String Stop = "stop";
        public static final String Progress = "progress";
        public static final String ScrubTo = "scrub_to";
        public static final String ScrubFrom = "scrub_from";
    }

    // Data kept for a consumption activity, sent when the activity starts.
    public final class ConsumptionTracker {
        /**
         * The identity and device fields are copied from the outer instance when
         * newConsumptionTracker runs, so a tracker keeps the values from that moment even if
         * signinProfile or init runs again later.
         */
        String hashedProfileId;
        String hashedDeviceId;
        String hashedGuestId;
        String consumptionType;
        String consumptionId;
        String contentId;
        String sourceSlug;
        String sourceId;
        String deviceType;
        String deviceModel;
        String devicePlatform;
        String deviceOS;
        String deviceCountry;
        /**
         * Whole hours, truncated from the SDK's offset in seconds as computed in init.
         */
        int tzOffsetHours;
        /**
         * Minute-precision UTC string from generateTimestamp_8601, taken when the tracker is
         * created.
         */
        String timestamp;
        /**
         * Length and start position come straight from the caller's second-based arguments and are
         * not checked for range.
         */
        int length;
        int startPos;
    }
    // Horizon convenience for swrve
    private HorizonAppBase horizonApp;
    private HorizonSwrveManager swrveManager;

    /**
     * Created in init; every logGenericAction and getSDK().userUpdate call goes through this
     * instance, so it must be set before any track method runs.
     */
    private SwrveManager _dcpiSwrveManager;

    /**
     * Lowercase hex SHA-256 digests set by signinProfile; they stay null until it succeeds, and
     * trackers built before that carry nulls.
     */
    private String _hashedProfileId;
    private String _hashedDeviceId;
    private String _hashedGuestId;
    private String _deviceType;
    private String _deviceModel;
    private String _devicePlatform;
    private String _deviceOS;
    private String _deviceCountry;
    /**
     * Offset from UTC in whole hours, derived in init; it stays 0 if init fails before that step.
     */
    private int _tzOffsetHours;

    // Consumption activity currently being tracked
    private ConsumptionTracker _currentActivity;

    /**
     * Takes the app singleton and its Swrve helper eagerly, so the HorizonAppBase instance must
     * already exist when this object is built.
     */
    public SwrveAnalytics() {
        // Get Horizon specific stuff
        horizonApp = HorizonAppBase.getInstance();
        this.swrveManager = horizonApp.getSwrveManager();
    }

    @Override
    public void init(Context application) {
        // Any failure (cast, JSON lookup or number parse) is caught and logged as a whole; fields
        // set before the failing step keep their values and the rest keep their defaults.
        try {
            SwrveConfig config = horizonApp.getSwrveConfig();

            // The Context must really be an Application, because it is cast without a check; any
            // other Context throws ClassCastException, which the catch below logs.
            _dcpiSwrveManager = SwrveManager.createInstance((Application) application);
            _dcpiSwrveManager.setIsAmazon(horizonApp.getBuildConfigIsAmazon());
            // Keys come from the app's HorizonSwrveManager and the config from the app base; this
            // has to happen before getDeviceInfo is read below.
            _dcpiSwrveManager.initWithAnalyticsKeySecretAndConfig(swrveManager.getClientId(), swrveManager.getClientSec(), config);

            JSONObject deviceInfo = SwrveSDK.getDeviceInfo();
            _deviceType = horizonApp.getDeviceType();
            _devicePlatform = horizonApp.getDeviceOS();
            _deviceModel = deviceInfo.getString("swrve.device_name");
            // Joins OS name and version with one space into a single string.
            _deviceOS = deviceInfo.getString("swrve.os")+ " " +deviceInfo.getString("swrve.os_version");
            _deviceCountry = deviceInfo.getString("swrve.device_region");
            // Seconds to hours by integer division, which truncates toward zero: 19800 gives 5 and
            // -12600 gives -3.
            _tzOffsetHours = Integer.parseInt(deviceInfo.getString("swrve.utc_offset_seconds")) / 60 / 60;
        } catch (Exception e) {
            Log.e(TAG, "Could not initialize the Swrve SDK", e);
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }


    /**
     * Maps 0–9 to the characters '0'–'9' and 10–15 to 'a'–'f'; for example, 11 gives 11 + 'a' - 10
     * = 'b'. Input outside 0–15 is not checked.
     */
    private int encodeNibbleToHex(int nibble) {
        if (nibble < 10) {
            return nibble + '0';
        } else {
            return nibble + 'a' - 10;
        }
    }

    /**
     * Writes two lowercase hex characters per byte, high nibble first, so a 32-byte SHA-256 digest
     * becomes 64 characters.
     */
    private String encodeBytesToHex(byte[] inputBytes) {
        StringBuilder output = new StringBuilder(inputBytes.length * 2);
        for (byte inputByte : inputBytes) {
            // The mask removes the sign extension of the shift: byte 0xA5 (-91) shifts to -6, and
            // & 0xF leaves 0xA, so the pair is "a5".
            int inputNibbleHigh = (inputByte >> 4) & 0xF;
            int inputNibbleLow = inputByte & 0xF;
            output.append((char) encodeNibbleToHex(inputNibbleHigh));
            output.append((char) encodeNibbleToHex(inputNibbleLow));
        }
        return output.toString();
    }

    /*
     * When Profile Is Selected
     */
    public void signinProfile(String deviceId, String guestId, String profileId) {
        // A single MessageDigest is reused for all three inputs; digest(byte[]) resets it after
        // each call, so each hash covers only its own input.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A null deviceId, guestId or profileId throws NullPointerException, which the catch
            // below does not handle. If any step fails, none of the three fields is updated,
            // because the assignments come after all three digests.
            byte[] genHashedDeviceId = digest.digest(deviceId.getBytes("UTF_8"));
            byte[] genHashedGuestId = digest.digest(guestId.getBytes("UTF_8"));
            byte[] genHashedProfiledId = digest.digest(profileId.getBytes("UTF_8"));
            this._hashedDeviceId = encodeBytesToHex(genHashedDeviceId);
            this._hashedGuestId = encodeBytesToHex(genHashedGuestId);
            this._hashedProfileId = encodeBytesToHex(genHashedProfiledId);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Log.e(TAG, "Error creating SHA256: "+e.toString());
        }
    }

    /**
     * Builds a new formatter on each call and formats the current time in UTC.
     */
    private String generateTimestamp_8601() {
        // ISO8601 timestamp in UTC
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // Precision stops at minutes, with no seconds; the literal 'Z' marks UTC because the zone
        // is forced to UTC on the next line.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
        df.setTimeZone(tz);

        return df.format(new Date());
    }

    /*
     * Consumption Activity
     */
    public void newConsumptionTracker(String contentId, String contentSource, String contentType, int contentLengthSec, int startTimeSec) {
        // Uses whatever device and identity fields init and signinProfile have already set; any
        // field still null goes into the tracker as null.
        ConsumptionTracker consumptionActivity = new ConsumptionTracker();

        consumptionActivity.deviceModel = _deviceModel;
        consumptionActivity.deviceType = _deviceType;
        consumptionActivity.devicePlatform = _devicePlatform;
        consumptionActivity.deviceModel = _deviceModel;
        consumptionActivity.deviceOS = _deviceOS;
        consumptionActivity.deviceCountry = _deviceCountry;
        consumptionActivity.tzOffsetHours = _tzOffsetHours;
        consumptionActivity.hashedProfileId = _hashedProfileId;
        consumptionActivity.hashedDeviceId = _hashedDeviceId;
        consumptionActivity.hashedGuestId = _hashedGuestId;

        consumptionActivity.contentId = contentId;
        consumptionActivity.sourceSlug = contentSource;
        consumptionActivity.consumptionType = contentType;

        // A fresh random UUID per activity; trackContentProgress sends it back as consumption_id
        // to link progress records to this start record.
        consumptionActivity.consumptionId = UUID.randomUUID().toString();
        consumptionActivity.timestamp = generateTimestamp_8601();
        consumptionActivity.length = contentLengthSec;
        consumptionActivity.startPos = startTimeSec;

        // The record is sent first and only then becomes the current activity, so if sending
        // throws, _currentActivity keeps the previous tracker.
        trackConsumptionActivity(consumptionActivity);
        _currentActivity = consumptionActivity;
    }

    /**
     * Copies every tracker field into a map under EverestKey names and logs it as one
     * "consumption_tracking" action. deviceOS is not copied, and sourceId is sent as whatever the
     * tracker holds.
     */
    public void trackConsumptionActivity(ConsumptionTracker consumptionActivity) {
        HashMap<String, Object> conActivityValues = new HashMap<String, Object>();

        // Standard consumption activity keys
        conActivityValues.put(EverestKey.DeviceModel, consumptionActivity.deviceModel);
        conActivityValues.put(EverestKey.DeviceType, consumptionActivity.deviceType);
        conActivityValues.put(EverestKey.HashedProfileId, consumptionActivity.hashedProfileId);
        conActivityValues.put(EverestKey.HashedDeviceId, consumptionActivity.hashedDeviceId);
        conActivityValues.put(EverestKey.HashedGuestId, consumptionActivity.hashedGuestId);
        conActivityValues.put(EverestKey.Country, consumptionActivity.deviceCountry);
        // The int fields are autoboxed to Integer in the Object-valued map.
        conActivityValues.put(EverestKey.TzOffset, consumptionActivity.tzOffsetHours);
        conActivityValues.put(EverestKey.Timestamp, consumptionActivity.timestamp);
        conActivityValues.put(EverestKey.DevicePlatform, consumptionActivity.devicePlatform);
        conActivityValues.put(EverestKey.ConsumptionId, consumptionActivity.consumptionId);
        conActivityValues.put(EverestKey.ConsumptionType, consumptionActivity.consumptionType);
        conActivityValues.put(EverestKey.ContentId, consumptionActivity.contentId);
        conActivityValues.put(EverestKey.Length, consumptionActivity.length);
        conActivityValues.put(EverestKey.StartPos, consumptionActivity.startPos);
        conActivityValues.put(EverestKey.SourceId, consumptionActivity.sourceId);
        conActivityValues.put(EverestKey.SourceSlug, consumptionActivity.sourceSlug);

        _dcpiSwrveManager.logGenericAction("consumption_tracking", conActivityValues);
    }

    // progressType is one of the values in the ProgressType class above
    public void trackContentProgress(int position, float percentComplete, String progressType) {
        // Reads _currentActivity without a null check, so newConsumptionTracker must have run
        // first or this throws NullPointerException.
        String timestamp = generateTimestamp_8601();

        HashMap<String, Object> progressTrackingValues = new HashMap<String, Object>();
        progressTrackingValues.put(EverestKey.ConsumptionID, _currentActivity.consumptionId);
        progressTrackingValues.put(EverestKey.ProgressType, progressType);
        progressTrackingValues.put(EverestKey.Pos, position);
        progressTrackingValues.put(EverestKey.Percent, percentComplete);
        progressTrackingValues.put(EverestKey.Timestamp, timestamp);
    }

    /**
     * Always writes all six keys, including null values, so payloads built here have the same key
     * set whether or not a show or album applies.
     */
    private HashMap<String, Object> createMediaPayload(String coreId, String title, String contentType, String showName, String albumName, String ageRating){
        HashMap<String, Object> payload = new HashMap<>();
        payload.put(Key.CoreId, coreId);
        payload.put(Key.Title, title);
        payload.put(Key.ContentType, contentType);
        payload.put(Key.ShowName, showName);
        payload.put(Key.AlbumName, albumName);
        payload.put(Key.AgeRating, ageRating);
        return payload;
    }

    /**
     * Logs one type-specific media event and then media.any. Songs send getAlbumId under the
     * album_name key, episodes send their show name, and other values stay null.
     */
    public void trackPlayStart(BaseItemModel baseItemModel){
        String contentType = baseItemModel.getType();
        String title =  baseItemModel.getName();
        String coreId = baseItemModel.getId();
        String ageRating = baseItemModel.getRating();
        String showName = null;
        String albumName = null;

        // The checks are exclusive and run in order; a type that matches none (a live item, for
        // example) gets only the media.any event below.
        if(baseItemModel instanceof MovieItemModel){
            trackMediaMovies(coreId, title, contentType, showName, albumName, ageRating);
        }else if(baseItemModel instanceof BookItemModel){
            trackMediaBooks(coreId, title, contentType, showName, albumName, ageRating);
        }else if(baseItemModel instanceof EpisodeItemModel){
            showName = ((EpisodeItemModel) baseItemModel).getShowName();
            trackMediaShows(coreId, title, contentType, showName, albumName, ageRating);
        }else if(baseItemModel instanceof SongItemModel){
            albumName = ((SongItemModel) baseItemModel).getAlbumId();
            trackMediaMusic(coreId, title, contentType, showName, albumName, ageRating);
        }else if(baseItemModel instanceof GameItemModel){
            trackMediaGames(coreId, title, contentType, showName, albumName, ageRating);
        }

        // Runs for every item, so a movie play produces two events: media.movies, then media.any.
        trackMediaAny(coreId, title, contentType, showName, albumName, ageRating);
    }

    /**
     * Live items send nothing. Other items send media_any.completed, built by hand instead of with
     * createMediaPayload.
     */
    public void trackPlayback70Percent(BaseItemModel baseItemModel, String positionInMillis){
        boolean isLive = baseItemModel instanceof LiveItemModel;
        if(!isLive){
            HashMap <String, Object> mediaContentInfoValue = new HashMap<>();
            mediaContentInfoValue.put(Key.CoreId, baseItemModel.getId());
            mediaContentInfoValue.put(Key.ContentType, baseItemModel.getType());
            String title =  baseItemModel.getName();
            mediaContentInfoValue.put(Key.Title, title);

            // album_name and show_name are added only for songs and episodes; for other types
            // those keys are absent from the map instead of present with null.
            if(baseItemModel instanceof SongItemModel){
                mediaContentInfoValue.put(Key.AlbumName,((SongItemModel) baseItemModel).getAlbumId());
            }
            if(baseItemModel instanceof EpisodeItemModel){
                mediaContentInfoValue.put(Key.ShowName,((EpisodeItemModel) baseItemModel).getShowName());
            }

            mediaContentInfoValue.put(Key.AgeRating,baseItemModel.getRating());

            _dcpiSwrveManager.logGenericAction(Event.MEDIA_ANY_COMPLETED, mediaContentInfoValue);
        }
    }

    /**
     * Uses the same six-key payload as the media events, under the downloaded_video name.
     */
    public void trackDownloadedVideo(String coreId, String title, String contentType, String showName, String albumName, String ageRating){
        HashMap<String, Object> payload = createMediaPayload(coreId, title, contentType, showName, albumName, ageRating);
        _dcpiSwrveManager.logGenericAction(Event.DownloadedVideo, payload);
    }

    public void trackMessageOpen(String messageContent) {
        HashMap<String, Object> payload = new HashMap<>();
        payload.put(Key.MessageContent, messageContent);
        _dcpiSwrveManager.logGenericAction(Event.InboxOpenMessage, payload);
    }

    public void trackInboxPageNav() {
        // Sends the event name alone, with no payload map.
        _dcpiSwrveManager.logGenericAction(Event.InboxVisit);
    }

    /**
     * Sets the user_login property to the string "true" before logging the sign-in event;
     * trackAccountLogout sets "false" and logs no event.
     */
    public void trackAccountLogin(){
        HashMap<String, String> payload = new HashMap<>();
        payload.put(Key.UserLogin, Boolean.TRUE.toString());

        _dcpiSwrveManager.getSDK().userUpdate(payload);
        _dcpiSwrveManager.logGenericAction(Event.SigninSuccess);
    }

    public void trackAccountLogout(){
        HashMap<String, String> payload = new HashMap<>();
        payload.put(Key.UserLogin, Boolean.FALSE.toString());
        _dcpiSwrveManager.getSDK().userUpdate(payload);
    }

    /**
     * Sends the same map twice: once through the static SwrveSDK entry point and once through the
     * SwrveManager's SDK instance.
     */
    public void trackUserMarket(String userMarket){
        Map<String, String> payload = new HashMap<>();
        payload.put(Key.UserMarket, userMarket);
        SwrveSDK.userUpdate(payload);
        _dcpiSwrveManager.getSDK().userUpdate(payload);
    }

    public void trackSignUpConfirmation(){
        _dcpiSwrveManager.logGenericAction(Event.SignupSuccess);
    }

    public void trackMediaAny(String coreId, String title, String contentType, String showName, String albumName, String ageRating){
        HashMap<String, Object> payload = createMediaPayload(coreId, title, contentType, showName, albumName, ageRating);
        _dcpiSwrveManager.logGenericAction(Event.MediaAny, payload);
    }

    public void trackMediaBooks(
            String coreId, String title, String contentType, String showName, String albumName, String ageRating){
        HashMap<String, Object> payload = createMediaPayload(coreId, title, contentType, showName, albumName, ageRating);
        _dcpiSwrveManager.logGenericAction(Event.Mediabooks, payload);
    }

    public void trackMediaGames(String coreId, String title, String contentType, String showName, String albumName, String ageRating){
        HashMap<String, Object> payload = createMediaPayload(coreId, title, contentType, showName, albumName, ageRating);
        _dcpiSwrveManager.logGenericAction(Event.MediaGames, payload);
    }

    public void trackMediaMovies(String coreId, String title, String contentType, String showName, String albumName, String ageRating){
        HashMap<String, Object> payload = createMediaPayload(coreId, title, contentType, showName, albumName, ageRating);
        _dcpiSwrveManager.logGenericAction(Event.MediaMovies, payload);
    }

    public void trackMediaMusic(String coreId, String title, String contentType, String showName, String albumName, String ageRating){
        HashMap<String, Object> payload = createMediaPayload(coreId, title, contentType, showName, albumName, ageRating);
        _dcpiSwrveManager.logGenericAction(Event.MediaMusic, payload);
    }

    public void trackMediaShows(String coreId, String title, String contentType, String showName, String albumName, String ageRating){
        HashMap<String, Object> payload = createMediaPayload(coreId, title, contentType, showName, albumName, ageRating);
        _dcpiSwrveManager.logGenericAction(Event.MediaShows, payload);
    }

    public void trackFavouriteTabSelect() {
        _dcpiSwrveManager.logGenericAction(Event.ViewFavorites);
    }

    public void trackProfileCreateConfirmAction() {
        _dcpiSwrveManager.logGenericAction(Event.ProfileCreate);
    }

    /**
     * Goes straight to the static SwrveSDK event call, not through _dcpiSwrveManager like the
     * other events.
     */
    public void trackPushNotificationsOptIn(){
        SwrveSDK.event(Event.OptInButtonYes);
    }

    /**
     * User properties are strings, so the boolean is sent as "true" or "false".
     */
    public void trackDeviceSettingsWifiToggled(boolean isChecked) {
        HashMap<String, String> payload = new HashMap<>();
        payload.put(Key.WifiOnly, String.valueOf(isChecked));
        _dcpiSwrveManager.getSDK().userUpdate(payload);
    }

    /**
     * The gigabyte count is sent as its decimal string, for example 16 gives "16", under a key
     * that contains spaces.
     */
    public void trackDeviceSettingsLimitDeviceSpace(long numGB) {
        HashMap<String, String> payload = new HashMap<>();
        payload.put(Key.LimitDeviceSpace, String.valueOf(numGB));
        _dcpiSwrveManager.getSDK().userUpdate(payload);
    }

    public void trackCardMemberVisit() {
        _dcpiSwrveManager.logGenericAction(Event.CARDMEMBER_VISIT);
    }

    public void trackCasting() {
        _dcpiSwrveManager.logGenericAction(Event.CAST);
    }

    /**
     * Uses the literal key "search", not a Key constant; the raw query text is sent as given.
     */
    public void trackSearchTriggered(String query){
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("search", query);
        _dcpiSwrveManager.logGenericAction(Event.SEARCH, payload);
    }

    public void trackSearchNoResult(String query){
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("search", query);
        _dcpiSwrveManager.logGenericAction(Event.SEARCH_NORESULT, payload);
    }

    public void trackLiveTv(){
        _dcpiSwrveManager.logGenericAction(Event.LIVETV);
    }

    public void trackLiveTVChannel(String channelName){
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("channel_name", channelName);
        _dcpiSwrveManager.logGenericAction(Event.LIVETV_CHANNEL, payload);
    }

    public void trackHomePageActive(){
        _dcpiSwrveManager.logGenericAction(Event.HOMEPAGE_ACTIVE);
    }

    /**
     * The title must match a case exactly (case-sensitive, "tv shows" with a space); null or any
     * other title sends nothing.
     */
    public void trackSliderItemClicked(String title){
        if(title != null){
            switch (title){
                case "livetv":
                    trackLiveTv();
                    break;
                case "movies":
                    trackHomePageMovies();
                    break;
                case "tv shows":
                    trackHomePageTVShows();
                    break;
                case "music":
                    trackHomePageMusic();
                    break;
                case "parentalcontrols":
                    trackParentalControls();
                    break;
            }
        }
    }

    /**
     * Uses substring matches instead of exact ones, so a name containing both phrases fires both
     * events, and matching is case-sensitive.
     */
    public void trackSliderItemAction(BaseItemModel baseItemModel) {
        if (baseItemModel != null && baseItemModel.getName() != null) {
            String title = baseItemModel.getName();

            if (title.contains("collection")) {
                trackHomePageCollection(title);
            }

            if (title.contains("all tv box sets")) {
                trackAllTVBoxSets();
            }
        }
    }

    /**
     * Sends the whole item name as the title, not just the matched word.
     */
    public void trackHomePageCollection(String title){
        HashMap<String, Object> payload = new HashMap<>();
        payload.put(Key.Title, title);
        _dcpiSwrveManager.logGenericAction(Event.HOMEPAGE_COLLECTION, payload);
    }

    public void trackHomePageMovies(){
        _dcpiSwrveManager.logGenericAction(Event.MOVIES_HOME);
    }

    public void trackHomePageTVShows(){
        _dcpiSwrveManager.logGenericAction(Event.TVSHOWS_HOME);
    }

    public void trackHomePageMusic(){
        _dcpiSwrveManager.logGenericAction(Event.MUSIC_HOME);
    }

    /**
     * Sends only id, type and name; the item must be non-null.
     */
    public void trackBookRead(BaseItemModel baseItemModel){
        HashMap<String, Object> payload = new HashMap<>();
        payload.put(Key.CoreId, baseItemModel.getId());
        payload.put(Key.ContentType, baseItemModel.getType());

        String title =  baseItemModel.getName();
        payload.put(Key.Title, title);

        _dcpiSwrveManager.logGenericAction(Event.BOOKS_READ, payload);
    }

    public void trackBookDetails(String coreId, String title, String contentType){
        HashMap<String, Object> payload = new HashMap<>();
        payload.put(Key.CoreId, coreId);
        payload.put(Key.ContentType, contentType);
        payload.put(Key.Title, title);
        _dcpiSwrveManager.logGenericAction(Event.BOOKS_DETAIL, payload);
    }

    public void trackMovieDetails(String coreId, String title, String contentType){
        HashMap<String, Object> payload = new HashMap<>();
        payload.put(Key.CoreId, coreId);
        payload.put(Key.ContentType, contentType);
        payload.put(Key.Title, title);
        _dcpiSwrveManager.logGenericAction(Event.MOVIES_DETAIL, payload);
    }

    public void trackBookCollections(){
        _dcpiSwrveManager.logGenericAction(Event.BOOKS_ALL);
    }

    public void trackMoviesCollections(){
        _dcpiSwrveManager.logGenericAction(Event.MOVIES_ALL);
    }

    public void trackAllAdventureMoviesCollection(){
        _dcpiSwrveManager.logGenericAction(Event.MOVIES_ADVENTURE);
    }

    public void trackAllComedyMoviesCollection(){
        _dcpiSwrveManager.logGenericAction(Event.MOVIES_COMEDY);
    }

    public void trackAllDocumentaryMoviesCollection(){
        _dcpiSwrveManager.logGenericAction(Event.MOVIES_DOCUMENTARY);
    }

    public void trackAllRecentlyAddedMoviesCollection(){
        _dcpiSwrveManager.logGenericAction(Event.MOVIES_RECENTLYADDED);
    }

    public void trackBookAudio(){
        _dcpiSwrveManager.logGenericAction(Event.BOOKS_AUDIO);
    }

    /**
     * Logs the same movies.home event as trackHomePageMovies, so Swrve cannot tell the two calls
     * apart.
     */
    public void trackAllMovies(){
        _dcpiSwrveManager.logGenericAction(Event.MOVIES_HOME);
    }

    public void trackAllTVBoxSets(){
        _dcpiSwrveManager.logGenericAction(Event.TVSHOWS_ALL);
    }

    /**
     * Only episodes produce an event; null and every other item type return without sending.
     */
    public void trackWatchNow(BaseItemModel baseItemModel){
        if(baseItemModel == null){
            return;
        }

        if(baseItemModel instanceof EpisodeItemModel){
            HashMap<String, Object> payload = new HashMap<>();
            payload.put(Key.CoreId, baseItemModel.getId());
            _dcpiSwrveManager.logGenericAction(Event.TVSHOWS_WATCHNOW, payload);
        }
    }

    public void trackPinActivated(boolean isChecked){
        HashMap<String, String> payload = new HashMap<>();
        payload.put(Key.PinActivated, String.valueOf(isChecked));
        _dcpiSwrveManager.getSDK().userUpdate(payload);
    }

    /**
     * Filters on the item's module content type, not its class, and sends that type's name as
     * content_type instead of getType.
     */
    public void trackTVShowDetails(BaseItemModel baseItemModel){
        if(baseItemModel == null){
            return;
        }
        ModuleContentType moduleContentType = baseItemModel.getModuleContentType();

        if(moduleContentType == ModuleContentType.Show){
            HashMap<String, Object> payload = new HashMap<>();
            payload.put(Key.CoreId, baseItemModel.getId());
            payload.put(Key.ContentType, baseItemModel.getModuleContentType().getName());
            _dcpiSwrveManager.logGenericAction(Event.TVSHOWS_DETAIL, payload);
        }
    }

    /**
     * A null count sends nothing; otherwise the count goes out as a decimal string under
     * device_connected.
     */
    public void trackRegisterDevice(Integer registerDeviceCount){
        if(registerDeviceCount == null){
            return;
        }
        HashMap<String, String> payload = new HashMap<>();
        payload.put(Key.deviceConnected, String.valueOf(registerDeviceCount));
        _dcpiSwrveManager.getSDK().userUpdate(payload);
    }

    /**
     * Sends birthday and gender as user properties; a null profile returns without sending.
     */
    public void trackProfileCreateFinalized(ProfileModel profileModel){
        if(profileModel == null){
            return;
        }
        HashMap<String, String> payload = new HashMap<>();

        try {
            // The birthday must look like "yyyy-MM-dd'T'HH:mm:ss" with no zone; it is read in the
            // device's default time zone.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK);
            Date parsed = fmt.parse(profileModel.getBirthday());
            // Sends Date.toString output, not the original string, so the property's format
            // depends on the device's default time zone.
            payload.put(Key.latestBirthday, parsed.toString());
        } catch (ParseException e) {
            // On a parse failure the birthday key is left out, but the gender below is still sent.
            Log.e(TAG, e.getLocalizedMessage());
        }
        payload.put(Key.latestGender, profileModel.getGender());
        _dcpiSwrveManager.getSDK().userUpdate(payload);
    }

    public void trackFavorite(){
        // Asynchronous: the property update happens in the listener when AuthManager delivers the
        // list, not before this method returns.
        horizonApp.getAuthManager().getFavoritesContent(new AuthManager.FavoritesContentListener() {
            @Override
            public void onFavoritesContent(List<FavouritesItemModel> favoritesItemModels) {
                HashMap<String, String> payload = new HashMap<>();
                // Sends the number of favourites as a string, for example 3 items gives "3".
                payload.put(Key.Favorite, String.valueOf(favoritesItemModels.size()));
                _dcpiSwrveManager.getSDK().userUpdate(payload);
            }
        });
    }

    /**
     * The profile number is sent as-is, with no range check.
     */
    public void trackProfileLogin(int profileNumber){
        HashMap<String, String> payload = new HashMap<>();
        payload.put(Key.profileNumber, String.valueOf(profileNumber));
        _dcpiSwrveManager.getSDK().userUpdate(payload);
    }

    /**
     * A null market returns early; otherwise this sets the same user_market property as
     * trackUserMarket, but only through the manager's SDK instance.
     */
    public void trackSignUpSuccess(String userMarket){
        if(userMarket == null) return;
        HashMap<String, String> payload = new HashMap<>();
        payload.put(Key.UserMarket, String.valueOf(userMarket));
        _dcpiSwrveManager.getSDK().userUpdate(payload);
    }

    /**
     * Reachable only through trackSliderItemClicked's "parentalcontrols" case, because it is
     * private.
     */
    private void trackParentalControls() {
        _dcpiSwrveManager.logGenericAction(Event.PARENTAL_CONTROLS);
    }

    public void trackPlayerLanguageChange() {
        _dcpiSwrveManager.logGenericAction(Event.PLAYER_LANGUAGE_CHANGE);
    }

    public void trackMusicAllAlbums(){
        _dcpiSwrveManager.logGenericAction(Event.MUSIC_ALLALBUMS);
    }

    public void trackMusicSoundTracks(){
        _dcpiSwrveManager.logGenericAction(Event.MUSIC_SOUNDTRACKS);
    }

    public void trackMusicCompilation(){
        _dcpiSwrveManager.logGenericAction(Event.MUSIC_COMPILATION);
    }

    public void trackMusicPopStars(){
        _dcpiSwrveManager.logGenericAction(Event.MUSIC_POPSTAR);
    }

    public void trackMusicSongsAndStars(){
        _dcpiSwrveManager.logGenericAction(Event.MUSIC_SONGSANDSTARS);
    }

    public void trackMusicVideo(){
        _dcpiSwrveManager.logGenericAction(Event.MUSIC_VIDEO);
    }

    /**
     * Same three-key payload as trackBookDetails and trackMovieDetails, sent under music.detail.
     */
    public void trackMusicDetail(String coreId, String title, String contentType){
        HashMap<String, Object> payload = new HashMap<>();
        payload.put(Key.CoreId, coreId);
        payload.put(Key.ContentType, contentType);
        payload.put(Key.Title, title);
        _dcpiSwrveManager.logGenericAction(Event.MUSIC_DETAIL, payload);
    }
}
