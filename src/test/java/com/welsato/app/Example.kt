/*
 * Runs the contact cleaner and both WeChat callbacks end to end, taking its input from system
 * properties. run calls openContactsStore first, because putContact and the plug-in calls reach
 * the contacts authority only through the provider registered there. It then seeds the contacts,
 * prints the find and delete results, and starts each callback through openAsWeChat.
 * ContactCleanerTest and WeChatCallbackTest reuse these helpers.
 */
package com.welsato.app

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Note
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import contactsstore.ContactsStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.k2osContactCleaner.deleteMarkedContactsByJs
import uts.sdk.modules.k2osContactCleaner.findMarkedContactsByJs

/**
 * The JavaScript side's part, which is not served: puts the contacts given in -Dcontacts into the
 * stand-in contacts store, calls both plug-in entry points with -Dmark, and opens both WeChat
 * activities by component name as WeChat would. Run it as the README says.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
  @Test
  fun run() {
    openContactsStore()
    // Blank entries are skipped, so a missing property seeds nothing, and
    // -Dcontacts="Ann|phone=5550100;Bob" seeds two contacts.
    System.getProperty("contacts", "").split(";").filter { it.isNotBlank() }.forEach { entry ->
      val fields = entry.split("|")
      // Each field after the name is split at its first '=', so note=a=b gives note to a=b. A
      // field without '=' becomes both kind and value, and an unknown kind makes putContact throw.
      putContact(fields[0], *fields.drop(1).map { it.substringBefore("=") to it.substringAfter("=") }.toTypedArray())
    }
    val mark = System.getProperty("mark", "")
    println("findMarkedContactsByJs: " + findMarkedContactsByJs(mark))
    println("deleteMarkedContactsByJs: " + deleteMarkedContactsByJs(mark))
    for (name in listOf("WXEntryActivity", "WXPayEntryActivity")) {
      val activity = openAsWeChat("com.welsato.app.wxapi.$name")
      println("$name opened as ${activity.javaClass.name}; closed: ${activity.isFinishing}")
    }
  }
}

/**
 * These are the kind names putContact accepts. The store sets the display name only from the
 * StructuredName row.
 */
private val MIMETYPES = mapOf("name" to StructuredName.CONTENT_ITEM_TYPE, "note" to Note.CONTENT_ITEM_TYPE,
  "phone" to Phone.CONTENT_ITEM_TYPE)

/** Registers the stand-in store and grants the contacts permissions, as the user would. */
fun openContactsStore() {
  Robolectric.setupContentProvider(ContactsStore::class.java, ContactsContract.AUTHORITY)
  shadowOf(RuntimeEnvironment.getApplication())
    .grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
}

/** Puts in a contact as a contacts app would: a raw contact, its name row, then one row per (kind, value). */
fun putContact(name: String, vararg rows: Pair<String, String>) {
  val resolver = RuntimeEnvironment.getApplication().contentResolver
  // The store gives each raw contact a contact of its own, and parseId reads the raw id from the
  // end of the returned URI.
  val rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, ContentValues())!!)
  for ((kind, value) in listOf("name" to name) + rows) {
    resolver.insert(Data.CONTENT_URI, ContentValues().apply {
      put(Data.RAW_CONTACT_ID, rawId)
      put(Data.MIMETYPE, MIMETYPES.getValue(kind))
      put(Data.DATA1, value)
    })
  }
}

/** Starts the activity that an Intent for this component name resolves to, as WeChat does. */
fun openAsWeChat(className: String): Activity {
  val intent = Intent().setClassName("com.welsato.app", className)
  // A class that is not in the manifest resolves to null and fails here.
  val info = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo
  check(info.exported) { "$className is not exported" }
  // create() runs only onCreate, so isFinishing shows whether the activity closed itself there.
  @Suppress("UNCHECKED_CAST")
  return Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent).create().get()
}
