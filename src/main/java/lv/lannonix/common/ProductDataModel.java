/*
 * Holds one product row for display: key id, barcode, code, name, group and price. All of them are
 * set once in the constructor and only read through getters.
 */
package lv.lannonix.common;

public class ProductDataModel {
    private long _productKeyID;
    private String _barcode, _productCode, _productName, _productGroup;
    private float _productPrice;

    /**
     * The group argument comes before the name argument, so swapping them at a call site would
     * show each value in the other's column.
     */
    public ProductDataModel(long productKeyID, String barcode, String productCode, String productGroup, String productName, float productPrice) {
        this._productKeyID = productKeyID;
        this._barcode = barcode;
        this._productCode = productCode;
        this._productName = productName;
        this._productGroup = productGroup;
        this._productPrice = productPrice;
    }

    public long getProductKeyID() {
        return this._productKeyID;
    }

    public String getBarcode() {
        return this._barcode;
    }

    public String getProductCode() {
        return this._productCode;
    }

    public String getProductName() {
        return this._productName;
    }

    public String getProductGroup() {
        return this._productGroup;
    }

    public float getProductPrice() {
        return this._productPrice;
    }

}
