package uts.sdk.modules.k2osRecordWorker

import io.dcloud.uts.UTSObject

/**
 * 录音任务。
 */
open class RecordTask (
  open var taskId: String? = null,
  open var phone: String? = null,
  open var callEndTime: String? = null,
  open var nums: RecordNums? = null
): UTSObject()
