/*
 * Job choices in the same key-plus-string-resource form as BusinessEnum; values holds the single
 * BUSINESS_OWNER entry.
 */
package com.fenvozo.smartlink.model.user;

import com.fenvozo.smartlink.R;

public class JobEnum extends UserInfoEnum {

    public static final JobEnum BUSINESS_OWNER = new JobEnum("business_owner", R.string.business_owner);

    public static final JobEnum[] values = new JobEnum[]{BUSINESS_OWNER};

    public JobEnum(String wsKey, int resId) {
        super(wsKey, resId);
    }
}
