/*
 * Supplies the login form's values and receives the login result or failure.
 */
package com.elrovan.livepusher.mvp.login;

import com.elrovan.livepusher.bean.LoginBean;

public interface LoginView {

    String username();

    String password();

    int source();

    String unionid();

    void onSuccess(LoginBean loginBean);

    void onError(Throwable throwable);

}
