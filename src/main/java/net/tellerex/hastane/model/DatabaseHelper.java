/*
 * Opens the app's SQLite file directly at the Constant path and uses it to read the language and
 * translate tables. onCreate and onUpgrade are empty, so the helper never builds or migrates the
 * schema itself. openDataBase must run before get_lang or set_language_hashmap, because both use
 * myDataBase. set_language_hashmap builds, for each language row, a map from the matching
 * translate column and publishes the result into Constant.Language_HASHMAP.
 */
package net.tellerex.hastane.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseHelper extends SQLiteOpenHelper {
 
    /**
     * Set only by openDataBase and separate from the helper's own managed database.
     */
    private SQLiteDatabase myDataBase; 
 
    
    final Context myContext;
 
    public DatabaseHelper(Context context,int d_version) {
 
    	super(context, Constant.DB_NAME, null, d_version);
        this.myContext = context;
    }	
 
 public void openDataBase() throws SQLException{
        
        String myPath = Constant.DB_PATH + Constant.DB_NAME;
        // Opening without a create flag requires the file to exist already. NO_LOCALIZED_COLLATORS
        // skips setting up the locale collator when the database is opened.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.NO_LOCALIZED_COLLATORS);

    }
 
    @Override
	public synchronized void close() {
 
    	    // myDataBase is null if openDataBase was never called, hence the check before closing
    	    // it.
    	    if(myDataBase != null)
    		    myDataBase.close();
 
    	    super.close();
 
	}
    
    
    
    @Override
	public void onCreate(SQLiteDatabase db) {
 
	}
 
    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    
    public ArrayList<Language> get_lang(){
    	  String query = "SELECT access_name,name FROM language order by id";	
  		  Cursor res = myDataBase.rawQuery(query, null);
  		  // Presizes the list with the row count so it does not need to grow while filling.
  		  final ArrayList<Language> temp = new ArrayList<>(res.getCount());
  		  Language temp_row;
  		  while(res.moveToNext()){
  			  temp_row = new Language();
  			  temp_row.setKey(res.getString(0));
  			  temp_row.setName(res.getString(1));
  			  temp.add(temp_row);
  		  }
  		  res.close();
		  return temp;
    }
    
    public void set_language_hashmap(){
  	  String query = "SELECT access_name,name FROM language order by id";	
		  Cursor res = myDataBase.rawQuery(query, null);
		  
		  HashMap<String,HashMap<String,String>> lang = new HashMap<String, HashMap<String,String>>();
		  while(res.moveToNext()){
			  // The language's access_name is used as a column name, so each language row needs a
			  // matching column in the translate table.
			  Cursor res_trans = myDataBase.rawQuery("SELECT access_name,"+res.getString(0)+" FROM translate", null);
			  HashMap<String,String> myhash = new HashMap<String, String>();
			  while(res_trans.moveToNext())
				  myhash.put(res_trans.getString(0), res_trans.getString(1));	
			  res_trans.close();
			  lang.put(res.getString(0),myhash);
		  }
		  res.close();
		  // Assigned only after every language is read, so readers see either the old map or a
		  // complete new one.
		  Constant.Language_HASHMAP = lang;
    }
}
