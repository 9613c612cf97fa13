package sdk.contentdirect.webservice.models;

import java.util.List;

/**
 * A browse category and its subcategories.
 */
public class Category {

    public Integer Id;
    public String Name;
    public List<Category> Children;
}
