package uts.sdk.modules.k2osContactCleaner

import android.Manifest
import com.welsato.app.openContactsStore
import com.welsato.app.putContact
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContactCleanerTest {
  private val mark = "K2OS测试加V"

  @Before
  fun setUp() = openContactsStore()

  /**
   * Reads displayName from each element in array order, so the assertions also fix the order of
   * the results.
   */
  private fun names(result: JSONObject): List<String> {
    val contacts = result.getJSONArray("contacts")
    return (0 until contacts.length()).map { contacts.getJSONObject(it).getString("displayName") }
  }

  @Test
  fun findsTheMarkedContacts() {
    putContact("Ann $mark")
    putContact("Bob")
    putContact("Cid $mark")
    val result = JSONObject(findMarkedContactsByJs(mark))
    assertEquals(0, result.getInt("errCode"))
    assertEquals("done", result.getString("status"))
    assertEquals(2, result.getInt("count"))
    assertEquals(listOf("Ann $mark", "Cid $mark"), names(result))
  }

  @Test
  fun deletesTheMarkedContactsAndLeavesTheRest() {
    putContact("Ann $mark")
    putContact("Bob", "phone" to "5550100")
    putContact("Cid", "note" to mark)
    val result = JSONObject(deleteMarkedContactsByJs(mark))
    // Bob is kept even though he has a phone row, because only Ann's name row and Cid's note row
    // hold the mark.
    assertEquals(listOf("Ann $mark", "Cid"), names(result))
    assertEquals(2, result.getInt("deleted"))
    assertEquals(0, result.getInt("failed"))
    // The three data rows are Ann's name, Cid's name and Cid's note, and both raw contacts go with
    // them.
    assertEquals(3, result.getInt("dataRows"))
    assertEquals(2, result.getInt("rawRows"))
    assertEquals(0, result.getInt("remaining"))
    // Bob's phone row still matches 555, so Bob and his data survived the delete.
    assertEquals(listOf("Bob"), names(JSONObject(findMarkedContactsByJs("555"))))
  }

  @Test
  fun matchesAnyDataRowOncePerContactAndKeepsItsName() {
    // Two matching rows of one contact give one result, named by its name row rather than by the
    // matched value.
    putContact("Ann", "note" to "met $mark", "phone" to mark)
    val result = JSONObject(findMarkedContactsByJs(mark))
    assertEquals(listOf("Ann"), names(result))
  }

  @Test
  fun matchesTheMarkLiterallyAndFallsBackToTheDefault() {
    putContact("Ann")
    putContact("Bob $mark")
    // ANN finds nothing even though Ann exists, so matching is case-sensitive.
    assertEquals(0, JSONObject(findMarkedContactsByJs("ANN")).getInt("count"))
    val fallback = JSONObject(findMarkedContactsByJs(""))
    assertEquals(mark, fallback.getString("mark"))
    assertEquals(listOf("Bob $mark"), names(fallback))
  }

  @Test
  fun failsWithTheSameKeysWhenTheStoreRefuses() {
    putContact("Ann $mark")
    // Denying the permissions after seeding makes the store's permission check throw a
    // SecurityException on the plug-in's calls.
    shadowOf(RuntimeEnvironment.getApplication())
      .denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
    for (json in listOf(findMarkedContactsByJs(mark), deleteMarkedContactsByJs(mark))) {
      val result = JSONObject(json)
      assertEquals(3001, result.getInt("errCode"))
      assertEquals("fail", result.getString("status"))
      assertTrue(result.getString("errMsg").contains("SecurityException"))
      assertEquals(setOf("errCode", "errSubject", "errMsg", "status", "count", "contacts", "deleted", "failed", "remaining"),
        result.keys().asSequence().toSet())
    }
  }
}
