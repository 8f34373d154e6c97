/*
 * A typed ArrayList of TermsAndConditions that adds no members of its own.
 */
package com.fenvozo.smartlink.model.termsAndConditions;

import java.util.ArrayList;

public class TermsAndConditionsList extends ArrayList<TermsAndConditions>
{
}
