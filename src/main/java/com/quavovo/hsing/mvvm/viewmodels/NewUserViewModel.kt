/*
 * Posts the home recommendation request with the stored uid and token to learn whether the
 * signed-in user is new. Only when type is 1 does it publish the answer and pass the flags on to
 * the sign-in and guide managers. Any other type sends the request and ignores the reply.
 */
package com.quavovo.hsing.mvvm.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.quavovo.hsing.HSingApplication
import com.quavovo.hsing.mvvm.BaseViewModel
import com.quavovo.hsing.model.NewUser
import com.quavovo.hsing.utils.Constants
import com.quavovo.hsing.utils.GuideManager
import com.quavovo.hsing.utils.SignInManager
import com.quavovo.hsing.utils.http.HttpUtils
import kotlinx.coroutines.launch

class NewUserViewModel : BaseViewModel() {

    val newUserResult = MutableLiveData<Boolean>()

    fun getNewUser(type: Int) {
        viewModelScope.launch {
            val params = HashMap<String, Any>()
            params["action"] = "recommend/homev2"
            params["uid"] = HSingApplication.getContext().uid
            params["token"] = HSingApplication.getContext().token
            params["mvcho"] = 1
            params["choui"] = 6
            val url = Constants.API_URL + "recommend/homev2"
            val result = requestResult(url, HttpUtils.HttpMethod.POST, params, false)
            if (result.resCode == 200) {
                try {
                    // Both flags are read from the same response body, so they always describe one
                    // reply.
                    if (type == 1) {
                        val isNewUser = NewUser.isNewUser(result.content)
                        newUserResult.setValue(isNewUser)
                        // The same new-user flag also turns automatic refresh on or off in the
                        // sign-in manager.
                        SignInManager.getInstance().setAutoRefresh(isNewUser)

                        val isFirstLogin = NewUser.isFirstLogin(result.content)
                        GuideManager.getInstance().completeGuide(isFirstLogin)
                    }
                } catch (e: Exception) {
                    if (type == 1) {
                        // Null, not false, marks a failed check so observers can tell "unknown"
                        // apart from "not a new user".
                        newUserResult.setValue(null)
                    }
                }
            } else if (type == 1) {
                newUserResult.setValue(null)
            }
        }
    }
}
