/*
 * Writes a snapshot of guide programmes to the smart guide file through the streaming disk writer.
 * The write is tagged smart-daily and receives both the smart-guide and XMLTV channel and
 * per-channel programme limits, along with today's key. Any Exception thrown by the write is
 * swallowed, so callers get no signal that it failed.
 */
package com.sollenex.app

import java.io.File

internal fun writeSmartGuideSnapshot(
    smartGuideFile: File,
    cacheSnapshot: Map<String, List<EpgProgram>>,
    maxSmartGuideDiskChannels: Int,
    maxSmartGuideDiskProgrammesPerChannel: Int,
    maxXmlTvDiskChannels: Int,
    maxXmlTvDiskProgrammesPerChannel: Int,
    todaySmartGuideKey: String,
) {
    try {
        tvGuideWriteEpgMapToDiskStreaming(
            guideFile = smartGuideFile,
            map = cacheSnapshot,
            tag = "smart-daily",
            maxXmlTvDiskChannels = maxXmlTvDiskChannels,
            maxXmlTvDiskProgrammesPerChannel = maxXmlTvDiskProgrammesPerChannel,
            maxSmartGuideDiskChannels = maxSmartGuideDiskChannels,
            maxSmartGuideDiskProgrammesPerChannel = maxSmartGuideDiskProgrammesPerChannel,
            todaySmartGuideKey = todaySmartGuideKey
        )
    } catch (_: Exception) {
        // Write failures are ignored.
    }
}
