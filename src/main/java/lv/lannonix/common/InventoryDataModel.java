/*
 * Holds one inventory row for InventoryAdapter: a numeric key plus row number, barcode, product
 * name and amount, all kept as strings and fixed at construction.
 */
package lv.lannonix.common;

public class InventoryDataModel {

    /**
     * The only non-string field; InventoryAdapter does not show it on screen.
     */
    private long _inventoryKeyID;
    private String _rowNumber;
    private String _barcode;
    private String _productName;
    private String _productAmount;

    public InventoryDataModel(long inventoryKeyID, String rowNumber, String barcode, String productName, String productAmount) {
        this._inventoryKeyID = inventoryKeyID;
        this._rowNumber = rowNumber;
        this._barcode = barcode;
        this._productName = productName;
        this._productAmount = productAmount;
    }

    public long getInventoryKeyID() {
        return _inventoryKeyID;
    }

    public String getRowNumber() {
        return _rowNumber;
    }

    public String getBarcode() {
        return _barcode;
    }

    public String getProductName() { return _productName; }

    public String getProductAmount() {
        return _productAmount;
    }

}
