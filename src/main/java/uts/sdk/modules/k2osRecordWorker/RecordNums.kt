package uts.sdk.modules.k2osRecordWorker

import io.dcloud.uts.UTSObject

/**
 * 录音文件名元数据。
 */
open class RecordNums (
  open var callStartTime: Any? = null
): UTSObject()
