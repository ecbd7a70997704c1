package com.sollenex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Caption labels used as content of FocusOrangeButton. Each label draws one fixed caption.

@Composable
private fun RowScope.EditLabel()                { Text("EDIT",                 fontSize = 11.sp) }

/**
 * The RowScope receiver means these labels can only be called inside a Row's content, such as the
 * button's content slot. maxLines = 1 keeps the caption on one line, and longer text is clipped by
 * Text's default overflow instead of wrapping.
 */
@Composable
private fun RowScope.XtreamCodesLabel()         { Text("XTREAM CODES",         fontSize = 9.sp,  maxLines = 1) }

@Composable
private fun RowScope.M3uPlaylistLabel()         { Text("M3U PLAYLIST",         fontSize = 9.sp,  maxLines = 1) }

/**
 * The longest caption is also the only bold one, so it is the most likely to clip in a narrow
 * button.
 */
@Composable
private fun RowScope.SaveAndLoadProviderLabel() { Text("SAVE & LOAD PROVIDER", fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1) }

@Composable
private fun RowScope.PrivacyPolicyLabel()       { Text("PRIVACY POLICY",       fontSize = 9.sp,  maxLines = 1) }

@Composable
private fun RowScope.TermsAndConditionsLabel()  { Text("TERMS & CONDITIONS",   fontSize = 9.sp,  maxLines = 1) }

@Composable
private fun RowScope.ExitAppLabel()             { Text("EXIT APP",             fontSize = 9.sp,  maxLines = 1) }

/**
 * The Small set raises some captions from 9.sp to 10.sp. SAVE & LOAD PROVIDER keeps 10.sp, and
 * PRIVACY POLICY and TERMS & CONDITIONS keep 9.sp.
 */
@Composable
private fun RowScope.XtreamCodesSmallLabel()         { Text("XTREAM CODES",         fontSize = 10.sp, maxLines = 1) }

@Composable
private fun RowScope.M3uPlaylistSmallLabel()         { Text("M3U PLAYLIST",         fontSize = 10.sp, maxLines = 1) }

@Composable
private fun RowScope.SaveAndLoadProviderSmallLabel() { Text("SAVE & LOAD PROVIDER", fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1) }

@Composable
private fun RowScope.PrivacyPolicySmallLabel()       { Text("PRIVACY POLICY",       fontSize = 9.sp,  maxLines = 1) }

@Composable
private fun RowScope.TermsAndConditionsSmallLabel()  { Text("TERMS & CONDITIONS",   fontSize = 9.sp,  maxLines = 1) }

@Composable
private fun RowScope.ExitAppSmallLabel()             { Text("EXIT APP",             fontSize = 10.sp) }

@Composable
private fun RowScope.RefreshLicenceLabel()           { Text("REFRESH LICENCE",      fontSize = 10.sp) }

@Composable
private fun RowScope.AppUpdateLabel()                { Text("APP UPDATE",           fontSize = 10.sp) }

/**
 * Same text and size as ExitAppSmallLabel.
 */
@Composable
private fun RowScope.ExitAppTinyLabel()              { Text("EXIT APP",             fontSize = 10.sp) }

@Composable
private fun RowScope.OpenInSilkLabel()               { Text("OPEN IN SILK",         fontSize = 11.sp) }

@Composable
private fun RowScope.CancelLabel()                   { Text("CANCEL",               fontSize = 11.sp) }
