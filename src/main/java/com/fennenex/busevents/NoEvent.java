/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.fennenex.busevents;

public class NoEvent
{
}
