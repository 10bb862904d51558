package uts.sdk.modules.k2osRecordWorker

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

import java.io.File

/**
 * 目录收集结果。
 */
open class DirectoryCollectResult (
  @JsonNotNull open var files: UTSArray<File>,
  @JsonNotNull open var hasReadableDir: Boolean = false
): UTSObject()
