package sdk.contentdirect.webservice.models;

/**
 * A product of a bundle: its metadata, the subscriber's context for it and its place in the bundle.
 */
public class MergedBundleChild {

    public ProductThumbnail Product;
    public BundleContext Context;
    public BundleChild Child;

    public MergedBundleChild(ProductThumbnail product, BundleContext context, BundleChild child) {
        Product = product;
        Context = context;
        Child = child;
    }

    public boolean isRequiredProduct() {
        return Child != null && Child.Required;
    }
}
