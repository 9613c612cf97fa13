/*
 * Walks the tags and segments of HLS playlists and builds key extensions, each identified by a key
 * id plus an IV string and carrying decoded header data, an IV, a method, a uri, a source type and
 * the segments it covers. Header and init tags are stored first in protectedHeaders by key id. A
 * later key tag looks up its header to fill the extension's key data and then becomes
 * currentExtension. onSegment assigns each following segment to currentExtension with a computed
 * segment number, skipping any clear-text run. A key tag needs an earlier onUrl call and an
 * earlier header for its id, because the uri is the last recorded URL and the key data comes from
 * the stored header.
 */
package com.obmelia.drmagent.v2.internal.keyextensions;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.manifest.MediaSegment;
import com.obmelia.drmagent.v2.internal.hls.AbstractPlaylistVisitor;
import com.obmelia.drmagent.v2.internal.hls.AttributeParser;
import com.obmelia.drmagent.v2.internal.hls.HlsPlaylist2;
import com.obmelia.drmagent.v2.utils.Base64;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tokenizes the responses of the key extensions location, and prepares a list of extensions together with the segments they're related to.
 */
public final class KeyExtensionsParserCallback extends AbstractPlaylistVisitor {
   /**
    * Extensions in creation order. Lookups scan it for an id equal to key id plus IV, so a
    * repeated pair reuses the first match instead of adding a new entry.
    */
   private List<KeyExtension> keyExtensions = new ArrayList<KeyExtension>();
   /**
    * Raw header tag text by key id. The first header for an id is kept, and later ones with the
    * same id are only logged. For the Base64 header tag, only the text after the colon is stored.
    */
   private Map<String, String> protectedHeaders = new HashMap<String, String>();
   /**
    * The extension that following segments are added to. It is null until a key tag completes, so
    * segments before that are recorded nowhere.
    */
   private KeyExtension currentExtension = null;
   /**
    * Every URL passed to onUrl, in order. Key tags read only the last entry.
    */
   private List<String> segmentUrls = new ArrayList<String>();
   private static final String LOG_TAG = "KeyExtensionsParserCallback";

   /**
    * Fallback id for KRYPTON init and key tags that have no ID, and the fixed id for the Base64
    * header tag.
    */
   private final String DEFAULT_KEY_ID = "00000000-0000-0000-0000-000000000000";
   /**
    * Upcoming segments still to skip. It is set by the CLEAR-TEXT tag and counted down in
    * onSegment.
    */
   private int clearTextSegments = 0;
   /**
    * Segments seen since the last key tag, counted whether or not they were assigned to an
    * extension.
    */
   private int segmentIndex = 0;
   /**
    * reset() calls since the last URL, playlist or key tag. It is used as an offset when numbering
    * segments.
    */
   private int segmentsSinceKey = 0;

   /**
    * Holds the VERSION tag value. The KRYPTON-KEY branch compares it against "2.0".
    */
   private String kryptonVersion;
   private final List<String> supportedVersions = Arrays.asList("2.0");
   private boolean kryptonVersionSeen = false;

   /**
    * Records the URL so the next key tag can use it as its uri, and restarts the reset() offset
    * for the new source.
    */
   @Override
   public final void onUrl(final URL url, final int streamIndex) {
      segmentsSinceKey = 0;

      segmentUrls.add(url.toString());
      super.onUrl(url, streamIndex);
   }

   @Override
   public final void onPlaylist(final HlsPlaylist2 aPlaylist) {
      // A new playlist clears the reset() offset before the superclass handles it.
      segmentsSinceKey = 0;

      super.onPlaylist(aPlaylist);
   }

   /**
    * Counts each reset as one more offset step and does not call the superclass. The offset shifts
    * the numbers computed in onSegment.
    */
   @Override
   public final void reset() {
      ++segmentsSinceKey;
   }

   /**
    * Adds the segment to currentExtension unless it falls in a clear-text run. segmentIndex
    * advances in every case, so skipped segments still use up positions.
    */
   @Override
   public final void onSegment(final MediaSegment aSegment) {
      if (clearTextSegments != 0) {
         --clearTextSegments;
      } else if (currentExtension != null) {
         // With a default IV, the number is the segment's own number minus the offset: number 105
         // with two resets gives 103. Otherwise it is the position since the key tag plus the
         // offset: the third segment (index 2) after one reset gives 3.
         if (currentExtension.defaultIv) {
            // faking segment numbers will allow using default IVs
            final int theoreticalSegmentNumber = aSegment.getSegmentNumber() - segmentsSinceKey;
            currentExtension.addSegmentUrl(segmentKey(aSegment), theoreticalSegmentNumber);
         } else {
            final int theoreticalSegmentNumber = segmentIndex + segmentsSinceKey;
            currentExtension.addSegmentUrl(segmentKey(aSegment), theoreticalSegmentNumber);
         }
      }

      ++segmentIndex;
      super.onSegment(aSegment);
   }

   private static String segmentKey(final MediaSegment aSegment) {
      if (aSegment.hasByteRange()) {
         return aSegment.getBaseUrl().toString() + "@" + aSegment.getByteRangeStart();
      }

      return aSegment.getBaseUrl().toString();
   }

   /**
    * Dispatches on the tag prefix and passes unhandled tags to the superclass. Any Exception
    * raised in a handled branch is logged and rethrown as a MEDIA_DESCRIPTOR_PARSE_ERROR. A
    * missing key id or header only logs and returns, leaving currentExtension unchanged.
    */
   @Override
   public final void onTag(final String aValue) {
      try {
         final String keyId;
         String currentIv;

         // Both prefix spellings are stored by their KID so that a later KEY tag with the same KID
         // can find the header.
         if (aValue.startsWith("#EXT-X-CISCO-PROT-HEADER") || aValue.startsWith("#EXT-CISCO-PROT-HEADER")) {
            final Map<String, HlsPlaylist2.Attribute> attributes = HlsPlaylist2.parseAttributes(aValue);
            this.normalizeInitAttributes(attributes, false);
            final HlsPlaylist2.Attribute kidAttribute = attributes.get("KID");

            // save header by keyId
            if (kidAttribute != null) {
               if (this.protectedHeaders.containsKey(kidAttribute.value)) {
                  DRMAgentLogger.w(LOG_TAG, "Found another protected header with key id: " + kidAttribute);
               } else {
                  this.protectedHeaders.put(kidAttribute.value, aValue);
               }
            } else {
               DRMAgentLogger.w(LOG_TAG, "No KID attribute found in attributes: " + attributes);
            }
         } else if (aValue.startsWith("#EXT-X-CISCO-KEY") || aValue.startsWith("#EXT-CISCO-X-KEY")) {
            // Key tags restart segment numbering, so positions are counted from the segment after
            // this tag.
            final Map<String, HlsPlaylist2.Attribute> attributes = HlsPlaylist2.parseAttributes(aValue);
            this.segmentIndex = 0;
            this.segmentsSinceKey = 0;

            this.normalizeKeyAttributes(attributes, false);

            // extract id
            keyId = extractKeyId(attributes);

            // The key id comes from a KID attribute or from a KID parameter in the URI query.
            // Without one, the tag is skipped.
            if (keyId != null) {
               // extract iv
               currentIv = AttributeParser.getStringOrDefault(attributes, "IV", null);

               boolean defaultIv = false;

               // With no IV, 32 zero hex digits are used and defaultIv is set. onSegment then
               // numbers segments by their own segment numbers.
               if (currentIv == null) {
                  // setting default IV
                  currentIv = "0x00000000000000000000000000000000";
                  defaultIv = true;
               }

               // An extension that already has this key id and IV string is reused. Its key data,
               // method and uri are kept, and only its IV, source and defaultIv are updated.
               final KeyExtension keyExtension = getOrCreateExtension(keyId, currentIv);
               keyExtension.defaultIv = defaultIv;

               // create a key-extension with this attributes
               if (keyExtension != null) {
                  if (keyExtension.keyData == null) {
                     // There's no key Data so we need to get the header
                     DRMAgentLogger.v(LOG_TAG, "No header available for " + keyId + "/" + currentIv + ", will be adding one");
                     final String drmHeader = this.protectedHeaders.get(keyId);

                     if (drmHeader != null) {
                        final Map<String, HlsPlaylist2.Attribute> drmAttributes = HlsPlaylist2.parseAttributes(drmHeader);

                        // Key data is the Base64-decoded DRM attribute of the stored header. The
                        // method comes from this key tag's METHOD attribute, defaulting to
                        // AES-128-CTR.
                        keyExtension.keyData = Base64.decode(AttributeParser.getRequiredString(drmAttributes, "DRM"));
                        keyExtension.method = AttributeParser.getStringOrDefault(attributes, "METHOD", "AES-128-CTR");
                        keyExtension.uri = this.segmentUrls.get(this.segmentUrls.size() - 1);
                     } else {
                        DRMAgentLogger.e(LOG_TAG, "No corresponding DRM header found for: " + keyId);
                        return;
                     }
                  }

                  keyExtension.iv = toIvBytes(currentIv);
                  keyExtension.source = KeyExtensionManager.ExtensionType.CISCO;
                  this.currentExtension = keyExtension;

                  if (DRMAgentLogger.isLoggableV()) {
                     keyExtension.attributes.entrySet().toArray();
                  }
               } else {
                  DRMAgentLogger.e(LOG_TAG, "Suddenly no key extension created for: " + keyId);
                  return;
               }
            } else {
               DRMAgentLogger.w(LOG_TAG, "No KID attribute found in attributes: " + attributes);
               return;
            }
         } else if (aValue.startsWith("#EXT-X-KRYPTON-VERSION")) {
            // For "#EXT-X-KRYPTON-VERSION:2.0" the value is "2.0". Any value not in
            // supportedVersions is rejected, and the rejection is rewrapped by the catch below.
            kryptonVersion = valueAfterColon(aValue);

            if (!supportedVersions.contains(kryptonVersion)) {
               throw new DRMAgentException("Not supported version of KRYPTON found (" + aValue +
                                           "); supported versions: " + supportedVersions + ".",
                                           DRMError.UNEXPECTED_CONTENT_ERROR);
            }

            kryptonVersionSeen = true;
         } else if (aValue.startsWith("#EXT-X-KRYPTON-INIT")) {
            // Init tags are stored by their ID. Without an ID, the tag fills the default-id slot
            // only when that slot is still empty, so the first id-less init tag wins.
            final Map<String, HlsPlaylist2.Attribute> attributes = HlsPlaylist2.parseAttributes(aValue);
            this.normalizeInitAttributes(attributes, true);
            final HlsPlaylist2.Attribute idAttribute = attributes.get("ID");

            // save header by keyId or the default header id
            if (idAttribute != null) {
               if (this.protectedHeaders.containsKey(idAttribute.value)) {
                  DRMAgentLogger.w(LOG_TAG, "Found another protected header with key id: " + idAttribute);
               } else {
                  this.protectedHeaders.put(idAttribute.value, aValue);
               }
            } else {
               DRMAgentLogger.w(LOG_TAG, "No ID attribute found for init tag in attributes: " + attributes + " will use default.");

               // Save as id the default header id only if not defined yet
               if (!this.protectedHeaders.containsKey(this.DEFAULT_KEY_ID)) {
                  this.protectedHeaders.put(this.DEFAULT_KEY_ID, aValue);
               }
            }
         } else if (aValue.startsWith("#EXT-X-KRYPTON-KEY")) {
            // Like the other key branch, this resets segment numbering. Here the IV is required
            // and a missing ID falls back to the default id.
            final Map<String, HlsPlaylist2.Attribute> attributes = HlsPlaylist2.parseAttributes(aValue);
            this.segmentIndex = 0;
            this.segmentsSinceKey = 0;

            this.normalizeKeyAttributes(attributes, true);

            // extract iv
            currentIv = AttributeParser.getRequiredString(attributes, "IV");

            if (currentIv == null) {
               DRMAgentLogger.w(LOG_TAG, "No IV attribute found in attributes: " + attributes);
               DRMAgentLogger.e(LOG_TAG, "Error while parsing entry - no IV found for: " + attributes + " for entry: " + aValue);
               throw new DRMAgentException("Error while parsing entry: " + aValue, DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
            }

            // Version 2.0 rejects an IV whose last 16 hex digits (8 bytes) are zero. kryptonVersion is
            // only set by a KRYPTON-VERSION tag, so that tag must come before any KRYPTON-KEY tag,
            // or this call fails and is reported as a parse error.
            if (this.kryptonVersion.equals("2.0") && currentIv.endsWith("0000000000000000")) {
               throw new DRMAgentException(
                  "8-bytes IV not supported for Krytpon V " + this.kryptonVersion + "; found IV (" + currentIv + ").",
                  DRMError.UNEXPECTED_CONTENT_ERROR);
            }

            // extract id
            keyId = AttributeParser.getStringOrDefault(attributes, "ID", this.DEFAULT_KEY_ID);

            // A key tag without ID looks up the default id, which pairs it with an id-less init
            // tag or the Base64 header tag.
            final KeyExtension keyExtension = getOrCreateExtension(keyId, currentIv);

            // create a key-extension with this attributes
            if (keyExtension == null) {
               DRMAgentLogger.e(LOG_TAG, "Suddenly no key extension created for: " + currentIv);
               return;
            } else if (keyExtension.keyData == null) {
               // There's no key Data so we need to get the header
               final String currentDrmHeader = this.protectedHeaders.get(keyId);

               if (currentDrmHeader != null) {
                  final Map<String, HlsPlaylist2.Attribute> drmAttributes = HlsPlaylist2.parseAttributes(currentDrmHeader);
                  // Key data is the Base64-decoded PAYLOAD attribute of the stored init tag. The
                  // method is fixed rather than read from the tag.
                  keyExtension.keyData = Base64.decode(AttributeParser.getRequiredString(drmAttributes, "PAYLOAD"));
                  keyExtension.method = "AES-128-CTR"; // hard-coded
                  keyExtension.uri = this.segmentUrls.get(this.segmentUrls.size() - 1);
               } else {
                  DRMAgentLogger.e(LOG_TAG, "No corresponding DRM header found for: " + keyId);
                  return;
               }
            }

            keyExtension.iv = toIvBytes(currentIv);
            keyExtension.source = KeyExtensionManager.ExtensionType.KRYPTON;
            this.currentExtension = keyExtension;
         } else if (aValue.startsWith("#EXT-X-KRYPTON-CLEAR-TEXT")) {
            // #EXT-X-KRYPTON-CLEAR-TEXT:18
            final int clearTextSegments = Integer.parseInt(valueAfterColon(aValue));

            // The count after the colon is parsed as an int, so "#EXT-X-KRYPTON-CLEAR-TEXT:18"
            // skips the next 18 segments. A non-numeric value throws and becomes a parse error.
            DRMAgentLogger.w(LOG_TAG, "EXT-X-KRYPTON-CLEAR-TEXT found, setting clearTextSegments=" + clearTextSegments);
            this.clearTextSegments = clearTextSegments;
         } else if (aValue.startsWith("#EXT-X-PLAYREADYHEADER")) {
            // #EXT-X-PLAYREADYHEADER:<_BASE64_DATA_>
            DRMAgentLogger.v(LOG_TAG, "Found MS-PR protection header: " + aValue);

            // We'll store it as a fake protection header
            // Save as if id the default header id only if not defined yet
            if (!this.protectedHeaders.containsKey(this.DEFAULT_KEY_ID)) {
               // The Base64 text after the colon is stored under the default id only if no default
               // header exists yet.
               this.protectedHeaders.put(this.DEFAULT_KEY_ID, aValue.substring(aValue.indexOf(":") + 1));
            }

            // The empty IV gives an extension id equal to the default id. This branch never sets
            // an IV, so the extension keeps whatever IV it already had.
            KeyExtension currentPlayReadyKeyInformation = getOrCreateExtension(this.DEFAULT_KEY_ID, "");

            // create a key-extension with this attributes
            if (currentPlayReadyKeyInformation == null) {
               DRMAgentLogger.e(LOG_TAG, "Suddenly no key extension created for: " + this.DEFAULT_KEY_ID);
               return;
            }

            if (currentPlayReadyKeyInformation.keyData == null) {
               // There's no key Data so we need to get the header
               final String currentDrmHeader = this.protectedHeaders.get(this.DEFAULT_KEY_ID);

               if (currentDrmHeader != null) {
                  // Unlike the other branches, the stored value is the Base64 text itself rather
                  // than a tag to parse.
                  currentPlayReadyKeyInformation.keyData = Base64.decode(currentDrmHeader);
                  currentPlayReadyKeyInformation.method = "AES-128-CTR"; // hard-coded
                  currentPlayReadyKeyInformation.uri = this.segmentUrls.get(this.segmentUrls.size() - 1);
               } else {
                  DRMAgentLogger.e(LOG_TAG, "No corresponding DRM header found for: " + this.DEFAULT_KEY_ID);
                  return;
               }
            }

            currentPlayReadyKeyInformation.source = KeyExtensionManager.ExtensionType.MS_PR_HLS;
            currentExtension = currentPlayReadyKeyInformation;
         } else {
            super.onTag(aValue);
            return;
         }
      } catch (final Exception e) {
         DRMAgentLogger.e(LOG_TAG, "Error while parsing entry: " + aValue, e);
         throw new DRMAgentException("Error while parsing entry: " + aValue, DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR, e);
      }
   }

   /** Returns the part of the tag after the first colon. */
   private static String valueAfterColon(final String aTag) {
      // With no colon, indexOf returns -1 and the whole tag is returned.
      return aTag.substring(aTag.indexOf(":") + 1);
   }

   /** Checks the attributes required for a key tag. */
   private static void normalizeKeyAttributes(final Map<String, HlsPlaylist2.Attribute> attrs, final boolean isKrytponKey) {
      // Return values are discarded. The calls are made only for the checks AttributeParser
      // applies to the given attributes.
      if (isKrytponKey) {
         AttributeParser.getRequiredValue(attrs, "IV");
      } else {
         AttributeParser.getRequiredValue(attrs, "URI");
         AttributeParser.getEnumValue("DRM-TYPE", "AES-128-CTR", attrs, "AES-128-CTR");
      }
   }

   /** Checks the attributes required for a protection header or init tag. */
   private static void normalizeInitAttributes(final Map<String, HlsPlaylist2.Attribute> attrs, final boolean isKrytponKey) {
      // The KRYPTON init form needs SYSTEM and PAYLOAD. The other header form checks DRM-TYPE, DRM
      // and KID.
      if (isKrytponKey) {
         AttributeParser.getRequiredValue(attrs, "SYSTEM");
         AttributeParser.getRequiredValue(attrs, "PAYLOAD");

      } else {

         AttributeParser.getEnumValue("DRM-TYPE", "PLAYREADY", attrs, "PLAYREADY");
         AttributeParser.getRequiredValue(attrs, "DRM");
         AttributeParser.getRequiredValue(attrs, "KID");
      }
   }

   private KeyExtension getOrCreateExtension(final String keyId, final String currentIv) {
      // A new extension's id is key id followed by the IV string: key "k1" with IV "0x0A…" gives
      // "k10x0A…". Only id and keyId are set here, and the caller fills in the rest.
      final String id = keyId + (currentIv == null ? "" : currentIv);

      if (DRMAgentLogger.isLoggableV()) {
         for (int i = 0; i < keyExtensions.size(); i++) {
            final KeyExtension keyExtension = keyExtensions.get(i);
            keyExtension.attributes.entrySet().toArray();
         }
      }

      KeyExtension keyExtension = findExtension(keyId, currentIv);

      if (keyExtension == null) {
         keyExtension = new KeyExtension();
         keyExtension.id = id;
         keyExtension.keyId = keyId;
         this.keyExtensions.add(keyExtension);
      }
      return keyExtension;
   }

   /**
    * Returns the first key extension whose declared keyId and iv match those given in the params.
    *
    * @param keyId The key id (exactly as it appears on the segment definition)
    * @param iv    The iv (exactly as it appears on the segment definition), or null if no IV was declared for a segment.
    * @return a {@link KeyExtension} object if found a matching one; null otherwise.
    */
   private KeyExtension findExtension(final String keyId, final String iv) {
      // This concatenation matches the one in getOrCreateExtension. A null IV counts as empty, so
      // (k, null) and (k, "") find the same extension.
      final String id = keyId + (iv == null ? "" : iv); // IV can be null

      // looking for extension whose id equals given id
      for (final KeyExtension candidate : this.keyExtensions) {
         if (candidate.id.equals(id)) {
            return candidate;
         }
      }

      return null;
   }

   /**
    * A KID attribute wins. Otherwise the first query parameter starting with KID supplies the
    * value after "=", so a query "a=1&KID=abc" gives "abc". Any exception prints its stack trace
    * and yields null, which the caller treats as a missing key id.
    */
   @SuppressWarnings("CallToPrintStackTrace")
   private static String extractKeyId(final Map<String, HlsPlaylist2.Attribute> attributes) {
      try {
         if (attributes.containsKey("KID")) {
            return attributes.get("KID").value;
         } else {
            final HlsPlaylist2.Attribute uriAttr = attributes.get("URI");

            if (uriAttr != null) {
               final URI uri = new URI(uriAttr.value);
               final String[] queryParams = uri.getQuery().split("&");

               for (final String param : queryParams) {
                  if (param.startsWith("KID")) {
                     final String sKid = param.substring(param.indexOf("=") + 1);
                     return sKid;
                  }
               }

               return null;
            } else {
               return null;
            }

         }
      } catch (final Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   private static byte[] toIvBytes(final String aIv) {
      // Drops the first two characters (the 0x prefix) and converts the rest from hex, so 32 hex
      // digits become 16 bytes. A null IV gives 16 zero bytes.
      if (aIv == null) {
         return new byte[16];
      } else {
         return DRMUtilities.hexToBytes(aIv.substring(2));
      }
   }

   /** Indicates if a non-empty list of key extensions was obtained */
   public final boolean hasKeyExtensions() {
      return !this.keyExtensions.isEmpty();
   }

   /** Returns whatever key extensions were already created. */
   public final List<KeyExtension> getKeyExtensions() {
      // Returns the internal list itself, so extensions created or updated by later tags show up
      // in it.
      return keyExtensions;
   }

   /**
    * Creates a parser callback that starts with the given key extensions.
    *
    * @param keyExtensions the list of existing key extensions
    */
   public KeyExtensionsParserCallback(final List<KeyExtension> keyExtensions) {
      // Copies the given entries into this object's own list. Key tags with a matching id then
      // reuse those objects and add segments to them, while the caller's list is not modified.
      this.keyExtensions.addAll(keyExtensions);
   }

   /**
    * Starts with no extensions.
    */
   public KeyExtensionsParserCallback() {
   }

}
