package com.fennenex.busevents.finances;

/**
 * Empty marker event posted on the EventBus when the finance employee changes; it carries no
 * data.
 */
public class UpdateFinancesResources
{
}
