// Stand-in for the phone's contacts store (authority com.android.contacts), which Robolectric lacks: a
// provider on SQLite with just the URIs, columns, selections, deletes and batch that the contact
// cleaner uses, plus insert so that contacts can be put in as a contacts app would. Like the real
// store it refuses callers without the contacts permissions. Raw contacts are removed at once, with
// or without caller_is_syncadapter, and each one gets a contact of its own.
package contactsstore

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.StructuredName

class ContactsStore : ContentProvider() {
  private lateinit var db: SQLiteDatabase

  override fun onCreate(): Boolean {
    db = SQLiteDatabase.create(null)
    db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)")
    db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER)")
    db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT," +
      " data1 TEXT, data2 TEXT, data3 TEXT)")
    db.execSQL("CREATE VIEW data_view AS SELECT data.*, contact_id, display_name FROM data" +
      " JOIN raw_contacts ON raw_contacts._id = raw_contact_id JOIN contacts ON contacts._id = contact_id")
    return true
  }

  private fun table(uri: Uri, permission: String): String {
    context!!.enforceCallingOrSelfPermission(permission, "contacts store")
    return uri.pathSegments.firstOrNull()?.takeIf { it in listOf("data", "raw_contacts", "contacts") }
      ?: throw IllegalArgumentException("Unknown URI $uri")
  }

  override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                     sortOrder: String?): Cursor {
    require(table(uri, Manifest.permission.READ_CONTACTS) == "data") { "Unknown URI $uri" }
    return db.query("data_view", projection, selection, selectionArgs, null, null, sortOrder)
  }

  override fun insert(uri: Uri, values: ContentValues?): Uri {
    val id = when (table(uri, Manifest.permission.WRITE_CONTACTS)) {
      "raw_contacts" -> db.insertOrThrow("raw_contacts", null,
        ContentValues().apply { put("contact_id", db.insertOrThrow("contacts", "display_name", null)) })
      "data" -> db.insertOrThrow("data", null, values).also {
        if (values!!.getAsString("mimetype") == StructuredName.CONTENT_ITEM_TYPE) {
          db.execSQL("UPDATE contacts SET display_name = ? WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
            arrayOf(values.getAsString("data1"), values.getAsString("raw_contact_id")))
        }
      }
      else -> throw IllegalArgumentException("Unknown URI $uri")
    }
    return ContentUris.withAppendedId(uri, id)
  }

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
    when (table(uri, Manifest.permission.WRITE_CONTACTS)) {
      "raw_contacts" -> deleteRaw(selection, selectionArgs).also {
        db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null)
      }
      "contacts" -> {
        deleteRaw("contact_id IN (SELECT _id FROM contacts WHERE $selection)", selectionArgs)
        db.delete("contacts", selection, selectionArgs)
      }
      else -> db.delete("data", selection, selectionArgs)
    }

  /** A raw contact's data rows go with it. */
  private fun deleteRaw(selection: String?, selectionArgs: Array<String>?): Int {
    db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE $selection)", selectionArgs)
    return db.delete("raw_contacts", selection, selectionArgs)
  }

  /**
   * Every update throws here, whereas the real contacts provider applies updates to its rows.
   */
  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
    throw UnsupportedOperationException("update")

  /**
   * This gives null for every URI, whereas the real contacts provider returns a MIME type for the
   * URIs it serves.
   */
  override fun getType(uri: Uri): String? = null
}
