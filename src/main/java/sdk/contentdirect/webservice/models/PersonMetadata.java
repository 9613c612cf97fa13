package sdk.contentdirect.webservice.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A person and the products the person is related to.
 */
public class PersonMetadata {

    public Integer Id;
    public String Name;
    public String ImageUrl;
    public List<PersonRelatedProductThumbnail> RelatedProducts;

    public PersonMetadata() {
    }

    /**
     * A copy whose product list can be filtered without touching the original's.
     */
    public PersonMetadata(PersonMetadata person) {
        Id = person.Id;
        Name = person.Name;
        ImageUrl = person.ImageUrl;
        RelatedProducts = person.RelatedProducts == null ? null : new ArrayList<>(person.RelatedProducts);
    }
}
