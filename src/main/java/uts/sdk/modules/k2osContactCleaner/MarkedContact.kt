/*
 * Holds one matched contact's raw id, contact id and display name for lookup and deletion.
 */
package uts.sdk.modules.k2osContactCleaner

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

public open class MarkedContact(@field:JsonNotNull public var rawContactId: String, @field:JsonNotNull public var contactId: String, @field:JsonNotNull public var displayName: String) : UTSObject()
