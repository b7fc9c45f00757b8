/*
 * Defines a local SQLite schema of nine tables (products, inventory counts, departments, clients,
 * subclients, agents, document types, warehouse documents and their detail lines) and wraps a
 * writable connection to it. Callers construct a DatabaseHandler and call open(), which asks the
 * nested SQLiteOpenHelper for the database; that helper creates the tables on first use and drops
 * and rebuilds them whenever the version changes. Typed insert methods map model objects to
 * ContentValues, while the generic query, delete and update methods take table names, column
 * arrays and raw where text. Every table shares the integer primary key column Key_Px, which
 * SQLite fills on insert and which updateRow uses to find a row. The db field is the only state
 * the methods share, and it stays null until open() runs.
 */
package lv.lannonix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHandler {
	
	// db config
	public static final int DATABASE_VERSION = 6;
	/**
	 * This name and DATABASE_VERSION are handed to DatabaseHelper; raising the version makes
	 * onUpgrade drop and recreate every table, so all stored rows are lost.
	 */
	public static final String DATABASE_NAME = "bartenderBase.db";
	/**
	 * Every table uses this column as INTEGER PRIMARY KEY, which SQLite treats as the rowid; the
	 * insert methods never set it, so SQLite assigns it and db.insert returns that value, or -1 on
	 * failure.
	 */
	public static final String Key_Px = "keypx";
	//Products table config
	public static final String TblProducts = "products";
	public static final String TblProducts_productid ="productid";
	/**
	 * The same column name appears in inventorylist, so a joined query has to qualify it, for
	 * example products.barcode.
	 */
	public static final String TblProducts_barcode ="barcode";
	public static final String TblProducts_productname ="productname";
	public static final String TblProducts_productprice="productprice";
	public static final String TblProducts_productcode ="productcode";
	public static final String TblProducts_productgroup ="productgroup";
	public static final String TblProducts_leftamount ="leftamount";
	//Products table create strings and keys
	public static final String CreateTblProducts ="CREATE TABLE " + TblProducts + "(" + 
						Key_Px + " INTEGER PRIMARY KEY, " +
						TblProducts_productid + " TEXT, " +
						TblProducts_barcode + " TEXT, " +
						TblProducts_productname + " TEXT, " +
						TblProducts_productcode + " TEXT, " +
						TblProducts_productgroup + " TEXT, " + 
						TblProducts_productprice + " REAL, " +
						TblProducts_leftamount + " REAL)";

	/**
	 * This projection order differs from the CREATE order, and cursor indices follow the array
	 * rather than the table: price is index 4, code 5, group 6 and leftamount 7, so getDouble(4)
	 * reads the price.
	 */
	public static final String [] TblProductsKeys={Key_Px,TblProducts_productid,TblProducts_barcode,TblProducts_productname,
													TblProducts_productprice,TblProducts_productcode,TblProducts_productgroup,TblProducts_leftamount};
	
	//Inventory list table
	public static final String TblInventoryList = "inventorylist";
	public static final String TblInventoryList_departmentid = "departmentid";     //This is the department that is used for inventory (counting)
	/**
	 * Stored as free text; nothing in the schema requires it to match a products row.
	 */
	public static final String TblInventoryList_barcode = "barcode";			   //This is the barcode that we just scanned
	public static final String TblInventoryList_amount = "amount";
	//Inventory list table create string and keys
	public static final String CreateTblInventoryList ="CREATE TABLE " + TblInventoryList + "(" +
						Key_Px + " INTEGER PRIMARY KEY, " +
						TblInventoryList_departmentid + " TEXT, " +
						TblInventoryList_barcode + " TEXT, " +
						TblInventoryList_amount + " REAL)";

	public static final String [] TblInventoryListKeys={Key_Px,TblInventoryList_departmentid,TblInventoryList_barcode,TblInventoryList_amount};

	//Department list table
	public static final String TblDepartmentList = "departmentlist";
	/**
	 * The name matches inventorylist's department column, so a join needs prefixes such as
	 * departmentlist.departmentid = inventorylist.departmentid.
	 */
	public static final String TblDepartmentList_departmentid = "departmentid";
	public static final String TblDepartmentList_departmentname = "departmentname";
	public static final String TblDepartmentList_departmentcode = "departmentcode";
	//Department list table create strings and keys
	private static final String CreateTblDepartmentList ="CREATE TABLE " + TblDepartmentList + "(" +
						Key_Px + " INTEGER PRIMARY KEY, " +
						TblDepartmentList_departmentid + " TEXT, " +
						TblDepartmentList_departmentname + " TEXT, " +
						TblDepartmentList_departmentcode + " TEXT)";

	public static final String [] TblDepartmentListKeys={Key_Px,TblDepartmentList_departmentid,TblDepartmentList_departmentname,TblDepartmentList_departmentcode};

	// Client list
	static public final String TblClientsList = "clients";
	static public final String TblClientsList_ClientID = "ClientID";
	static public final String TblClientsList_ClientCode = "ClientCode";
	static public final String TblClientsList_ClientName = "ClientName";
	static public final String TblClientsList_ClientVATNum = "ClientVATNum";
	static public final String TblClientsList_SortClientCode= "SortClientCode";
	//Client list table create strings and keys
	static public final String CreateTblClientsList ="CREATE TABLE " + TblClientsList + "(" +
						Key_Px + " INTEGER PRIMARY KEY, " +
						TblClientsList_ClientID + " TEXT, " +
						TblClientsList_ClientCode + " TEXT, " +
						TblClientsList_SortClientCode + " TEXT, " +
						TblClientsList_ClientName + " TEXT, " +
						TblClientsList_ClientVATNum + " TEXT)";

	/**
	 * SortClientCode sits at index 3, ahead of ClientName at 4, mirroring the CREATE order.
	 */
	public static final String [] TblClientsListKeys={Key_Px,TblClientsList_ClientID,TblClientsList_ClientCode,TblClientsList_SortClientCode,
														TblClientsList_ClientName,TblClientsList_ClientVATNum};
	
	// SubClient list
	static public final String TblSubClientsList = "subclients";
	static public final String TblSubClientsList_SubClientId = "SubClientId";
	static public final String TblSubClientsList_SubClientCode = "SubClientCode";
	static public final String TblSubClientsList_SortSubClientCode = "SortSubClientCode";
	static public final String TblSubClientsList_SubClientName = "SubClientName";
	/**
	 * Holds the parent client's ClientID as text; the schema declares no FOREIGN KEY, so SQLite
	 * does not check it, and deleting a client leaves its subclients in place.
	 */
	static public final String TblSubClientsList_ClientID = "ClientID"; // FK
	//Subclient list table create strings and keys
	static public final String CreateTblSubClientsList ="CREATE TABLE " + TblSubClientsList + "(" +
			Key_Px + " INTEGER PRIMARY KEY, " +
			TblSubClientsList_SubClientId + " TEXT, " +
			TblSubClientsList_SubClientCode + " TEXT, " +
			TblSubClientsList_SortSubClientCode + " TEXT, " +
			TblSubClientsList_SubClientName + " TEXT, " +
			TblSubClientsList_ClientID + " TEXT)";

	public static final String [] TblSubClientsListKeys={Key_Px,TblSubClientsList_SubClientId,TblSubClientsList_SubClientCode,TblSubClientsList_SortSubClientCode,
		TblSubClientsList_SubClientName,TblSubClientsList_ClientID};

	// Agent list
	static public final String TblAgentList = "agents";
	static public final String TblAgentList_AgentID = "AgentID";
	static public final String TblAgentList_AgentCode = "AgentCode";
	static public final String TblAgentList_SortAgentCode = "SortAgentCode";
	static public final String TblAgentList_AgentName = "AgentName";
	static public final String TblAgentList_AgentLastName = "AgentLastName";
	//Agent list table create strings and keys
	static public final String CreateTblAgentList ="CREATE TABLE " + TblAgentList + "(" +
						Key_Px + " INTEGER PRIMARY KEY, " +
						TblAgentList_AgentID + " TEXT, " +
						TblAgentList_AgentCode + " TEXT, " +
						TblAgentList_SortAgentCode + " TEXT, " +
						TblAgentList_AgentName + " TEXT, " +
						TblAgentList_AgentLastName + " TEXT)";

	public static final String [] TblAgentListKeys={Key_Px,TblAgentList_AgentID,TblAgentList_AgentCode,TblAgentList_SortAgentCode,
														TblAgentList_AgentName,TblAgentList_AgentLastName};

	// DocumentType list
	static public final String TblDocumentTypesList = "documenttypes";
	static public final String TblDocumentTypesList_dtid = "dtid";
	static public final String TblDocumentTypesList_DtCode = "DtCode";
	static public final String TblDocumentTypesList_DtName = "DtName";
	//Document type list table create strings and keys
	static public final String CreateTblDocumentTypesList = "CREATE TABLE " + TblDocumentTypesList + "(" +
						Key_Px + " INTEGER PRIMARY KEY, " +
						TblDocumentTypesList_dtid + " TEXT, " +
						TblDocumentTypesList_DtCode + " TEXT, " +
						TblDocumentTypesList_DtName + " TEXT)";
	
	public static final String [] TblDocumentTypesListKeys={Key_Px,TblDocumentTypesList_dtid,TblDocumentTypesList_DtCode,TblDocumentTypesList_DtName};

	// Warehouse documents list
	static public final String TblWarehouseDocuments = "wd";
	/**
	 * Document id kept as text; detail lines point back to it through the column of the same name
	 * in wddet.
	 */
	static public final String TblWarehouseDocuments_wdocix = "wdocix";
	static public final String TblWarehouseDocuments_wdt = "wdt"; 
	static public final String TblWarehouseDocuments_DepartmentId= "DepartmentId";
	static public final String TblWarehouseDocuments_Resident_ClientId= "Resident_ClientId";
	static public final String TblWarehouseDocuments_Resident_SubClientId= "Resident_SubClientId";
	static public final String TblWarehouseDocuments_Resident_Agent= "Resident_Agent";
	static public final String TblWarehouseDocuments_doc_number= "doc_number";

	//Warehouse documents list table create strings and keys
	static public final String CreateTblWarehouseDocuments = "CREATE TABLE " + TblWarehouseDocuments + "(" +
						Key_Px + " INTEGER PRIMARY KEY, " +
						TblWarehouseDocuments_wdocix + " TEXT, " +
						TblWarehouseDocuments_wdt + " TEXT, " +
						TblWarehouseDocuments_DepartmentId + " TEXT, " +
						TblWarehouseDocuments_Resident_ClientId + " TEXT, " +
						TblWarehouseDocuments_Resident_SubClientId + " TEXT, " +
						TblWarehouseDocuments_Resident_Agent + " TEXT, " +
						TblWarehouseDocuments_doc_number + " TEXT)";

	public static final String [] TblWarehouseDocumentsKeys={Key_Px,TblWarehouseDocuments_wdocix,TblWarehouseDocuments_wdt,TblWarehouseDocuments_DepartmentId,
															TblWarehouseDocuments_Resident_ClientId,TblWarehouseDocuments_Resident_SubClientId,
															TblWarehouseDocuments_Resident_Agent,TblWarehouseDocuments_doc_number};


	// Warehouse documents list details
	static public final String TblWarehouseDocumentsDetails = "wddet";
	static public final String TblWarehouseDocumentsDetails_ddix = "ddix";
	/**
	 * Same name as the wd column, so a join reads wd.wdocix = wddet.wdocix.
	 */
	static public final String TblWarehouseDocumentsDetails_wdocix = "wdocix"; 	// FK 
	/**
	 * Declared TEXT, so ordering by it compares strings: "10" sorts before "9".
	 */
	static public final String TblWarehouseDocumentsDetails_sortorder= "sortorder";
	static public final String TblWarehouseDocumentsDetails_ProductId= "ProductId";
	static public final String TblWarehouseDocumentsDetails_Barcode= "Barcode";
	static public final String TblWarehouseDocumentsDetails_Amount= "Amount";

	//Warehouse documents list details table create strings and keys
	static public final String CreateTblWarehouseDocumentsDetails = "CREATE TABLE " + TblWarehouseDocumentsDetails + "(" +
			Key_Px + " INTEGER PRIMARY KEY, " +
			TblWarehouseDocumentsDetails_ddix + " TEXT, " +
			TblWarehouseDocumentsDetails_wdocix + " TEXT, " +
			TblWarehouseDocumentsDetails_sortorder + " TEXT, " +
			TblWarehouseDocumentsDetails_ProductId + " TEXT, " +
			TblWarehouseDocumentsDetails_Barcode + " TEXT, " +
			TblWarehouseDocumentsDetails_Amount + " REAL)";

	public static final String [] TblWarehouseDocumentsDetailsKeys={Key_Px,TblWarehouseDocumentsDetails_ddix,TblWarehouseDocumentsDetails_wdocix,
																TblWarehouseDocumentsDetails_sortorder,TblWarehouseDocumentsDetails_ProductId,
																TblWarehouseDocumentsDetails_Barcode,TblWarehouseDocumentsDetails_Amount};

	private final Context context;
	private DatabaseHelper databaseHelper;
	/**
	 * Null until open() runs; every insert, query, delete and update method dereferences it, so
	 * calling any of them first throws NullPointerException.
	 */
	public SQLiteDatabase db;
	/**
	 * Static and initially null; no method of this class assigns it.
	 */
	public static DatabaseHandler bartenderDb= null;
	
	// Constructor of the class
	public DatabaseHandler(Context context)
	{
		this.context=context;
		databaseHelper= new DatabaseHelper(context);
	}
	
	// Open connection to db
	public DatabaseHandler open()
	{
		// The first call may run DatabaseHelper.onCreate or onUpgrade before returning; returning
		// this lets a caller write new DatabaseHandler(ctx).open().
		db = databaseHelper.getWritableDatabase();
		return this;	
		
	}
	// Close connection to db
	public void close()
	{
		// The db field still references the closed database afterwards, so further calls fail
		// until open() is called again.
		databaseHelper.close();
	}
	
	// Inserting 1 new Agent in Agent list
	public long insertAgent(Agent agent)
	{
		// Key_Px is left out of the values so SQLite assigns it; a null field is stored as SQL
		// NULL.
		ContentValues initValues= new ContentValues();
		initValues.put(TblAgentList_AgentID, agent.AgentID);
		initValues.put(TblAgentList_AgentCode, agent.AgentCode);
		initValues.put(TblAgentList_AgentName, agent.AgentName);
		initValues.put(TblAgentList_AgentLastName, agent.AgentLastName);

		// Android's insert reports failure by returning -1 rather than throwing.
		return db.insert(TblAgentList, null, initValues);
	}
	
	// Inserting  1 new Client in Client list
	public long insertClient(Client client)
	{
		ContentValues initValues= new ContentValues();
		initValues.put(TblClientsList_ClientID, client.ClientID);
		initValues.put(TblClientsList_ClientCode, client.ClientCode);
		initValues.put(TblClientsList_ClientName, client.ClientName);
		initValues.put(TblClientsList_ClientVATNum, client.ClientVATNum);
		initValues.put(TblClientsList_SortClientCode, client.SortClientCode);

		// No column carries a UNIQUE constraint, so inserting the same client twice stores two
		// rows with different Key_Px values.
		return db.insert(TblClientsList, null, initValues);
		
	}
	
	// Inserting 1 new department in departmentlist
	public long insertDepartment(Department department)
	{
		ContentValues initValues= new ContentValues();
		initValues.put(TblDepartmentList_departmentid, department.DepartmentID);
		initValues.put(TblDepartmentList_departmentname, department.DepartmentName);
		initValues.put(TblDepartmentList_departmentcode, department.DepartmentCode);

		// Returns the new Key_Px, or -1 if the insert failed.
		return db.insert(TblDepartmentList, null, initValues);	
		
	}
	
	// Inserting 1 new Document type in Document type list
	public long insertDocumentType(DocumentType documentType)
	{
		ContentValues initValues= new ContentValues();
		initValues.put(TblDocumentTypesList_dtid, documentType.DocumentTypeID);
		initValues.put(TblDocumentTypesList_DtCode, documentType.DocumentTypeCode);
		initValues.put(TblDocumentTypesList_DtName, documentType.DocumentTypeName);
		
		return db.insert(TblDocumentTypesList, null, initValues);
		
	}
	
	// Inserting 1 new Product in inventory list
	public long insertInventory(Inventory inventory)
	{
		ContentValues initValues= new ContentValues();
		initValues.put(TblInventoryList_departmentid, inventory.DepartmentID);
		initValues.put(TblInventoryList_barcode, inventory.Barcode);
		// Amount goes into a REAL column, so a numeric value keeps its fraction, e.g. 1.5 bottles.
		initValues.put(TblInventoryList_amount, inventory.Amount);
		
		return db.insert(TblInventoryList, null, initValues);
		
		
	}
	
	// Inserting 1 new product in product list
	public long insertProduct(Product product)
	{
		ContentValues initValues= new ContentValues();
		initValues.put(TblProducts_productid, product.ProductID);
		initValues.put(TblProducts_barcode, product.Barcode);
		initValues.put(TblProducts_productname, product.ProductName);
		// Price and left amount land in REAL columns; the remaining product fields are TEXT.
		initValues.put(TblProducts_productprice, product.ProductPrice);
		initValues.put(TblProducts_productgroup, product.ProductGroup);
		initValues.put(TblProducts_productcode, product.ProductCode);
		initValues.put(TblProducts_leftamount, product.LeftAmount);

		return db.insert(TblProducts, null, initValues);
		
	}
	
	// Inserting 1 new Sub Client in Sub Client list
	public long insertSubClient(Subclient subClient)
	{
		ContentValues initValues= new ContentValues();
		initValues.put(TblSubClientsList_SubClientId, subClient.SubClientId);
		initValues.put(TblSubClientsList_SubClientCode, subClient.SubClientCode);
		initValues.put(TblSubClientsList_SortSubClientCode, subClient.SortSubClientCode);
		initValues.put(TblSubClientsList_SubClientName, subClient.SubClientName);
		// Links the subclient to its client only by this copied text value.
		initValues.put(TblSubClientsList_ClientID, subClient.ClientID);

		return db.insert(TblSubClientsList, null, initValues);	
		
	}
	
	// Inserting 1 new Document in Warehouse document list
	public long insertWarehouseDocument(WarehouseDocument WDocument)
	{
		ContentValues initValues= new ContentValues();
		initValues.put(TblWarehouseDocuments_wdocix, 	 	WDocument.DocumentID);
		initValues.put(TblWarehouseDocuments_wdt, 		 	WDocument.DocumentTypeID);
		initValues.put(TblWarehouseDocuments_DepartmentId, 	WDocument.DepartmentID);
		initValues.put(TblWarehouseDocuments_Resident_ClientId, WDocument.ClientID);
		initValues.put(TblWarehouseDocuments_Resident_SubClientId, WDocument.SubClientID);
		initValues.put(TblWarehouseDocuments_Resident_Agent, 	WDocument.AgentID);
		initValues.put(TblWarehouseDocuments_doc_number, 	 	WDocument.DocumentNumber);
		
		// The document row and its detail rows are inserted separately, with no transaction
		// joining them.
		return db.insert(TblWarehouseDocuments, null, initValues);	
		
	}

	// Inserting 1 new Document detail in Warehouse document details list
	public long insertWarehouseDocumentDetail(WarehouseDocumentDetail WDocumentDetail)
	{
		ContentValues initValues= new ContentValues();

		initValues.put(TblWarehouseDocumentsDetails_ddix, 	WDocumentDetail.DocumentDetailID );
		initValues.put(TblWarehouseDocumentsDetails_wdocix, WDocumentDetail.DocumentID );
		initValues.put(TblWarehouseDocumentsDetails_sortorder,WDocumentDetail.Sortorder);
		initValues.put(TblWarehouseDocumentsDetails_ProductId,WDocumentDetail.ProductID);
		initValues.put(TblWarehouseDocumentsDetails_Barcode,WDocumentDetail.Barcode);
		initValues.put(TblWarehouseDocumentsDetails_Amount, WDocumentDetail.Amount);

		// Detail rows refer to their document through DocumentID, written into wdocix.
		return db.insert(TblWarehouseDocumentsDetails, null, initValues);
	}

	// Deletes the rows matching the where condition from stated table
	public boolean deleteRow(String rowId,String TableName)
	{
		// rowId is used as a raw where clause, e.g. "keypx=5" or "barcode='123'"; the method
		// returns true when at least one row was removed.
		return db.delete(TableName,rowId,null) != 0;
	}
	
	// Deletes all rows from stated table
	public void deleteAll(String TableName)
	{
		// A null where clause deletes every row; because Key_Px has no AUTOINCREMENT, later
		// inserts into the emptied table start again at 1.
		db.delete(TableName, null,null);
	}
	
	/**
	 * Defaults to a DISTINCT query; when TableKeys includes Key_Px, every row is already unique,
	 * so nothing is dropped.
	 */
	public Cursor getAllRows(String TableName, String [] TableKeys, String OrderBy,String GroupBy)
	{
		return  getAllRows(TableName, TableKeys, OrderBy,GroupBy, true);
	}

	// Gets requested rows from stated table; GroupBy is used as the where condition
	public Cursor getAllRows(String TableName, String [] TableKeys, String OrderBy, String GroupBy, Boolean DistinctVal)
	{
		// The arguments map to distinct, table, columns and selection; a null GroupBy returns all
		// rows, OrderBy is plain SQL such as "productname ASC", and a null DistinctVal throws on
		// unboxing.
		Cursor c =	db.query(DistinctVal, TableName, TableKeys, GroupBy, 
							null, null, null, OrderBy, null);
		if (c!=null)
		{
			// Puts the cursor on row 0; on an empty result it returns false and the count is 0, so
			// callers should check getCount() before reading columns.
			c.moveToFirst();
		}
		return c;
	}
	
	// Gets the rows from stated table that match the where condition
	public Cursor getRow(String TableName, String [] TableKeys, String WhereCondition)
	{
		// Returns every distinct row matching the condition, not just one, in no set order because
		// no ORDER BY is given; a null condition returns the whole table.
		Cursor c= db.query(true, TableName, TableKeys,WhereCondition,null, null, null, null, null);
		if (c!=null)
		{
			c.moveToFirst();
		}
		return c;
	}
	
	public Cursor getAllRowsJoined(String TableNames, String [] TableKeys,String Join,  String [] ResultParams )
	{
		// TableNames goes into FROM as written, so "wd, wddet" yields a cross join that Join must
		// filter, e.g. "wd.wdocix = wddet.wdocix AND wd.wdocix = ?", with ResultParams {"12"}
		// binding each ? in order.
		Cursor c= db.query(TableNames, TableKeys, Join, ResultParams, null, null, null);
		if (c!=null)
		{
			c.moveToFirst();
		}
		return c;
	}
	
	public Cursor getRawQueryResult(String query)
	{
		// Unlike the other query methods, this one does not call moveToFirst, so the cursor starts
		// before the first row and must be advanced, e.g. with moveToNext in a loop.
		return db.rawQuery(query, null);
	}


	public Cursor getAllRowsJoined(String TableNames, String [] TableKeys,String Join,  String [] ResultParams, String GroupBy )
	{
		// Here GroupBy really becomes the GROUP BY clause, unlike in getAllRows, where it serves
		// as the selection.
		Cursor c= db.query(TableNames, TableKeys, Join, ResultParams, GroupBy, null, null);
		if (c!=null)
		{
			c.moveToFirst();
		}
		return c;
	}
	// Updates an entry in the database
	// @param rowID			a unique number to identify the row to update
	// @param TableName		the table to update
	// @param Data			column names [0], values [1] and value types [2]
	// @param nCols			the number of columns to update
	public boolean updateRow(long rowID,String TableName, String[][] Data, int nCols)
	{
		
		// Builds the condition by concatenation, e.g. rowID 7 gives "keypx=7".
		String where = Key_Px + "=" + rowID;

		ContentValues args = new ContentValues();
		// Data needs at least three rows, each with at least nCols entries, or this loop throws
		// ArrayIndexOutOfBoundsException.
		for(int x=0;x<nCols;x++)
		{
			// The type check ignores case, so "FLOAT" also matches; any other type, such as "int",
			// is bound as text, and a null type throws NullPointerException.
			if ( Data[2][x].equalsIgnoreCase("float"))
			{
			// Float.valueOf throws NumberFormatException on non-numeric text; the value keeps only
			// float precision, so "0.1" is stored as about 0.10000000149.
			args.put(Data[0][x], Float.valueOf(Data[1][x]));
			}
			else
			{
			// Text written into a REAL column is still converted to a number by SQLite's column
			// affinity when it looks numeric, e.g. "10" becomes 10.0.
			args.put(Data[0][x], Data[1][x]);
			}
		}
	    // rez counts the changed rows and is 0 when no row has this Key_Px.
	    int rez= db.update(TableName, args, where, null);

		
		// Key_Px is unique, so rez can only be 0 or 1 here.
		if (rez!=0)
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
	public boolean updateRow(long rowID,String TableName, ContentValues Data)
	{
		
		String where = Key_Px + "=" + rowID;

	    // An empty Data makes Android's update throw IllegalArgumentException instead of returning
	    // 0.
	    int rez= db.update(TableName, Data, where, null);

		if (rez!=0)
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
	

	//This class knows everything about the bartender database and can create and upgrade it.
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		
		public DatabaseHelper(Context context)
		{
			// The null factory makes SQLite return its default cursor type.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		// Create method is only called if the database needs to be created
		// entry point when database is created for first time
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			
			// SQLiteOpenHelper runs onCreate inside a transaction, so if any statement throws, no
			// table is kept and the version is not recorded.
			Log.v("DB","Start");
			// No table declares foreign keys, so the order of these CREATE statements does not
			// matter; each statement is logged at verbose level under the tag "DB".
			db.execSQL(CreateTblProducts); 	
			Log.v("DB",CreateTblProducts);
			db.execSQL(CreateTblInventoryList);
			Log.v("DB",CreateTblInventoryList);
			db.execSQL(CreateTblDepartmentList);
			Log.v("DB",CreateTblDepartmentList);
			db.execSQL(CreateTblClientsList);
			Log.v("DB",CreateTblClientsList);
			db.execSQL(CreateTblAgentList);
			Log.v("DB",CreateTblAgentList);
			db.execSQL(CreateTblSubClientsList);
			Log.v("DB",CreateTblSubClientsList);
			db.execSQL(CreateTblDocumentTypesList);
			Log.v("DB",CreateTblDocumentTypesList);
			db.execSQL(CreateTblWarehouseDocuments);
			Log.v("DB",CreateTblWarehouseDocuments);
			db.execSQL(CreateTblWarehouseDocumentsDetails);
			Log.v("DB",CreateTblWarehouseDocumentsDetails);
			Log.v("DB","End");
		}
		
		// onUpgrade method is called when the database version changes
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			
			// drop old tables
			db.execSQL("DROP TABLE IF EXISTS " + TblProducts);
			// Runs for any version increase whatever oldVersion was, dropping all nine tables and
			// their data; IF EXISTS keeps a missing table from failing the step, and a version
			// decrease goes to SQLiteOpenHelper's default onDowngrade, which throws.
			db.execSQL("DROP TABLE IF EXISTS " + TblInventoryList);
			db.execSQL("DROP TABLE IF EXISTS " + TblDepartmentList);
			db.execSQL("DROP TABLE IF EXISTS " + TblClientsList);
			db.execSQL("DROP TABLE IF EXISTS " + TblAgentList);
			db.execSQL("DROP TABLE IF EXISTS " + TblSubClientsList);
			db.execSQL("DROP TABLE IF EXISTS " + TblDocumentTypesList);
			db.execSQL("DROP TABLE IF EXISTS " + TblWarehouseDocuments);
			db.execSQL("DROP TABLE IF EXISTS " + TblWarehouseDocumentsDetails);
			
			// create new tables
			onCreate(db);
		}

		
	}
	
	
}
