/*
 * Extends the product thumbnail with full catalog detail: descriptions, credits, pricing plans,
 * referenced products and additional properties. Pricing plans and referenced products are indexed
 * by id on first use and then cached. The pricing plan index can also be supplied through its
 * setter, which replaces any index already built. Other helpers filter people by role, pick a
 * display string for the first guidance rating, and read a cached device file size from the
 * additional properties.
 */
package sdk.contentdirect.webservice.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.utilities.ListUtil;
import sdk.contentdirect.webservice.util.Enumerations;

public class ProductMetadata extends ProductThumbnail {

    public String SnippetDescription;

    public String Description;

    public String PlotSummary;

    public String Tagline;

    public String OriginalTitle;

    public Float PeerRating;

    public Integer PeerRatingCount;

    public String DistributorName;

    public String Studio;

    public String Owner;

    public String ProductionCompany;

    public String ProductionCountry;

    public String Copyright;

    public String ProductionStatus;

    public String Genre;

    public java.util.List<PreviewThumbnail> Previews;

    public boolean ClosedCaptioning;

    public String ContentLanguages;

    public String SubtitleLanguages;

    public String AspectRatio;

    public String RatingReason;

    public String AdditionalInformationURL;

    public String AdditionalInformationText;

    public String DetailImageUrl;

    public String CssTarget;

    public String AdTags;

    public Integer BoxOfficeGross;

    public boolean EpisodesComplete;

    public java.util.List<PersonThumbnail> People;

    public java.util.List<Integer> Recommendations;

    public java.util.List<Integer> CrossSells;

    public java.util.List<ReferencedProduct> ReferencedProducts;

    public java.util.List<MediaThumbnail> RelatedMedia;

    public java.util.List<PricingPlan> PricingPlans;

    public java.util.List<BundleChild> BundleChildren;

    public java.util.List<BundleGroupThumbnail> BundleGroups;

    public java.util.List<Integer> ContainingBundles;

    public Integer PresentationTypeCode;

    public Integer ExternalRedemptionProviderId;

    public java.util.List<AdditionalProperty> AdditionalProperties;

    public java.util.List<InstanceProperty> InstanceProperties;

    /**
     * Cached values; null means not computed yet or, for the pricing plan map, that there were no
     * plans to index.
     */
    private Long mFileSizeInBytes;
    private Map<Integer, PricingPlan> PricingPlanMap;


    private HashMap<Integer, ProductThumbnail> mReferencedProductsMap;

    /**
     * Replaces the cached index with the caller's map and returns it. Passing null clears it, so
     * the next getPricingPlansMap rebuilds the index from PricingPlans.
     */
    public Map<Integer, PricingPlan> setPricingPlanMap(Map<Integer, PricingPlan> pricingPlanMap) {
        PricingPlanMap = pricingPlanMap;
        return PricingPlanMap;
    }

    /**
     * Builds the index on first use; it stays null while PricingPlans is null.
     */
    public Map<Integer, PricingPlan> getPricingPlansMap() {

        if (PricingPlanMap == null) {
            initializePricingPlanMap();
        }

        return PricingPlanMap;
    }

    /**
     * Builds a fresh map each time, discarding any map set earlier; when two plans share an Id,
     * the later plan is kept.
     */
    public void initializePricingPlanMap() {

        if (PricingPlans == null) {
            return;
        }

        PricingPlanMap = new HashMap<>();

        for (PricingPlan pricingPlan : PricingPlans) {
            PricingPlanMap.put(pricingPlan.Id, pricingPlan);
        }
    }

    /**
     * Scans PricingPlans directly rather than using the map, and returns the first plan with an
     * equal Id. A null id, a null or empty list, or no match all return null.
     */
    public PricingPlan getPricingPlan(Integer pricingPlanId) {

        PricingPlan pricingPlan = null;

        if (pricingPlanId != null && PricingPlans != null && PricingPlans.size() != 0) {

            for (PricingPlan tmp : PricingPlans) {

                if (pricingPlanId.equals(tmp.Id)) {
                    pricingPlan = tmp;
                    break;
                }
            }
        }

        return pricingPlan;
    }

    /**
     * Narrower than the parent's check, which also needs an ExternalId: here a missing Id alone
     * marks the product as external.
     */
    @Override
    public boolean isExternal() {
        return Id == null;
    }

    /**
     * Built once from ReferencedProducts, keyed by each entry's Key; a later duplicate key
     * overwrites an earlier one.
     */
    public HashMap<Integer, ProductThumbnail> getReferencedProductsMap() {
        if (mReferencedProductsMap == null) {
            mReferencedProductsMap = new HashMap<>();

            for (ReferencedProduct referencedProduct : ReferencedProducts) {
                mReferencedProductsMap.put(referencedProduct.Key, referencedProduct.Value);
            }
        }

        return mReferencedProductsMap;
    }

    /**
     * The int argument is boxed to match the Integer keys; a missing key returns null.
     */
    public ProductThumbnail getReferencedProduct(int productId) {

        HashMap<Integer, ProductThumbnail> map = getReferencedProductsMap();

        if (map != null && map.containsKey(productId)) {
            return map.get(productId);
        }

        return null;
    }

    /**
     * Always returns a new list, which is empty when People is null or empty. Roles are matched
     * against the argument with ==.
     */
    public java.util.List<PersonThumbnail> getPeopleByRole(Enumerations.PersonRole role) {

        java.util.List<PersonThumbnail> people = new ArrayList<>();

        if (!ListUtil.isNotNullOrEmpty(People)) {
            return people;
        }

        for (PersonThumbnail person : People) {
            if (person.getRoleId() != null && person.getRoleId() == role) {
                people.add(person);
            }
        }

        return people;
    }

    /**
     * @param guidanceRatingMappings Mappings should never be null. If no mappings the rating code
     *                               will be returned as the String that is shown for a rating
     */
    public String getGuidanceRatingAsString(HashMap<String, String> guidanceRatingMappings, boolean showRatingCodeOnly) {

        // Only the first guidance rating is used. Unless only the code is wanted, the code's
        // string form is looked up in the mappings and the mapped text is returned. With no
        // mapping, or with showRatingCodeOnly set, the raw code string is returned; for example, a
        // code of 3 mapped to "PG" gives "PG", and an unmapped code gives "3".
        if (GuidanceRatings == null || GuidanceRatings.isEmpty()) {
            return null;
        }

        String resultRating = null;

        if (!showRatingCodeOnly) {
            resultRating = guidanceRatingMappings.get(GuidanceRatings.get(0).Code.toString());

            if (resultRating != null) {
                return resultRating;
            }
        }

        return GuidanceRatings.get(0).Code.toString();
    }

    @Deprecated
    public Long getFileSizeInBytes() {
        // Uses the first property whose ExternalReference matches either file-size key, ignoring
        // case, and parses its first value as a long. Any exception is logged and swallowed, which
        // leaves the cache null, so the scan repeats on the next call; a value that parses is
        // reused afterwards.
        try {
            if (mFileSizeInBytes == null && AdditionalProperties != null) {

                AdditionalProperty fileSizeProperty;

                for (AdditionalProperty property : AdditionalProperties) {
                    if (property.ExternalReference.equalsIgnoreCase("AndroidDeviceFileSizeInBytes")) {
                        fileSizeProperty = property;
                        mFileSizeInBytes = Long.parseLong(fileSizeProperty.Values.get(0));
                        break;
                    } else if (property.ExternalReference.equalsIgnoreCase("DeviceFileSizeInBytes")) {
                        fileSizeProperty = property;
                        mFileSizeInBytes = Long.parseLong(fileSizeProperty.Values.get(0));
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            SdkLog.getLogger().log(Level.WARNING, "Failed to parse device file size,", ex);
        }

        return mFileSizeInBytes;
    }
}
