/*
 * Mutable holder for one item's playback details: CSG core id, thumbnail, pricing-plan and product
 * ids, name, preview and auto-play flags, and a start position. It has no logic beyond getters and
 * setters, and nothing here constrains the values, so zero, negative or null values are kept as
 * given.
 */
package com.evtetec.disneylife.model;

public class CastItem {
    private String _csgCoreId;
    private String _productThumbnail;
    private int    _pricingPlanId;
    private String _productName;
    private int    _productId;
    private boolean _isPreview;
    private boolean _isAutoPlay;
    private int    _startPosition;

    /**
     * Each argument is routed through its setter rather than assigned directly, so any logic later
     * added to a setter also applies during construction.
     */
    public CastItem(String csgCoreId, String productThumbnail, int pricingPlanId, String productName, int productId, boolean isPreview, boolean isAutoPlay, int startPosition) {
        setCsgCoreId(csgCoreId);
        setProductThumbnail(productThumbnail);
        setPricingPlanId(pricingPlanId);
        setProductName(productName);
        setProductId(productId);
        setIsPreview(isPreview);
        setIsAutoPlay(isAutoPlay);
        setStartPosition(startPosition);
    }

    public String getCsgCoreId() {
        return _csgCoreId;
    }

    public void setCsgCoreId(String csgCoreId) {
        this._csgCoreId = csgCoreId;
    }

    public String getProductThumbnail() {
        return _productThumbnail;
    }

    public void setProductThumbnail(String productThumbnail) {
        this._productThumbnail = productThumbnail;
    }

    public int getPricingPlanId() {
        return _pricingPlanId;
    }

    public void setPricingPlanId(int pricingPlanId) {
        this._pricingPlanId = pricingPlanId;
    }

    public String getProductName() {
        return _productName;
    }

    public void setProductName(String productName) {
        this._productName = productName;
    }

    public int getProductId() { return _productId; }

    public void setProductId(int productId) { this._productId = productId; }

    public boolean isPreview() {
        return _isPreview;
    }

    public void setIsPreview(boolean isPreview) {
        this._isPreview = isPreview;
    }

    public boolean isAutoPlay() {
        return _isAutoPlay;
    }

    public void setIsAutoPlay(boolean isAutoPlay) {
        this._isAutoPlay = isAutoPlay;
    }

    public int getStartPosition() {
        return _startPosition;
    }

    public void setStartPosition(int startPosition) {
        this._startPosition = startPosition;
    }
}
