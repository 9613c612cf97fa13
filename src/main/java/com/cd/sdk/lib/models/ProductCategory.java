package com.cd.sdk.lib.models;

/**
 * A product category as the RetrieveProductCategories service returns it.
 */
public class ProductCategory {
}
