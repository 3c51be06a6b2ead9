/*
 * Empty class with no fields or methods; an instance holds nothing beyond its type.
 */
package com.fennenex.busevents.team;

public class UpdateTeamResources
{
}
