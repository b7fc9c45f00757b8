/*
 * Holds one document row as values fixed in the constructor: a numeric key, the document number,
 * and the display strings that DocumentAdapter puts on screen.
 */
package lv.lannonix.common;

public class DocumentDataModel {

    private long _documentKeyID;
    private String _documentNumber;
    private String _documentType;
    private String _clientName;
    private String _subClientName;
    /**
     * The row count is kept as text so it can go straight to TextView.setText without conversion.
     */
    private String _rowCount;

    public DocumentDataModel(long documentKeyID, String documentNumber, String documentType, String clientName, String subClientName, String rowCount) {
        this._documentKeyID = documentKeyID;
        this._documentNumber = documentNumber;
        this._documentType = documentType;
        this._clientName = clientName;
        this._subClientName = subClientName;
        this._rowCount = rowCount;
    }

    public long getDocumentKeyID() {
        return _documentKeyID;
    }

    public String getDocumentNumber() {
        return _documentNumber;
    }

    public String getDocumentType() {
        return _documentType;
    }

    public String getClientName() {
        return _clientName;
    }

    public String getSubClientName() {
        return _subClientName;
    }

    public String getRowCount() {
        return _rowCount;
    }

}
