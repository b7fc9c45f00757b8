/*
 * Reads flat XML feeds of departments, products, clients, subclients, agents and document types
 * with a pull parser, and stores each record through DatabaseHandler.bartenderDb. Each parse
 * method runs the same event loop: the record's own tag creates a new object, the child tags' text
 * fills its fields, the record's end tag adds it to a list, and after END_DOCUMENT a private save
 * method inserts the list one row at a time. createDocumentXml goes the other way. It takes a
 * WarehouseDocument header, loads its detail rows from the wddet table, builds a DOM tree and
 * serialises it to a string.
 */
package lv.lannonix.common;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lv.lannonix.database.Agent;
import lv.lannonix.database.Client;
import lv.lannonix.database.DatabaseHandler;
import lv.lannonix.database.Department;
import lv.lannonix.database.DocumentType;
import lv.lannonix.database.Product;
import lv.lannonix.database.Subclient;
import lv.lannonix.database.WarehouseDocument;
import lv.lannonix.database.WarehouseDocumentDetail;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XmlParser class for parsing service data with XmlPullParser
 * and storing it into the database.
 * Elements used in current case are simple/one level - text between opened and closed tags.
 * Also builds the XML string of a warehouse document to be submitted.
 */

public class XmlParser
{
    /**
     * Parsing departments data
     */
    public static void parseXMLDepartment(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Walks the parser's events from its current position to END_DOCUMENT and turns each
        // departmentlist element into one Department. Inserts happen only after the whole stream
        // is read, so an exception thrown while parsing leaves the database untouched by this
        // call.
        int event;
        // The list is created only on the START_DOCUMENT event, so the parser must be passed in
        // still at that event. Otherwise the list stays null and the save loop fails.
        ArrayList<Department> deps = null;
        Department dep = null;
        String text;

        event = parser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            // getName() returns null for text and document events, but it is only used in the two
            // tag cases, where it is always set.
            String name = parser.getName();
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    deps = new ArrayList<Department>();
                    break;
                case XmlPullParser.START_TAG:
                    // Names are compared regardless of case, so DepartmentList and departmentlist
                    // both open a record.
                    if (name.equalsIgnoreCase("departmentlist")) {
                        dep = new Department();
                    } else if (dep != null) {
                        if (name.equalsIgnoreCase("departmentid")) {
                            // nextText() returns the element's text and leaves the parser on that
                            // element's end tag. The next() call at the bottom of the loop then
                            // steps past it, so a field's end tag never reaches the END_TAG case.
                            text = parser.nextText();
                            dep.DepartmentID = text;
                        } else if (name.equalsIgnoreCase("departmentname")) {
                            text = parser.nextText();
                            dep.DepartmentName = text;
                        } else if (name.equalsIgnoreCase("departmentcode")) {
                            text = parser.nextText();
                            dep.DepartmentCode = text;
                        }

                    }
                    break;
                case XmlPullParser.END_TAG:
                    // The record is added on its own end tag, not when it is created, so only
                    // closed record elements are collected.
                    if (name.equalsIgnoreCase("departmentlist") && dep != null && deps != null) {
                        deps.add(dep);
                    }
            }
            event = parser.next();
        }

        // Runs once, after END_DOCUMENT, with every record in document order.
        saveDepartmentsToDb(deps);
    }

    /**
     * Inserting Department objects into database
     */
    private static void saveDepartmentsToDb(ArrayList<Department> departments) {
        // One insert per list entry in order, so a record that appears twice in the feed is passed
        // to the database twice.
        for (Department dep : departments) {
            DatabaseHandler.bartenderDb.insertDepartment(dep);
        }
    }

    /**
     * Parsing products data
     */
    public static void parseXMLProducts(XmlPullParser parser) throws XmlPullParserException, IOException {
        int event;
        // Same event loop as the department parser, with products elements as records.
        ArrayList<Product> prods = null;
        Product prodItem = null;
        String text;

        event = parser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    prods = new ArrayList<Product>();
                    break;
                case XmlPullParser.START_TAG:
                    // The record tag and the list share the word products; one products element is
                    // one product, not a wrapper around many.
                    if (name.equalsIgnoreCase("products")) {
                        prodItem = new Product();
                    } else if (prodItem != null) {
                        if (name.equalsIgnoreCase("productid")) {
                            text = parser.nextText();
                            prodItem.ProductID = text;
                        } else if (name.equalsIgnoreCase("barcode")) {
                            text = parser.nextText();
                            prodItem.Barcode = text;
                        } else if (name.equalsIgnoreCase("productname")) {
                            text = parser.nextText();
                            prodItem.ProductName = text;
                        } else if (name.equalsIgnoreCase("productprice")) {
                            text = parser.nextText();
                            // Price is the only numeric field. The text 12.50 becomes 12.5f, while
                            // empty or non-numeric text throws NumberFormatException. That
                            // exception leaves the method before saveProductsToDb runs, so no
                            // product from this feed is inserted.
                            prodItem.ProductPrice = Float.parseFloat(text);
                        } else if (name.equalsIgnoreCase("productgroup")) {
                            text = parser.nextText();
                            prodItem.ProductGroup = text;
                        } else if (name.equalsIgnoreCase("productcode")) {
                            text = parser.nextText();
                            prodItem.ProductCode = text;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (name.equalsIgnoreCase("products") && prodItem != null && prods != null) {
                        prods.add(prodItem);
                    }
            }
            event = parser.next();
        }
        // Needs the list created at START_DOCUMENT, as in the other parsers.
        saveProductsToDb(prods);
    }

    /**
     * Inserting Product objects into database
     */
    private static void saveProductsToDb(ArrayList<Product> products) {
        for (Product prod : products) {
            DatabaseHandler.bartenderDb.insertProduct(prod);
        }
    }

    /**
     * Parsing clients data
     */
    public static void parseXMLClients(XmlPullParser parser) throws XmlPullParserException, IOException {
        int event;
        ArrayList<Client> clients = null;
        // Holds the record being filled; it is replaced, not cleared, when the next clients start
        // tag arrives.
        Client cl = null;
        String text;

        event = parser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    clients = new ArrayList<Client>();
                    break;
                case XmlPullParser.START_TAG:
                    if (name.equalsIgnoreCase("clients")) {
                        cl = new Client();
                    } else if (cl != null) {
                        // The mixed-case literals here behave like lowercase ones because
                        // equalsIgnoreCase is used throughout.
                        if (name.equalsIgnoreCase("ClientID")) {
                            text = parser.nextText();
                            cl.ClientID = text;
                        } else if (name.equalsIgnoreCase("ClientCode")) {
                            text = parser.nextText();
                            cl.ClientCode = text;
                        } else if (name.equalsIgnoreCase("SortClientCode")) {
                            text = parser.nextText();
                            cl.SortClientCode = text;
                        } else if (name.equalsIgnoreCase("ClientName")) {
                            text = parser.nextText();
                            cl.ClientName = text;
                        } else if (name.equalsIgnoreCase("ClientVATNum")) {
                            text = parser.nextText();
                            cl.ClientVATNum = text;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (name.equalsIgnoreCase("clients") && cl != null && clients != null) {
                        clients.add(cl);
                    }
            }
            event = parser.next();
        }
        saveClientsToDb(clients);
    }

    /**
     * Inserting Client objects into database
     */
    private static void saveClientsToDb(ArrayList<Client> clients) {
        for (Client cl : clients) {
            DatabaseHandler.bartenderDb.insertClient(cl);
        }
    }

    /**
     * Parsing SubClients data
     */
    public static void parseXMLSubClients(XmlPullParser parser) throws XmlPullParserException, IOException {
        int event;
        ArrayList<Subclient> subclients = null;
        Subclient scl = null;
        String text;

        event = parser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    subclients = new ArrayList<Subclient>();
                    break;
                case XmlPullParser.START_TAG:
                    // Subclient records open on a subclients element and are collected the same
                    // way as clients.
                    if (name.equalsIgnoreCase("subclients")) {
                        scl = new Subclient();
                    } else if (scl != null) {
                        if (name.equalsIgnoreCase("SubClientId")) {
                            text = parser.nextText();
                            scl.SubClientId = text;
                        } else if (name.equalsIgnoreCase("SubClientCode")) {
                            text = parser.nextText();
                            scl.SubClientCode = text;
                        } else if (name.equalsIgnoreCase("SortSubClientCode")) {
                            text = parser.nextText();
                            scl.SortSubClientCode = text;
                        } else if (name.equalsIgnoreCase("SubClientName")) {
                            text = parser.nextText();
                            scl.SubClientName = text;
                        } else if (name.equalsIgnoreCase("ClientID")) {
                            text = parser.nextText();
                            // A ClientID child inside a subclients record stores the owning
                            // client's identifier on the Subclient, linking it to a row from
                            // parseXMLClients.
                            scl.ClientID = text;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (name.equalsIgnoreCase("subclients") && scl != null && subclients != null) {
                        subclients.add(scl);
                    }
            }
            event = parser.next();
        }
        saveSubClientsToDb(subclients);
    }

    /**
     * Inserting SubClient objects into database
     */
    private static void saveSubClientsToDb(ArrayList<Subclient> subclients) {
        for (Subclient scl : subclients) {
            DatabaseHandler.bartenderDb.insertSubClient(scl);
        }
    }

    /**
     * Parsing Agents data
     */
    public static void parseXMLAgents(XmlPullParser parser) throws XmlPullParserException, IOException {
        int event;
        ArrayList<Agent> agents = null;
        Agent ag = null;
        String text;

        event = parser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    agents = new ArrayList<Agent>();
                    break;
                case XmlPullParser.START_TAG:
                    // Each agents element becomes one Agent; its name and last name arrive as
                    // separate child tags.
                    if (name.equalsIgnoreCase("agents")) {
                        ag = new Agent();
                    } else if (ag != null) {
                        if (name.equalsIgnoreCase("AgentID")) {
                            text = parser.nextText();
                            ag.AgentID = text;
                        } else if (name.equalsIgnoreCase("AgentCode")) {
                            text = parser.nextText();
                            ag.AgentCode = text;
                        } else if (name.equalsIgnoreCase("AgentName")) {
                            text = parser.nextText();
                            ag.AgentName = text;
                        } else if (name.equalsIgnoreCase("AgentLastName")) {
                            text = parser.nextText();
                            ag.AgentLastName = text;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (name.equalsIgnoreCase("agents") && ag != null && agents != null) {
                        agents.add(ag);
                    }
            }
            event = parser.next();
        }
        saveAgentsToDb(agents);
    }

    /**
     * Inserting Agent objects into database
     */
    private static void saveAgentsToDb(ArrayList<Agent> agents) {
        for (Agent ag : agents) {
            DatabaseHandler.bartenderDb.insertAgent(ag);
        }
    }

    /**
     * Parsing DocumentTypes data
     */
    public static void parseXMLDocumentTypes(XmlPullParser parser) throws XmlPullParserException, IOException {
        int event;
        ArrayList<DocumentType> doctypes = null;
        DocumentType dt = null;
        String text;

        event = parser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    doctypes = new ArrayList<DocumentType>();
                    break;
                case XmlPullParser.START_TAG:
                    if (name.equalsIgnoreCase("documenttypes")) {
                        dt = new DocumentType();
                    } else if (dt != null) {
                        // The short child tags dtid, DtCode and DtName fill DocumentTypeID,
                        // DocumentTypeCode and DocumentTypeName.
                        if (name.equalsIgnoreCase("dtid")) {
                            text = parser.nextText();
                            dt.DocumentTypeID = text;
                        } else if (name.equalsIgnoreCase("DtCode")) {
                            text = parser.nextText();
                            dt.DocumentTypeCode = text;
                        } else if (name.equalsIgnoreCase("DtName")) {
                            text = parser.nextText();
                            dt.DocumentTypeName = text;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (name.equalsIgnoreCase("documenttypes") && dt != null && doctypes != null) {
                        doctypes.add(dt);
                    }
            }
            event = parser.next();
        }
        // Like the other save calls, this runs only if the loop reached END_DOCUMENT without an
        // exception.
        saveDocumentTypesToDb(doctypes);
    }

    /**
     * Inserting DocumentType objects into database
     */
    private static void saveDocumentTypesToDb(ArrayList<DocumentType> documentTypes) {
        for (DocumentType dt : documentTypes) {
            DatabaseHandler.bartenderDb.insertDocumentType(dt);
        }
    }

    /**
     * Creating XML string to be submitted
     */
    public static String createDocumentXml(WarehouseDocument doc) {

        // Stays null if building or serialising throws one of the two caught exceptions, because
        // the catch only prints the stack trace. Callers therefore get null, not an exception, for
        // those failures.
        String xml = null;
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            // root elements
            Document document = docBuilder.newDocument();
            // Output shape: a root doc element holding one wd header element, followed by one
            // wddet sibling per detail row.
            Element rootElement = document.createElement("doc");
            document.appendChild(rootElement);

            // Kept so the detail query below uses the same id written into the header's wdocix
            // element.
            String docId = doc.DocumentID;
            // Document - wd
            Element wdElem = document.createElement("wd");
            rootElement.appendChild(wdElem);

            // Header children are written in a fixed order: wdocix, wdt, DepartmentId,
            // Resident_ClientId, Resident_SubClientId, Resident_Agent, doc_number.
            Element docIDElem = document.createElement("wdocix");
            wdElem.appendChild(docIDElem);
            docIDElem.appendChild(document.createTextNode(doc.DocumentID));
            Element doctypeElem = document.createElement("wdt");
            wdElem.appendChild(doctypeElem);
            doctypeElem.appendChild(document.createTextNode(doc.DocumentTypeID));
            Element depIdElem = document.createElement("DepartmentId");
            wdElem.appendChild(depIdElem);
            depIdElem.appendChild(document.createTextNode(doc.DepartmentID));
            Element clIdElem = document.createElement("Resident_ClientId");
            wdElem.appendChild(clIdElem);
            clIdElem.appendChild(document.createTextNode(doc.ClientID));
            Element sclIdElem = document.createElement("Resident_SubClientId");
            wdElem.appendChild(sclIdElem);
            sclIdElem.appendChild(document.createTextNode(doc.SubClientID));
            Element atElem = document.createElement("Resident_Agent");
            wdElem.appendChild(atElem);
            atElem.appendChild(document.createTextNode(doc.AgentID));
            Element dtnElem = document.createElement("doc_number");
            wdElem.appendChild(dtnElem);
            dtnElem.appendChild(document.createTextNode(doc.DocumentNumber));

            // Document detail - wddet
            String docWhereStatement = "wdocix = " + DatabaseUtils.sqlEscapeString(String.valueOf(docId));
            // sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so id
            // A'1 gives wdocix = 'A''1'. A null DocumentID becomes the text null through
            // String.valueOf, giving wdocix = 'null'.
            Cursor docDetails = DatabaseHandler.bartenderDb.getRow("wddet",
                    DatabaseHandler.TblWarehouseDocumentsDetailsKeys, docWhereStatement);
            ArrayList<WarehouseDocumentDetail> detailsList = new ArrayList<WarehouseDocumentDetail>();
            // moveToFirst returns false on an empty result. The list then stays empty, and the
            // output has a header but no wddet elements.
            if (docDetails.moveToFirst()) {
                do {
                    WarehouseDocumentDetail detail = new WarehouseDocumentDetail();
                    // getColumnIndex returns -1 for a column that is not in the result, so each
                    // name read here has to be among the columns the query returns.
                    detail.KeyID = docDetails.getLong(docDetails.getColumnIndex("keypx"));
                    detail.DocumentID = docDetails.getString(docDetails.getColumnIndex("wdocix"));
                    detail.DocumentDetailID = docDetails.getString(docDetails.getColumnIndex("ddix"));
                    detail.ProductID = docDetails.getString(docDetails.getColumnIndex("ProductId"));
                    detail.Barcode = docDetails.getString(docDetails.getColumnIndex("Barcode"));
                    // Amount is read as a float; the other detail fields stay strings, apart from
                    // the long key.
                    detail.Amount = docDetails.getFloat(docDetails.getColumnIndex("Amount"));
                    detail.Sortorder = docDetails.getString(docDetails.getColumnIndex("sortorder"));

                    detailsList.add(detail);
                } while (docDetails.moveToNext());
            }
            // The cursor is closed before any element is built. All rows were already copied into
            // detailsList, so the DOM loop below needs no open cursor.
            docDetails.close();

            for (WarehouseDocumentDetail detail : detailsList) {
                // Each detail becomes a direct child of the root, not of wd, so header and details
                // are siblings in the output.
                Element detailElem = document.createElement("wddet");        // <-- add element
                rootElement.appendChild(detailElem);
                Element detIdElem = document.createElement("ddix");
                detailElem.appendChild(detIdElem);
                // Detail children are written in this order: ddix, wdocix, sortorder, ProductId,
                // Barcode, Amount.
                detIdElem.appendChild(document.createTextNode(detail.DocumentDetailID));
                Element detDocIx = document.createElement("wdocix");
                detailElem.appendChild(detDocIx);
                detDocIx.appendChild(document.createTextNode(detail.DocumentID));
                Element detSortorder = document.createElement("sortorder");
                detailElem.appendChild(detSortorder);
                detSortorder.appendChild(document.createTextNode(detail.Sortorder));
                Element prodId = document.createElement("ProductId");
                detailElem.appendChild(prodId);
                prodId.appendChild(document.createTextNode(detail.ProductID));
                Element barcode = document.createElement("Barcode");
                detailElem.appendChild(barcode);
                barcode.appendChild(document.createTextNode(detail.Barcode));
                Element amount = document.createElement("Amount");
                detailElem.appendChild(amount);
                // String.valueOf(float) writes 2 as 2.0 and 0.5 as 0.5.
                amount.appendChild(document.createTextNode(String.valueOf(detail.Amount)));

            }

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // Only the root element is given as the source, and no output properties are set on
            // the transformer, so the library's default output settings apply.
            DOMSource source = new DOMSource(document.getDocumentElement());
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            transformer.transform(source, result);
            xml = sw.toString();

        } catch (ParserConfigurationException | TransformerException e) {
            // Only these two checked exceptions are caught here. Runtime exceptions, such as those
            // from the cursor, still propagate to the caller.
            e.printStackTrace();
        }
        return xml;
    }

}
