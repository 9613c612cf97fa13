package sdk.contentdirect.webservice.models;

/**
 * The subscriber's context for a product in a bundle.
 */
public class BundleContext {

    public ProductContext ProductContext;
}
