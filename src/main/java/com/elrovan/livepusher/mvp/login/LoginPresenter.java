/*
 * Starts a login for the view it was built with.
 */
package com.elrovan.livepusher.mvp.login;

public interface LoginPresenter {

    void Login();

}
