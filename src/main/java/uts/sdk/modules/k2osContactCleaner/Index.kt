/*
 * Finds contacts whose name or detail fields contain a mark text, deletes them and reports each
 * step as a JSON string. The two JS entry points call findMarkedContacts or deleteMarkedContacts.
 * Both substitute a default mark when the given one is empty, then query the contacts Data table
 * through findMarked. Matching rows are collapsed into one MarkedContact per raw contact, or per
 * contact id when the raw id is empty. Deletion runs bulk deletes over data, raw-contact and
 * contact rows, then a per-contact pass with fallbacks, and finally queries again to report what
 * still matches.
 */
package uts.sdk.modules.k2osContactCleaner

import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.OperationApplicationException
import android.database.Cursor
import android.net.Uri
import android.os.RemoteException
import android.provider.ContactsContract

import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.Set
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.compareTo
import io.dcloud.uts.has
import io.dcloud.uts.inc
import io.dcloud.uts.numberEquals

public fun findMarkedContactsByJs(mark: String): String {
  return findMarkedContacts(mark)
}

public fun deleteMarkedContactsByJs(mark: String): String {
  return deleteMarkedContacts(mark)
}

public val findMarkedContacts = fun(mark: String): String
{
  try {
    // An empty mark would give the pattern "%%" and an indexOf of "" that is always 0, so every
    // Data row would match; the default mark prevents that.
    val safeMark: String = if (mark.length > 0) mark
   else "K2OS测试加V"
    val contacts: UTSArray<MarkedContact> = findMarked(safeMark)
    // The count is of distinct contacts after de-duplication, not of Data rows.
    return okResult(_uO("mark" to safeMark, "count" to contacts.length, "contacts" to toPlainContacts(contacts)))
  }

  catch (e: Throwable) {
    // Any exception, including the non-null assertion in getResolver, becomes a failResult with
    // errCode 3001.
    return failResult("findMarkedContacts: " + e)
  }
}

public val deleteMarkedContacts = fun(mark: String): String
{
  try {
    val safeMark: String = if (mark.length > 0) mark
   else "K2OS测试加V"
    val contacts: UTSArray<MarkedContact> = findMarked(safeMark)
    val deleteResult: UTSJSONObject = deleteContacts(contacts)
    // The second query shows the caller what survived; a remaining of 0 means no row still matches
    // the mark.
    val remainingContacts: UTSArray<MarkedContact> = findMarked(safeMark)
    return okResult(_uO("mark" to safeMark, "count" to contacts.length, "contacts" to toPlainContacts(contacts), "deleted" to deleteResult["deleted"], "failed" to deleteResult["failed"], "dataRows" to deleteResult["dataRows"], "rawRows" to deleteResult["rawRows"], "contactRows" to deleteResult["contactRows"], "rawIds" to deleteResult["rawIds"], "contactIds" to deleteResult["contactIds"], "remaining" to remainingContacts.length, "remainingContacts" to toPlainContacts(remainingContacts)))
  }

  catch (e: Throwable) {
    return failResult("deleteMarkedContacts: " + e)
  }
}

public fun resultToJson(result: UTSJSONObject): String {
  return JSON.stringify(result)
}

public fun okResult(data: UTSJSONObject): String {
  // Fields in data are assigned over the defaults, so a key of the same name replaces them. The
  // JSON round trip turns nested values into plain JSON before the final stringify.
  return resultToJson(JSON.parse<UTSJSONObject>(UTSJSONObject.assign(_uO("errCode" to 0, "errSubject" to "k2os-contact-cleaner", "errMsg" to "ok", "status" to "done"), data).toJSONString()) as UTSJSONObject)
}

public fun failResult(message: String): String {
  // The failure payload carries zeroed counts and an empty list, so callers can read the same keys
  // they get on success.
  return resultToJson(_uO("errCode" to 3001, "errSubject" to "k2os-contact-cleaner", "errMsg" to message, "status" to "fail", "count" to 0, "contacts" to emptyContacts(), "deleted" to 0, "failed" to 0, "remaining" to 0))
}

public fun safeString(value: String?): String {
  return if (value == null) ""
 else value
}

public fun getResolver(): ContentResolver {
  // The non-null assertion throws when no app context is available; callers catch it.
  return UTSAndroid.getAppContext()!!.getContentResolver()
}

public fun getCursorString(cursor: Cursor, columnName: String): String {
  // getColumnIndex returns -1 for a column that is not in the projection, and that case yields "".
  val index: Int = cursor.getColumnIndex(columnName)
  if (index < 0) {
    return ""
  }
  return safeString(cursor.getString(index))
}

public fun addContact(map: Map<String, MarkedContact>, list: UTSArray<MarkedContact>, rawId: String, contactId: String, displayName: String): Unit {
  // The key prefers the raw contact id. For example, two Data rows that both have raw id 7 and
  // contact id 3 give one entry, and the first row's display name is kept. Rows where both ids are
  // empty are skipped.
  val key: String = if (rawId.length > 0) rawId
 else contactId
  if (key.length == 0 || map.has(key)) {
    return
  }
  val contact: MarkedContact = MarkedContact(rawId, contactId, displayName)
  map.set(key, contact)
  list.push(contact)
}

public fun cursorToMarkedContacts(cursor: Cursor?, mark: String): UTSArray<MarkedContact> {
  val map = Map<String, MarkedContact>()
  val list = UTSArray<MarkedContact>()
  if (cursor == null) {
    return list
  }
  try {
    while(cursor.moveToNext()){
      val rawContactId: String = getCursorString(cursor, "raw_contact_id")
      val contactId: String = getCursorString(cursor, "contact_id")
      val data1: String = getCursorString(cursor, "data1")
      val data2: String = getCursorString(cursor, "data2")
      val data3: String = getCursorString(cursor, "data3")
      val displayNameColumn: String = getCursorString(cursor, "display_name")
      // When display_name is empty, the name falls back to data1, then data2, then data3.
      var displayName: String = displayNameColumn
      if (displayName.length <= 0) {
        if (data1.length > 0) {
          displayName = data1
        } else {
          if (data2.length > 0) {
            displayName = data2
          } else {
            displayName = data3
          }
        }
      }
      // This check is case-sensitive, while SQLite LIKE ignores ASCII case, so a row the query
      // returned can still be dropped here.
      if (displayNameColumn.indexOf(mark) >= 0 || data1.indexOf(mark) >= 0 || data2.indexOf(mark) >= 0 || data3.indexOf(mark) >= 0) {
        addContact(map, list, rawContactId, contactId, displayName)
      }
    }
  }
 finally {
    // Closing in finally releases the cursor even when reading a row throws.
    cursor.close()
  }
  return list
}

public fun findMarked(mark: String): UTSArray<MarkedContact> {
  val resolver = getResolver()
  val projection: UTSArray<String> = _uA("raw_contact_id", "contact_id", "display_name", "data1", "data2", "data3", "mimetype")
  val like: String = "%" + mark + "%"
  val selectionArgs: UTSArray<String> = _uA(like, like, like, like)
  // Data holds one row per contact detail, so a contact can match on several rows; the same
  // pattern is bound to all four columns.
  val cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection.toTypedArray(), "display_name LIKE ? OR data1 LIKE ? OR data2 LIKE ? OR data3 LIKE ?", selectionArgs.toTypedArray(), null)
  return cursorToMarkedContacts(cursor, mark)
}

public fun toPlainContacts(contacts: UTSArray<MarkedContact>): UTSArray<Any> {
  val output = UTSArray<Any>()
  var i: Number = 0
  while(i < contacts.length){
    val contact: MarkedContact = contacts[i]
    // Each contact becomes a plain object tagged with source "uts", so it serialises without the
    // class.
    output.push(_uO("rawContactId" to contact.rawContactId, "contactId" to contact.contactId, "displayName" to contact.displayName, "source" to "uts"))
    i++
  }
  return output
}

public fun withSyncAdapter(uri: Uri): Uri {
  // With caller_is_syncadapter=true, the contacts provider removes rows outright instead of only
  // marking them deleted for sync.
  return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build()
}

public fun buildInSelection(ids: UTSArray<String>): String {
  // Builds one placeholder per id, for example "?,?,?" for three ids. Zero ids give "", which
  // callers avoid by returning early.
  var selection: String = ""
  var i: Number = 0
  while(i < ids.length){
    if (i > 0) {
      selection = selection + ","
    }
    selection = selection + "?"
    i++
  }
  return selection
}

/**
 * Keeps ids in the order they were first seen and drops empty ones.
 */
public fun uniqueRawIds(contacts: UTSArray<MarkedContact>): UTSArray<String> {
  val ids = UTSArray<String>()
  val seen = Set<String>()
  var i: Number = 0
  while(i < contacts.length){
    val rawContactId: String = contacts[i].rawContactId
    if (rawContactId.length > 0 && !seen.has(rawContactId)) {
      seen.add(rawContactId)
      ids.push(rawContactId)
    }
    i++
  }
  return ids
}

public fun uniqueContactIds(contacts: UTSArray<MarkedContact>): UTSArray<String> {
  val ids = UTSArray<String>()
  val seen = Set<String>()
  var i: Number = 0
  while(i < contacts.length){
    val contactId: String = contacts[i].contactId
    if (contactId.length > 0 && !seen.has(contactId)) {
      seen.add(contactId)
      ids.push(contactId)
    }
    i++
  }
  return ids
}

public fun deleteDataRowsByRawIds(rawIds: UTSArray<String>): Number {
  // The early return avoids sending "IN ()", which is not valid SQL.
  if (numberEquals(rawIds.length, 0)) {
    return 0
  }
  val resolver = getResolver()
  val selection: String = "raw_contact_id IN (" + buildInSelection(rawIds) + ")"
  // Removes every Data row that belongs to the listed raw contacts and returns the provider's row
  // count.
  return resolver.delete(ContactsContract.Data.CONTENT_URI, selection, rawIds.toTypedArray())
}

public fun deleteRawRowsByRawIds(rawIds: UTSArray<String>): Number {
  if (numberEquals(rawIds.length, 0)) {
    return 0
  }
  val resolver = getResolver()
  val selection: String = "_id IN (" + buildInSelection(rawIds) + ")"
  var deleted: Number = resolver.delete(withSyncAdapter(ContactsContract.RawContacts.CONTENT_URI), selection, rawIds.toTypedArray())
  // Retry without the sync-adapter flag when nothing was removed
  if (deleted <= 0) {
    deleted = resolver.delete(ContactsContract.RawContacts.CONTENT_URI, selection, rawIds.toTypedArray())
  }
  return deleted
}

public fun deleteContactRowsByContactIds(contactIds: UTSArray<String>): Number {
  if (numberEquals(contactIds.length, 0)) {
    return 0
  }
  val resolver = getResolver()
  val selection: String = "_id IN (" + buildInSelection(contactIds) + ")"
  // Deletes aggregate Contacts rows by _id without the sync-adapter flag.
  return resolver.delete(ContactsContract.Contacts.CONTENT_URI, selection, contactIds.toTypedArray())
}

/**
 * Tries a sync-adapter delete, then a plain delete, then a batch delete, and returns the rows that
 * the batch removed when the first two removed none.
 */
@Throws(OperationApplicationException::class, RemoteException::class)
public fun deleteRawContact(rawContactId: String): Number {
  // An empty id returns 0, which makes deleteContacts fall back to deleteContact with the contact
  // id.
  if (rawContactId.length == 0) {
    return 0
  }
  val resolver = getResolver()
  val selection: String = "_id=?"
  val selectionArgs: UTSArray<String> = _uA(rawContactId)
  var deleted: Number = resolver.delete(withSyncAdapter(ContactsContract.RawContacts.CONTENT_URI), selection, selectionArgs.toTypedArray())
  if (deleted <= 0) {
    deleted = resolver.delete(ContactsContract.RawContacts.CONTENT_URI, selection, selectionArgs.toTypedArray())
  }
  if (deleted > 0) {
    return deleted
  }
  // Last resort: delete through a batch operation on the contacts provider
  val operations = UTSArray<ContentProviderOperation>()
  operations.push(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI).withSelection(selection, selectionArgs.toTypedArray()).build())
  // applyBatch returns one result per operation, so index 0 belongs to this single delete; a null
  // count becomes 0.
  return resolver.applyBatch(ContactsContract.AUTHORITY, operations)[0].count ?: 0
}

public fun deleteContact(contactId: String): Number {
  if (contactId.length == 0) {
    return 0
  }
  val resolver = getResolver()
  val selection: String = "_id=?"
  val selectionArgs: UTSArray<String> = _uA(contactId)
  return resolver.delete(ContactsContract.Contacts.CONTENT_URI, selection, selectionArgs.toTypedArray())
}

/**
 * Every bulk step swallows its own exception, so a failure leaves that count at 0 and the later
 * steps still run. The per-contact pass then runs after rows may already be gone.
 */
public fun deleteContacts(contacts: UTSArray<MarkedContact>): UTSJSONObject {
  var deleted: Number = 0
  var failed: Number = 0
  var dataRows: Number = 0
  var rawRows: Number = 0
  var contactRows: Number = 0
  val rawIds = uniqueRawIds(contacts)
  val contactIds = uniqueContactIds(contacts)
  try {
    dataRows = deleteDataRowsByRawIds(rawIds)
  } catch (e: Throwable) {}
  try {
    rawRows = deleteRawRowsByRawIds(rawIds)
  } catch (e: Throwable) {}
  try {
    contactRows = deleteContactRowsByContactIds(contactIds)
  } catch (e: Throwable) {}
  var i: Number = 0
  while(i < contacts.length){
    val contact: MarkedContact = contacts[i]
    try {
      var deletedRows: Number = deleteRawContact(contact.rawContactId)
      if (deletedRows <= 0) {
        // The aggregate contact is tried only when the raw-contact path removed nothing.
        deletedRows = deleteContact(contact.contactId)
      }
      if (deletedRows > 0) {
        // A contact counts as deleted when either path reports at least one row; otherwise, or
        // when it throws, it counts as failed.
        deleted++
      } else {
        failed++
      }
    }
 catch (e: Throwable) {
      failed++
    }
    i++
  }
  // Report the bulk raw-row count when it exceeds the per-contact tally
  val finalDeleted: Any = if (rawRows > 0 && deleted < rawRows) {
    rawRows
  }
 else {
    deleted
  }
  // Contacts that the bulk raw delete removed are left with nothing for the per-contact pass, so they
  // are not failures: deleted and failed still add up to the contacts found.
  val finalFailed: Any = if (rawRows > 0 && deleted < rawRows) contacts.length.toInt() - rawRows.toInt()
 else failed
  // The id lists are returned as comma-joined strings.
  return _uO("deleted" to finalDeleted, "failed" to finalFailed, "dataRows" to dataRows, "rawRows" to rawRows, "contactRows" to contactRows, "rawIds" to rawIds.join(","), "contactIds" to contactIds.join(","))
}

/**
 * Each call returns a new empty array, so no caller shares the list.
 */
public fun emptyContacts(): UTSArray<Any> {
  return UTSArray<Any>()
}
