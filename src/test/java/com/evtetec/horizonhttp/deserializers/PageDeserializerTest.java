/*
 * Checks that the shared Gson from ParserHelper turns page JSON into typed models. One page with a
 * mixed module and a multiplane module is parsed. Each element is cast to the class its "type" or
 * "layer_type" should select and then read through that class's getters, so a wrong mapping fails
 * as a ClassCastException or as a wrong value. A second test covers how the errors array of a
 * GraphQL response maps onto error codes.
 */
package com.evtetec.horizonhttp.deserializers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evtetec.horizonhttp.ParserHelper;
import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;
import com.evtetec.horizonhttp.datamodel.GraphQlErrorCode;
import com.evtetec.horizonhttp.datamodel.items.AlbumItemModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.BookItemModel;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;
import com.evtetec.horizonhttp.datamodel.items.HeroItemModel;
import com.evtetec.horizonhttp.datamodel.items.ListItemModel;
import com.evtetec.horizonhttp.datamodel.items.ShowItemModel;
import com.evtetec.horizonhttp.datamodel.items.SongItemModel;
import com.evtetec.horizonhttp.datamodel.modules.HorizonPage;
import com.evtetec.horizonhttp.datamodel.multiplane.ColorLayerItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.GradientLayerItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.ImageLayerItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.LayerItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.MultiplaneItemModel;
import com.evtetec.horizonhttp.datamodel.multiplane.ParticleLayerItemModel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageDeserializerTest {

    /**
     * Items are listed in the order the first test indexes them: 0 is the hero and 7 is the
     * unknown type, followed by one multiplane template holding four layers (image, gradient,
     * particle and audio). Each object carries only the fields its assertion reads.
     */
    private static final String PAGE = "{\"id\":\"home\",\"name\":\"Home\",\"items\":["
            + "{\"type\":\"mixed\",\"items\":["
            + "{\"type\":\"hero\",\"title\":\"Big\",\"content\":{\"content_path\":\"/movies/big\"}},"
            + "{\"type\":\"episode\",\"id\":\"e1\",\"show_id\":\"s1\",\"season_number\":2,\"episode_number\":5,\"length\":1320},"
            + "{\"type\":\"recordingobject\",\"id\":\"t1\",\"artists\":[\"A\",\"B\"],\"track_number\":3},"
            + "{\"type\":\"book\",\"localizations\":[{\"locale_name\":\"en\",\"media\":\"http://x/b/book.epub\"}]},"
            + "{\"type\":\"list\",\"page_type\":\"album\",\"songs\":[{\"id\":\"t2\"}]},"
            + "{\"type\":\"list\",\"page_type\":\"series\",\"seasons\":[{\"episodes\":[\"e1\",\"e2\"]}]},"
            + "{\"type\":\"list\",\"items\":[{\"type\":\"episode\",\"id\":\"e3\"}]},"
            + "{\"type\":\"unheard-of\",\"id\":\"u1\",\"current_position\":12.5}]},"
            + "{\"type\":\"multiplane\",\"items\":[{\"type\":\"multiplane_template\",\"layers\":["
            + "{\"layer_type\":\"image\",\"image_url\":\"http://x/i.png\",\"aspect_ratio\":\"1.5\"},"
            + "{\"layer_type\":\"gradient\",\"colors\":[\"#000000\",\"#ffffff\"]},"
            + "{\"layer_type\":\"particle\",\"emitter_shape\":\"circle\",\"cells\":[{}]},"
            + "{\"layer_type\":\"audio\",\"name\":\"theme\"}]}]}]}";

    @Test
    public void aPageTurnsIntoModulesWithTheModelOfEachItemAndLayerType() {
        HorizonPage page = ParserHelper.getGson().fromJson(PAGE, HorizonPage.class);

        // Module 0 is the mixed one, and its items keep the JSON order, so index i matches the
        // i-th object above.
        List<BaseItemModel> items = page.getItems().get(0).getItems();
        // The hero's content path comes from its nested content object, and its title is read back
        // as the name.
        assertEquals("/movies/big", items.get(0).getContentPath());
        assertEquals("Big", ((HeroItemModel) items.get(0)).getName());
        EpisodeItemModel episode = (EpisodeItemModel) items.get(1);
        assertEquals("s1", episode.getShowId());
        // The expected text fits length in seconds: 1320 / 60 = 22 minutes, after season 2 and
        // episode 5.
        assertEquals("S2, E5 | 22min", episode.getSeasonEpisodeRunningTime());
        // A "recordingobject" becomes a song whose artist names are joined with a comma and a
        // space.
        assertEquals("A, B", ((SongItemModel) items.get(2)).getArtistNames());
        // The file name is expected to be the last path segment of the localization's media URL.
        assertEquals("book.epub", ((BookItemModel) items.get(3)).getFilename());
        // A list is told apart by page_type: album yields an album with its songs, series yields a
        // show with its seasons, and no page_type yields a plain list whose own items are typed
        // again.
        assertEquals("t2", ((AlbumItemModel) items.get(4)).getSongs().get(0).getId());
        assertEquals("e2", ((ShowItemModel) items.get(5)).getSeasons().get(0).getEpisodes().get(1));
        assertTrue(((ListItemModel) items.get(6)).getItems().get(0) instanceof EpisodeItemModel);
        // An unheard-of type falls back to the base class itself rather than a subclass, and it
        // still keeps common fields such as current_position.
        assertSame(BaseItemModel.class, items.get(7).getClass());
        assertEquals(12.5, items.get(7).getCurrentPosition(), 0);

        List<LayerItemModel> layers = ((MultiplaneItemModel) page.getItems().get(1).getItems().get(0)).getLayers();
        // aspect_ratio arrives as the string "1.5" but is read as the float 1.5.
        assertEquals(1.5f, ((ImageLayerItemModel) layers.get(0)).getAspect().getFloat(), 0);
        assertEquals("#ffffff", ((GradientLayerItemModel) layers.get(1)).getColors().get(1));
        // An empty cell object still counts as one cell.
        assertEquals(1, ((ParticleLayerItemModel) layers.get(2)).getCells().size());
        // The audio layer must not be taken for a color layer, and its name must survive.
        assertFalse(layers.get(3) instanceof ColorLayerItemModel);
        assertEquals("theme", layers.get(3).getName());
    }

    @Test
    public void graphQlErrorCodesMapToTheirConstantsAndAnEmptyListIsNoError() {
        // Code 2004 is expected to map to the device-limit constant, while 8000, which has no
        // matching constant, maps to UNKNOWN.
        GraphQlBaseResponseModel known = ParserHelper.getGson().fromJson(
                "{\"errors\":[{\"message\":\"m\",\"code\":2004}]}", GraphQlBaseResponseModel.class);
        assertEquals(GraphQlErrorCode.DEVICE_MAX_DEVICE_REACHED, known.getError().getErrorCodeNumber());
        GraphQlBaseResponseModel unlisted = ParserHelper.getGson().fromJson(
                "{\"errors\":[{\"code\":8000}]}", GraphQlBaseResponseModel.class);
        assertEquals(GraphQlErrorCode.UNKNOWN, unlisted.getError().getErrorCodeNumber());
        // An empty errors array means no error, and a response without an errors key leaves the
        // list null rather than empty.
        assertFalse(ParserHelper.getGson().fromJson("{\"errors\":[]}", GraphQlBaseResponseModel.class).hasErrors());
        assertNull(ParserHelper.getGson().fromJson("{\"data\":{}}", GraphQlBaseResponseModel.class).getErrors());
    }
}
