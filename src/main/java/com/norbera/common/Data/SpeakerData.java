/*
 * A speaker row with only TableData's id, columns and name.
 */
package com.norbera.common.Data;

public class SpeakerData extends TableData {
}
