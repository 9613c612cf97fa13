package sdk.contentdirect.webservice.models;

import java.util.List;

/**
 * The items of an order.
 */
public class ShoppingCart {

    public List<ShoppingCartItem> Items;
}
