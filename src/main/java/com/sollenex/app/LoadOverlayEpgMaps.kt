/*
 * Reads three overlay EPG maps one after another and returns them in list-cache, smart-guide,
 * XMLTV order.
 */
package com.sollenex.app

import java.io.File

internal suspend fun loadOverlayEpgMaps(
    listCacheFile: File,
    smartGuideFile: File,
    xmlTvGuideFile: File
): List<Map<String, List<EpgProgram>>> = listOf(
    readOverlayEpgMap(listCacheFile),
    readOverlayEpgMap(smartGuideFile),
    readOverlayEpgMap(xmlTvGuideFile)
)
