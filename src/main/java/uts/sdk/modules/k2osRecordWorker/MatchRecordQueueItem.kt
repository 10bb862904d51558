package uts.sdk.modules.k2osRecordWorker

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 * 匹配录音任务入队项。
 */
open class MatchRecordQueueItem (
  @JsonNotNull open var options: UTSJSONObject,
  @JsonNotNull open var requestId: String
): UTSObject()
