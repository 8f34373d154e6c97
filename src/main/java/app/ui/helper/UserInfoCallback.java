/*
 * Lets a caller supply the current user info and show string-resource messages.
 */
package app.ui.helper;

import com.fenvozo.smartlink.model.user.UserInfo;

public interface UserInfoCallback {
   UserInfo getUserInfo();

   void showMessage(int messageRes);
}
