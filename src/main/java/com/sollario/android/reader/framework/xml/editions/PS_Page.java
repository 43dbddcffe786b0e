/*
 * Empty type with no fields or methods; its instances carry no data.
 */
package com.sollario.android.reader.framework.xml.editions;

public class PS_Page {
}
